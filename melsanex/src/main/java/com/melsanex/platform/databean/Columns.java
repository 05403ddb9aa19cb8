/*
 * Defines the fixed column sets for the platform's tables as constants in nested interfaces, one
 * interface per kind of table. Each column is one TableColumnInfo, built when its interface is
 * initialized, from a key string, sometimes a label key, two integers, and optionally a cell
 * factory and a value class. The arrays after the constants pick and order those shared instances
 * into layouts. A constant edited once therefore shows in every array that lists it, while each
 * array stays a separate object. Several interfaces declare columns but no array.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.databean.cell.AccountCellFactory;
import com.melsanex.platform.databean.cell.AlertCellFactory;
import com.melsanex.platform.databean.cell.DOMCellFactory;
import com.melsanex.platform.databean.cell.OrderBookCellFactory;
import com.melsanex.platform.databean.cell.OrderCellFactory;
import com.melsanex.platform.databean.cell.OptionCellFactory;
import com.melsanex.platform.databean.cell.PositionCellFactory;
import com.melsanex.platform.databean.cell.TickCellFactory;
import com.melsanex.platform.databean.cell.TickerCellFactory;

import java.util.Date;

/**
 * Column definitions for the platform's tables, one nested type per kind of table.
 */
public class Columns {
	/**
	 * Column definitions for account tables, followed by arrays that each pick and order a set of
	 * them. Interface fields are implicitly public, static and final, so each constant is one shared
	 * TableColumnInfo instance.
	 */
	public interface Account {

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
		/**
		 * TDA2 keeps TDA's relative order for the columns they share (DAY_TRADING through
		 * CASH_BALANCE, then MARGIN_BALANCE, AVAILABLE_FUNDS and ROUND_TRIPS) and slots its
		 * additions between them, growing from 11 entries to 18. Both end on ROUND_TRIPS, which is
		 * Integer-typed, while DAY_TRADING near the front is Double.
		 */
		TableColumnInfo[] TDA2={DEFAULT, ACCOUNT, TYPE, DAY_TRADING, UNREALIZED_PL, BALANCE, ACCOUNT_VALUE, CASH_BALANCE, EQUITY, MARGIN_AVAILABLE, MARGIN_BALANCE, MARGIN_EQUITY, MAINTENANCE_REQMT, BUYING_POWER, AVAILABLE_FUNDS, NET_LIQUIDATION_VALUE, ACCRUED_INTEREST, ROUND_TRIPS};
		/**
		 * TRADIER is the only layout with OPTION_BUYING_POWER, STOCK_BUYING_POWER, OPTION_REQMT,
		 * LONG_VALUE, SHORT_VALUE, PENDING_ORDERS and PENDING_CASH. Like TK and OEC, it ends with
		 * UNREALIZED_PL rather than listing it near the front. It reads the raw TYPE and STATUS
		 * keys and has no BASE_CURRENCY column.
		 */
		TableColumnInfo[] TRADIER={DEFAULT, ACCOUNT, TYPE, STATUS, ACCOUNT_VALUE, CASH_BALANCE, OPTION_BUYING_POWER, STOCK_BUYING_POWER, OPTION_REQMT, LONG_VALUE, SHORT_VALUE, PENDING_ORDERS, PENDING_CASH, UNREALIZED_PL};
		/**
		 * DW mixes the two forms of the paired columns: TYPE_DESC for the type but the raw STATUS
		 * for the status, and both still carry the shared label keys. It is the only layout with
		 * LONG_ONLY and INTEREST_FREE (both String-typed with 0 as their second integer) and with
		 * FREE_TRADE_BALANCE.
		 */
		TableColumnInfo[] DW={DEFAULT, ACCOUNT, TYPE_DESC, STATUS, BASE_CURRENCY, CASH_BALANCE, UNREALIZED_PL, MARGIN_RATE, LONG_ONLY, INTEREST_FREE, FREE_TRADE_BALANCE};
		/**
		 * DITTO uses PENSON_ACCOUNT_TYPE where other layouts use TYPE or TYPE_DESC, and that
		 * column passes no label key, so this layout does not carry LBL_ACCOUNT_TYPE. It is the
		 * only layout with DAY_TRADING_BALANCE and has seven entries, as do SIM and COINIGY.
		 */
		TableColumnInfo[] DITTO={DEFAULT, ACCOUNT, PENSON_ACCOUNT_TYPE, UNREALIZED_PL, CASH_BALANCE, MARGIN_BALANCE, DAY_TRADING_BALANCE};
		/**
		 * TS reads TYPE_DESC, STATUS_DESC and CASH_BALANCE where TS3 reads TYPE, STATUS and BALANCE.
		 * Because of the shared label keys, the type and status columns carry the same label keys in
		 * both.
		 */
		TableColumnInfo[] TS={DEFAULT, ACCOUNT, TYPE_DESC, STATUS_DESC, EQUITY, BUYING_POWER, CASH_BALANCE, UNREALIZED_PL, SESSION_PL, UNCLEARED_DEPOSITS};
		/**
		 * TS and TS3 are the only layouts with UNCLEARED_DEPOSITS, and both keep it last, after
		 * UNREALIZED_PL and SESSION_PL. Apart from the three swapped columns the two arrays match
		 * entry for entry, so a change to one belongs in the other.
		 */
		TableColumnInfo[] TS3={DEFAULT, ACCOUNT, TYPE, STATUS, EQUITY, BUYING_POWER, BALANCE, UNREALIZED_PL, SESSION_PL, UNCLEARED_DEPOSITS};
		/**
		 * MB is the only layout with MARGIN_DEBIT, and its EXCESS_EQUITY is the same instance TK
		 * and TK_ALL list. Like SAXO_BANK and GFX, it ends with UNREALIZED_PL then SESSION_PL,
		 * each backed by its own AccountCellFactory.
		 */
		TableColumnInfo[] MB={DEFAULT, ACCOUNT, BASE_CURRENCY, BUYING_POWER, MARGIN_DEBIT, EXCESS_EQUITY, ACCOUNT_VALUE, UNREALIZED_PL, SESSION_PL};
		/**
		 * TK reads TYPE_DESC, so its type column gets the LBL_ACCOUNT_TYPE label key while reading
		 * typeDesc. Its MARGIN_RATE is the same instance that TK_ALL, DW, OANDA and SAXO_BANK
		 * list.
		 */
		TableColumnInfo[] TK={DEFAULT, ACCOUNT, TYPE_DESC, BASE_CURRENCY, ACCOUNT_VALUE, BUYING_POWER, MARGIN_RATE, EXCESS_EQUITY, UNREALIZED_PL};
		/**
		 * TK_ALL is TK's nine columns in the same order with four more appended. Keep that shared
		 * prefix in step when editing either array.
		 */
		TableColumnInfo[] TK_ALL={DEFAULT, ACCOUNT, TYPE_DESC, BASE_CURRENCY, ACCOUNT_VALUE, BUYING_POWER, MARGIN_RATE, EXCESS_EQUITY, UNREALIZED_PL, MORNING_EXCESS_EQUITY, OVERNIGHT_EXCESS_EQUITY, OVERNIGHT_BUYING_POWER, ACCOUNT_CREDIT};
		/**
		 * IB is the only layout with IB_TYPE, EQUITY_WITH_LOAN and EXCESS_LIQUIDITY. It ends with
		 * INITIAL_MARGIN then MAINTENANCE_MARGIN, which OEC also lists in that order, and neither
		 * passes a label key. IB_TYPE passes LBL_IB_ACCOUNT_TYPE and 0 as its second integer,
		 * where TYPE passes 2.
		 */
		TableColumnInfo[] IB={DEFAULT, ACCOUNT, BASE_CURRENCY, IB_TYPE, UNREALIZED_PL, NET_LIQUIDATION_VALUE, EQUITY_WITH_LOAN, CASH_BALANCE, AVAILABLE_FUNDS, EXCESS_LIQUIDITY, BUYING_POWER, INITIAL_MARGIN, MAINTENANCE_MARGIN};
		/**
		 * OANDA and TDA are the only layouts with ACCOUNT_ID, and OANDA and FXCM the only ones
		 * with HEDGING. OANDA ends with UNREALIZED_PL then TOTAL_PL, and each of those carries its
		 * own AccountCellFactory.
		 */
		TableColumnInfo[] OANDA={DEFAULT, ACCOUNT_ID, ACCOUNT, HEDGING, BASE_CURRENCY, BALANCE, NET_ASSET_VALUE, POSITION_VALUE, MARGIN_AVAILABLE, MARGIN_RATE, MARGIN_USED, UNREALIZED_PL, TOTAL_PL};
		/**
		 * SAXO_BANK is OANDA without ACCOUNT_ID and HEDGING and with SESSION_PL in place of
		 * TOTAL_PL. The eight columns from BASE_CURRENCY to UNREALIZED_PL run in the same order in
		 * both, so keep them in step when reordering either.
		 */
		TableColumnInfo[] SAXO_BANK={DEFAULT, ACCOUNT, BASE_CURRENCY, BALANCE, NET_ASSET_VALUE, POSITION_VALUE, MARGIN_AVAILABLE, MARGIN_RATE, MARGIN_USED, UNREALIZED_PL, SESSION_PL};
		/**
		 * FXCM is the only layout with DAY_PL, GROSS_PL, USED_MARGIN, USEABLE_MARGIN and
		 * USEABLE_MARGIN_PER. USED_MARGIN reads usedMargin and is a different constant from
		 * MARGIN_USED, which reads marginUsed, so pick by key when adding either. DAY_PL and
		 * GROSS_PL carry an AccountCellFactory, while the margin columns between them do not.
		 */
		TableColumnInfo[] FXCM={DEFAULT, ACCOUNT, BASE_CURRENCY, BALANCE, EQUITY, UNREALIZED_PL, DAY_PL, USED_MARGIN, USEABLE_MARGIN, USEABLE_MARGIN_PER, GROSS_PL, HEDGING};
		/**
		 * FOREX is the only layout with POSTED_MARGIN, OPEN_POSITION, AVAILABLE_POSITION and
		 * MAX_DEAL_SIZE, and all four sit after the two profit/loss columns.
		 */
		TableColumnInfo[] FOREX={DEFAULT, ACCOUNT, BASE_CURRENCY, BALANCE, MARGIN_BALANCE, POSTED_MARGIN, UNREALIZED_PL, SESSION_PL, OPEN_POSITION, AVAILABLE_POSITION, MAX_DEAL_SIZE};
		/**
		 * GFX is the only layout with NET_EQUITY, TRADABLE_FUNDS and TOTAL_MARGIN_REQUIREMENT. Its
		 * OPEN_TRADE_EQUITY, shared with CQG, carries an AccountCellFactory, while the funds and
		 * margin columns around it have none.
		 */
		TableColumnInfo[] GFX={DEFAULT, ACCOUNT, BASE_CURRENCY, CASH_BALANCE, MARGIN_AVAILABLE, NET_EQUITY, OPEN_TRADE_EQUITY, TRADABLE_FUNDS, TOTAL_MARGIN_REQUIREMENT, UNREALIZED_PL, SESSION_PL};
		/**
		 * OEC is the only layout with READ_ONLY, which like DEFAULT passes no label key, no value
		 * class, and 0 as its second integer. OEC and CQG list SESSION_PL before UNREALIZED_PL,
		 * the reverse of SIM, TS, MB and the other layouts holding both.
		 */
		TableColumnInfo[] OEC={DEFAULT, ACCOUNT, TYPE, BASE_CURRENCY, READ_ONLY, CASH_BALANCE, INITIAL_MARGIN, MAINTENANCE_MARGIN, NET_LIQUIDATION_VALUE, SESSION_PL, UNREALIZED_PL};
		/**
		 * CQG is the only layout with BROKER, and it comes before ACCOUNT.
		 */
		TableColumnInfo[] CQG={DEFAULT, BROKER, ACCOUNT, BASE_CURRENCY, BALANCE, STATEMENT_BALANCE, SESSION_PL, UNREALIZED_PL, COLLATERALS, MARKET_VALUE_OPTION, OPEN_TRADE_EQUITY, CASH_EXCESS, INITIAL_MARGIN, TOTAL_MARGIN, PURCHASING_POWER};
		/**
		 * COINIGY is the one layout without UNREALIZED_PL or any balance column.
		 */
		TableColumnInfo[] COINIGY={DEFAULT, ACCOUNT, TYPE, EXCHANGE_NAME, AUTH_KEY, TRADING, ACTIVE};
		/**
		 * RITHMIC is the only layout with FCM_ID, MIN_BALANCE, USED_BUYING_POWER,
		 * RESERVED_BUYING_POWER and LOSS_LIMIT. With SIM, it is one of two that list
		 * UNREALIZED_PL, SESSION_PL and TOTAL_PL in that order. It ends with the raw STATUS
		 * column, 15 entries in all.
		 */
		TableColumnInfo[] RITHMIC={DEFAULT, ACCOUNT, FCM_ID, BALANCE, CASH_BALANCE, UNREALIZED_PL, SESSION_PL, TOTAL_PL, MIN_BALANCE, MARGIN_BALANCE, BUYING_POWER, USED_BUYING_POWER, RESERVED_BUYING_POWER, LOSS_LIMIT, STATUS};
		/**
		 * QT lists CAD_BALANCE and USD_BALANCE alongside CASH_BALANCE.
		 */
		TableColumnInfo[] QT={DEFAULT, ACCOUNT, TYPE, STATUS, PRIMARY, BILLING, UNREALIZED_PL, CASH_BALANCE, CAD_BALANCE, USD_BALANCE, MARKET_VALUE, TOTAL_EQUITY, BUYING_POWER, MAINTENANCE_EXCESS};
	}

