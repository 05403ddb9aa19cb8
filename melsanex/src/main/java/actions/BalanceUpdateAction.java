/*
 * Applies a batch of per-currency balance snapshots to the shared balance directory and then sends
 * one update notice. When clearFirst is set, it first wipes the balances of every account the
 * service knows.
 */
package actions;

import app.trading.BalanceInfo;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Balance;
import com.melsanex.platform.databean.BalanceDirectory;
import com.melsanex.platform.service.srvc.TradingService;

import java.util.Iterator;
import java.util.List;

public class BalanceUpdateAction extends SyncAction  {
	private List balances;
	public BalanceUpdateAction(List balances, boolean clearFirst) {
		this.balances = balances;
		this.clearFirst = clearFirst;
	}
	@Override
	public void consume(TradingService service) {
		service.loadingBalances = false;
		if(clearFirst) {
			Account acct;
			// The update clause removes each account's balances after the body fetches that
			// account.
			for(Iterator iterator = service.getAccounts().iterator(); iterator.hasNext(); BalanceDirectory.removeByAccount(acct.getAccountID()))
				acct = (Account)iterator.next();

		}
		for(Iterator iterator1 = balances.iterator(); iterator1.hasNext();) {
			BalanceInfo b = (BalanceInfo)iterator1.next();
			// Balances are keyed by account id and currency. A miss registers a new Balance built
			// from the snapshot, and a hit updates the existing one in place.
			Balance balance = BalanceDirectory.get(b.getAccountId(), b.getCurrency());
			if(balance == null)
				BalanceDirectory.register(new Balance(b));
			else
				balance.updateFrom(b);
		}

		// The notice is sent once, after the whole batch, not once per balance.
		BalanceDirectory.notifyUpdated();
	}
}
