package com.melsanex.common.util;

/**
 * Marks the settings that configure orders; it declares nothing.
 */
public interface OrderConfig {
}
