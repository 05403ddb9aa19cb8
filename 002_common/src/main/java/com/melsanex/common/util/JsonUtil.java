package com.melsanex.common.util;

public class JsonUtil {
}
