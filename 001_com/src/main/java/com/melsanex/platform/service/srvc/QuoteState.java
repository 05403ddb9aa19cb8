package com.melsanex.platform.service.srvc; public class QuoteState { /*H10PLACEHOLDER*/ }
