package com.melsanex.platform.ui.watchlist; public class CustomColumnsDialog {}
