/*
 * Removes the trading service's subscription for one instrument key when the action is consumed.
 */
package actions;

import com.melsanex.platform.service.srvc.TradingService;

public class SubscriptionRemoveAction extends SyncAction {
	private String key;

	public SubscriptionRemoveAction(String instrKey) {
		key = instrKey;
	}

	@Override
	public void consume(TradingService service) {
		service.removeSubscription(key);
	}
}
