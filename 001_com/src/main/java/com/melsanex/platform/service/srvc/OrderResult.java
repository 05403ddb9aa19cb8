package com.melsanex.platform.service.srvc; public class OrderResult { /*H10PLACEHOLDER*/ }
