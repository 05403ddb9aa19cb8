package com.melsanex.platform.databean;

import com.melsanex.platform.databean.cell.PositionCellFactory;

/**
 * Columns for position tables. Only the profit/loss, bid, ask, spread, last, change and CLOSE
 * columns get a PositionCellFactory, and each gets its own instance.
 */
public interface Columns$Position {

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
			LAST_TIMESTAMP=new TableColumnInfo("lastTimestamp", 110, 4, Long.class),
			OPEN_TIME=new TableColumnInfo("openTime", 130, 4, Long.class),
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
	TableColumnInfo[] RITHMIC={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, BID_PRICE, ASK_PRICE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
	/**
	 * TK, OEC and CQG put UNREALIZED_PNL right after ENTRY_PRICE, ahead of the stop and limit
	 * columns.
	 */
	TableColumnInfo[] TK={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, UNREALIZED_PNL, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, BID_PRICE, ASK_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
	TableColumnInfo[] OEC={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, UNREALIZED_PNL, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, BID_PRICE, ASK_PRICE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, COMMISSION, INITIAL_MARGIN, MAINTENANCE_MARGIN, CLOSE};
	TableColumnInfo[] CQG={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, UNREALIZED_PNL, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, OPEN_TIME, CLOSE};
	TableColumnInfo[] FXCM={ACCOUNT, TICKET, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, PIPS, SPREAD, ROLL, OPEN_TIME, CLOSE};
	/**
	 * OANDA and SAXO_BANK are identical. They are the only layouts with ACCOUNT_CURRENCY,
	 * CLOSED_QUANTITY, AVG_CLOSE_PRICE and REALIZED_PNL.
	 */
	TableColumnInfo[] OANDA={ACCOUNT, ACCOUNT_CURRENCY, TICKET, SYMBOL, QUANTITY, ENTRY_PRICE, CLOSED_QUANTITY, AVG_CLOSE_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, REALIZED_PNL, UNREALIZED_PNL, PIPS, SPREAD, OPEN_TIME, CLOSE};
	TableColumnInfo[] SAXO_BANK={ACCOUNT, ACCOUNT_CURRENCY, TICKET, SYMBOL, QUANTITY, ENTRY_PRICE, CLOSED_QUANTITY, AVG_CLOSE_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, REALIZED_PNL, UNREALIZED_PNL, PIPS, SPREAD, OPEN_TIME, CLOSE};
	/**
	 * IB is the only layout with CURRENCY, and the only one that lists ENTRY_PRICE after the stop
	 * and limit columns.
	 */
	TableColumnInfo[] IB={ACCOUNT, SYMBOL, EXCHANGE, CURRENCY, QUANTITY, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, ENTRY_PRICE, UNREALIZED_PNL, MARKET_VALUE, BID_PRICE, ASK_PRICE, LAST_PRICE, HIGH, LOW, CHANGE, CLOSE};
	TableColumnInfo[] TDA={ACCOUNT, SYMBOL,	EXCHANGE, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, PIPS, MARKET_VALUE, BID_PRICE, ASK_PRICE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
	TableColumnInfo[] DITTO_TRADE={ACCOUNT, SYMBOL,	EXCHANGE, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, MARKET_VALUE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
	TableColumnInfo[] TS={ACCOUNT, SYMBOL, EXCHANGE, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, MARKET_VALUE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
	TableColumnInfo[] TRADIER={ACCOUNT, SYMBOL,	QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, MARKET_VALUE, LAST_PRICE, LAST_TIMESTAMP, HIGH, LOW, CHANGE, CLOSE};
	TableColumnInfo[] QT={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, MARKET_VALUE, LAST_PRICE, LAST_TIMESTAMP, CLOSE};
	TableColumnInfo[] DW={ACCOUNT, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, MARKET_VALUE, BID_PRICE, ASK_PRICE, CLOSE};
	TableColumnInfo[] SIM={ACCOUNT, TICKET, SYMBOL, QUANTITY, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, BID_PRICE, ASK_PRICE, SPREAD, LAST_PRICE, LAST_TIMESTAMP, CLOSE};
	/**
	 * KRAKEN puts OPEN_TIME before ENTRY_PRICE. Like OEC, it adds COMMISSION and INITIAL_MARGIN
	 * just before CLOSE.
	 */
	TableColumnInfo[] KRAKEN= {ACCOUNT, SYMBOL, QUANTITY, OPEN_TIME, ENTRY_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_PRICE, LIMIT_PL, UNREALIZED_PNL, BID_PRICE, ASK_PRICE, SPREAD, LAST_PRICE, LAST_TIMESTAMP, COMMISSION, INITIAL_MARGIN, CLOSE};
}
