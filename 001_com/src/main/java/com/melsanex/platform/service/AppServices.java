package com.melsanex.platform.service; public class AppServices { /*H10PLACEHOLDER*/ }
