package com.melsanex.platform.service.srvc; public class BarHistory { /*H10PLACEHOLDER*/ }
