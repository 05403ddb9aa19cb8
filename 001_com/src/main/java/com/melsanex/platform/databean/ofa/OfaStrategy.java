package com.melsanex.platform.databean.ofa;

public class OfaStrategy
{
}
