package com.melsanex.platform.sdk.common;

public class X11Colors {
}
