package com.melsanex.platform.service.rithmic; public class BookBuilder { /*H10PLACEHOLDER*/ }
