/*
 * Shows the change in bid size at a DOM price level as left- or right-aligned text over a
 * settings-driven or row background, with a separate color for negative changes.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.ColorInfo;

import app.dom.DOMPanel;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class BidDeltaCell extends DOMBaseCell {

  public BidDeltaCell(TableColumnInfo col, RowFormatSource src) {
    super(col, src);
  }

  @Override
  protected void format(PropertyHolder data, Object value) {
    TextRenderer r = (TextRenderer)renderer;
    DOMRow row = (DOMRow)data;
    if (row.getDOM() == null) {
      return;
    }
    DOMPanel dom = row.getDOM();
    DOMSettings settings = dom.getDomSettings();
    r.setAlignment(settings.getBidDeltaAlign() == Align.LEFT?Pos.CENTER_LEFT:Pos.CENTER_RIGHT);
    r.setText(formatVol(row.getBidDelta(), dom.getInstrument()));
    ColorInfo colInfo = settings.getBidDeltaFill(); 
    Color bg = colInfo.isEnabled()?colInfo.getColorFX():null;
    // A disabled or colorless delta fill falls back to the row background.
    if (bg == null) bg = getRowBg(row);
    r.setBGColor(stripe(bg));

    Color c = settings.getBidDeltaText();
    // Negative deltas use the pull text color when one is set, so -5 shows in the pull color while
    // +5 keeps the delta color.
    if (row.getBidDelta() < 0 && settings.getBidPullText() != null) c = settings.getBidPullText();
    r.setTextColor(c);
    r.postUpdate();
  }
}
