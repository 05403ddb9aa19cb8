/*
 * Pushes order snapshots into the shared order directory for the service's connection, leaving out
 * orders whose ids the service ignores. A full reload (clearFirst) also ends the order-loading
 * state and clears the service's existing orders first. The single-order constructor always passes
 * false, so it never does this.
 */
package actions;

import app.trading.Order2;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.service.srvc.TradingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OrderUpdateAction extends SyncAction {
	private List orders;
	public OrderUpdateAction(List orders, boolean clearFirst) {
		this.orders = orders;
		this.clearFirst = clearFirst;
	}
	public OrderUpdateAction(Order2 order) {
		this(CommonUtil.toList(new Order2[] {
				order
		}), false);
	}
	@Override
	public void consume(TradingService service) {
		// The loading flag is cleared only on this path, so single-order updates leave it as it
		// is.
		if(clearFirst) {
			service.loadingOrders = false;
			OrderDirectory.clearOrders(service);
		}
		List upds = new ArrayList();
		for(Iterator iterator = orders.iterator(); iterator.hasNext();) {
			Order2 order = (Order2)iterator.next();
			// orders the service ignores are left out of the update
			if(!service.getIgnoredOrderIds().contains(order.getOrderId()))
				upds.add(order);
		}

		// All kept orders go through one call, together with the service's connection.
		OrderDirectory.update(upds, service.getConnection());
	}
}
