package com.melsanex.platform.ui.console;

class SnapshotRequestListener extends ui.WindowMenuBar
{
}
