package com.melsanex.common.util;

/**
 * An object that hands out copies of itself.
 */
public interface Copyable {
  Object clone();
}
