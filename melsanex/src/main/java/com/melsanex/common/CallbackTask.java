package com.melsanex.common;

/**
 * A piece of work that subclasses write in run(), handed to AsyncRunner.
 */
public abstract class CallbackTask implements Task {
}
