package com.melsanex.platform.service.rithmic; public class TickRecord { /*H10PLACEHOLDER*/ }
