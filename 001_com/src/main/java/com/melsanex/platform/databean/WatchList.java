package com.melsanex.platform.databean;

public class WatchList
{
}
