package com.melsanex.platform.service.srvc; public class DepthResponse { /*H10PLACEHOLDER*/ }