	/**
	 * Columns for the depth-of-market table. Every constant builds its own DOMCellFactory rather than
	 * sharing one.
	 */
	public interface DOM {

		/**
		 * PL, PL_PRICE, PRICE, VOLUME, DELTA_VOLUME, LTQ, NOTES and the bid-side columns
		 * (BID_SIZE, BID_COUNT, AT_BID, BID_DELTA, BID_VOLUME) pass 4 as their second integer. The
		 * ask-side columns, the combined BID_ASK columns, the three order columns and MM_NAME pass
		 * 2, so keep a new column's value in line with its side. No DOM column passes a value
		 * class. LEFT_ORDER, RIGHT_ORDER, ORDER and VOLUME pass no label key. MM_NAME reads the
		 * same key as OrderBook.MM_NAME but is a separate instance.
		 */
		TableColumnInfo PL=new TableColumnInfo("pl", "LBL_DOM_PL", 90, 4, new DOMCellFactory()),
				PL_PRICE=new TableColumnInfo("plPrice", "LBL_DOM_PL_PRICE", 80, 4, new DOMCellFactory()),
				LEFT_ORDER=new TableColumnInfo("leftOrder", 85, 2, new DOMCellFactory()),
				BID_SIZE=new TableColumnInfo("bidSize", "LBL_BID", 65, 4, new DOMCellFactory()),
				BID_COUNT=new TableColumnInfo("bidCount", "LBL_BID_COUNT", 65, 4, new DOMCellFactory()),
				PRICE=new TableColumnInfo("price", "LBL_DOM_PRICE", 90, 4, new DOMCellFactory()),
				ASK_SIZE=new TableColumnInfo("askSize", "LBL_ASK", 65, 2, new DOMCellFactory()),
				ASK_COUNT=new TableColumnInfo("askCount", "LBL_ASK_COUNT", 65, 2, new DOMCellFactory()),
				BID_ASK_COUNT=new TableColumnInfo("bidAskCount", "LBL_BID_ASK_COUNT", 65, 2, new DOMCellFactory()),
				BID_ASK_SIZE=new TableColumnInfo("bidAskSize", "LBL_BID_ASK", 65, 2, new DOMCellFactory()),
				BID_ASK_SIZE2=new TableColumnInfo("bidAskSize2", "LBL_BID_ASK2", 65, 2, new DOMCellFactory()),
				BID_ASK_COUNT2=new TableColumnInfo("bidAskCount2", "LBL_BID_ASK_COUNT2", 65, 2, new DOMCellFactory()),
				RIGHT_ORDER=new TableColumnInfo("rightOrder", 85, 2, new DOMCellFactory()),
				ORDER=new TableColumnInfo("order", 85, 2, new DOMCellFactory()),
				VOLUME=new TableColumnInfo("volume", 85, 4, new DOMCellFactory()),
				DELTA_VOLUME=new TableColumnInfo("deltaVolume", "LBL_DOM_DELTA_VOLUME", 80, 4, new DOMCellFactory()),
				BID_VOLUME=new TableColumnInfo("bidVolume", "LBL_DOM_BID_VOLUME", 80, 4, new DOMCellFactory()),
				ASK_VOLUME=new TableColumnInfo("askVolume", "LBL_DOM_ASK_VOLUME", 80, 2, new DOMCellFactory()),
				AT_BID=new TableColumnInfo("atBid", "LBL_DOM_AT_BID", 65, 4, new DOMCellFactory()),
				AT_ASK=new TableColumnInfo("atAsk", "LBL_DOM_AT_ASK", 65, 2, new DOMCellFactory()),
				LTQ=new TableColumnInfo("lastTradedQuantity", "LBL_DOM_LTQ", 65, 4, new DOMCellFactory()),
				BID_DELTA=new TableColumnInfo("bidDelta", "LBL_BID_DELTA", 80, 4, new DOMCellFactory()),
				ASK_DELTA=new TableColumnInfo("askDelta", "LBL_ASK_DELTA", 80, 2, new DOMCellFactory()),
				NOTES=new TableColumnInfo("notes", "LBL_NOTES", 100, 4, new DOMCellFactory()),
				MM_NAME=new TableColumnInfo("mmName", "LBL_MM_NAME", 80, 2, new DOMCellFactory());

