package com.melsanex.common.util;

/**
 * Marks a type of the platform; it declares nothing.
 */
public interface Marker {
}
