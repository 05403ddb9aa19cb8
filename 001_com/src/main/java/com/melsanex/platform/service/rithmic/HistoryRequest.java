package com.melsanex.platform.service.rithmic; public class HistoryRequest { /*H10PLACEHOLDER*/ }
