package com.melsanex.common;

public class AsyncRunner {
}
