package com.melsanex.common;

public interface Task {
}
