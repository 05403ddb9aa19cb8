package com.melsanex.platform.service.srvc; public class TickHistory { /*H10PLACEHOLDER*/ }
