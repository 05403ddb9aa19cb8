package com.melsanex.platform.service; public class BarRequest { /*H10PLACEHOLDER*/ }
