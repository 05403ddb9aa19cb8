package com.melsanex.platform.databean;

import com.melsanex.platform.databean.cell.AccountCellFactory;

/**
 * Column definitions for account tables, followed by arrays that each pick and order a set of
 * them. Interface fields are implicitly public, static and final, so each constant is one shared
 * TableColumnInfo instance.
 */
public interface Columns$Account {

	/**
	 * Entries that pass a second string give a label key such as "LBL_BALANCE"; the rest pass only
	 * the first key. Only the profit/loss and open-equity columns (UNREALIZED_PL, SESSION_PL,
	 * TOTAL_PL, OPEN, OPEN_TRADE_EQUITY, DAY_PL, GROSS_PL) get an AccountCellFactory, and each
	 * gets its own instance. TYPE and TYPE_DESC share the label key "LBL_ACCOUNT_TYPE", and STATUS
	 * and STATUS_DESC share "LBL_ACCOUNT_STATUS". So either member of a pair gets the same label
	 * key while reading a different first key. FREE_TRADE_BALANCE, BUY_LIMIT, SELL_LIMIT and
	 * ROUND_TRIPS are typed Integer, unlike the Double balance columns.
	 */
	TableColumnInfo DEFAULT=new TableColumnInfo("default", 60, 0),
			ACCOUNT_ID=new TableColumnInfo("accountID", 90, 2),
			ACCOUNT=new TableColumnInfo("displayName", "LBL_ACCOUNT", 90, 2),
			BASE_CURRENCY=new TableColumnInfo("baseCurrency", 60, 0),
			CASH_BALANCE=new TableColumnInfo("cashBalance", "LBL_CASH_BALANCE", 100, 4, Double.class),
			USD_BALANCE=new TableColumnInfo("usdBalance", "LBL_USD_BALANCE", 100, 4, Double.class),
			CAD_BALANCE=new TableColumnInfo("cadBalance", "LBL_CAD_BALANCE", 100, 4, Double.class),
			ACCOUNT_VALUE=new TableColumnInfo("accountValue", "LBL_ACCOUNT_VALUE", 100, 4, Double.class),
			BALANCE=new TableColumnInfo("balance", "LBL_BALANCE", 100, 4, Double.class),
			NET_ASSET_VALUE=new TableColumnInfo("netAssetValue", "LBL_NET_ASSET_VALUE", 100, 4, Double.class),
			EQUITY=new TableColumnInfo("equity", "LBL_EQUITY", 100, 4, Double.class),
			BUYING_POWER=new TableColumnInfo("buyingPower", "LBL_BUYING_POWER", 100, 4, Double.class),
			ACCRUED_INTEREST=new TableColumnInfo("accruedInterest", "LBL_ACCRUED_INTEREST", 100, 4, Double.class),
			USED_BUYING_POWER=new TableColumnInfo("usedBuyingPower", "LBL_USED_BUYING_POWER", 100, 4, Double.class),
			RESERVED_BUYING_POWER=new TableColumnInfo("reservedBuyingPower", "LBL_RESERVED_BUYING_POWER", 100, 4, Double.class),
			UNREALIZED_PL=new TableColumnInfo("unrealizedPL", 100, 4, new AccountCellFactory(), Double.class),
			SESSION_PL=new TableColumnInfo("sessionPL", 100, 4, new AccountCellFactory(), Double.class),
			TOTAL_PL=new TableColumnInfo("totalPL", 100, 4, new AccountCellFactory(), Double.class),
			AVAILABLE_FUNDS=new TableColumnInfo("availableFunds", 100, 4, Double.class),
			TYPE=new TableColumnInfo("type", "LBL_ACCOUNT_TYPE", 60, 2, String.class),
			STATUS=new TableColumnInfo("status", "LBL_ACCOUNT_STATUS", 55, 2, String.class),
			TYPE_DESC=new TableColumnInfo("typeDesc", "LBL_ACCOUNT_TYPE", 70, 2, String.class),
			STATUS_DESC=new TableColumnInfo("statusDesc", "LBL_ACCOUNT_STATUS", 70, 2, String.class),
			PRIMARY=new TableColumnInfo("primary", 60, 0),
			BILLING=new TableColumnInfo("billing", 60, 0),
			UNCLEARED_DEPOSITS=new TableColumnInfo("unclearedDeposit", "LBL_UNCLEARED_DEPOSITS", 70, 4, Double.class),
			EXCESS_EQUITY=new TableColumnInfo("excessEquity", "LBL_EXCESS_EQUITY", 70, 4, Double.class),
			PERCENT_EQUITY=new TableColumnInfo("percentEquity", "LBL_PERCENT_EQUITY", 70, 4, Double.class),
			MIN_MARGIN=new TableColumnInfo("minimumMargin", "LBL_MIN_MARGIN_BALANCE", 100, 4, Double.class),
			INITIAL_MARGIN=new TableColumnInfo("initialMarginBalance", 70, 4, Double.class),
			MARGIN_DEBIT=new TableColumnInfo("marginDebit", "LBL_MARGIN_DEBIT", 100, 4, Double.class),
			MARGIN_BALANCE=new TableColumnInfo("marginBalance", 100, 4, Double.class),
			MARGIN_AVAILABLE=new TableColumnInfo("marginAvailable", "LBL_MARGIN_AVAILABLE", 70, 4, Double.class),
			MARGIN_EQUITY=new TableColumnInfo("marginEquity", "LBL_MARGIN_EQUITY", 70, 4, Double.class),
			MARGIN_USED=new TableColumnInfo("marginUsed", "LBL_MARGIN_USED", 100, 4, Double.class),
			MARGIN_RATE=new TableColumnInfo("marginRate", "LBL_MARGIN_RATE", 100, 4, Double.class),
			MAINTENANCE_MARGIN=new TableColumnInfo("maintenanceMargin", 100, 4, Double.class),
			MAINTENANCE_REQMT=new TableColumnInfo("maintenanceRequirement", "LBL_MAINT_REQMT", 100, 4, Double.class),
			POSITION_VALUE=new TableColumnInfo("positionValue", "LBL_POSITION_VALUE", 100, 4, Double.class),
			READ_ONLY=new TableColumnInfo("readOnly", 60, 0),
			NET_LIQUIDATION_VALUE=new TableColumnInfo("netLiquidationValue", 100, 4, Double.class),
			CURRENT_REQUIREMENT=new TableColumnInfo("currentRequirement", 100, 4, Double.class),
			MARKET_VALUE=new TableColumnInfo("marketValue", 100, 4, Double.class),
			TOTAL_EQUITY=new TableColumnInfo("totalEquity", 100, 4, Double.class),
			MIN_BALANCE=new TableColumnInfo("minimumBalance", "LBL_MIN_ACCOUNT_BALANCE", 100, 4, Double.class),
			LOSS_LIMIT=new TableColumnInfo("lossLimit", 70, 4, Double.class),
			BUY_LIMIT=new TableColumnInfo("buyLimit", 70, 4, Integer.class),
			SELL_LIMIT=new TableColumnInfo("sellLimit", 70, 4, Integer.class),
			OPEN=new TableColumnInfo("open", 70, 4, new AccountCellFactory(), Double.class),
			OPTION_BUYING_POWER=new TableColumnInfo("optionBuyingPower", 100, 4, Double.class),
			STOCK_BUYING_POWER=new TableColumnInfo("stockBuyingPower", 100, 4, Double.class),
			OPTION_REQMT=new TableColumnInfo("optionRequirement", 100, 4, Double.class),
			LONG_VALUE=new TableColumnInfo("longValue", 100, 4, Double.class),
			SHORT_VALUE=new TableColumnInfo("shortValue", 100, 4, Double.class),
			PENDING_ORDERS=new TableColumnInfo("pendingOrders", 100, 4, Double.class),
			PENDING_CASH=new TableColumnInfo("pendingCash", 100, 4, Double.class),
			FCM_ID=new TableColumnInfo("fcmId", 80, 0),
			OVERNIGHT_BUYING_POWER=new TableColumnInfo("overnightBuyingPower", 100, 4, Double.class),
			MORNING_EXCESS_EQUITY=new TableColumnInfo("morningExcessEquity", 100, 4, Double.class),
			OVERNIGHT_EXCESS_EQUITY=new TableColumnInfo("overnightExcessEquity", 100, 4, Double.class),
			ACCOUNT_CREDIT=new TableColumnInfo("accountCredit", 100, 4, Double.class),
			BROKER=new TableColumnInfo("broker", 80, 0),
			COLLATERALS=new TableColumnInfo("collaterals", 100, 4, Double.class),
			MARKET_VALUE_OPTION=new TableColumnInfo("marketValueOption", 100, 4, Double.class),
			CASH_EXCESS=new TableColumnInfo("cashExcess", 100, 4, Double.class),
			PURCHASING_POWER=new TableColumnInfo("purchasingPower", 100, 4, Double.class),
			TOTAL_MARGIN=new TableColumnInfo("totalMargin", 100, 4, Double.class),
			STATEMENT_BALANCE=new TableColumnInfo("statementBalance", 100, 4, Double.class),
			OPEN_TRADE_EQUITY=new TableColumnInfo("openTradeEquity", 100, 4, new AccountCellFactory(), Double.class),
			DAY_PL=new TableColumnInfo("dayPL", 100, 4, new AccountCellFactory(), Double.class),
			GROSS_PL=new TableColumnInfo("grossPL", 100, 4, new AccountCellFactory(), Double.class),
			USED_MARGIN=new TableColumnInfo("usedMargin", 100, 4, Double.class),
			USEABLE_MARGIN=new TableColumnInfo("useableMargin", 100, 4, Double.class),
			USEABLE_MARGIN_PER=new TableColumnInfo("useableMarginPercent", 100, 4, Double.class),
			MARGIN_CALL=new TableColumnInfo("marginCall", 50, 0),
			HEDGING=new TableColumnInfo("hedging", 50, 0),
			EQUITY_WITH_LOAN=new TableColumnInfo("equityWithLoanValue", 100, 4, Double.class),
			EXCESS_LIQUIDITY=new TableColumnInfo("excessLiquidity", 100, 4, Double.class),
			IB_TYPE=new TableColumnInfo("iBAccountType", "LBL_IB_ACCOUNT_TYPE", 70, 0, String.class),
			DAY_TRADING_BALANCE=new TableColumnInfo("dayTradingBalance", 100, 4, Double.class),
			PENSON_ACCOUNT_TYPE=new TableColumnInfo("pensonAccountType", 100, 0, String.class),
			ROUND_TRIPS=new TableColumnInfo("roundTrips", 60, 4, Integer.class),
			DAY_TRADING=new TableColumnInfo("dayTrading", 60, 4, Double.class),
			POSTED_MARGIN=new TableColumnInfo("postedMargin", 100, 4, Double.class),
			OPEN_POSITION=new TableColumnInfo("openPosition", 100, 4, Double.class),
			AVAILABLE_POSITION=new TableColumnInfo("availablePosition", 100, 4, Double.class),
			MAX_DEAL_SIZE=new TableColumnInfo("maxDealSize", 70, 4, Double.class),
			SERVICE_NAME=new TableColumnInfo("serviceName", 100, 2),
			CONNECTION_NAME=new TableColumnInfo("connectionName", 100, 2),
			NET_EQUITY=new TableColumnInfo("netEquity", 100, 4, Double.class),
			TRADABLE_FUNDS=new TableColumnInfo("tradableFunds", 100, 4, Double.class),
			TOTAL_MARGIN_REQUIREMENT=new TableColumnInfo("totalMarginRequirement", 100, 4, Double.class),
			FREE_TRADE_BALANCE=new TableColumnInfo("freeTradeBalance", 100, 4, Integer.class),
			LONG_ONLY=new TableColumnInfo("longOnly", 60, 0, String.class),
			INTEREST_FREE=new TableColumnInfo("interestFree", 60, 0, String.class),
			MAINTENANCE_EXCESS=new TableColumnInfo("maintenanceExcess", 100, 4, Double.class),
			AUTH_KEY=new TableColumnInfo("authKey", 150, 2),
			EXCHANGE_NAME=new TableColumnInfo("exchangeName", 100, 2),
			TRADING=new TableColumnInfo("trading", 60, 0),
			ACTIVE=new TableColumnInfo("active", 60, 0);
			
