package com.melsanex.platform.service.srvc; public class TradingService { /*H10PLACEHOLDER*/ }
