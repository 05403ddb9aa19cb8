package com.melsanex.platform.service.srvc; public class Throttle { /*H10PLACEHOLDER*/ }