		/**
		 * DOUBLE_ORDER has an order column on each side (LEFT_ORDER and RIGHT_ORDER), 24 entries in
		 * all. The bid columns come before PRICE and the ask columns after it.
		 */
		TableColumnInfo[] DOUBLE_ORDER= {PL, PL_PRICE, LEFT_ORDER, BID_DELTA, BID_COUNT, BID_SIZE, AT_BID, PRICE, LTQ, AT_ASK, ASK_SIZE, BID_ASK_SIZE, BID_ASK_SIZE2, BID_ASK_COUNT2, ASK_COUNT, BID_ASK_COUNT, ASK_DELTA, RIGHT_ORDER, BID_VOLUME, ASK_VOLUME, DELTA_VOLUME, VOLUME, NOTES, MM_NAME};
		/**
		 * SINGLE_ORDER drops LEFT_ORDER and puts ORDER where RIGHT_ORDER was, giving 23 entries.
		 * Otherwise it follows DOUBLE_ORDER entry for entry, so edit both together.
		 */
		TableColumnInfo[] SINGLE_ORDER={PL, PL_PRICE, BID_DELTA, BID_COUNT, BID_SIZE, AT_BID, PRICE, LTQ, AT_ASK, ASK_SIZE, BID_ASK_SIZE, BID_ASK_SIZE2, BID_ASK_COUNT2, ASK_COUNT, BID_ASK_COUNT, ASK_DELTA, ORDER, BID_VOLUME, ASK_VOLUME, DELTA_VOLUME, VOLUME, NOTES, MM_NAME};

	}

	/**
	 * Columns for order tables. Each constant builds its own OrderCellFactory.
	 */
	public interface Order {

		/**
		 * The first argument does not always match the constant name. QUANTITY reads
		 * "adjustedQuantity" and EXPIRES reads "adjustedExpires", while TRIGGER_PRICE and LIMIT_PRICE
		 * read the "adjusted" prices. FILL_PRICE reads "avgFillPrice" and FILL_QTY reads "filled", so
		 * search by the string. ORDER_DATE is declared with Date and FILL_TIME with Long.
		 */
		TableColumnInfo ACCOUNT_NAME=new TableColumnInfo("accountName", 60, 2, new OrderCellFactory()),
				TICKET=new TableColumnInfo("ticket", 90, 2, new OrderCellFactory()),
				SYMBOL=new TableColumnInfo("symbolDisplay", 70, 2, new OrderCellFactory()),
				EXCHANGE=new TableColumnInfo("exchange", 75, 2, new OrderCellFactory()),
				TRADE_ROUTE=new TableColumnInfo("tradeRoute", 90, 2, new OrderCellFactory()),
				ORDER_DATE=new TableColumnInfo("orderDate", 80, 4, new OrderCellFactory(), Date.class),
				EXPIRES=new TableColumnInfo("adjustedExpires", 75, 0, new OrderCellFactory()),
				ACTION=new TableColumnInfo("action", 60, 0, new OrderCellFactory()),
				QUANTITY=new TableColumnInfo("adjustedQuantity", 60, 4, new OrderCellFactory(), Integer.class),
				TYPE=new TableColumnInfo("type", 60, 0, new OrderCellFactory()),
				ORDER_PRICE=new TableColumnInfo("orderPrice", 70, 4, new OrderCellFactory(), Double.class),
				TRIGGER_PRICE=new TableColumnInfo("adjustedTriggerPrice", 70, 4, new OrderCellFactory(), Double.class),
				LIMIT_PRICE=new TableColumnInfo("adjustedLimitPrice", 70, 4, new OrderCellFactory(), Double.class),
				STOP_TRAIL_PRICE=new TableColumnInfo("stopTrailOrderPrice", 70, 4, new OrderCellFactory(), Double.class),
				STOP_PL=new TableColumnInfo("stopOrderPL", 60, 4, new OrderCellFactory(), Double.class),
				LIMIT_ORDER_PRICE=new TableColumnInfo("limitOrderPrice", 70, 4, new OrderCellFactory(), Double.class),
				LIMIT_PL=new TableColumnInfo("limitOrderPL", 60, 4, new OrderCellFactory(), Double.class),
				COMMISSION=new TableColumnInfo("commission", 60, 4, new OrderCellFactory(), Double.class),
				FILL_PRICE=new TableColumnInfo("avgFillPrice", 60, 4, new OrderCellFactory(), Double.class),
				REMAINING=new TableColumnInfo("remaining", 60, 4, new OrderCellFactory(), Integer.class),
				FILL_QTY=new TableColumnInfo("filled", 60, 4, new OrderCellFactory(), Integer.class),
				FILL_TIME=new TableColumnInfo("lastFillTime", 80, 4, new OrderCellFactory(), Long.class),
				STATUS=new TableColumnInfo("status", 60, 4, new OrderCellFactory()),
				GROUP_COLOR=new TableColumnInfo("groupColor", 60, 4, new OrderCellFactory()),
				SERVICE_NAME=new TableColumnInfo("serviceName", 100, 2, new OrderCellFactory()),
				CONNECTION_NAME=new TableColumnInfo("connectionName", 100, 2, new OrderCellFactory()),
				TRADE_ID=new TableColumnInfo("tradeId", 100, 2, new OrderCellFactory()),
				CHAIN_ID=new TableColumnInfo("chainId", 100, 2, new OrderCellFactory()),
				SYMBOL2=new TableColumnInfo("symbolDisplay2", 70, 2, new OrderCellFactory());

