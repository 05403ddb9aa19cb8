package com.melsanex.platform.ui.console.dock;

public interface TradeReportDock
{
}
