package com.melsanex.platform.service; public class ServiceManager { /*H10PLACEHOLDER*/ }
