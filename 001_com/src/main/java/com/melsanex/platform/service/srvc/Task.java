package com.melsanex.platform.service.srvc; public class Task { /*H10PLACEHOLDER*/ }
