package com.melsanex.platform.service; public class AccountListener { /*H10PLACEHOLDER*/ }
