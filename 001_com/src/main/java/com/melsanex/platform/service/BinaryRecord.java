package com.melsanex.platform.service; public class BinaryRecord { /*H10PLACEHOLDER*/ }
