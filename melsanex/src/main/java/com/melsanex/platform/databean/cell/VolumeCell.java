/*
 * Formats one order-book row's volume cell by copying the row's total, maximum and ask volume, its
 * value-area and POC flags, and the DOM settings' alignment and display options into a
 * VolumeRenderer. It then picks the background fill, sets the formatted volume text and posts the
 * update. The renderer draws the bar from those values. The colour constants here also serve as
 * the renderer's defaults.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.Colors2;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.ColorInfo;

import app.dom.DOMPanel;

import javafx.scene.paint.Color;

public class VolumeCell extends DOMBaseCell {
  public VolumeCell(TableColumnInfo cInfo, RowFormatSource formatSrc) {
    super(cInfo, formatSrc);
  }

  @Override
  protected TextRenderer createRenderer() {
    return new VolumeRenderer(this);
  }

  @Override
  protected void format(PropertyHolder item, Object value) {
    VolumeRenderer renderer = (VolumeRenderer) this.renderer;
    DOMRow row = (DOMRow) item;
    // Rows without a DOM return before touching the renderer, so it keeps whatever it showed last.
    if (row == null || row.getDOM() == null) return;
    DOMSettings settings = (DOMSettings) this.settings;

    renderer.setMaxVolume(row.getMaxVolume());
    renderer.setVolume(row.getVolume());
    renderer.setAskVol(row.getAskVolume());
    renderer.setValueArea(row.isValueArea());
    renderer.setPoc(row.isPOC());
    renderer.setAlignLeft(settings.getVolumeAlign() == Align.LEFT);
    renderer.setTextAlignLeft(settings.getVolTextAlign() == Align.LEFT);
    ColorInfo ci = settings.getRangeFill();
    // The range fill replaces the striped row background only when the row is in the value area,
    // the setting is on, and the ColorInfo exists and is enabled.
    if (row.isValueArea() && settings.isShowValueArea() && ci != null && ci.isEnabled()) {
      Color clr = ci.getColorFX();
      // An enabled range colour with no colour set falls back to a translucent grey that suits the
      // theme.
      if (clr == null)
        clr = UIUtil.darkTheme ? RANGE_FILL_DARK : RANGE_FILL_LIGHT;
      renderer.setFillColor(clr);
    }
    else {
      renderer.setFillColor(stripe(getRowBg(row)));
    }

    // Casting formatSrc means this cell must be built with a DOMPanel as its format source, which
    // supplies the volume format.
    DOMPanel dom = (DOMPanel) formatSrc;
    renderer.setShowLabel(settings.isShowVolumeLabel());
    renderer.setShowBidAsk(settings.isShowBidAskVol());
    renderer.setBarColor(settings.getVolBarColor());
    renderer.setText(formatVol(row.getVolume(), dom.getVolumeFormat()));
    renderer.postUpdate();
  }

  /**
   * An alpha of 102/255 is 0.4 opacity.
   */
  static final Color RANGE_FILL_DARK = Color.rgb(180, 180, 180, 102 / 255.0);
  static final Color RANGE_FILL_LIGHT = Color.rgb(220, 220, 220, 102 / 255.0);
  /**
   * Yellow darkened five times with alpha 60 so it stays visible on a dark background.
   */
  static final Color VAL_AREA_DARK = UIUtil.toFxColor(UIUtil.withAlpha(Colors2.YELLOW.darker().darker().darker().darker().darker(), 60));
  static final Color VAL_AREA_LIGHT = UIUtil.toFxColor(UIUtil.withAlpha(Colors2.YELLOW, 60));
  /**
   * Default value-area overlay that VolumeRenderer uses when the settings give no colour.
   */
  static final Color VA_FILL = UIUtil.toFxColor(UIUtil.withAlpha(Colors2.YELLOW, 60));
}
