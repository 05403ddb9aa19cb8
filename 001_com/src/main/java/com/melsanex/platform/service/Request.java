package com.melsanex.platform.service; public class Request { /*H10PLACEHOLDER*/ }
