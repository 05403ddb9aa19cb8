package com.melsanex.platform.service; public class Listener { /*H10PLACEHOLDER*/ }
