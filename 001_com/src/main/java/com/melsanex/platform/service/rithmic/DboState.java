package com.melsanex.platform.service.rithmic; public class DboState { /*H10PLACEHOLDER*/ }
