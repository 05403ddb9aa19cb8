/*
 * Describes one broker connection to the platform by overriding ServiceContext hooks: the
 * constructor hands fixed identity values to the superclass, and nearly every other method answers
 * a capability or layout query with a constant. getInstruments builds five currency-pair CFD
 * instruments through createInstrument, which wraps the inherited buildInstrument. The watch list
 * and default symbols repeat symbol strings from that list and are not derived from it. The only
 * per-instance state is accountModes, built once and returned on every call.
 */
package com.melsanex.platform.service.ig;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.LabeledValue;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.service.WatchListDef;
import com.melsanex.platform.service.srvc.ServiceContext;
import app.trading.Instrument2;

import java.util.ArrayList;
import java.util.List;

public class IgMarketsService extends ServiceContext{
	/**
	 * Built once per service instance; getAccountModes returns this same list object each time
	 * rather than a new one, and each entry uses the same text for label and value.
	 */
	private List accountModes = CommonUtil.toList(new LabeledValue[] {
			new LabeledValue("Live", "Live"),
			new LabeledValue("Demo", "Demo")
	});
	
	public IgMarketsService() {
		super(Enums.ServiceType.IG, "IG Markets", "IG", "HELP_IG_MARKETS", null, null, false);
	}	

	@Override
	public boolean supportsHedging() {
		return false;
	}

	@Override
	public boolean supportsPartialFills() {
		return false;
	}

	@Override
	public boolean supportsOcoOrders() {
		return false;
	}

	@Override
	public boolean requiresLogin() {
		return true;
	}

	@Override
	public boolean supportsStreaming() {
		return true;
	}

	@Override
	public com.melsanex.platform.common.Enums.InstrumentType[] getInstrumentTypes() {
		// CFD is the only type offered, matching the type createInstrument stamps on every
		// instrument it builds.
		return new com.melsanex.platform.common.Enums.InstrumentType[] {com.melsanex.platform.common.Enums.InstrumentType.CFD};
	}

	@Override
	public String[] getDefaultSymbols() {
		// These are typed out by hand, so renaming a symbol in getInstruments needs the same
		// change here and in getWatchLists.
		return new String[] {"EUR/USD", "USD/CAD"};
	}

	@Override
	public List getInstruments() {
		// A new list of new instruments is built on each call. Every pair gets a tick size of 0.1;
		// only USD/JPY gets a point value of 100.0, and the other four get 1.0.
		List list = new ArrayList();
        list.add(createInstrument("USD/JPY", "US Dollar/Japanese Yen", "JPY", 0.1, 100.0));
        list.add(createInstrument("EUR/USD", "European Euro/US Dollar", "USD", 0.1, 1.0));
        list.add(createInstrument("GBP/USD", "British Pound/US Dollar", "USD", 0.1, 1.0));
        list.add(createInstrument("AUD/USD", "Australian Dollar/US Dollar", "USD", 0.1, 1.0));
        list.add(createInstrument("USD/CAD", "US Dollar/Canadian Dollar", "CAD", 0.1, 1.0));

		return list;
	}
	
    /**
     * The symbol is passed as both of buildInstrument's first two arguments, and the exchange
     * text, CFD type and trailing 1.0 are fixed. The point value is set after building, so it
     * replaces whatever buildInstrument assigned; e.g. createInstrument("USD/JPY", ..., 0.1,
     * 100.0) yields tick size 0.1 and point value 100.0.
     */
    protected Instrument2 createInstrument(String symbol, String desc, String currency, double tickSize, double pointValue) {
        Instrument2 i = buildInstrument(symbol, symbol, desc, currency, "IG", Enums.InstrumentType.CFD, tickSize, 1.0);
        i.setPointValue(pointValue);
        return i;
    }

	@Override
	public List getWatchLists() {
		List list = new ArrayList();
        // Lists the same five symbols in the same order as getInstruments.
        list.add(new WatchListDef("Forex", "USD/JPY", "EUR/USD", "GBP/USD", "AUD/USD", "USD/CAD"));
        return list;
	}

	@Override
	public boolean supportsWatchLists() {
		return true;
	}

	@Override
	public String getAccountLabel() {
		return getResourceString("LBL_ACCOUNT");
	}

	@Override
	public boolean supportsPositions() {
		return true;
	}

	@Override
	public boolean supportsOrders() {
		return true;
	}

	@Override
	public boolean supportsAccountBalance() {
		return true;
	}

	@Override
	public boolean supportsTradeHistory() {
		return true;
	}

	@Override
	public List getAccountModes() {
		return accountModes;
	}

	@Override
	public Enums.OrderType[] getSupportedOrderTypes(MWInstrument instr) {
		// Market, limit and stop orders are returned for every instrument; instr is not read.
		return new Enums.OrderType[] {com.melsanex.platform.common.Enums.OrderType.MKT, com.melsanex.platform.common.Enums.OrderType.LMT, com.melsanex.platform.common.Enums.OrderType.STP};
	}

	@Override
	public boolean supportsBracketOrders() {
		return false;
	}

