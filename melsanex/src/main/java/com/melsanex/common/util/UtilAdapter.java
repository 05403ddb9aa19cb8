package com.melsanex.common.util;

/**
 * Marks an adapter of the platform's helpers; it declares nothing.
 */
public interface UtilAdapter {
}
