/*
 * Applies one brivaTo TimeAndSale trade to a ticker. It refreshes the quote prices, builds a Tick2
 * from the trade and the best known quote, sets the last price, size and time, and records the
 * tick.
 */
package brivato.melsanex;

import com.brivato.event.market.Side;
import com.brivato.event.market.TimeAndSale;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.srvc.UpdateInfo;

import bars.Tick2;
import com.melsanex.platform.common.TimeFormatter;

class TimeAndSaleTickUpdater extends TickUpdater {
	TimeAndSale timeAndSale;
	
	@Override
	public void processUpdate(LiveTicker ticker, UpdateInfo updInfo) {
		// Quote prices are pushed only when non-zero and changed; quote sizes are only used for the
		// tick. The trade itself sets the last price and size.
		if(timeAndSale.getAskPrice() != 0 && timeAndSale.getAskPrice() != ticker.getAskPrice())
			ticker.update(TickType.ASK_PRICE, timeAndSale.getAskPrice());
		if(timeAndSale.getBidPrice() != 0 && timeAndSale.getBidPrice() != ticker.getBidPrice())
			ticker.update(TickType.BID_PRICE, timeAndSale.getBidPrice());
		
		// missing quote values are taken from the ticker
		float bid = (float)timeAndSale.getBidPrice();
    float bidSize = (float)timeAndSale.getBidSize();
    float ask = (float)timeAndSale.getAskPrice();
    float askSize = (float)timeAndSale.getAskSize();
    if (bid == 0) bid = ticker.getBidPrice();
    if (bidSize == 0) bidSize = ticker.getBidSize();
    if (ask == 0) ask = ticker.getAskPrice();
    if (askSize == 0) askSize = ticker.getAskSize();
    // A trade with bid 0 and bid size 0 gets the ticker's current bid and bid size, so the tick
    // holds a zero quote only if the ticker has one.
    Tick2 tick = TimeFormatter.createTick((float)timeAndSale.getPrice(), (float)timeAndSale.getSizeAsDouble(), bid, bidSize, ask, askSize, timeAndSale.getTime());
    // Only BUY and SELL set the flag; any other aggressor side leaves the tick's default.
    if(timeAndSale.getAggressorSide() == Side.BUY) tick.setBuy(true);
    else if(timeAndSale.getAggressorSide() == Side.SELL) tick.setBuy(false);
    
    ticker.update(TickType.LAST_PRICE, (float)timeAndSale.getPrice());
    ticker.update(TickType.LAST_SIZE, (float)timeAndSale.getSizeAsDouble());
    // Called after the new last price and size are set and before the tick is recorded.
    ticker.updateChange();
    ticker.update(TickType.LAST_TIMESTAMP, timeAndSale.getTime());
		ticker.recordTick(tick);
  }
	
	TimeAndSaleTickUpdater(LiveTicker ticker, TimeAndSale tas) {
		super(ticker);
		timeAndSale = tas;
	}
}