	@Override
	public boolean supportsOrderModification() {
		return false;
	}

	@Override
	public TableColumnInfo[] getOrderColumns() {
		return Columns.Order.TS;
	}

	@Override
	public TableColumnInfo[] getPositionColumns() {
		return Columns.Position.TS;
	}

	@Override
	public boolean supportsMarketData() {
		return true;
	}

	@Override
	public boolean supportsAutoTrading() {
		return true;
	}

	@Override
	public boolean canSubscribe(List instrs) {
		return true;
	}

	@Override
	public boolean supportsMultipleAccounts() {
		return true;
	}


	@Override
	public TableColumnInfo[] getAccountColumns() {
		return Columns.Account.TS3;
	}

	@Override
	public Enums.TIF[] getSupportedTimeInForce(MWInstrument instr, Enums.OrderType type) {
		// DAY and GTC are returned whatever the instrument or order type; neither argument is
		// read.
		return new Enums.TIF[] {com.melsanex.platform.common.Enums.TIF.DAY, com.melsanex.platform.common.Enums.TIF.GTC};
	}

	@Override
	public TableColumnInfo[] getTradeHistoryColumns() {
		return Columns.TradeHistory.TS;
	}

	@Override
	public int[] getIntervalLimits(MWInstrument instr) {
		// A fresh two-element array with fixed bounds 1 and 1440 each call, independent of instr.
		return new int[] {1, 1440};
	}

	@Override
	public boolean supportsLiveQuotes(MWInstrument mweinstrument) {
		return true;
	}

	@Override
	public boolean supportsDepth(MWInstrument mweinstrument) {
		return false;
	}

	@Override
	public boolean supportsExtendedHours(MWInstrument mweinstrument) {
		return false;
	}

	@Override
	public boolean supportsHistoricalData(MWInstrument mweinstrument) {
		return true;
	}

	@Override
	public TableColumnInfo[] getInstrumentColumns() {
		// A new array is created on every call, so a caller that edits it does not change what
		// later calls return. It mixes instrument, ticker and position columns.
		return new TableColumnInfo[] {
				Columns.Instrument.SYMBOL,
				Columns.Instrument.TITLE,
				Columns.Instrument.DESCRIPTION,
				Columns.Instrument.NOTES,
				Columns.Instrument.TYPE,
				Columns.Instrument.SECTOR,
				Columns.Instrument.INDUSTRY_GROUP,
				Columns.Ticker.LAST_PRICE,
				Columns.Ticker.ASK_PRICE,
				Columns.Ticker.BID_PRICE,
				Columns.Ticker.MIDPOINT,
				Columns.Ticker.ASK_SIZE,
				Columns.Ticker.BID_SIZE,
				Columns.Ticker.SPREAD,
				Columns.Ticker.LAST_TIMESTAMP,
				Columns.Ticker.VOLUME,
				
				Columns.Ticker.OPEN,
				Columns.Ticker.CLOSE,
				Columns.Ticker.HIGH,
				Columns.Ticker.LOW,

				Columns.Ticker.PE,
				Columns.Ticker.DIVIDEND_AMOUNT,
				Columns.Ticker.DIVIDEND_YIELD,
				Columns.Ticker.EPS,
				Columns.Ticker.HIGH_52_WEEK,
				Columns.Ticker.LOW_52_WEEK,
				Columns.Ticker.POSITION,
				Columns.Ticker.UNREALIZED_PNL,
				Columns.Ticker.AVG_PRICE,
				Columns.Position.TICKET,
				Columns.Position.QUANTITY,
				Columns.Position.UNREALIZED_PNL,
				Columns.Ticker.CHANGE,
				Columns.Ticker.CHANGE_PER,
				Columns.Ticker.INV_CHANGE,
				Columns.Ticker.INV_CHANGE_PER,

				Columns.Ticker.PERCENT_OFF_HIGH,
				Columns.Ticker.PERCENT_OFF_LOW,
				Columns.Ticker.PERCENT_OFF_OPEN,
				Columns.Ticker.DAY_RANGE,
				Columns.Ticker.DAY_RANGE_PERCENT
		};
	}

	@Override
	public TableColumnInfo[] getQuoteColumns() {
		// A shorter set of instrument and ticker columns than getInstrumentColumns, also built
		// anew on each call.
		return new TableColumnInfo[] {
				Columns.Instrument.SYMBOL,
				Columns.Ticker.LAST_PRICE,
				Columns.Ticker.BID_PRICE,
				Columns.Ticker.ASK_PRICE,
				Columns.Ticker.SPREAD,
				Columns.Ticker.LAST_TIMESTAMP,
				Columns.Ticker.OPEN,
				Columns.Ticker.CLOSE,
				Columns.Ticker.LOW,
				Columns.Ticker.HIGH,
				Columns.Ticker.HIGH_52_WEEK,
				Columns.Ticker.LOW_52_WEEK,
				Columns.Ticker.CHANGE,
				Columns.Ticker.CHANGE_PER
		};
	}
}
