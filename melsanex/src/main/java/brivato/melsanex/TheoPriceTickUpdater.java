/*
 * Writes delta, dividend, gamma and theoretical price from one brivaTo TheoPrice event onto a
 * ticker, skipping any that is exactly zero.
 */
package brivato.melsanex;

import com.brivato.event.option.TheoPrice;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.srvc.UpdateInfo;

class TheoPriceTickUpdater extends TickUpdater {
	
	TheoPrice theoPrice;
	
	@Override
	public void processUpdate(LiveTicker ticker, UpdateInfo updInfo) {
		if(theoPrice.getDelta() != 0) ticker.update(TickType.DELTA, theoPrice.getDelta());
		if(theoPrice.getDividend() != 0) ticker.update(TickType.DIVIDEND_AMT, theoPrice.getDividend());
		if(theoPrice.getGamma() != 0) ticker.update(TickType.GAMMA, theoPrice.getGamma());
		// The model price goes to THEORETICAL_PRICE, not to LAST_PRICE as in GreeksTickUpdater.
		if(theoPrice.getPrice() != 0) ticker.update(TickType.THEORETICAL_PRICE, theoPrice.getPrice());
  }
	
	TheoPriceTickUpdater(LiveTicker ticker, TheoPrice tp) {
		super(ticker);
		theoPrice = tp;
	}
}
