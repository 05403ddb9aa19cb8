package com.melsanex.platform.service.rithmic; public class ServiceContextImpl { /*H10PLACEHOLDER*/ }
