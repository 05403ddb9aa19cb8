/*
 * Formats the ask volume column. format feeds the row's ask volume, its maximum, and the
 * value-area and POC flags into a VolumeRenderer. It then takes the background and bar colours
 * from DOMSettings, formats the label for the instrument and posts the update.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.ColorInfo;

import app.dom.DOMPanel;

import javafx.scene.paint.Color;

public class AskVolumeCell extends VolumeCell {
    public AskVolumeCell(TableColumnInfo colInfo, RowFormatSource factory) {
        super(colInfo, factory);
    }

    @Override
    protected void format(PropertyHolder propertyHolder, Object item) {
        VolumeRenderer hr = (VolumeRenderer)renderer;
        DOMRow row = (DOMRow)propertyHolder;
        // Rows without a DOM, and cells without DOMSettings, return before any renderer state
        // changes.
        if (row == null || row.getDOM() == null) return;
        DOMSettings settings = (DOMSettings)this.settings;
        if (settings == null) return;
        hr.setMaxVolume(row.getMaxAskVolume());
        hr.setVolume(row.getAskVolume());
        hr.setValueArea(row.isValueArea());
        hr.setPoc(row.isPOC());
        hr.setTextColor(settings.getAskVolText());
        hr.setAlignLeft(settings.getAskVolAlign() == Align.LEFT);
        hr.setTextAlignLeft(settings.getAskVolTextAlign() == Align.LEFT);
        ColorInfo ci = settings.getRangeFill();
        // The range fill is used only when the row is in the value area, showValueArea is on and
        // rangeFill is enabled. A null colour there picks the dark or light constant by theme, and
        // every other case gets the striped row background.
        if (row.isValueArea() && settings.isShowValueArea() && ci != null && ci.isEnabled()) {
            Color fill = ci.getColorFX();
            if (fill == null) fill = UIUtil.darkTheme ? RANGE_FILL_DARK : RANGE_FILL_LIGHT;
            hr.setFillColor(fill);
        } else hr.setFillColor(stripe(getRowBg(row)));
        DOMPanel dom = (DOMPanel)formatSrc;
        hr.setShowLabel(settings.isShowVolumeLabel());
        hr.setShowBidAsk(false);
        Color fill = settings.getAskColor();
        // A null askColor falls back to the theme sell fill.
        if (fill == null) fill = getSellFill();
        hr.setBarColor(fill);
        hr.setText(formatVol(row.getAskVolume(), dom.getInstrument()));
        hr.postUpdate();
    }
}
