package com.melsanex.platform.service.srvc; public class LookupResult { /*H10PLACEHOLDER*/ }
