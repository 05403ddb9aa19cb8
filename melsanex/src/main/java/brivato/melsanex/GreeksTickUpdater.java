/*
 * Copies the greeks, implied volatility and price of one brivaTo Greeks event onto a ticker.
 */
package brivato.melsanex;

import com.brivato.event.option.Greeks;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.srvc.UpdateInfo;

class GreeksTickUpdater extends TickUpdater {
	Greeks greeks;

	GreeksTickUpdater(LiveTicker ticker, Greeks g) {
		super(ticker);
		greeks = g;
	}
	
	@Override
	public void processUpdate(LiveTicker ticker, UpdateInfo updInfo) {
		// A value of exactly zero is skipped and the ticker keeps its previous value, so a real
		// zero delta never reaches it. The price goes in as LAST_PRICE.
		if(greeks.getDelta() != 0) ticker.update(TickType.DELTA, greeks.getDelta());
		if(greeks.getGamma() != 0) ticker.update(TickType.GAMMA,  greeks.getGamma());
		if(greeks.getRho() != 0) ticker.update(TickType.RHO, greeks.getRho());
		if(greeks.getTheta() != 0) ticker.update(TickType.THETA, greeks.getTheta());
		if(greeks.getVega() != 0) ticker.update(TickType.VEGA, greeks.getVega());
		if(greeks.getVolatility() != 0) ticker.update(TickType.IMPLIED_VOLATILITY, greeks.getVolatility());
		if(greeks.getPrice() != 0) ticker.update(TickType.LAST_PRICE, (float)greeks.getPrice());
	}
}
