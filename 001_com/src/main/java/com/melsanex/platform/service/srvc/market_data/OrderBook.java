package com.melsanex.platform.service.srvc.market_data; public class OrderBook { /*H10PLACEHOLDER*/ }
