package com.melsanex.platform.service.srvc; public class InstrumentList { /*H10PLACEHOLDER*/ }
