package com.melsanex.platform.service; public class ConnectInfo { /*H10PLACEHOLDER*/ }
