package com.melsanex.platform.service; public class QuoteUpdate { /*H10PLACEHOLDER*/ }
