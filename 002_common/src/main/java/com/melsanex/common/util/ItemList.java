package com.melsanex.common.util;

public class ItemList<T> {
}
