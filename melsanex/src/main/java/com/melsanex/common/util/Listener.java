package com.melsanex.common.util;

/**
 * Marks a class whose instances are registered to be told of events.
 */
public interface Listener
{
}
