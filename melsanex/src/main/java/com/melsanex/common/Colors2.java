package com.melsanex.common;

/**
 * The named colors of Colors, under the name the files use where the theme's Colors
 * (com.melsanex.platform.common.themes.Colors) is imported too.
 */
public interface Colors2 extends Colors {
}
