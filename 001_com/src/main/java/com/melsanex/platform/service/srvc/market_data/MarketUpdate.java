package com.melsanex.platform.service.srvc.market_data; public class MarketUpdate { /*H10PLACEHOLDER*/ }
