package com.melsanex.platform.service.rithmic; public class QuoteSpoof { /*H10PLACEHOLDER*/ }
