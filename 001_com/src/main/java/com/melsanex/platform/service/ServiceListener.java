package com.melsanex.platform.service; public class ServiceListener { /*H10PLACEHOLDER*/ }
