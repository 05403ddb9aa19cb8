package com.melsanex.platform.sdk.common;

public class ErrorCode {
}
