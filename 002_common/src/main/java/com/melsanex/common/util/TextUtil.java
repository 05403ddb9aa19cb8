package com.melsanex.common.util;

public class TextUtil {
}
