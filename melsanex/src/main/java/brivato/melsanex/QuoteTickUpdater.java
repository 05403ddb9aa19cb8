/*
 * Pushes the ask and bid price and size of one brivaTo Quote onto a ticker.
 */
package brivato.melsanex;

import com.brivato.event.market.Quote;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.srvc.UpdateInfo;

class QuoteTickUpdater extends TickUpdater {
	Quote quote;
	
	@Override
	public void processUpdate(LiveTicker ticker, UpdateInfo updInfo) {
		float ask = (float)quote.getAskPrice();
		float askSize = (float)quote.getAskSizeAsDouble();
		float bid = (float)quote.getBidPrice();
		float bidSize = (float)quote.getBidSizeAsDouble();
		// A field is written only when it is non-zero and differs from the ticker's current value,
		// so an ask of 0 or an unchanged ask is skipped. Sizes are read as double and narrowed to
		// float.
		if(ask != 0 && ask != ticker.getAskPrice()) ticker.update(TickType.ASK_PRICE, ask);
		if(askSize != 0 && askSize != ticker.getAskSizeAsFloat()) ticker.update(TickType.ASK_SIZE, askSize);
		if(bid != 0 && bid != ticker.getBidPrice()) ticker.update(TickType.BID_PRICE, bid);
		if(bidSize != 0 && bidSize != ticker.getBidSizeAsFloat()) ticker.update(TickType.BID_SIZE, bidSize);
  }
	
	QuoteTickUpdater(LiveTicker ticker, Quote quote) {
		super(ticker);
		this.quote = quote;
	}
}
