/*
 * Row format source for the alerts panel's table that returns null for every row, whatever the row
 * holds, so no row gets a format from here.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;

import javafx.scene.control.TableRow;

/**
 * The row formats of the alerts panel's active alerts: the rows follow the table's own format and
 * stripe, as active alerts carry no format of their own.
 */
class TrustAllCertificates implements RowFormatSource
{
  private final AlertsPanel panel;

  TrustAllCertificates(AlertsPanel panel)
  {
    this.panel = panel;
  }

  @Override
  public RowFormat getFormat(TableRow row)
  {
    return null;
  }
}
