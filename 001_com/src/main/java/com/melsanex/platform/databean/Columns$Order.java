package com.melsanex.platform.databean;

import com.melsanex.platform.databean.cell.OrderCellFactory;

import java.util.Date;

/**
 * Columns for order tables. Each constant builds its own OrderCellFactory.
 */
public interface Columns$Order {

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
	TableColumnInfo[] SAXO_BANK={ACCOUNT_NAME, TICKET, SYMBOL, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, TRIGGER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
	TableColumnInfo[] FOREX={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
	TableColumnInfo[] TDA={ACCOUNT_NAME, TICKET, SYMBOL, EXCHANGE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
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
	TableColumnInfo[] TS3={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, FILL_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, COMMISSION, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
	TableColumnInfo[] SIM={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
	TableColumnInfo[] OEC={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, FILL_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
	TableColumnInfo[] TRADIER={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
	/**
	 * QT and DW put COMMISSION before FILL_PRICE.
	 */
	TableColumnInfo[] QT={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, COMMISSION, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
	TableColumnInfo[] DW={ACCOUNT_NAME, TICKET, SYMBOL, ORDER_DATE, EXPIRES, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, COMMISSION, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
	/**
	 * OCO and GAIN_OCO use SYMBOL2 rather than SYMBOL and leave out the account, ticket, fill and
	 * status columns. GAIN_OCO also leaves out EXPIRES.
	 */
	TableColumnInfo[] OCO={SYMBOL2, ACTION, EXPIRES, QUANTITY, TYPE, ORDER_PRICE};
	TableColumnInfo[] GAIN_OCO={SYMBOL2, ACTION, QUANTITY, TYPE, ORDER_PRICE};
	/**
	 * KRAKEN has no TICKET, EXCHANGE or EXPIRES column.
	 */
	TableColumnInfo[] KRAKEN={ACCOUNT_NAME, SYMBOL, ORDER_DATE, ACTION, QUANTITY, TYPE, ORDER_PRICE, STOP_TRAIL_PRICE, STOP_PL, LIMIT_ORDER_PRICE, LIMIT_PL, FILL_PRICE, FILL_QTY, REMAINING, STATUS, GROUP_COLOR};
}
