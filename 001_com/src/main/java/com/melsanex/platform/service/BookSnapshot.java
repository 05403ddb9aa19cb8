package com.melsanex.platform.service; public class BookSnapshot { /*H10PLACEHOLDER*/ }
