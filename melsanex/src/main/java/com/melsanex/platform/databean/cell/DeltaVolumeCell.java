/*
 * Draws the delta volume bar for a DOM row. The bar length is the absolute delta scaled against
 * the row's maximum delta, while the text keeps the sign. The fill comes from the value-area range
 * colour or the striped row background, and the sign of the delta picks the bar colour.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.ColorInfo;

import app.dom.DOMPanel;

import javafx.scene.paint.Color;

public class DeltaVolumeCell extends VolumeCell {

	public DeltaVolumeCell(TableColumnInfo columnInfo, RowFormatSource rowFormatSrc) {
		super(columnInfo, rowFormatSrc);
	}
	
	@Override
	protected void format(PropertyHolder item, Object value) {
		VolumeRenderer volRend = (VolumeRenderer) renderer;
		DOMRow row = (DOMRow) item;
		if (row == null || row.getDOM() == null) return;
		DOMSettings settings = (DOMSettings) this.settings;

		volRend.setMaxVolume(row.getMaxDelta());
		// Absolute value so buying and selling deltas of equal size draw bars of equal length.
		volRend.setVolume(Math.abs(row.getDeltaVolume()));
		volRend.setValueArea(row.isValueArea());
		volRend.setPoc(row.isPOC());
		
		volRend.setAlignLeft(settings.getDeltaVolAlign() == Enums.Align.LEFT);
		volRend.setTextAlignLeft(settings.getDeltaVolTextAlign() == Enums.Align.LEFT);
		ColorInfo rangeFill = settings.getRangeFill();
		// Value-area fill is used only when the row is in the value area, showing it is enabled
		// and the range colour is enabled; a null colour falls back to the theme default.
		if (row.isValueArea() && settings.isShowValueArea() && rangeFill != null && rangeFill.isEnabled()) {
			Color vaColor = rangeFill.getColorFX();
			if (vaColor == null) vaColor = (UIUtil.darkTheme) ? RANGE_FILL_DARK : RANGE_FILL_LIGHT;
			volRend.setFillColor(vaColor);
		}
		else volRend.setFillColor(stripe(getRowBg(row)));

		DOMPanel dom = (DOMPanel) formatSrc;
		volRend.setShowLabel(settings.isShowVolumeLabel());
		volRend.setShowBidAsk(false);
		// Zero or negative delta uses the bid colour and positive uses the ask colour, each
		// falling back to the built-in sell or buy fill when unset.
		Color bar = settings.getBidColor();
		if (bar == null) bar = getSellFill();
		if (row.getDeltaVolume() > 0) {
			bar = settings.getAskColor();
			if (bar == null) bar = getBuyFill();
		}
		volRend.setBarColor(bar);
		// Text is formatted from the signed delta, so a sell delta of -25 shows as negative while
		// its bar length uses 25.
		volRend.setText(formatVol(row.getDeltaVolume(), dom.getInstrument()));
		volRend.postUpdate();
	}
}
