package com.melsanex.platform.service; public class ContractSpec { /*H10PLACEHOLDER*/ }
