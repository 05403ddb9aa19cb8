package com.melsanex.common;

public class CommonUtil {
}
