/*
 * Paints the price column of a DOM ladder row: it sets the price text, the cell background and the
 * row's divider border from the row state, the attached ticker's session prices and the panel's
 * DOMSettings. The background is chosen in two passes: a base fill (session range, above or below
 * ask, column fill), then a marker colour (last, average entry, bid, ask, open, high and so on)
 * that wins over it. A highlight with override set beats both. The text may be prefixed with a
 * quantity and "@" when the row is the last trade, the average entry or the theoretical average.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.BorderInfo;
import com.melsanex.platform.databean.DOMHighlight;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.ColorInfo;

import app.dom.DOMPanel;

import javafx.geometry.Pos;
import javafx.scene.control.TableRow;
import javafx.scene.paint.Color;

/**
 * Price cell in a DOM panel.
 */
public class DOMPriceCell extends DOMBaseCell {
	/**
	 * Row price cached by format so matchesPrice can compare against it; it must be set before any
	 * matchesPrice call in a format pass.
	 */
	private float price;
	/**
	 * Cached from settings in each format pass; selects exact or point-rounded comparison in
	 * matchesPrice.
	 */
	private boolean usePips;
	
	public DOMPriceCell(TableColumnInfo columnInfo, RowFormatSource rowFormatSrc) {
		super(columnInfo, rowFormatSrc);
		setAlignment(Pos.CENTER_RIGHT);
	}
	
