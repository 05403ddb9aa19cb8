package com.melsanex.platform.service.srvc; public class Subscription { /*H10PLACEHOLDER*/ }
