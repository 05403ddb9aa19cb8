package com.melsanex.platform.service.srvc; public class ServiceHost { /*H10PLACEHOLDER*/ }
