/*
 * Lets the tables ask their owner for a format per row, and whether to stripe. Only the table row
 * form must be implemented; the others have fallbacks.
 */
package com.melsanex.platform.databean;

import javafx.scene.control.TableRow;
import javafx.scene.control.TreeTableRow;

/**
 * Supplies the row formats that cells paint with. Sources that show no tree rows, keep no stripe
 * preference or hold no settings need only give the format of a table row.
 */
public interface RowFormatSource
{
  /** The format of the row, or null for the table's default. */
  RowFormat getFormat(TableRow row);

  /**
   * With this default, tree rows always fall back to the tree table's default format.
   */
  default RowFormat getFormat(TreeTableRow row) { return null; }

  /** Whether rows follow the table's alternating stripe. */
  default boolean isStripe() { return true; }

  /** The settings the cells read their colours and alignment from, if any. */
  default Settings getSettings() { return null; }
}
