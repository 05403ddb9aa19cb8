package com.melsanex.common;

public class TextFormat {
}
