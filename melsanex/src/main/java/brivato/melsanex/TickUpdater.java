package brivato.melsanex;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.service.TickerUpdate;
import com.melsanex.platform.service.srvc.UpdateInfo;

/**
 * Base updater that holds the ticker. processUpdate does nothing here; each subclass applies one
 * brivaTo event.
 */
class TickUpdater implements TickerUpdate {
	LiveTicker ticker;
	
	@Override
  public void processUpdate(LiveTicker ticker, UpdateInfo updInfo) {
  }
  
	@Override
	public LiveTicker getTicker() {
    return ticker;
  }
  
	@Override
	public void setTicker(LiveTicker ticker) {
    this.ticker = ticker;
  }
	
	TickUpdater(LiveTicker ticker) {
		this.ticker = ticker;
	}
}
