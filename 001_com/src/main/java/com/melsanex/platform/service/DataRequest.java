package com.melsanex.platform.service; public class DataRequest { /*H10PLACEHOLDER*/ }
