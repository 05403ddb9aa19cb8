package com.melsanex.platform.service.srvc; public class ServiceContext { /*H10PLACEHOLDER*/ }
