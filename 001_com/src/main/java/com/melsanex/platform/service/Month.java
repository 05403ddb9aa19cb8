package com.melsanex.platform.service; public class Month { /*H10PLACEHOLDER*/ }
