package com.melsanex.common;

public class SymbolEntry {
}
