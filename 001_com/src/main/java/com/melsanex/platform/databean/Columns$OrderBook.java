package com.melsanex.platform.databean;

import com.melsanex.platform.databean.cell.OrderBookCellFactory;

/**
 * Columns for the order book's bid and ask tables.
 */
public interface Columns$OrderBook {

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
	TableColumnInfo[] ALL_ASK= {ASK, SIZE, VALUE, SUM};
	TableColumnInfo[] ALL_BID_MM= {SUM, VALUE, MM_NAME, SIZE, BID};
	TableColumnInfo[] ALL_ASK_MM= {ASK, SIZE, MM_NAME, VALUE, SUM};
}
