package com.melsanex.platform.service; public class ContractCache { /*H10PLACEHOLDER*/ }
