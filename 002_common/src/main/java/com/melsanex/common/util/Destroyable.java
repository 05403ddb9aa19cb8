package com.melsanex.common.util;

/**
 * An object that lets go of its listeners and resources when it is no longer used.
 */
public interface Destroyable {
  void destroy();
}
