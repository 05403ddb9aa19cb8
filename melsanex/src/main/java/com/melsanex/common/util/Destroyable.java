/*
 * Both defaults do nothing: destroy releases nothing, and isDestroyed always answers false
 * whatever was called before.
 */
package com.melsanex.common.util;

/**
 * An object that lets go of its listeners and resources when it is no longer used. Holders with
 * nothing of their own to release keep the defaults; the ones that track it tell isDestroyed.
 */
public interface Destroyable {
  default void destroy() {
  }

  default boolean isDestroyed() {
    return false;
  }
}
