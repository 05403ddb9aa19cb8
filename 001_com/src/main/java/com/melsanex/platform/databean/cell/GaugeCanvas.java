package com.melsanex.platform.databean.cell;

public class GaugeCanvas
{
}