	/**
	 * The layout arrays must stay below the constants, because an interface field initializer
	 * cannot name a later field by simple name. Every layout starts with DEFAULT. The arrays hold
	 * references, so a change to a constant's width or factory reaches every layout that lists it.
	 */
	TableColumnInfo[] SIM={DEFAULT, ACCOUNT, BASE_CURRENCY, BALANCE, UNREALIZED_PL, SESSION_PL, TOTAL_PL};
	/**
	 * TDA and OANDA put ACCOUNT_ID ahead of ACCOUNT. TDA2 drops ACCOUNT_ID and adds the type,
	 * margin, equity, buying power and liquidation columns.
	 */
	TableColumnInfo[] TDA={DEFAULT, ACCOUNT_ID, ACCOUNT, DAY_TRADING, UNREALIZED_PL, BALANCE, ACCOUNT_VALUE, CASH_BALANCE, MARGIN_BALANCE, AVAILABLE_FUNDS, ROUND_TRIPS};
	TableColumnInfo[] TDA2={DEFAULT, ACCOUNT, TYPE, DAY_TRADING, UNREALIZED_PL, BALANCE, ACCOUNT_VALUE, CASH_BALANCE, EQUITY, MARGIN_AVAILABLE, MARGIN_BALANCE, MARGIN_EQUITY, MAINTENANCE_REQMT, BUYING_POWER, AVAILABLE_FUNDS, NET_LIQUIDATION_VALUE, ACCRUED_INTEREST, ROUND_TRIPS};
	TableColumnInfo[] TRADIER={DEFAULT, ACCOUNT, TYPE, STATUS, ACCOUNT_VALUE, CASH_BALANCE, OPTION_BUYING_POWER, STOCK_BUYING_POWER, OPTION_REQMT, LONG_VALUE, SHORT_VALUE, PENDING_ORDERS, PENDING_CASH, UNREALIZED_PL};
	TableColumnInfo[] DW={DEFAULT, ACCOUNT, TYPE_DESC, STATUS, BASE_CURRENCY, CASH_BALANCE, UNREALIZED_PL, MARGIN_RATE, LONG_ONLY, INTEREST_FREE, FREE_TRADE_BALANCE};
	TableColumnInfo[] DITTO={DEFAULT, ACCOUNT, PENSON_ACCOUNT_TYPE, UNREALIZED_PL, CASH_BALANCE, MARGIN_BALANCE, DAY_TRADING_BALANCE};
	/**
	 * TS reads TYPE_DESC, STATUS_DESC and CASH_BALANCE where TS3 reads TYPE, STATUS and BALANCE.
	 * Because of the shared label keys, the type and status columns carry the same label keys in
	 * both.
	 */
	TableColumnInfo[] TS={DEFAULT, ACCOUNT, TYPE_DESC, STATUS_DESC, EQUITY, BUYING_POWER, CASH_BALANCE, UNREALIZED_PL, SESSION_PL, UNCLEARED_DEPOSITS};
	TableColumnInfo[] TS3={DEFAULT, ACCOUNT, TYPE, STATUS, EQUITY, BUYING_POWER, BALANCE, UNREALIZED_PL, SESSION_PL, UNCLEARED_DEPOSITS};
	TableColumnInfo[] MB={DEFAULT, ACCOUNT, BASE_CURRENCY, BUYING_POWER, MARGIN_DEBIT, EXCESS_EQUITY, ACCOUNT_VALUE, UNREALIZED_PL, SESSION_PL};
	TableColumnInfo[] TK={DEFAULT, ACCOUNT, TYPE_DESC, BASE_CURRENCY, ACCOUNT_VALUE, BUYING_POWER, MARGIN_RATE, EXCESS_EQUITY, UNREALIZED_PL};
	/**
	 * TK_ALL is TK's nine columns in the same order with four more appended. Keep that shared
	 * prefix in step when editing either array.
	 */
	TableColumnInfo[] TK_ALL={DEFAULT, ACCOUNT, TYPE_DESC, BASE_CURRENCY, ACCOUNT_VALUE, BUYING_POWER, MARGIN_RATE, EXCESS_EQUITY, UNREALIZED_PL, MORNING_EXCESS_EQUITY, OVERNIGHT_EXCESS_EQUITY, OVERNIGHT_BUYING_POWER, ACCOUNT_CREDIT};
	TableColumnInfo[] IB={DEFAULT, ACCOUNT, BASE_CURRENCY, IB_TYPE, UNREALIZED_PL, NET_LIQUIDATION_VALUE, EQUITY_WITH_LOAN, CASH_BALANCE, AVAILABLE_FUNDS, EXCESS_LIQUIDITY, BUYING_POWER, INITIAL_MARGIN, MAINTENANCE_MARGIN};
	TableColumnInfo[] OANDA={DEFAULT, ACCOUNT_ID, ACCOUNT, HEDGING, BASE_CURRENCY, BALANCE, NET_ASSET_VALUE, POSITION_VALUE, MARGIN_AVAILABLE, MARGIN_RATE, MARGIN_USED, UNREALIZED_PL, TOTAL_PL};
	TableColumnInfo[] SAXO_BANK={DEFAULT, ACCOUNT, BASE_CURRENCY, BALANCE, NET_ASSET_VALUE, POSITION_VALUE, MARGIN_AVAILABLE, MARGIN_RATE, MARGIN_USED, UNREALIZED_PL, SESSION_PL};
	TableColumnInfo[] FXCM={DEFAULT, ACCOUNT, BASE_CURRENCY, BALANCE, EQUITY, UNREALIZED_PL, DAY_PL, USED_MARGIN, USEABLE_MARGIN, USEABLE_MARGIN_PER, GROSS_PL, HEDGING};
	TableColumnInfo[] FOREX={DEFAULT, ACCOUNT, BASE_CURRENCY, BALANCE, MARGIN_BALANCE, POSTED_MARGIN, UNREALIZED_PL, SESSION_PL, OPEN_POSITION, AVAILABLE_POSITION, MAX_DEAL_SIZE};
	TableColumnInfo[] GFX={DEFAULT, ACCOUNT, BASE_CURRENCY, CASH_BALANCE, MARGIN_AVAILABLE, NET_EQUITY, OPEN_TRADE_EQUITY, TRADABLE_FUNDS, TOTAL_MARGIN_REQUIREMENT, UNREALIZED_PL, SESSION_PL};
	TableColumnInfo[] OEC={DEFAULT, ACCOUNT, TYPE, BASE_CURRENCY, READ_ONLY, CASH_BALANCE, INITIAL_MARGIN, MAINTENANCE_MARGIN, NET_LIQUIDATION_VALUE, SESSION_PL, UNREALIZED_PL};
	/**
	 * CQG is the only layout with BROKER, and it comes before ACCOUNT.
	 */
	TableColumnInfo[] CQG={DEFAULT, BROKER, ACCOUNT, BASE_CURRENCY, BALANCE, STATEMENT_BALANCE, SESSION_PL, UNREALIZED_PL, COLLATERALS, MARKET_VALUE_OPTION, OPEN_TRADE_EQUITY, CASH_EXCESS, INITIAL_MARGIN, TOTAL_MARGIN, PURCHASING_POWER};
	/**
	 * COINIGY is the one layout without UNREALIZED_PL or any balance column.
	 */
	TableColumnInfo[] COINIGY={DEFAULT, ACCOUNT, TYPE, EXCHANGE_NAME, AUTH_KEY, TRADING, ACTIVE};
	TableColumnInfo[] RITHMIC={DEFAULT, ACCOUNT, FCM_ID, BALANCE, CASH_BALANCE, UNREALIZED_PL, SESSION_PL, TOTAL_PL, MIN_BALANCE, MARGIN_BALANCE, BUYING_POWER, USED_BUYING_POWER, RESERVED_BUYING_POWER, LOSS_LIMIT, STATUS};
	/**
	 * QT lists CAD_BALANCE and USD_BALANCE alongside CASH_BALANCE.
	 */
	TableColumnInfo[] QT={DEFAULT, ACCOUNT, TYPE, STATUS, PRIMARY, BILLING, UNREALIZED_PL, CASH_BALANCE, CAD_BALANCE, USD_BALANCE, MARKET_VALUE, TOTAL_EQUITY, BUYING_POWER, MAINTENANCE_EXCESS};
}
