package com.melsanex.platform.service.rithmic; public class ContractLookup { /*H10PLACEHOLDER*/ }
