package com.melsanex.platform.service.srvc; public class UpdateInfo { /*H10PLACEHOLDER*/ }
