package com.melsanex.platform.ui.console.dock;

class WatchListFactory implements TableDockFactory
{
}
