package com.melsanex.platform.service; public class ContractSeries { /*H10PLACEHOLDER*/ }
