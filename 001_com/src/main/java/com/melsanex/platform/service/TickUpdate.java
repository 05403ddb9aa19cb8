package com.melsanex.platform.service; public class TickUpdate { /*H10PLACEHOLDER*/ }
