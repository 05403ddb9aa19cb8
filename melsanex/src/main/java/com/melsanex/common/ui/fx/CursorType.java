package com.melsanex.common.ui.fx;

/**
 * The type of the mouse cursor that a chart component asks for at a point; the cursor enums of
 * the platform implement it.
 */
public interface CursorType
{
}
