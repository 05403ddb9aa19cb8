package com.melsanex.common;

public class Colors {
}
