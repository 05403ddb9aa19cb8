/*
 * Resets the trading service when consumed, and carries no data of its own.
 */
package actions;

import com.melsanex.platform.service.srvc.TradingService;

public class ServiceResetAction extends SyncAction {
	@Override
	public void consume(TradingService service) {
		service.reset();
	}
}
