package com.melsanex.common;

/**
 * A piece of work handed to AsyncRunner.
 */
@FunctionalInterface
public interface Task extends Runnable {
}
