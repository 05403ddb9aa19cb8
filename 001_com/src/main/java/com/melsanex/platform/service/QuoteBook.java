package com.melsanex.platform.service; public class QuoteBook { /*H10PLACEHOLDER*/ }
