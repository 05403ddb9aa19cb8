package com.melsanex.platform.sdk.study;

public interface Study {
}
