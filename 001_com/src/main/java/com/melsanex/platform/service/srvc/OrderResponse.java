package com.melsanex.platform.service.srvc; public class OrderResponse { /*H10PLACEHOLDER*/ }
