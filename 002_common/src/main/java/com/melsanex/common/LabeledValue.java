package com.melsanex.common;

public class LabeledValue<T> {
}
