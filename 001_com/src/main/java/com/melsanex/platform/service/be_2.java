package com.melsanex.platform.service; public class be_2 { /*H10PLACEHOLDER*/ }
