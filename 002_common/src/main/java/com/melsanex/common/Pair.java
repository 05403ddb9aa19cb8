package com.melsanex.common;

public class Pair {
}
