package com.melsanex.platform.service; public class TickerUpdate { /*H10PLACEHOLDER*/ }
