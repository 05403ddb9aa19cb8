package com.melsanex.common;

public class Choice {
}
