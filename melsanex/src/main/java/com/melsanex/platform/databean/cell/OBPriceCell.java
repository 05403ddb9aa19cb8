/*
 * Renders the price column of an order book. Alignment and text colour come from the ask or bid
 * side's settings, and the background and highlight come from the row.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.OrderBookSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class OBPriceCell extends OBBaseCell{
  
  public OBPriceCell(TableColumnInfo col, RowFormatSource fmtSource){
    super(col, fmtSource);
  }

  @Override
  protected void format(PropertyHolder row, Object value){
    OrderBookRow obRow = (OrderBookRow)row;
    OrderBookSettings settings = (OrderBookSettings)this.settings;
    boolean ask = obRow.isAsk();
    renderer.setText(row.format(getProperty()));
    // Only MIDDLE, LEFT and RIGHT change the alignment; any other value keeps the renderer's
    // previous one.
    switch(ask?settings.getAskPriceAlign():settings.getBidPriceAlign()){
      case MIDDLE: renderer.setAlignment(Pos.CENTER); break;
      case LEFT: renderer.setAlignment(Pos.CENTER_LEFT); break;
      case RIGHT: renderer.setAlignment(Pos.CENTER_RIGHT); break;
    }
    
    // A colour set for the side wins. Without one, ask prices use the theme's price-down colour
    // and bid prices the price-up colour.
    Color c = ask?settings.getAskPriceColor():settings.getBidPriceColor();
    if (c != null) renderer.setTextColor(c);
    else renderer.setTextColor(ask?getPriceDownColor(isDark()):getPriceUpColor(isDark()));
    renderer.setBGColor(obRow.getBgColor());
    renderer.setHighlightColor(obRow.getHighlightColor(isDark()));
    renderer.postUpdate();
  }
  
}
