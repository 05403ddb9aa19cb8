package com.melsanex.platform.service.srvc; public class BaseService { /*H10PLACEHOLDER*/ }
