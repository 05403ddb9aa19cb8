package com.melsanex.platform.service.rithmic; public class DboEvent { /*H10PLACEHOLDER*/ }
