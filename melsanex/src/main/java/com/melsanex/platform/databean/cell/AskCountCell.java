/*
 * Formats the ask order-count column. format places the row's ask count against the row's maximum
 * ask count in a VolumeRenderer, takes alignment, colours and label visibility from the settings,
 * formats the text for the DOM's instrument and posts the update.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import app.dom.DOMPanel;

import java.awt.Color;

public class AskCountCell extends VolumeCell {
    public AskCountCell(TableColumnInfo colInfo, RowFormatSource factory) {
        super(colInfo, factory);
    }

    @Override
    protected void format(PropertyHolder propertyHolder, Object item) {
        VolumeRenderer hr = (VolumeRenderer)renderer;
        DOMRow row = (DOMRow)propertyHolder;
        // A row that is not yet attached to a DOM is left unformatted.
        if (row == null || row.getDOM() == null) return;
        DOMSettings settings = (DOMSettings)this.settings;
        hr.setMaxVolume(row.getMaxAskCount());
        hr.setVolume(row.getAskCount());

        boolean left = settings.getAskCountAlign() == Align.LEFT;
        hr.setAlignLeft(left);
        hr.setTextAlignLeft(settings.getAskCountTextAlign() == Align.LEFT);
        hr.setFillColor(stripe(getRowBg(row)));
        hr.setTextColor(settings.getAskCountText());
        DOMPanel dom = (DOMPanel)formatSrc;

        // These three settings are read by key string rather than through DOMSettings getters.
        hr.setShowLabel(this.settings.is("showCountTotals"));
        hr.setShowHistogram(this.settings.is("showCountHist"));
        hr.setShowBidAsk(false);
        // askCountHistFill is held as an AWT colour, so the sell-fill fallback is converted to AWT
        // and the result is converted back to JavaFX for the renderer.
        Color c = (Color)this.settings.get("askCountHistFill");
        if (c == null) c = UIUtil.toAwtColor(getSellFill());
        hr.setBarColor(UIUtil.toFxColor(c));
        hr.setText(formatVol(row.getAskCount(), dom.getInstrument()));

        hr.postUpdate();
    }
}
