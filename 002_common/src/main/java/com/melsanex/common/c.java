package com.melsanex.common;

public class c {
}