	@Override
	protected void format(PropertyHolder item, Object value) {
		TextRenderer txtRend = renderer;
		DOMRow row = (DOMRow) item;
		DOMPanel dom = row.getDOM();
		final DOMSettings settings = (DOMSettings) this.settings;
		// Without settings, a panel or a ticker the cell returns early and the renderer keeps
		// whatever it showed before.
		if (settings == null || dom == null) return;
		final Ticker ticker = dom.getAttachedTicker();
		if (ticker == null) return;
		final MWInstrument instr = ticker.getInstrument();
		Enums.Align align = settings.getPriceColAlign();
		if (align != null) txtRend.setAlignment(align.toPos());
		price = row.getPrice();
		usePips = settings.isUsePips();
		DOMHighlight highlight = row.getHighlight();
		ColorInfo priceAskFill = settings.getPriceAskFill();
		ColorInfo priceBidFill = settings.getPriceBidFill();
		ColorInfo priceSessFill = settings.getPriceSessionFill();
		ColorInfo priceColFill = settings.getPriceColFill();
		Color bg = (highlight == null) ? null : highlight.getBGFX();
		// First enabled fill wins. Session fill applies when the row price lies within the
		// ticker's low to high range, inclusive at both ends.
		if (priceSessFill.isEnabled() && price <= ticker.getHigh() && price >= ticker.getLow()) bg = priceSessFill.getColorFX();
		else if (priceAskFill.isEnabled() && row.isAboveAsk()) bg = priceAskFill.getColorFX();
		else if (priceBidFill.isEnabled() && !row.isAboveAsk()) bg = priceBidFill.getColorFX();
		else if (priceColFill.isEnabled()) bg = priceColFill.getColorFX();
		ColorInfo lastPrice = settings.getLastPrice();
		ColorInfo avgEntry = settings.getAvgEntry();
		Color avgEntryLong = settings.getAvgEntryLong();
		ColorInfo theoAvg = settings.getTheoAvg();
		Color theoAvgLong = settings.getTheoAvgLong();
		ColorInfo bidPrice = settings.getBidPrice();
		ColorInfo askPrice = settings.getAskPrice();
		ColorInfo openPrice = settings.getOpenPrice();
		ColorInfo highPrice = settings.getHighPrice();
		ColorInfo lowPrice = settings.getLowPrice();
		ColorInfo prevClosePrice = settings.getPrevClosePrice();
		ColorInfo openRange = settings.getOpenRange();
		ColorInfo settlement = settings.getSettlePrice();
		boolean lastPriceHighlight = row.isHighlightLast();
		boolean avgEntryRow = avgEntry.isEnabled() && matchesPrice(row.getAvgEntry(), instr);
		boolean theoAvgRow = theoAvg.isEnabled() && matchesPrice(row.getTheoAvg(), instr);

		// Remembered so that a background left unchanged by every marker below can be recognised
		// and striped.
		Color origBG = bg;
		// Markers are tested in a fixed priority; only the first match sets the colour. Long
		// positions (qty > 0) use the separate long colours for average entry and theoretical
		// average.
		if (lastPrice.isEnabled() && lastPriceHighlight) bg = lastPrice.getColorFX();
		else if (avgEntryRow) bg = (row.getQty() > 0) ? avgEntryLong : avgEntry.getColorFX();
		else if (theoAvgRow) bg = (row.getQty() > 0) ? theoAvgLong : theoAvg.getColorFX();
		else if (bidPrice.isEnabled() && row.isHighlightBid()) bg = bidPrice.getColorFX();
		else if (askPrice.isEnabled() && row.isHighlightAsk()) bg = askPrice.getColorFX();
		else if (openPrice.isEnabled() && matchesPrice(ticker.getOpen(), instr)) bg = openPrice.getColorFX();
		else if (highPrice.isEnabled() && matchesPrice(ticker.getHigh(), instr)) bg = highPrice.getColorFX();
		else if (lowPrice.isEnabled() && matchesPrice(ticker.getLow(), instr)) bg = lowPrice.getColorFX();
		else if (prevClosePrice.isEnabled() && matchesPrice(ticker.getPreviousClose(), instr)) bg = prevClosePrice.getColorFX();
		else if (settlement.isEnabled() && matchesPrice(ticker.getSettlement(), instr)) bg = settlement.getColorFX();
		else if (openRange.isEnabled() && row.isOpenRange()) bg = stripe(openRange.getColorFX());
		// An overriding highlight replaces any fill or marker colour chosen above.
		if (highlight != null && highlight.isOverride()) bg = highlight.getBGFX();
		if (bg == null) bg = getRowBg(row);
		// Compared by reference: striping applies only when no marker or override changed the
		// colour. Example: session fill enabled, price inside the range, no markers, so the
		// session colour is drawn striped.
		if (origBG == bg) bg = stripe(bg);
		txtRend.setBGColor(bg);
		
		String priceStr = ticker.format(price);
		if (lastPriceHighlight && settings.isShowLastSize()) {
			float v = ticker.getLastSizeAsFloat();
			// With cumulative size on, the row's own traded quantity replaces the ticker's last
			// size when it is positive.
			if (settings.isCumLastSize() && row.getLastTradedQuantity() > 0) v = row.getLastTradedQuantity();
			// A zero or negative size leaves the plain price text.
			if (v > 0) priceStr = TimeFormatter.formatQuantity(v) + "@" + priceStr;
		}
		else if (avgEntryRow && row.getQty() != 0 && settings.isShowEntryQty()) {
			priceStr = TimeFormatter.formatQuantity(row.getQty()) + "@" + priceStr;
		}
		else if (theoAvgRow && row.getQty() != 0 && settings.isShowTheoQty()) {
			priceStr = TimeFormatter.formatQuantity(row.getQty()) + "@" + priceStr;
		}
		
		txtRend.setText(priceStr);
		txtRend.setTextColor(settings.getPriceText());
		
		BorderInfo bidDivider = settings.getBidDivider();
		BorderInfo centerDivider = settings.getCenterDivider();
		BorderInfo rangeLines = settings.getRangeLines();
		BorderInfo lowDivider = settings.getLowDivider();
		BorderInfo highDivider = settings.getHighDivider();
		BorderInfo offsetDivider = settings.getOffsetDivider();
		
		TableRow tr = getTableRow();
		// Every branch sets a border and the final else clears it, so a reused row never keeps a
		// divider from an earlier price.
		if (centerDivider.isEnabled() && row.isCenter()) tr.setBorder(centerDivider.getBorderTop());
		else if (bidDivider.isEnabled() && row.isHighlightBid()) tr.setBorder(bidDivider.getBorderTop());
		else if (rangeLines.isEnabled() && row.isRangeTop()) tr.setBorder(rangeLines.getBorderTop());
		else if (rangeLines.isEnabled() && row.isRangeBottom()) tr.setBorder(rangeLines.getBorderBottom());
		else if (highDivider.isEnabled() && matchesPrice(ticker.getHigh(), instr)) tr.setBorder(highDivider.getBorderTop());
		else if (lowDivider.isEnabled() && matchesPrice(ticker.getLow(), instr)) tr.setBorder(lowDivider.getBorderBottom());
		else if (offsetDivider.isEnabled() && row.isOffsetTop()) tr.setBorder(offsetDivider.getBorderTop());
		else if (offsetDivider.isEnabled() && row.isOffsetBottom()) tr.setBorder(offsetDivider.getBorderBottom());
		else tr.setBorder(null);
		
		txtRend.postUpdate();
	}
	
	private boolean matchesPrice(float p, MWInstrument instr) {
		// Without pips the floats must be exactly equal; with pips the other price is first
		// rounded by the instrument and then compared with the row price.
		if (!usePips) return p == price;
		else return instr.roundToPoint(p) == price;
	}
}
