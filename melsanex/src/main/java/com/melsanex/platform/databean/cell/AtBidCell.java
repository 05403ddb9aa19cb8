/*
 * Draws the DOM panel's ask volume at the row price as a histogram bar scaled by the panel's
 * maximum ask volume, with the formatted volume as text. A sell-highlighted row uses the at-bid
 * highlight colour. Other rows take the at-bid column fill or the row background, striped by row
 * index, and the bar uses the at-bid histogram fill or else the sell fill.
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

public class AtBidCell extends DOMBaseCell
{
	public AtBidCell( TableColumnInfo info, RowFormatSource formatSrc)
	{
		super( info, formatSrc);
		renderer.setAlignment( Pos.CENTER_RIGHT);
	}

	@Override
	protected void format( PropertyHolder bean, Object value)
	{
	    HistogramRenderer hr = (HistogramRenderer)renderer;
	    DOMRow dr = (DOMRow)bean;
	    DOMPanel dom = dr.getDOM();
	    DOMSettings ds = (DOMSettings)settings;
	    // A missing panel or missing settings returns early; a settings object of another type
	    // fails the cast, which BaseCell.updateItem catches and prints.
	    if (dom == null || ds == null) return;
	    hr.setAlignLeft( ds.getAtBidAlign() == Enums.Align.LEFT);
      hr.setTextAlignLeft( ds.getAtBidTextAlign() == Enums.Align.LEFT);
		hr.setMaxVolume( dom.getMaxAskVolume());
		float vol = dom.getAskVolume( dr.getPrice());
		hr.setVolume( vol);
		String txt = formatVol( vol, dom.getInstrument());
		hr.setText( txt);

		Color c = null;
		ColorInfo ci = ds.getAtBidHighlight();
		// A null highlight ColorInfo falls through to the column-fill branch, the same as a
		// disabled one.
		if (dr.isSellHighlight() && ci != null && ci.isEnabled())
		{
			hr.setFillColor( ci.getColorFX());
			c = getTextColor( hr.getFillColor());
		}
		else
		{
			ci = ds.getAtBidColFill();
			c = ci.isEnabled() ? ci.getColorFX() : null;
            if (c == null) c =  getRowBg( dr);
            hr.setFillColor( stripe( c));
            Color tc = ds.getAtBidText();
            // With no configured text colour, contrast is computed against the unstriped fill, so
            // both stripes of a row get the same text colour.
            if (tc == null) tc = getTextColor( c);
            c = tc;
		}
		hr.setTextColor( c);
		hr.setShowHistogram( ds.isShowAtBidAskHist());
		c = ds.getAtBidHistFill();
		if (c == null) c = getSellFill();
		hr.setVolumeColor( stripe( c));
		hr.postUpdate();
	}

	@Override
	protected TextRenderer createRenderer()
	{
		return new HistogramRenderer(this);
	}
}
