package com.melsanex.platform.service; public class WatchListDef { /*H10PLACEHOLDER*/ }
