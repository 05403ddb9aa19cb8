/*
 * Converts execution reports into trade history entries and registers them with the shared trade
 * history directory as one batch. The clearFirst flag is always false, so this action never wipes
 * existing history.
 */
package actions;

import app.trading.ExecutionInfo;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.service.srvc.TradingService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class TradeHistoryUpdateAction extends SyncAction {
	private List trades;

	public TradeHistoryUpdateAction(List trades) {
		this.trades = trades;
		clearFirst = false;
	}

	public TradeHistoryUpdateAction(ExecutionInfo execution) {
		this(CommonUtil.toList(new ExecutionInfo[] {
				execution
		}));
	}

	@Override
	public void consume(TradingService service) {
		// The flag is cleared before the empty check, so even an empty batch ends the
		// trade-loading state.
		service.loadingTrades = false;
		if(CommonUtil.isEmpty((Collection)trades))
			return;
		List list = new ArrayList();
		for(Iterator iterator = trades.iterator(); iterator.hasNext();) {
			ExecutionInfo t = (ExecutionInfo)iterator.next();
			TradeHistory history = TradeHistory.from(t);
			// Executions for which TradeHistory.from returns null are left out of the batch.
			if(history != null)
				list.add(history);
		}

		TradeHistoryDirectory.register(list);
	}
}
