/*
 * Formats the ask delta column as plain text. Alignment, background and text colour come from
 * DOMSettings, and the value is formatted for the DOM's instrument.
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

public class AskDeltaCell extends DOMBaseCell {
    public AskDeltaCell(TableColumnInfo colInfo, RowFormatSource factory) { super(colInfo, factory); }

    @Override
    protected void format(PropertyHolder propertyHolder, Object item) {
        TextRenderer hr = renderer;
        DOMRow row = (DOMRow)propertyHolder;
        DOMPanel dom = row.getDOM();
        // Without a DOM there is no instrument to format with, so the cell is skipped.
        if (dom == null) return;
        DOMSettings settings = (DOMSettings)this.settings;
        // Any alignment other than LEFT puts the text at centre-right.
        hr.setAlignment(settings.getAskDeltaAlign() == Align.LEFT ? Pos.CENTER_LEFT : Pos.CENTER_RIGHT);
        hr.setText(formatVol(row.getAskDelta(), dom.getInstrument()));
        ColorInfo ci = settings.getAskDeltaFill();
        Color fill = ci.isEnabled() ? ci.getColorFX() : null;
        if (fill == null)  fill = getRowBg(row);
        hr.setBGColor(stripe(fill));
        Color tc = settings.getAskDeltaText();
        // A negative delta uses askPullText when that colour is set: -4 takes the pull colour,
        // while 0 or 3 keep askDeltaText.
        if (row.getAskDelta() < 0 && settings.getAskPullText() != null) tc = settings.getAskPullText();
        hr.setTextColor(tc);
        hr.postUpdate();
    }
}
