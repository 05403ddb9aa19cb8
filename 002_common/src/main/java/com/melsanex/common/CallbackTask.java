package com.melsanex.common;

public class CallbackTask {
}
