/*
 * Applies one brivaTo Summary event to a ticker: closing prices, day high, low and open, open
 * interest and the previous day's volume.
 */
package brivato.melsanex;

import com.brivato.event.market.PriceType;
import com.brivato.event.market.Summary;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.srvc.UpdateInfo;

class SummaryTickUpdater extends TickUpdater {
	Summary summary;
	
	@Override
	public void processUpdate(LiveTicker ticker, UpdateInfo updInfo) {
		if(summary.getPrevDayClosePrice() != 0) {
			// A FINAL close counts as settlement and goes to SETTLE; any other price type goes to
			// CLOSE.
			if(summary.getPrevDayClosePriceType() == PriceType.FINAL)
				ticker.update(TickType.SETTLE, (float)summary.getPrevDayClosePrice());
			else
				ticker.update(TickType.CLOSE, (float)summary.getPrevDayClosePrice());
		}
		// Runs after the previous-day block, so when both closes are present with the same type,
		// the day close is the value left on that tick type.
		if(summary.getDayClosePrice() != 0) {
			if(summary.getDayClosePriceType() == PriceType.FINAL)
				ticker.update(TickType.SETTLE, (float)summary.getDayClosePrice());
			else
				ticker.update(TickType.CLOSE, (float)summary.getDayClosePrice());
		}
		
		if(summary.getDayHighPrice() != 0) ticker.update(TickType.HIGH, (float)summary.getDayHighPrice());
		if(summary.getDayLowPrice() != 0) ticker.update(TickType.LOW, (float)summary.getDayLowPrice());
		if(summary.getDayOpenPrice() != 0) ticker.update(TickType.OPEN, (float)summary.getDayOpenPrice());
		
		// Open interest is cast to int before the update.
		if(summary.getOpenInterest() != 0) ticker.update(TickType.OPEN_INTEREST, (int)summary.getOpenInterest());
		
		if(summary.getPrevDayVolume() != 0) ticker.update(TickType.YESTERDAY_VOLUME, (float)summary.getPrevDayVolume());
  }
	
	SummaryTickUpdater(LiveTicker ticker, Summary summ) {
		super(ticker);
		summary = summ;
	}
}
