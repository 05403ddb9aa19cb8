package com.melsanex.platform.databean;

public class GroupInfo
{
}
