/*
 * A single method giving the cursor to show over a view.
 */
package com.melsanex.common.ui.fx;

import javafx.scene.Cursor;

/**
 * Something that tells which mouse cursor a view shows while the mouse hovers over it.
 */
public interface CursorSupplier
{
  Cursor getCursor();
}
