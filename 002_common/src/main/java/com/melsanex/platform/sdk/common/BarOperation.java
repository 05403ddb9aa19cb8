package com.melsanex.platform.sdk.common;

public interface BarOperation {
}
