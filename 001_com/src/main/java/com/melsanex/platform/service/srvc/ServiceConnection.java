package com.melsanex.platform.service.srvc; public class ServiceConnection { /*H10PLACEHOLDER*/ }
