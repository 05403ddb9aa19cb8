/*
 * Draws the order book size column as text over a horizontal volume bar. The constructor
 * left-aligns the renderer, createRenderer supplies the histogram renderer that format casts to,
 * and format styles it from the row and the order book settings, then posts a redraw.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.OrderBookSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.ColorInfo;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class OBSizeCell extends OBBaseCell {
  public OBSizeCell(TableColumnInfo info, RowFormatSource factory) {
    super(info, factory);
    renderer.setAlignment(Pos.CENTER_LEFT);
  }

  @Override
  protected void format(PropertyHolder item, Object property) {
    HistogramRenderer renderer = (HistogramRenderer)this.renderer;
    OrderBookRow row = (OrderBookRow)item;
    OrderBookSettings settings = (OrderBookSettings)this.settings;
    boolean ask = row.isAsk();
    // Bar length is scaled against the row's maxSize, which stays 0 until setMaxSize is called and
    // is reset by clear.
    renderer.setMaxVolume(row.getMaxSize());
    renderer.setVolume(row.getSize());
    renderer.setText(settings.isShowBidAskTotals() ? row.format(getProperty()) : "");
    renderer.setAlignLeft((ask ? settings.getAskAlign() : settings.getBidAlign()) == Enums.Align.LEFT);
    ColorInfo ci = ask ? settings.getAskColFill() : settings.getBidColFill();
    // A disabled column fill falls back to the row background, which is null for empty rows.
    renderer.setFillColor(ci.isEnabled() ? stripe(ci.getColorFX()) : row.getBgColor());

    Color color = ask ? settings.getAskHistFill() : settings.getBidHistFill();
    // With no configured side colour, the inherited sell or buy fill is used.
    if (color == null) color = ask ? getSellFill() : getBuyFill();
    renderer.setShowHistogram(settings.isShowBidAskHist());
    renderer.setVolumeColor(stripe(color));
    renderer.setHighlightColor(row.getHighlightColor(isDark()));
    renderer.updated = true;
    renderer.postUpdate();
  }

  @Override
  protected TextRenderer createRenderer() {
    return new HistogramRenderer(this);
  }

}
