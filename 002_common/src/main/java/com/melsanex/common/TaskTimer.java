package com.melsanex.common;

public class TaskTimer {
}
