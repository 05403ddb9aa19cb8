package com.melsanex.platform.service;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TradingHours;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class SymbolUtil {

	private static List loadTradeKingSymbols(String symbol, int year) {
		return lookupContracts(tradeKingSymbols, symbol, year, Enums.ServiceType.TRADEKING);
	}

	/** Returns the last two digits (zero padded) or the last digit of the year */
	private static String formatYearCode(int year, boolean twoDigits) {
		// year 2025 gives "25" or "5"; 2005 gives "5", which is then padded to "05" when two
		// digits are asked for.
		String val = twoDigits ? (year % 100) +"" : (year % 10) + "";
		if (twoDigits && val.length() == 1) val = "0"+val;
		return val;
	}


	/**
	 * One symbol table per data service, kept in insertion order.
	 */
	private static Map defaultSymbols = new LinkedHashMap<>(), barchartSymbols = new LinkedHashMap<>(), brivatoSymbols = new LinkedHashMap<>(),
		cqgSymbols = new LinkedHashMap<>(), tradeKingSymbols = new LinkedHashMap<>(), tradeStationSymbols = new LinkedHashMap<>(),
		iqfeedSymbols = new LinkedHashMap<>(), oecSymbols = new LinkedHashMap<>();
	private static Map contractCache = Collections.synchronizedMap(new HashMap<>());


	private static ContractSpec ESN(final int n, final int weekday) {
		return (y,m) -> nthWeekdayOfMonth(y, m, n, weekday);
	}

	private static ContractSpec ESN(final int n, final int weekday, final int tdays) {
		return (y,m) -> {
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(CommonUtil.CME);
			cal.setTime(nthWeekdayOfMonth(y, m, n, weekday));
			int d = 0;
			while(d < tdays) {
				cal.add(Calendar.DAY_OF_MONTH, -1);
				// Counting starts the day before the nth weekday; non-trading days are skipped and
				// not counted.
				if (TimeFormatter.isNonTradingDay(cal.getTimeInMillis(), CommonUtil.CME)) continue;
				d++;
			}
			return cal.getTime();
		};
	}

	private static Date nthWeekdayOfMonth(int y, int m, int n, int d) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(CommonUtil.CME);
		// clear() zeroes the time fields, so the result is midnight in the CME time zone. The
		// weekday argument uses Calendar.DAY_OF_WEEK values.
		cal.clear();
		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.MONTH, m);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int c = 0;
		for(int i=0; i < 31; i++) {
			if (cal.get(Calendar.DAY_OF_WEEK) == d && ++c == n) break;
			// roll wraps back to day 1 instead of spilling into the next month, so the result
			// always stays in month m.
			cal.roll(Calendar.DAY_OF_MONTH, true);
		}
		return cal.getTime();
	}

	private static ContractSpec ESNTD(final int n) {
		return (y,m) -> nthLastTradingDayOfMonth(y, m, n, CommonUtil.CME);
	}

	private static ContractSpec ESNTDQ(final int n) {
		// The month is m-1 and the count is n-1, so n=1 gives the last trading day of the previous
		// month. For m=0 the callee's m++ brings it back to January, and stepping back from the
		// 1st lands in December of y-1.
		return (y,m) -> nthLastTradingDayOfMonth(y, m-1, n-1, CommonUtil.CME);
	}

	private static ContractSpec ESLTD(final int n) {
		// With m=0 or 1 the month passed on goes negative, and the lenient Calendar rolls it into
		// the previous year, e.g. m=0 becomes November of y-1.
		return (y,m) -> nthLastTradingDayOfMonth(y, m-2, n, CommonUtil.CME);
	}

	private static ContractSpec EUBD(final int n, final int tdays) {
		return (y,m) -> tradingDaysBackFromDay(y, m, n, tdays, CommonUtil.CME);
	}

	private static ContractSpec EUQBD(final int n, final int tdays) {
		// For m=0 the month is -1, which the lenient Calendar treats as December of y-1.
		return (y,m) -> tradingDaysBackFromDay(y, m-1, n, tdays, CommonUtil.CME);
	}

	private static ContractSpec EUNTD(final int n) {
		return (y,m) -> nthTradingDayOfMonth(y, m, n, CommonUtil.CME);
	}

	private static ContractSpec EUNFD(final int n, final int tdays) {
		return (y,m) -> tradingDayOffsetFromDay(y, m, n, tdays, CommonUtil.CME);
	}

	private static ContractSpec EULWD(final int weekday) {
		return (y,m) -> lastWeekdayOfMonth(y, m, weekday, CommonUtil.CME);
	}

	private static ContractSpec NER2() {
		return (y,m) -> {
			Calendar cal = Calendar.getInstance(CommonUtil.NewYork);
			if (m == 11) {
				y++;
				m = 0;
			}
			else m++;
			cal.clear();
			cal.set(Calendar.YEAR, y);
			cal.set(Calendar.MONTH, m);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 16);
			// Walks back from the 1st of the next month at 16:00 New York time to find the month's
			// last Friday. If CME energy marks it non-trading, the day before is returned without
			// being checked again.
			for(int i=0; i < 28; i++) {
				cal.add(Calendar.DAY_OF_MONTH, -1);
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
					if (TimeFormatter.isNonTradingDay(cal.getTimeInMillis(), CommonUtil.CMEEnergy))
						cal.add(Calendar.DAY_OF_MONTH, -1);
					return cal.getTime();
				}
			}
			return cal.getTime();
		};
	}

	/** Returns the last trading day of the given month in the given time zone, moved back n more trading days, skipping holidays */
	private static Date nthLastTradingDayOfMonth(int y, int m, int n, TimeZone tz) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(tz);
		cal.clear();
		if (m == 11) {
			y++;
			m = 0;
		}
		else m++;
		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.MONTH, m);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int d = 0;
		// Runs until n+1 trading days are counted, so n=0 gives the last trading day and n=1 the
		// one before it. Starting from the 1st of the next month lets the first step back land on
		// the month's last day.
		while(d <= n) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
			if (TimeFormatter.isNonTradingDay(cal.getTimeInMillis(), tz))
				continue;
			d++;
		}
		return cal.getTime();
	}

	/** Counts back the given number of trading days from the given day of month, skipping holidays */
	private static Date tradingDaysBackFromDay(int y, int m, int d, int days, TimeZone tz) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(tz);
		cal.clear();
		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.MONTH, m);
		cal.set(Calendar.DAY_OF_MONTH, d);
		int counter = 0;
		while(counter < days) {
			// The start day itself is never counted; the result is always a trading day strictly
			// before it when days > 0.
			cal.add(Calendar.DAY_OF_MONTH, -1);
			if (TimeFormatter.isNonTradingDay(cal.getTimeInMillis(), tz))
				continue;
			counter++;
		}
		return cal.getTime();
	}

	/** Returns the nth trading day of the given month in the given time zone, skipping holidays */
	private static Date nthTradingDayOfMonth(int y, int m, int n, TimeZone tz) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(tz);
		cal.clear();
		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.MONTH, m);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int d = 0;
		// The 1st counts as day one only if it trades; n=1 with a holiday on the 1st moves on to
		// the first trading day, and n=0 returns the 1st unchanged.
		if (!TimeFormatter.isNonTradingDay(cal.getTimeInMillis(), tz)) d++;
		while(d < n) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
			if (TimeFormatter.isNonTradingDay(cal.getTimeInMillis(), tz))
				continue;
			d++;
		}
		return cal.getTime();
	}

	/** Returns the nth trading date from the given starting day of month in the given time zone, skipping holidays */
	private static Date tradingDayOffsetFromDay(int y, int m, int d, int n, TimeZone tz) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(tz);
		cal.clear();
		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.MONTH, m);
		cal.set(Calendar.DAY_OF_MONTH, d);
		// now move forward to the next trading day if the given day was a holiday
		for(int i=0; i < 10; i++) {
			long date = cal.getTimeInMillis();
			if (TimeFormatter.isNonTradingDay(date, tz))
				cal.add(Calendar.DAY_OF_MONTH, 1);
			else break;
		}
		// now move back to figure out the right date
		for(int i=0; n > 0 && i < 10; i++) {
			// Each counted trading day is followed by a step back, so the result lands one
			// calendar day before the last day counted; with n=1 and a trading start day D, this
			// returns D-1. The loop also stops after 10 calendar days whatever n is.
			long date = cal.getTimeInMillis();
			if (!TimeFormatter.isNonTradingDay(date, tz))
				n--;
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		return cal.getTime();
	}

	/** Returns the last trading occurrence of the given weekday for the given month */
	private static Date lastWeekdayOfMonth(int y, int m, int d, TimeZone tz) {
		Calendar cal = Calendar.getInstance();
		if (m == 11) {
			y++;
			m = 0;
		}
		else m++;
		cal.setTimeZone(tz);
		cal.clear();
		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.MONTH, m);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// 28 steps back from the 1st of the next month never leave month m, since every month has
		// at least 28 days. If no trading match is found, the date 28 days back is returned.
		for(int i=0; i < 28; i++) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
			if (TimeFormatter.isNonTradingDay(cal.getTimeInMillis(), tz))
				continue;
			if (cal.get(Calendar.DAY_OF_WEEK) == d) {
				return cal.getTime();
			}
		}
		return cal.getTime();
	}

	public static String getTradingHoursGroup(String tradingSymbol, Enums.ServiceType serviceType) {
		if (CommonUtil.isEmpty(tradingSymbol)) return null;
		// drop everything from the '#' on
		if (tradingSymbol.indexOf('#') > 0) tradingSymbol = CommonUtil.trim(tradingSymbol.substring(0, tradingSymbol.indexOf('#'))).toUpperCase();
		if (tradingSymbol.indexOf('@') == 0) tradingSymbol = CommonUtil.replace(CommonUtil.replace(tradingSymbol, "@", ""), "#", "");
		else if (tradingSymbol.indexOf('+') == 0) tradingSymbol = CommonUtil.replace(CommonUtil.replace(tradingSymbol, "+", ""), "#", "");
		if (serviceType != null && serviceType.isCQG())
			tradingSymbol = mapLegacyCqgSymbol(tradingSymbol);
		// A symbol that was only "@" or "+" is empty after stripping, so it returns null here.
		if (CommonUtil.isEmpty(tradingSymbol)) return null;
		String group;

		switch (tradingSymbol.toUpperCase().trim()) {
			case "CL":
			case "QM":
			case "BZ":
			case "R2":
			case "REB":
			case "QE":
			case "NG":
			case "HP":
			case "QG":
			case "NP":
			case "PPM":
			case "PPD":
			case "HO":
			case "QL":
			case "RBE":
			case "RB":
			case "MCL":
			case "MCLE":
			case "NQG":
				group = TradingHours.CME_ENERGY;
				break;
			case "BB":
			case "CB": {
				group = TradingHours.BRENT_CRUDE;
				break;
			}
			case "DD":
			case "DJ":
			case "ZD":
			case "RX":
			case "MNX":
			case "YM":
			case "MYM":
			case "NQ":
			case "MNQ":
			case "ES":
			case "MES":
			case "SP":
			case "RTY":
			case "M2K":
			case "QR":
			case "EMD":
			case "EW":
			case "SMC":
			case "ND":
			case "NK":
			case "NIY":
			case "NC":
			case "ENC":
			case "NKD":
				group = TradingHours.CME_EQUITY;
				break;
			case "6A":
			case "A6":
			case "6B":
			case "B6":
			case "ACD":
			case "AJY":
			case "ANE":
			case "6C":
			case "C6":
			case "CJY":
			case "6D":
			case "D6":
			case "6E":
			case "E7":
			case "EAD":
			case "ECD":
			case "ENK":
			case "PJY":
			case "PSF":
			case "6J":
			case "J6":
			case "NOK":
			case "SEK":
			case "CAD":
			case "6S":
			case "S6":
			case "E6":
			case "M6":
			case "6M":
			case "6N":
			case "N6":
			case "6T":
			case "T6":
			case "6L":
			case "MX6":
			case "M6A":
			case "M6B":
			case "M6E":
			case "MJY":
			case "GMCD":
			case "MSF":
			case "GE":
			case "EDA":
			case "AUD":
			case "CHF":
			case "BRE":
			case "EUR":
			case "GBP":
			case "JPY":
			case "MXP":
			case "NZD":
			case "RUR":
				group = TradingHours.CME_CURRENCY;
				break;
			case "UB":
			case "TN":
			case "ZN":
			case "GTB":
			case "ZT":
			case "Z3N":
			case "OSS":
			case "ZQ":
			case "ZB":
			case "ZF":
			case "SA":
				group = TradingHours.CME_INTEREST;
				break;
			case "MGC":
			case "GC":
			case "QO":
			case "SI":
			case "6Q":
			case "QI":
			case "PL":
			case "PA":
			case "HG":
			case "QC":
			case "HRC":
			case "MQI":
			case "PLE":
			case "PAE":
			case "MQO":
				group = TradingHours.CME_METALS;
				break;
			case "ZL":
			case "ZC":
			case "ZM":
			case "ZO":
			case "ZR":
			case "ZS":
			case "XC":
			case "XK":
			case "XB":
				group = TradingHours.CME_AGRICULTURE;
				break;
			case "GF":
			case "HE":
			case "LE":
				group = TradingHours.CME_FARM;
				break;
			case "ZW":
			case "XW":
			case "KW":
				group = TradingHours.CME_WHEAT;
				break;
			case "OJ":
				group = TradingHours.ICE_FCOJ_A;
				break;
			case "SB":
				group = TradingHours.ICE_SUGAR11;
				break;
			case "KC":
				group = TradingHours.ICE_COFFEE;
				break;
			case "CC":
				group = TradingHours.ICE_COCOA;
				break;
			case "CT":
				group = TradingHours.ICE_COTTON2;
				break;
			case "TF":
				group = TradingHours.ICE_RUSSELL;
				break;
			case "DX":
				group = TradingHours.ICE_CURRENCY;
				break;
			case "MBT":
			case "BTC":
			case "ETH":
			case "ETHR":
				group = TradingHours.CME_CRYPTO;
				break;
			case "DY":
			case "TM":
			case "JM":
			case "FX":
			case "JH":
			case "GG":
			case "HR":
			case "HF":
			case "GX":
			case "DU":
			case "FDAX":
			case "FDXM":
			case "FESX":
			case "FSXE":
			case "FGBL":
			case "FGBM":
			case "FGBS":
			case "FGBX":
			case "FESB":
				group = TradingHours.EUREX;
				break;
			// Unknown roots give no trading hours group, and callers get null.
			default:
				group = null;
				break;
		}
		return group;
	}

	/** Maps CQG symbol codes to the common root symbols */
	public static String mapLegacyCqgSymbol(String symbol) {
		String sym;
		// A null symbol throws here because switch on a String dereferences it. Codes not listed
		// pass through unchanged.
		switch (symbol) {
			case "ZWA":
				sym = "ZW";
				break;
			case "SBE": {
				sym = "SB";
				break;
			}
			case "OJE":
				sym = "OJ";
				break;
			case "CTE":
				sym = "CT";
				break;
			case "CCE":
				sym = "CC";
				break;
			case "KWE":
				sym = "KW";
				break;
			case "TFE":
				sym = "TF";
				break;
			case "KCE":
				sym = "KC";
				break;
			case "DXE":
				sym = "DX";
				break;
			case "NQM":
				sym = "QM";
				break;
			case "ZCE":
				sym = "ZC";
				break;
			case "ZSE":
				sym = "ZS";
				break;
			case "ZLE":
				sym = "ZL";
				break;
			case "ZME":
				sym = "ZM";
				break;
			case "XB":
				sym = "XB";
				break;
			case "ZOE":
				sym = "ZO";
				break;
			case "ZRE":
				sym = "ZR";
				break;
			case "HOE":
				sym = "HO";
				break;
			case "CLE":
				sym = "CL";
				break;
			case "MCLE":
				sym = "MCL";
				break;
			case "NGE":
				sym = "NG";
				break;
			case "GCE":
				sym = "GC";
				break;
			case "MQC":
				sym = "QC";
				break;
			case "SIE":
				sym = "SI";
				break;
			case "CPE": {
				sym = "HG";
				break;
			}
			case "GLE":
				sym = "LE";
				break;
			case "QO":
				sym = "BB";
				break;
			case "EP":
				sym = "ES";
				break;
			case "ENQ":
				sym = "NQ";
				break;
			case "SPA":
				sym = "SP";
				break;
			case "RTY":
				sym = "RTY";
				break;
			case "DA6":
				sym = "6A";
				break;
			case "BP6":
				sym = "6B";
				break;
			case "CA6":
				sym = "6C";
				break;
			case "EU6":
				sym = "6E";
				break;
			case "JY6":
				sym = "6J";
				break;
			case "BR6":
				sym = "6L";
				break;
			case "NE6":
				sym = "6N";
				break;
			case "SF6":
				sym = "6S";
				break;
			case "ULA":
				sym = "UB";
				break;
			case "TYA":
				sym = "ZN";
				break;
			case "FVA":
				sym = "ZF";
				break;
			case "TUA":
				sym = "ZT";
				break;
			case "USA":
				sym = "ZB";
				break;
			case "TNA":
				sym = "TN";
				break;
			case "EMD":
				sym = "EW";
				break;
			case "Z10Y":
				sym = "10Y";
				break;
			case "DD":
				sym = "FDAX";
				break;
			case "ESB":
				sym = "FESB";
				break;
			case "DSX":
			case "DL":
				sym = "FGBM";
				break;
			case "DG":
				sym = "FGBS";
				break;
			case "DB":
				sym = "FGBL";
				break;
			case "ETHR":
				sym = "ETH";
				break;
			default:
				sym = symbol;
				break;
		}
		return sym;
	}

	private static List collectSymbolsOverYears(String symbol, Enums.ServiceType type, long timestamp, int years) {
		int year = CommonUtil.getYear(timestamp);
		List all = new ArrayList<>();
		for (int i = 0; i < years; i++) {
			// The year is used and then incremented, so the years run from the start year upward.
			all.addAll(getSymbolsForService(symbol, type, year++));
		}
		return all;
	}

	public static List getBarchartSymbols(String symbol, int numYears) {
		// 31,557,600,000 ms is 365.25 days. With numYears=2 the start is about two years back and
		// numYears+1=3 calendar years are collected, so the current year is included.
		long startTime = System.currentTimeMillis() - numYears * 31557600000L;
		return collectSymbolsOverYears(symbol, Enums.ServiceType.BARCHART, startTime, numYears + 1);
	}

	public static List getCqgSymbols(String symbol, int numYears) {
		long startTime = System.currentTimeMillis() - numYears * 31557600000L;
		return collectSymbolsOverYears(symbol, Enums.ServiceType.CQG, startTime, numYears + 1);
	}

	private static List getSymbolsForService(String symbol, Enums.ServiceType serviceType, int year) {
		// The isCQG, isOEC and isIB predicates can cover several service types. Anything not
		// matched falls through to the default lookup, and a null serviceType throws on the first
		// check.
		if (serviceType.isCQG())
			return loadCqgContracts(symbol, year);
		if (serviceType.isOEC())
			return loadOecContracts(symbol, year);
		if (serviceType == Enums.ServiceType.TRADEKING)
			return loadTradeKingSymbols(symbol, year);
		if (serviceType == Enums.ServiceType.IQFEED)
			return loadIqfeedContracts(symbol, year);
		if (serviceType == Enums.ServiceType.BRIVATO)
			return loadBrivatoContracts(symbol, year);
		if (serviceType == Enums.ServiceType.BARCHART)
			return loadBarchartContracts(symbol, year);
		if (serviceType == Enums.ServiceType.TRADE_STATION)
			return loadTradeStationContracts(symbol, year);
		if (serviceType.isIB())
			return loadIbContracts(symbol, year);
		return lookupDefaultContracts(symbol, year, serviceType);
	}

	public static MWInstrument getNearestInstrument(String symbol, Enums.ServiceType serviceType) {
		if (serviceType != null && serviceType.isCQG())
			symbol = normalizeSymbol(symbol);
		List<MWInstrument> contracts = getFutureContracts(symbol, serviceType);
		if (!CommonUtil.isNullOrEmpty(contracts)) {
			MWInstrument retVal = contracts.get(0);
			if (contracts.size() == 0)
				return retVal;
			long curTime = AppServices.currentTime();
			for (MWInstrument sym : contracts) {
				long expiryDate = sym.getExpiryTime();
				// The product is int arithmetic: 14 days is 1,209,600,000 ms, under
				// Integer.MAX_VALUE, but anything above about 24.8 days would overflow unless made
				// long.
				if (expiryDate < curTime + 14 * 24 * 60 * 60 * 1000) continue; // skip contracts expiring within the next two weeks
				if (expiryDate < retVal.getExpiryTime()) retVal = sym;
			}
			return retVal;
		}
		return null;
	}

	private static String getUnderlyingOrSymbol(MWInstrument instrument) {
		String underlying = instrument.getUnderlying();
		if (CommonUtil.isEmpty(underlying))
			return getRootSymbol(instrument.getSymbol());
		return underlying;
	}

	public static List getSymbolsForInstrument(MWInstrument instrument, Enums.ServiceType serviceType) {
		return getFutureContracts(getUnderlyingOrSymbol(instrument), serviceType);
	}

	static SimpleDateFormat dateCodeFormat = new SimpleDateFormat("yyMMdd");
}
