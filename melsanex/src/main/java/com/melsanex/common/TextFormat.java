/*
 * Functional interface turning a variable number of values into label text.
 */
package com.melsanex.common;

/**
 * Turns values into the text of a label.
 */
@FunctionalInterface
public interface TextFormat {
  String format(Object... values);
}
