package com.melsanex.common.command;

public class CommandFactory {
}
