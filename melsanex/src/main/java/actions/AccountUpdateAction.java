/*
 * Turns a batch of account snapshots into platform accounts and registers them with the trading
 * service, or shows a load error instead. The error constructor leaves the account list null and
 * the list constructor leaves the error null, so consume must check the error first. Once every
 * account has been added, the service's account-loading flag is cleared and
 * AppServices.accountsLoaded() is called.
 */
package actions;

import app.trading.AccountInfo;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.srvc.TradingService;
import com.melsanex.platform.ui.console.Console;

import java.util.Iterator;
import java.util.List;

public class AccountUpdateAction extends SyncAction {
	private List accounts;
	private String error;

	public AccountUpdateAction(String error) {
		this.error = error;
	}

	public AccountUpdateAction(List accounts, boolean clearFirst) {
		this.accounts = accounts;
		this.clearFirst = clearFirst;
	}

	@Override
	public void consume(TradingService service) {
		// Returning here keeps the loop away from the account list, which the error constructor
		// leaves null.
		if(!CommonUtil.isBlank(error)) {
			Console.getTickerTapePanel().showError("Error Loading Accounts", error);
			return;
		}
		if(clearFirst)
			service.clearAccounts();
		for(Iterator iterator = accounts.iterator(); iterator.hasNext();) {
			AccountInfo acctInfo = (AccountInfo)iterator.next();
			Account acct = new Account(acctInfo.getId());
			acct.setAccountName(acctInfo.getName());
			acct.setUseAccountName(!CommonUtil.isBlank(acctInfo.getName()));
			acct.setBalance(acctInfo.getBalance());
			// The snapshot carries a single balance figure, so it fills both the balance and the
			// cash balance.
			acct.setCashBalance(acctInfo.getBalance());
			acct.setAvailableFunds(acctInfo.getAvailableFunds());
			acct.setMarginUsed(acctInfo.getMarginUsed());
			acct.setBuyingPower(acctInfo.getBuyingPower());
			acct.setEquity(acctInfo.getEquity());
			acct.setMarketValue(acctInfo.getMarketValue());
			acct.setStatus(acctInfo.getStatus());
			acct.setBaseCurrency(acctInfo.getBaseCurrency());
			acct.setType(acctInfo.getType());
			acct.setSessionPL(acctInfo.getSessionPL());
			acct.setUnclearedDeposit(acctInfo.getUnclearedDeposit());
			acct.setTotalPL(acctInfo.getTotalPL());
			acct.setFcmId(acctInfo.getFcmId());
			acct.setHedging(acctInfo.getHedging());
			acct.setNetOrders(acctInfo.getNetOrders());
			Enums.InstrumentType type;
			// The update clause adds each type after the body has cast it, so every supported type
			// is copied to the account.
			for(Iterator iterator1 = acctInfo.getSupportedTypes().iterator(); iterator1.hasNext(); acct.addSupportedType(type))
				type = (Enums.InstrumentType)iterator1.next();

			service.addAccount(acct);
		}

		// The flag is cleared only after all accounts are added, so it stays set while the loop
		// runs.
		service.loadingAccounts = false;
		AppServices.accountsLoaded();
	}

}
