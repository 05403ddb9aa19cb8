package com.melsanex.platform.service; public class AddRowResult { /*H10PLACEHOLDER*/ }
