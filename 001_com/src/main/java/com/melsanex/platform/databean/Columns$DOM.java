package com.melsanex.platform.databean;

import com.melsanex.platform.databean.cell.DOMCellFactory;

/**
 * Columns for the depth-of-market table. Every constant builds its own DOMCellFactory rather than
 * sharing one.
 */
public interface Columns$DOM {

	TableColumnInfo PL=new TableColumnInfo("pl", 90, 4, new DOMCellFactory()),
			PL_PRICE=new TableColumnInfo("plPrice", 80, 4, new DOMCellFactory()),
			LEFT_ORDER=new TableColumnInfo("leftOrder", 85, 2, new DOMCellFactory()),
			BID_SIZE=new TableColumnInfo("bidSize", "LBL_BID", 65, 4, new DOMCellFactory()),
			BID_COUNT=new TableColumnInfo("bidCount", "LBL_BID_COUNT", 65, 4, new DOMCellFactory()),
			PRICE=new TableColumnInfo("price", 90, 4, new DOMCellFactory()),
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
