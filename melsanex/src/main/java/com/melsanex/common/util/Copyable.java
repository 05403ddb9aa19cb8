/*
 * Declares clone in an interface, which makes it public, so code outside the type can copy it.
 */
package com.melsanex.common.util;

/**
 * An object that hands out copies of itself; being Cloneable, it may build them with
 * Object.clone.
 */
public interface Copyable extends Cloneable {
  Object clone();
}
