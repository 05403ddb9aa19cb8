package com.melsanex.platform.service; public class BookRow { /*H10PLACEHOLDER*/ }
