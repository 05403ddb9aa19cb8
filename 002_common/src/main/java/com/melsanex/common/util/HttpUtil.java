package com.melsanex.common.util;

public class HttpUtil {
}
