package com.melsanex.common;

public class NameValuePair {
}
