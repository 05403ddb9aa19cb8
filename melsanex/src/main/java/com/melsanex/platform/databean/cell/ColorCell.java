/*
 * Paints a table cell's background with a java.awt.Color read from the row's bean, using the
 * property name held by the column info, and converts it to a JavaFX fill with no corner radius or
 * insets. An empty cell, a null value, a missing row or bean, or a null colour clears the
 * background instead.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.TableColumnInfo;

import java.awt.Color;

import javafx.geometry.Insets;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableRow;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;

public class ColorCell extends TableCell
{
  public ColorCell(TableColumnInfo info)
  {
    super();
    this.info = info;
  }

  @Override
  protected void updateItem(Object value, boolean empty)
  {
    super.updateItem(value, empty);
    TableRow row = getTableRow();
    if (empty || value==null || row==null)
    {
      setBackground(null);
      return;
    }
    
    // Row items are expected to be PropertyHolder beans; any other type throws a
    // ClassCastException here.
    PropertyHolder ph = (PropertyHolder)row.getItem();
    if (ph==null)
    {
      setBackground(null);
      return;
    }

    Color color = (Color)ph.getProperty(info.getProperty());
    setBackground(color==null ? null : new Background(new BackgroundFill(UIUtil.toFxColor(color), CornerRadii.EMPTY, new Insets(0))));
  }

  protected TableColumnInfo info;
}