		/**
		 * FXCM, FOREX, TK, CQG, SIM and TRADIER hold the same sequence. Each is a separate array, so
		 * editing one does not change the others.
		 */
		TableColumnInfo[] FXCM={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * OANDA and SAXO_BANK are identical; IB is TDA with TRIGGER_PRICE added, and DITTO matches TDA
		 * exactly.
		 */
		TableColumnInfo[] OANDA={ACCOUNT_NAME, TICKET, SYMBOL, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, TRIGGER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * OANDA and SAXO_BANK have neither ORDER_DATE nor EXCHANGE, so EXPIRES is their fourth
		 * column. They put TRIGGER_PRICE between ORDER_PRICE and STOP_TRAIL_PRICE, as IB and
		 * RITHMIC also do.
		 */
		TableColumnInfo[] SAXO_BANK={ACCOUNT_NAME, TICKET, SYMBOL, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, TRIGGER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * FOREX holds the base sequence of 18 columns. TDA, IB, DITTO and TS put EXCHANGE where
		 * this has ORDER_DATE, and the remaining layouts insert, drop or move a few columns around
		 * that sequence.
		 */
		TableColumnInfo[] FOREX={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * TDA is the FOREX sequence with EXCHANGE in place of ORDER_DATE, so this layout shows the
		 * exchange but not the order date.
		 */
		TableColumnInfo[] TDA={ACCOUNT_NAME, TICKET, SYMBOL, EXCHANGE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * IB's TRIGGER_PRICE reads adjustedTriggerPrice, and its place right after ORDER_PRICE
		 * matches OANDA, SAXO_BANK and RITHMIC.
		 */
		TableColumnInfo[] IB={ACCOUNT_NAME, TICKET, SYMBOL, EXCHANGE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, TRIGGER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * RITHMIC is the only layout with TRADE_ROUTE and LIMIT_PRICE; LIMIT_PRICE sits right after
		 * TRIGGER_PRICE.
		 */
		TableColumnInfo[] RITHMIC={ACCOUNT_NAME, TICKET, SYMBOL, TRADE_ROUTE, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, TRIGGER_PRICE, LIMIT_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		TableColumnInfo[] TK={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		TableColumnInfo[] CQG={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		TableColumnInfo[] DITTO={ACCOUNT_NAME, TICKET, SYMBOL, EXCHANGE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * TS, TS3 and OEC put FILL_PRICE right after ORDER_PRICE instead of after LIMIT_PL. TS and TS3
		 * also put COMMISSION before FILL_QTY, and TS3 has ORDER_DATE where TS has EXCHANGE.
		 */
		TableColumnInfo[] TS={ACCOUNT_NAME, TICKET, SYMBOL, EXCHANGE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, FILL_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, COMMISSION, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * TS3 and TS both have 19 entries and differ only in the fourth column, so any other
		 * change to one belongs in the other too.
		 */
		TableColumnInfo[] TS3={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, FILL_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, COMMISSION, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		TableColumnInfo[] SIM={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * OEC is TS3 with COMMISSION removed, leaving 18 entries with FILL_PRICE still right after
		 * ORDER_PRICE.
		 */
		TableColumnInfo[] OEC={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, FILL_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		TableColumnInfo[] TRADIER={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * QT and DW put COMMISSION before FILL_PRICE.
		 */
		TableColumnInfo[] QT={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, COMMISSION, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * DW and QT are identical, 19 entries, with COMMISSION between LIMIT_PL and FILL_PRICE. TS
		 * and TS3 instead put COMMISSION between LIMIT_PL and FILL_QTY because their FILL_PRICE
		 * has moved forward.
		 */
		TableColumnInfo[] DW={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, COMMISSION, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
		/**
		 * OCO and GAIN_OCO use SYMBOL2 rather than SYMBOL and leave out the account, ticket, fill and
		 * status columns. GAIN_OCO also leaves out EXPIRES.
		 */
		TableColumnInfo[] OCO={SYMBOL2, ACTION, EXPIRES, QUANTITY, TYPE, ORDER_PRICE};
		/**
		 * OCO lists ACTION before EXPIRES, the reverse of every full layout that has EXPIRES. Both
		 * OCO arrays end with ORDER_PRICE, so no trigger, stop or limit price column appears in
		 * them.
		 */
		TableColumnInfo[] GAIN_OCO={SYMBOL2, ACTION, QUANTITY, TYPE, ORDER_PRICE};
		/**
		 * KRAKEN has no TICKET, EXCHANGE or EXPIRES column.
		 */
		TableColumnInfo[] KRAKEN={ACCOUNT_NAME, SYMBOL, ORDER_DATE, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
	}

	/**
	 * Columns for the order book's bid and ask tables.
	 */
	public interface OrderBook {

		/**
		 * BID and ASK both read "price" and differ only by label key, so the first key alone does not
		 * tell the sides apart.
		 */
		TableColumnInfo BID=new TableColumnInfo("price", "LBL_BID", 60, 4, new OrderBookCellFactory()),
				ASK=new TableColumnInfo("price", "LBL_ASK", 60, 4, new OrderBookCellFactory()),
				SIZE=new TableColumnInfo("size", "LBL_SIZE", 60, 4, new OrderBookCellFactory()),
				SUM=new TableColumnInfo("sum", "LBL_SUM", 60, 4, new OrderBookCellFactory()),
				VALUE=new TableColumnInfo("value", "LBL_VALUE", 60, 4, new OrderBookCellFactory()),
				MM_NAME=new TableColumnInfo("mmName", "LBL_MM_NAME", 90, 2, new OrderBookCellFactory());

		/**
		 * ALL_ASK is ALL_BID reversed, so the price column is last on the bid side and first on the
		 * ask side. The _MM variants add MM_NAME next to SIZE.
		 */
		TableColumnInfo[] ALL_BID= {SUM, VALUE, SIZE, BID};
		/**
		 * SIZE, VALUE and SUM are the same instances in ALL_BID and ALL_ASK, so each is one object
		 * with one OrderBookCellFactory listed on both sides. Only BID and ASK differ between the
		 * sides.
		 */
		TableColumnInfo[] ALL_ASK= {ASK, SIZE, VALUE, SUM};
		/**
		 * The MM pair keeps the mirror: MM_NAME sits between VALUE and SIZE on the bid side and
		 * between SIZE and VALUE on the ask side, so BID stays last and ASK stays first.
		 */
		TableColumnInfo[] ALL_BID_MM= {SUM, VALUE, MM_NAME, SIZE, BID};
		TableColumnInfo[] ALL_ASK_MM= {ASK, SIZE, MM_NAME, VALUE, SUM};
	}

	/**
	 * Columns for position tables. Only the profit/loss, bid, ask, spread, last, change and CLOSE
	 * columns get a PositionCellFactory, and each gets its own instance.
	 */
	public interface Position {

		/**
		 * REALIZED_PNL reads "pnl" and ACCOUNT reads "accountName", so search by the string rather
		 * than the constant name. CLOSE is the one constant built from only a key, a width and a
		 * factory, with no integer argument and no value class.
		 */
		TableColumnInfo ACCOUNT=new TableColumnInfo("accountName", 100, 2, String.class),
				ACCOUNT_CURRENCY=new TableColumnInfo("accountCurrency", 100, 0, String.class),
				TICKET=new TableColumnInfo("ticket", 100, 2, String.class),
				SYMBOL=new TableColumnInfo("symbolDisplay", 130, 2, String.class),
				EXCHANGE=new TableColumnInfo("exchange", 80, 2),
				PRIMARY_EXCHANGE=new TableColumnInfo("primaryExchange", 100, 2),
				CURRENCY=new TableColumnInfo("currency", 70, 0),
				QUANTITY=new TableColumnInfo("quantity", 90, 4, Integer.class),
				ENTRY_PRICE=new TableColumnInfo("entryPrice", 110, 4, Double.class),
				CLOSED_QUANTITY=new TableColumnInfo("closedQuantity", 70, 4, Integer.class),
				AVG_CLOSE_PRICE=new TableColumnInfo("avgClosePrice", 110, 4, Double.class),
				STOP_TRAIL_PRICE=new TableColumnInfo("stopTrailPrice", 100, 4, Double.class),
				STOP_PL=new TableColumnInfo("stopOrderPL", 90, 4, new PositionCellFactory(), Double.class),
				LIMIT_PRICE=new TableColumnInfo("limitPrice", 90, 4, Double.class),
				LIMIT_PL=new TableColumnInfo("limitOrderPL", 90, 4, new PositionCellFactory(), Double.class),
				UNREALIZED_PNL=new TableColumnInfo("unrealizedPnL", 110, 4, new PositionCellFactory(), Double.class),
				RAW_UNREALIZED_PNL=new TableColumnInfo("rawUnrealizedPnL", 110, 4, new PositionCellFactory(), Double.class),
				REALIZED_PNL=new TableColumnInfo("pnl", 100, 4, new PositionCellFactory(), Double.class),
				NET_PNL=new TableColumnInfo("netPnl", 80, 4, new PositionCellFactory(), Double.class),
				MARKET_VALUE=new TableColumnInfo("marketValue", 110, 4, Double.class),
				RAW_MARKET_VALUE=new TableColumnInfo("rawMarketValue", 110, 4, Double.class),
				PIPS=new TableColumnInfo("pips", 50, 4, Double.class),
				ROLL=new TableColumnInfo("roll", 40, 4, Double.class),
				BID_PRICE=new TableColumnInfo("bidPrice", 60, 4, new PositionCellFactory(), Double.class),
				ASK_PRICE=new TableColumnInfo("askPrice", 60, 4, new PositionCellFactory(), Double.class),
				SPREAD=new TableColumnInfo("spread", 60, 4, new PositionCellFactory(), Double.class),
				LAST_PRICE=new TableColumnInfo("lastPrice", 100, 4, new PositionCellFactory(), Double.class),
				LAST_TIMESTAMP=new TableColumnInfo("lastTimestamp", 140, 4, Long.class),
				OPEN_TIME=new TableColumnInfo("openTime", 140, 4, Long.class),
				CHANGE=new TableColumnInfo("change", 70, 4, new PositionCellFactory(), Double.class),
				HIGH=new TableColumnInfo("high", 60, 4, Double.class),
				LOW=new TableColumnInfo("low", 60, 4, Double.class),
				COMMISSION=new TableColumnInfo("commission", 100, 4, Double.class),
				INITIAL_MARGIN=new TableColumnInfo("initialMargin", 110, 4, Double.class),
				MAINTENANCE_MARGIN=new TableColumnInfo("maintenanceMargin", 110, 4, Double.class),
				CLOSE=new TableColumnInfo("close", 90, new PositionCellFactory()),
				SERVICE_NAME=new TableColumnInfo("serviceName", 100, 2),
				CONNECTION_NAME=new TableColumnInfo("connectionName", 100, 2);

		/**
		 * Every layout starts with ACCOUNT and ends with CLOSE. SYMBOL follows ACCOUNT directly unless
		 * TICKET or ACCOUNT_CURRENCY comes between them.
		 */
		TableColumnInfo[] FOREX={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, PIPS, BID_PRICE, ASK_PRICE, SPREAD, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
		/**
		 * RITHMIC is FOREX without PIPS and SPREAD and with LAST_PRICE before LAST_TIMESTAMP, 17
		 * entries.
		 */
		TableColumnInfo[] RITHMIC={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, BID_PRICE, ASK_PRICE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
		/**
		 * TK, OEC and CQG put UNREALIZED_PNL right after ENTRY_PRICE, ahead of the stop and limit
		 * columns.
		 */
		TableColumnInfo[] TK={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, UNREALIZED_PNL, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, BID_PRICE, ASK_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
		/**
		 * OEC is TK plus LAST_PRICE before LAST_TIMESTAMP and COMMISSION, INITIAL_MARGIN and
		 * MAINTENANCE_MARGIN before CLOSE, 20 entries. It is the only layout with
		 * MAINTENANCE_MARGIN.
		 */
		TableColumnInfo[] OEC={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, UNREALIZED_PNL, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, BID_PRICE, ASK_PRICE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, COMMISSION, INITIAL_MARGIN, MAINTENANCE_MARGIN, CLOSE};
		/**
		 * CQG has no BID_PRICE or ASK_PRICE, and it puts OPEN_TIME just before CLOSE, as FXCM,
		 * OANDA and SAXO_BANK also do.
		 */
		TableColumnInfo[] CQG={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, UNREALIZED_PNL, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, OPEN_TIME, CLOSE};
		/**
		 * FXCM and SIM put TICKET directly after ACCOUNT. FXCM is the only layout with ROLL and
		 * has no bid, ask, last, timestamp, high, low or change column. After UNREALIZED_PNL its
		 * remaining price figures are PIPS and SPREAD.
		 */
		TableColumnInfo[] FXCM={ACCOUNT, TICKET, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, PIPS, SPREAD, ROLL, OPEN_TIME, CLOSE};
		/**
		 * OANDA and SAXO_BANK are identical. They are the only layouts with ACCOUNT_CURRENCY,
		 * CLOSED_QUANTITY, AVG_CLOSE_PRICE and REALIZED_PNL.
		 */
		TableColumnInfo[] OANDA={ACCOUNT, ACCOUNT_CURRENCY, TICKET, SYMBOL, QUANTITY, ENTRY_PRICE, CLOSED_QUANTITY, AVG_CLOSE_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, REALIZED_PNL, UNREALIZED_PNL, PIPS, SPREAD, OPEN_TIME, CLOSE};
		/**
		 * In OANDA and SAXO_BANK, CLOSED_QUANTITY and AVG_CLOSE_PRICE follow ENTRY_PRICE, and
		 * REALIZED_PNL comes before UNREALIZED_PNL. REALIZED_PNL reads pnl, the key
		 * ClosedPosition.PNL, PositionSummary.PNL and the report PNL columns also read, but it is
		 * a separate instance.
		 */
		TableColumnInfo[] SAXO_BANK={ACCOUNT, ACCOUNT_CURRENCY, TICKET, SYMBOL, QUANTITY, ENTRY_PRICE, CLOSED_QUANTITY, AVG_CLOSE_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, REALIZED_PNL, UNREALIZED_PNL, PIPS, SPREAD, OPEN_TIME, CLOSE};
		/**
		 * IB is the only layout with CURRENCY, and the only one that lists ENTRY_PRICE after the stop
		 * and limit columns.
		 */
		TableColumnInfo[] IB={ACCOUNT, SYMBOL, EXCHANGE, CURRENCY, QUANTITY, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, ENTRY_PRICE, UNREALIZED_PNL, MARKET_VALUE, BID_PRICE, ASK_PRICE, LAST_PRICE, HIGH, LOW, CHANGE, CLOSE};
		/**
		 * TDA is the only layout holding both PIPS and MARKET_VALUE. EXCHANGE follows SYMBOL here,
		 * as in IB, DITTO_TRADE and TS.
		 */
		TableColumnInfo[] TDA={ACCOUNT, SYMBOL,	EXCHANGE, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, PIPS, MARKET_VALUE, BID_PRICE, ASK_PRICE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
		/**
		 * DITTO_TRADE and TS are identical, 17 entries each, and both are TDA without PIPS,
		 * BID_PRICE and ASK_PRICE.
		 */
		TableColumnInfo[] DITTO_TRADE={ACCOUNT, SYMBOL,	EXCHANGE, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, MARKET_VALUE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
		TableColumnInfo[] TS={ACCOUNT, SYMBOL, EXCHANGE, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, MARKET_VALUE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
		/**
		 * TRADIER is TS without EXCHANGE, and QT below is TRADIER without HIGH, LOW and CHANGE, so
		 * these three form a chain of removals from the TDA sequence.
		 */
		TableColumnInfo[] TRADIER={ACCOUNT, SYMBOL,	QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, MARKET_VALUE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
		TableColumnInfo[] QT={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, MARKET_VALUE, LAST_PRICE, LAST_TIMESTAMP, CLOSE};
		/**
		 * DW is QT with BID_PRICE and ASK_PRICE in place of LAST_PRICE and LAST_TIMESTAMP, 13
		 * entries.
		 */
		TableColumnInfo[] DW={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, MARKET_VALUE, BID_PRICE, ASK_PRICE, CLOSE};
		/**
		 * SIM shows TICKET like FXCM and carries the full run BID_PRICE, ASK_PRICE, SPREAD,
		 * LAST_PRICE, LAST_TIMESTAMP, but no HIGH, LOW or CHANGE.
		 */
		TableColumnInfo[] SIM={ACCOUNT, TICKET, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, BID_PRICE, ASK_PRICE, SPREAD, LAST_PRICE, LAST_TIMESTAMP, CLOSE};
		/**
		 * KRAKEN puts OPEN_TIME before ENTRY_PRICE. Like OEC, it adds COMMISSION and INITIAL_MARGIN
		 * just before CLOSE.
		 */
		TableColumnInfo[] KRAKEN= {ACCOUNT, SYMBOL, QUANTITY, OPEN_TIME, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, BID_PRICE, ASK_PRICE, SPREAD, LAST_PRICE, LAST_TIMESTAMP, COMMISSION, INITIAL_MARGIN, CLOSE};
	}

	/**
	 * Columns for watch lists and quote boards, read from a LiveTicker. Each constant builds its own
	 * TickerCellFactory, which picks the price, up/down and flag cells by property.
	 */
	public interface Ticker {

		/**
		 * CLOSE reads previousClose and SETTLE reads settlement, so search by the string.
		 * BID_ASK_SIZE and FLAG are the only Ticker columns without a value class and the only
		 * ones passing 0 as their second integer. OPEN_INTEREST is Integer and LAST_TIMESTAMP is
		 * Long, while sizes and volumes are Double. Ticker declares no layout array.
		 */
		TableColumnInfo BID_PRICE=new TableColumnInfo("bidPrice", 70, 4, new TickerCellFactory(), Double.class),
				ASK_PRICE=new TableColumnInfo("askPrice", 70, 4, new TickerCellFactory(), Double.class),
				BID_SIZE=new TableColumnInfo("bidSize", 60, 4, new TickerCellFactory(), Double.class),
				ASK_SIZE=new TableColumnInfo("askSize", 60, 4, new TickerCellFactory(), Double.class),
				BID_ASK_SIZE=new TableColumnInfo("bidAskSize", 90, 0, new TickerCellFactory()),
				LAST_PRICE=new TableColumnInfo("lastPrice", 70, 4, new TickerCellFactory(), Double.class),
				LAST_SIZE=new TableColumnInfo("lastSize", 60, 4, new TickerCellFactory(), Double.class),
				LAST_TIMESTAMP=new TableColumnInfo("lastTimestamp", 80, 4, new TickerCellFactory(), Long.class),
				MIDPOINT=new TableColumnInfo("midpoint", 70, 4, new TickerCellFactory(), Double.class),
				VOLUME=new TableColumnInfo("volume", 80, 4, new TickerCellFactory(), Double.class),
				AVG_VOLUME=new TableColumnInfo("avgVolume", 80, 4, new TickerCellFactory(), Double.class),
				OPEN=new TableColumnInfo("open", 70, 4, new TickerCellFactory(), Double.class),
				HIGH=new TableColumnInfo("high", 70, 4, new TickerCellFactory(), Double.class),
				LOW=new TableColumnInfo("low", 70, 4, new TickerCellFactory(), Double.class),
				CLOSE=new TableColumnInfo("previousClose", 70, 4, new TickerCellFactory(), Double.class),
				SETTLE=new TableColumnInfo("settlement", 70, 4, new TickerCellFactory(), Double.class),
				HIGH_52_WEEK=new TableColumnInfo("high52Week", 70, 4, new TickerCellFactory(), Double.class),
				LOW_52_WEEK=new TableColumnInfo("low52Week", 70, 4, new TickerCellFactory(), Double.class),
				CHANGE=new TableColumnInfo("change", 70, 4, new TickerCellFactory(), Double.class),
				CHANGE_PER=new TableColumnInfo("changePer", 70, 4, new TickerCellFactory(), Double.class),
				INV_CHANGE=new TableColumnInfo("invChange", 70, 4, new TickerCellFactory(), Double.class),
				INV_CHANGE_PER=new TableColumnInfo("invChangePer", 70, 4, new TickerCellFactory(), Double.class),
				PERCENT_OFF_HIGH=new TableColumnInfo("percentOffHigh", 70, 4, new TickerCellFactory(), Double.class),
				PERCENT_OFF_LOW=new TableColumnInfo("percentOffLow", 70, 4, new TickerCellFactory(), Double.class),
				PERCENT_OFF_OPEN=new TableColumnInfo("percentOffOpen", 70, 4, new TickerCellFactory(), Double.class),
				DAY_RANGE=new TableColumnInfo("dayRange", 70, 4, new TickerCellFactory(), Double.class),
				DAY_RANGE_PERCENT=new TableColumnInfo("dayRangePercent", 70, 4, new TickerCellFactory(), Double.class),
				SPREAD=new TableColumnInfo("spread", 60, 4, new TickerCellFactory(), Double.class),
				PIPS=new TableColumnInfo("pips", 50, 4, new TickerCellFactory(), Double.class),
				OPEN_INTEREST=new TableColumnInfo("openInterest", 80, 4, new TickerCellFactory(), Integer.class),
				DIVIDEND_AMOUNT=new TableColumnInfo("dividendAmount", 70, 4, new TickerCellFactory(), Double.class),
				DIVIDEND_YIELD=new TableColumnInfo("dividendYield", 70, 4, new TickerCellFactory(), Double.class),
				EPS=new TableColumnInfo("eps", 60, 4, new TickerCellFactory(), Double.class),
				PE=new TableColumnInfo("pe", 60, 4, new TickerCellFactory(), Double.class),
				POSITION=new TableColumnInfo("position", 60, 4, new TickerCellFactory(), Double.class),
				AVG_PRICE=new TableColumnInfo("avgPrice", 70, 4, new TickerCellFactory(), Double.class),
				UNREALIZED_PNL=new TableColumnInfo("unrealizedPnL", 80, 4, new TickerCellFactory(), Double.class),
				FLAG=new TableColumnInfo("flagId", 30, 0, new TickerCellFactory());
	}

	/**
	 * Columns of an instrument's own fields (symbol, names, contract details), read from the row's
	 * ticker like the Ticker columns.
	 */
	public interface Instrument {

		/**
		 * Instrument columns use TickerCellFactory, as Ticker's do. All but OPTION_TYPE,
		 * STRIKE_PRICE and EXPIRY_DATE are String-typed and pass 2. OPTION_TYPE passes no value
		 * class and 0, STRIKE_PRICE is Double and EXPIRY_DATE is Date, and those two pass 4.
		 * SYMBOL reads symbolDisplay, the key the order, position and history SYMBOL columns read
		 * too. No layout array is declared here.
		 */
		TableColumnInfo SYMBOL=new TableColumnInfo("symbolDisplay", 90, 2, new TickerCellFactory(), String.class),
				UNDERLYING=new TableColumnInfo("underlying", 80, 2, new TickerCellFactory(), String.class),
				ACTIVE_CONTRACT=new TableColumnInfo("activeContract", 90, 2, new TickerCellFactory(), String.class),
				TITLE=new TableColumnInfo("title", 120, 2, new TickerCellFactory(), String.class),
				TYPE=new TableColumnInfo("type", 70, 2, new TickerCellFactory(), String.class),
				EXCHANGE=new TableColumnInfo("exchange", 70, 2, new TickerCellFactory(), String.class),
				DESCRIPTION=new TableColumnInfo("description", 150, 2, new TickerCellFactory(), String.class),
				NOTES=new TableColumnInfo("notes", 150, 2, new TickerCellFactory(), String.class),
				OPTION_TYPE=new TableColumnInfo("optionType", 60, 0, new TickerCellFactory()),
				STRIKE_PRICE=new TableColumnInfo("strikePrice", 70, 4, new TickerCellFactory(), Double.class),
				EXPIRY_DATE=new TableColumnInfo("expiryDate", 80, 4, new TickerCellFactory(), Date.class),
				SECTOR=new TableColumnInfo("sector", 100, 2, new TickerCellFactory(), String.class),
				INDUSTRY_GROUP=new TableColumnInfo("industryGroup", 100, 2, new TickerCellFactory(), String.class);
	}

	/** Columns of time and sales tables, read from each trade. */
	public interface Tick {

		/** SIZE and VOLUME both read the trade's volume; SIZE is the narrower quote-board column. */
		TableColumnInfo TIME=new TableColumnInfo("time", 90, 4, new TickCellFactory(), Long.class),
				PRICE=new TableColumnInfo("price", 70, 4, new TickCellFactory(), Double.class),
				SIZE=new TableColumnInfo("volume", 50, 4, new TickCellFactory(), Double.class),
				VOLUME=new TableColumnInfo("volume", 70, 4, new TickCellFactory(), Double.class);

		/**
		 * ALL leaves out SIZE. Because SIZE and VOLUME read the same key, listing both would show
		 * the same value twice.
		 */
		TableColumnInfo[] ALL={TIME, PRICE, VOLUME};
	}

	/**
	 * Columns of the option chain: each row holds the call and the put of one strike. Each constant
	 * builds its own OptionCellFactory, which colors call and put columns apart.
	 */
	public interface CallPut {

		/**
		 * Each call column has a put twin whose key swaps the call prefix for put and whose
		 * integers and value class match, so edit them in pairs. STRIKE reads strikePrice, the key
		 * Instrument.STRIKE_PRICE reads, yet passes 0 where the other Double columns here pass 4.
		 * CALL_ORDER and PUT_ORDER pass no value class.
		 */
		TableColumnInfo CALL_ORDER=new TableColumnInfo("callOrder", 30, 0, new OptionCellFactory()),
				CALL_PNL=new TableColumnInfo("callPnl", 70, 4, new OptionCellFactory(), Double.class),
				CALL_BID_SIZE=new TableColumnInfo("callBidSize", 60, 4, new OptionCellFactory(), Double.class),
				CALL_BID_PRICE=new TableColumnInfo("callBidPrice", 70, 4, new OptionCellFactory(), Double.class),
				CALL_ASK_PRICE=new TableColumnInfo("callAskPrice", 70, 4, new OptionCellFactory(), Double.class),
				CALL_ASK_SIZE=new TableColumnInfo("callAskSize", 60, 4, new OptionCellFactory(), Double.class),
				CALL_LAST_PRICE=new TableColumnInfo("callLastPrice", 70, 4, new OptionCellFactory(), Double.class),
				CALL_LAST_SIZE=new TableColumnInfo("callLastSize", 60, 4, new OptionCellFactory(), Double.class),
				CALL_CHANGE=new TableColumnInfo("callChange", 70, 4, new OptionCellFactory(), Double.class),
				CALL_CHANGE_PER=new TableColumnInfo("callChangePer", 70, 4, new OptionCellFactory(), Double.class),
				STRIKE=new TableColumnInfo("strikePrice", 80, 0, new OptionCellFactory(), Double.class),
				PUT_BID_SIZE=new TableColumnInfo("putBidSize", 60, 4, new OptionCellFactory(), Double.class),
				PUT_BID_PRICE=new TableColumnInfo("putBidPrice", 70, 4, new OptionCellFactory(), Double.class),
				PUT_ASK_PRICE=new TableColumnInfo("putAskPrice", 70, 4, new OptionCellFactory(), Double.class),
				PUT_ASK_SIZE=new TableColumnInfo("putAskSize", 60, 4, new OptionCellFactory(), Double.class),
				PUT_LAST_PRICE=new TableColumnInfo("putLastPrice", 70, 4, new OptionCellFactory(), Double.class),
				PUT_LAST_SIZE=new TableColumnInfo("putLastSize", 60, 4, new OptionCellFactory(), Double.class),
				PUT_CHANGE=new TableColumnInfo("putChange", 70, 4, new OptionCellFactory(), Double.class),
				PUT_CHANGE_PER=new TableColumnInfo("putChangePer", 70, 4, new OptionCellFactory(), Double.class),
				PUT_PNL=new TableColumnInfo("putPnl", 70, 4, new OptionCellFactory(), Double.class),
				PUT_ORDER=new TableColumnInfo("putOrder", 30, 0, new OptionCellFactory());

		/** Every column a call side can show, and the ones shown by default. */
		TableColumnInfo[] ALL_CALL_COLS={CALL_ORDER, CALL_PNL, CALL_CHANGE, CALL_CHANGE_PER, CALL_LAST_SIZE, CALL_LAST_PRICE, CALL_BID_SIZE, CALL_BID_PRICE, CALL_ASK_PRICE, CALL_ASK_SIZE};
		/**
		 * ALL_PUT_COLS is not a plain reversal of ALL_CALL_COLS. CALL_ORDER opens the call array
		 * and PUT_ORDER closes the put array, and the bid/ask block keeps the same inner order but
		 * ends the call array and opens the put array. CHANGE precedes CHANGE_PER on both sides,
		 * while the last-trade pair is mirrored: LAST_SIZE before LAST_PRICE for calls, LAST_PRICE
		 * before LAST_SIZE for puts. Each array has ten entries.
		 */
		TableColumnInfo[] ALL_PUT_COLS={PUT_BID_SIZE, PUT_BID_PRICE, PUT_ASK_PRICE, PUT_ASK_SIZE, PUT_LAST_PRICE, PUT_LAST_SIZE, PUT_CHANGE, PUT_CHANGE_PER, PUT_PNL, PUT_ORDER};
		/** The sets of connections whose option quotes carry no sizes of the last trade. */
		TableColumnInfo[] DX_CALL_COLS={CALL_ORDER, CALL_PNL, CALL_CHANGE, CALL_CHANGE_PER, CALL_LAST_PRICE, CALL_BID_SIZE, CALL_BID_PRICE, CALL_ASK_PRICE, CALL_ASK_SIZE};
		/**
		 * Each DX array is the matching ALL array with its last-size column removed and the rest
		 * left in the same order, nine entries each.
		 */
		TableColumnInfo[] DX_PUT_COLS={PUT_BID_SIZE, PUT_BID_PRICE, PUT_ASK_PRICE, PUT_ASK_SIZE, PUT_LAST_PRICE, PUT_CHANGE, PUT_CHANGE_PER, PUT_PNL, PUT_ORDER};
		/**
		 * The default sets keep only the order column and the last, bid and ask prices. The call
		 * side runs order, last, bid, ask and the put side runs bid, ask, last, order, so the
		 * order columns stay at the outer ends as in the full arrays.
		 */
		TableColumnInfo[] DX_DEFAULT_CALL_COLS={CALL_ORDER, CALL_LAST_PRICE, CALL_BID_PRICE, CALL_ASK_PRICE};
		TableColumnInfo[] DX_DEFAULT_PUT_COLS={PUT_BID_PRICE, PUT_ASK_PRICE, PUT_LAST_PRICE, PUT_ORDER};
	}

	/** Columns of the active alerts table. */
	public interface Alert {

		/**
		 * CANCEL is the only alert column with a cell factory and without a value class, and it
		 * passes 0 as its second integer. CREATED holds a Long, like the time columns of the other
		 * tables.
		 */
		TableColumnInfo NAME=new TableColumnInfo("name", 150, 2, String.class),
				SYMBOL=new TableColumnInfo("symbolDisplay", 90, 2, String.class),
				CONDITION=new TableColumnInfo("condition", 200, 2, String.class),
				CREATED=new TableColumnInfo("created", 140, 4, Long.class),
				CANCEL=new TableColumnInfo("cancel", 30, 0, new AlertCellFactory());

		/**
		 * ALL follows declaration order, with CANCEL last.
		 */
		TableColumnInfo[] ALL={NAME, SYMBOL, CONDITION, CREATED, CANCEL};
	}

	/** Columns of the table of triggered alerts. */
	public interface AlertHistory {

		/**
		 * No AlertHistory column has a cell factory. TIME is Long and comes first, where the
		 * active alerts table lists NAME first and CREATED fourth. MESSAGE passes 250, the largest
		 * first integer in either alert table.
		 */
		TableColumnInfo TIME=new TableColumnInfo("time", 140, 4, Long.class),
				NAME=new TableColumnInfo("name", 150, 2, String.class),
				SYMBOL=new TableColumnInfo("symbolDisplay", 90, 2, String.class),
				MESSAGE=new TableColumnInfo("message", 250, 2, String.class);

		TableColumnInfo[] ALL={TIME, NAME, SYMBOL, MESSAGE};
	}

	/** Totals of the balances table, one per currency. */
	public interface Balance {

		/**
		 * The six totals differ only in key and label key. All are Double, pass 4, and have no
		 * cell factory, and Balance declares no layout array.
		 */
		TableColumnInfo TOTAL_USD=new TableColumnInfo("totalUSD", "LBL_TOTAL_USD", 100, 4, Double.class),
				TOTAL_BTC=new TableColumnInfo("totalBTC", "LBL_TOTAL_BTC", 100, 4, Double.class),
				TOTAL_EUR=new TableColumnInfo("totalEUR", "LBL_TOTAL_EUR", 100, 4, Double.class),
				TOTAL_GBP=new TableColumnInfo("totalGBP", "LBL_TOTAL_GBP", 100, 4, Double.class),
				TOTAL_CAD=new TableColumnInfo("totalCAD", "LBL_TOTAL_CAD", 100, 4, Double.class),
				TOTAL_AUD=new TableColumnInfo("totalAUD", "LBL_TOTAL_AUD", 100, 4, Double.class);
	}

	/** Totals of closed positions. */
	public interface ClosedPosition {

		/**
		 * PNL reads pnl like Position.REALIZED_PNL and has its own PositionCellFactory, but
		 * carries the label key LBL_REALIZED_PNL. ROLL reads roll like Position.ROLL, here with
		 * the label key LBL_ROLL and a first integer of 60 where Position.ROLL passes 40.
		 */
		TableColumnInfo PNL=new TableColumnInfo("pnl", "LBL_REALIZED_PNL", 100, 4, new PositionCellFactory(), Double.class),
				ROLL=new TableColumnInfo("roll", "LBL_ROLL", 60, 4, Double.class);
	}

	/** Totals of the position summary: profit/loss in all, of buys and of sells, and roll. */
	public interface PositionSummary {

		/**
		 * PNL, BUY_PNL and SELL_PNL each carry a PositionCellFactory and a label key. PNL reads
		 * the same pnl key as ClosedPosition.PNL but with LBL_PNL in place of LBL_REALIZED_PNL.
		 * ROLL repeats ClosedPosition.ROLL's arguments as a separate instance.
		 */
		TableColumnInfo PNL=new TableColumnInfo("pnl", "LBL_PNL", 100, 4, new PositionCellFactory(), Double.class),
				BUY_PNL=new TableColumnInfo("buyPnl", "LBL_BUY_PNL", 100, 4, new PositionCellFactory(), Double.class),
				SELL_PNL=new TableColumnInfo("sellPnl", "LBL_SELL_PNL", 100, 4, new PositionCellFactory(), Double.class),
				ROLL=new TableColumnInfo("roll", "LBL_ROLL", 60, 4, Double.class);
	}

	/** Columns of the trade history (executions) table. */
	public interface TradeHistory {

		/**
		 * ACCOUNT reads accountId, where Position.ACCOUNT reads accountName, and EXEC_ID reads id,
		 * so search by the string. QUANTITY is Double here but Integer in the position table, and
		 * only PNL has a PositionCellFactory.
		 */
		TableColumnInfo EXEC_TIME=new TableColumnInfo("time", 140, 4, Long.class),
				ACCOUNT=new TableColumnInfo("accountId", 90, 2, String.class),
				SYMBOL=new TableColumnInfo("symbolDisplay", 90, 2, String.class),
				ACTION=new TableColumnInfo("action", 60, 0),
				QUANTITY=new TableColumnInfo("quantity", 60, 4, Double.class),
				PRICE=new TableColumnInfo("price", 70, 4, Double.class),
				COMMISSION=new TableColumnInfo("commission", 70, 4, Double.class),
				PNL=new TableColumnInfo("pnl", 80, 4, new PositionCellFactory(), Double.class),
				ORDER_ID=new TableColumnInfo("orderId", 90, 2, String.class),
				POSITION_ID=new TableColumnInfo("positionId", 90, 2, String.class),
				EXEC_ID=new TableColumnInfo("id", 90, 2, String.class);

		/**
		 * TS keeps the declaration order of the columns it lists, so ORDER_ID and then EXEC_ID
		 * come last.
		 */
		TableColumnInfo[] TS={EXEC_TIME, ACCOUNT, SYMBOL, ACTION, QUANTITY, PRICE, COMMISSION, PNL, ORDER_ID, EXEC_ID};
	}

	/** Columns of the trades of a strategy report: each trade from entry to exit. */
	public interface Trade {

		/**
		 * ENTRY_TIME and EXIT_TIME are Long, and only PNL carries a PositionCellFactory. SIDE
		 * passes no value class and 0, like the ACTION columns of TradeHistory and Execution. MAE,
		 * MFE and ETD are plain Double columns read by those keys.
		 */
		TableColumnInfo ENTRY_TIME=new TableColumnInfo("entryTime", 140, 4, Long.class),
				EXIT_TIME=new TableColumnInfo("exitTime", 140, 4, Long.class),
				SYMBOL=new TableColumnInfo("symbolDisplay", 90, 2, String.class),
				SIDE=new TableColumnInfo("side", 60, 0),
				QUANTITY=new TableColumnInfo("quantity", 60, 4, Double.class),
				ENTRY_PRICE=new TableColumnInfo("entryPrice", 70, 4, Double.class),
				EXIT_PRICE=new TableColumnInfo("exitPrice", 70, 4, Double.class),
				PNL=new TableColumnInfo("pnl", 80, 4, new PositionCellFactory(), Double.class),
				MAE=new TableColumnInfo("mae", 70, 4, Double.class),
				MFE=new TableColumnInfo("mfe", 70, 4, Double.class),
				ETD=new TableColumnInfo("etd", 70, 4, Double.class);

		/**
		 * TRADE_REPORT lists every Trade column in declaration order, 11 entries.
		 */
		TableColumnInfo[] TRADE_REPORT={ENTRY_TIME, EXIT_TIME, SYMBOL, SIDE, QUANTITY, ENTRY_PRICE, EXIT_PRICE, PNL, MAE, MFE, ETD};
	}

	/** Columns of the executions of a strategy report. */
	public interface Execution {

		/**
		 * Each Execution column repeats the arguments of the TradeHistory column of the same name,
		 * with TIME matching EXEC_TIME. Each is a separate instance, so a change to one table's
		 * column does not reach the other.
		 */
		TableColumnInfo TIME=new TableColumnInfo("time", 140, 4, Long.class),
				SYMBOL=new TableColumnInfo("symbolDisplay", 90, 2, String.class),
				ACTION=new TableColumnInfo("action", 60, 0),
				QUANTITY=new TableColumnInfo("quantity", 60, 4, Double.class),
				PRICE=new TableColumnInfo("price", 70, 4, Double.class),
				COMMISSION=new TableColumnInfo("commission", 70, 4, Double.class),
				PNL=new TableColumnInfo("pnl", 80, 4, new PositionCellFactory(), Double.class);

		/**
		 * ALL is TradeHistory.TS without ACCOUNT, ORDER_ID and EXEC_ID, in the same order.
		 */
		TableColumnInfo[] ALL={TIME, SYMBOL, ACTION, QUANTITY, PRICE, COMMISSION, PNL};
	}

	/** Columns of the per period results of a strategy report, read from PeriodData. */
	public interface Period {

		/**
		 * WINNING_TRADES reads totalWinningTrades, LOSING_TRADES reads totalLosingTrades,
		 * LARGEST_WIN reads largestWinningTrade and LARGEST_LOSS reads largestLosingTrade, so
		 * search by the string. The three trade counts are Integer and the amounts Double, and
		 * only NET_PROFIT has a PositionCellFactory.
		 */
		TableColumnInfo TIME=new TableColumnInfo("time", 140, 4, Long.class),
				NET_PROFIT=new TableColumnInfo("netProfit", 90, 4, new PositionCellFactory(), Double.class),
				GROSS_PROFIT=new TableColumnInfo("grossProfit", 90, 4, Double.class),
				GROSS_LOSS=new TableColumnInfo("grossLoss", 90, 4, Double.class),
				TOTAL_TRADES=new TableColumnInfo("totalTrades", 60, 4, Integer.class),
				WINNING_TRADES=new TableColumnInfo("totalWinningTrades", 60, 4, Integer.class),
				LOSING_TRADES=new TableColumnInfo("totalLosingTrades", 60, 4, Integer.class),
				LARGEST_WIN=new TableColumnInfo("largestWinningTrade", 90, 4, Double.class),
				LARGEST_LOSS=new TableColumnInfo("largestLosingTrade", 90, 4, Double.class),
				MAX_DRAW_DOWN=new TableColumnInfo("maxDrawDown", 90, 4, Double.class);

		/**
		 * ALL lists all ten Period columns in declaration order.
		 */
		TableColumnInfo[] ALL={TIME, NET_PROFIT, GROSS_PROFIT, GROSS_LOSS, TOTAL_TRADES, WINNING_TRADES, LOSING_TRADES, LARGEST_WIN, LARGEST_LOSS, MAX_DRAW_DOWN};
	}

	/** Columns of the metrics of a strategy report: each metric for all, long and short trades. */
	public interface StrategyMetrics {

		/**
		 * ALL_TRADES, LONG_TRADES and SHORT_TRADES read the keys all, long and short and pass no
		 * value class, unlike NAME, which is String-typed.
		 */
		TableColumnInfo NAME=new TableColumnInfo("name", 200, 2, String.class),
				ALL_TRADES=new TableColumnInfo("all", 100, 4),
				LONG_TRADES=new TableColumnInfo("long", 100, 4),
				SHORT_TRADES=new TableColumnInfo("short", 100, 4);

		/**
		 * ALL keeps NAME first, followed by the all, long and short columns.
		 */
		TableColumnInfo[] ALL={NAME, ALL_TRADES, LONG_TRADES, SHORT_TRADES};
	}

	/** Columns of the journal of trading events. */
	public interface Journal {

		/**
		 * ACTION here passes 90 and 2 for the same action key that TradeHistory, Execution and
		 * Order pass as 60 and 0. MESSAGE passes 300, the largest first integer in this file.
		 */
		TableColumnInfo TIME=new TableColumnInfo("time", 140, 4, Long.class),
				ACCOUNT=new TableColumnInfo("accountId", 90, 2, String.class),
				SYMBOL=new TableColumnInfo("symbolDisplay", 90, 2, String.class),
				ACTION=new TableColumnInfo("action", 90, 2),
				MESSAGE=new TableColumnInfo("message", 300, 2, String.class);

		/**
		 * ALL lists all five Journal columns in declaration order.
		 */
		TableColumnInfo[] ALL={TIME, ACCOUNT, SYMBOL, ACTION, MESSAGE};
	}
}
