package com.melsanex.platform.service; public class CachedContract { /*H10PLACEHOLDER*/ }
