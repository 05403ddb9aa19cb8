package com.melsanex.platform.service; public class ServiceConsumer { /*H10PLACEHOLDER*/ }
