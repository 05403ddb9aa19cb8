package com.melsanex.platform.service; public class DataSourceEntry { /*H10PLACEHOLDER*/ }
