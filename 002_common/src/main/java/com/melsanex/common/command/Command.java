package com.melsanex.common.command;

public interface Command {
}
