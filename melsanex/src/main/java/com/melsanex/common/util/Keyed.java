/*
 * Gives an object an identifying text key through getKey.
 */
package com.melsanex.common.util;

/**
 * An object that a text key identifies.
 */
public interface Keyed {
  String getKey();
}
