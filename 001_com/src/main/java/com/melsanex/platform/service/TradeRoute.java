package com.melsanex.platform.service; public class TradeRoute { /*H10PLACEHOLDER*/ }
