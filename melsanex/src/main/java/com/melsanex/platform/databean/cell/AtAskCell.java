/*
 * Draws a DOM row's at-ask cell as a histogram bar. format reads the row's DOMPanel and
 * DOMSettings and uses the panel's bid volume at the row price, against its maximum bid volume, as
 * both the bar length and the text. It then picks fill, text and bar colours from the settings.
 * Colours the settings leave unset fall back to the row background, a contrast colour or the buy
 * fill, and fills go through stripe so that alternate rows differ.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.ColorInfo;

import app.dom.DOMPanel;

import javafx.geometry.Pos;
import javafx.scene.paint.Color;

public class AtAskCell extends DOMBaseCell
{
    public AtAskCell( TableColumnInfo info, RowFormatSource formatSrc)
    {
        super( info, formatSrc);
        renderer.setAlignment( Pos.CENTER_RIGHT);
    }

    @Override
    protected void format( PropertyHolder bean, Object value)
    {
        // The cast holds because createRenderer below returns a HistogramRenderer, and the base
        // constructor installs it before this method can run.
        HistogramRenderer hr = (HistogramRenderer)renderer;
        DOMRow dr = (DOMRow)bean;
        DOMPanel dom = dr.getDOM();
        DOMSettings ds = (DOMSettings)settings;
        // A row without a panel, or with no settings, keeps the colours and text state that
        // BaseCell.updateItem set before calling this.
        if (dom == null || ds == null) return;
        hr.setAlignLeft( ds.getAtAskAlign() == Enums.Align.LEFT);
        hr.setTextAlignLeft( ds.getAtAskTextAlign() == Enums.Align.LEFT);
        hr.setMaxVolume( dom.getMaxBidVolume());
        float vol = dom.getBidVolume( dr.getPrice());
        hr.setVolume( vol);
        String txt = formatVol( vol, dom.getInstrument());
        hr.setText( txt);

        Color c = null;
        ColorInfo ci = ds.getAtAskHighlight();
        // A buy-highlighted row takes the highlight colour unstriped, with a contrasting text
        // colour. Otherwise an enabled column fill, or else the row background, is striped, and
        // the text colour comes from settings or from contrast with the unstriped colour.
        if (dr.isBuyHighlight() && ci.isEnabled())
        {
            hr.setFillColor( ci.getColorFX());
            c = getTextColor( hr.getFillColor());
        }
        else
        {
            ci = ds.getAtAskColFill();
            c = ci.isEnabled() ? ci.getColorFX() : null;
            if (c == null) c = getRowBg( dr);
            hr.setFillColor( stripe( c));
            Color tc = ds.getAtAskText();
            if (tc == null) tc = getTextColor( c);
            c = tc;
        }
        hr.setTextColor( c);
        c = ds.getAtAskHistFill();
        if (c == null) c = getBuyFill();
        hr.setShowHistogram( ds.isShowAtBidAskHist());
        hr.setVolumeColor( stripe( c));
        hr.postUpdate();
    }

	@Override
	protected TextRenderer createRenderer()
	{
		return new HistogramRenderer(this);
	}

}
