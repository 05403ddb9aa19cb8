package com.melsanex.platform.service; public class TickType { /*H10PLACEHOLDER*/ }
