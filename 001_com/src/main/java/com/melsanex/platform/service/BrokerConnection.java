package com.melsanex.platform.service; public class BrokerConnection { /*H10PLACEHOLDER*/ }
