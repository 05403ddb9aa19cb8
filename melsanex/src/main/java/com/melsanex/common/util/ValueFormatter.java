/*
 * Declares one method turning a key into display text.
 */
package com.melsanex.common.util;

/**
 * Formats the value of a property as text.
 */
public interface ValueFormatter {
  String format(String key);
}
