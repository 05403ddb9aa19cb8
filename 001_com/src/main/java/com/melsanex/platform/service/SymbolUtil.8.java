package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.FuturesCategory;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Static tables of contract series and their per-service symbol codes. The static block below
 * fills them once, when the class loads, and nothing shown here changes them afterwards.
 */
public class SymbolUtil {
  /**
   * Static field initializers and static blocks run in textual order, so these maps must stay
   * declared above the block that fills them. Moved below it, they would be reassigned to empty
   * maps after registration. LinkedHashMap keeps iteration in registration order.
   */
  private static Map defaultSymbols = new LinkedHashMap<>();
  private static Map barchartSymbols = new LinkedHashMap<>();
  private static Map brivatoSymbols = new LinkedHashMap<>();
  private static Map cqgSymbols = new LinkedHashMap<>();
  private static Map tradeKingSymbols = new LinkedHashMap<>();
  /**
   * Only individual calls on this wrapper are synchronized. Iterating over it still requires
   * holding the map's own lock for the whole loop.
   */
  private static Map synchronizedCache = Collections.synchronizedMap(new HashMap<>());

  /**
   * The pattern gives six digits: a two-digit year, then month, then day. Without the block below,
   * a SimpleDateFormat formats in the JVM default time zone.
   */
  static SimpleDateFormat dateCodeFormat = new SimpleDateFormat("yyMMdd");
  static {
    // Pins date codes to CommonUtil.dateTimeZone, so the same instant yields the same code on
    // every machine.
    dateCodeFormat.setTimeZone(CommonUtil.dateTimeZone);
  }

  static {
    //// CME FX Contracts
    addCurrencySymbol("6A", "CME", 0.00005, 100000, "Australian Dollar", nthWeekdayBackResolver(3, 4, 2), "AD", "AD", "@AD", "6A", "/6A", "/6A", "DA6");
    // In these rows the second resolver argument, 4, equals Calendar.WEDNESDAY. It is the same
    // slot that SMO fills with Calendar.FRIDAY.
    addCurrencySymbol("6B", "CME", 0.0001, 62500, "British Pound", nthWeekdayBackResolver(3, 4, 2), "BP", "BP", "@BP", "6B", "/6B", "/6B", "BP6");
    addCurrencySymbol("6C", "CME", 0.00005, 100000, "Canadian Dollar", nthWeekdayBackResolver(3, 4, 1), "D6", "CD", "@CD", "6C", "/6C", "/6C", "CA6");
    addCurrencySymbol("6E", "CME", 0.00005, 125000, "Euro FX", nthWeekdayBackResolver(3, 4, 2), "E6", "EC", "@EU", "6E", "/6E", "/6E", "EU6");
    // Only the scaled variant takes the extra 100 after the tick size. M6J passes the same value.
    addScaledCurrencySymbol("6J", "CME", 0.0000005, 100, 12500000, "Japenese Yen", nthWeekdayBackResolver(3, 4, 2), "J6", "JY", "@JY", "6J", "/6J", "/6J", "JY6");
    addCurrencySymbol("6L", "CME", 0.00005, 100000, "Brazilian Real", nthWeekdayBackResolver(3, 4, 2), "L6", "BR", "@BR", null, "/6L", "/6L", "BR6");
    addCurrencySymbol("6M", "CME", 0.00001, 500000, "Mexican Peso", nthWeekdayBackResolver(3, 4, 2), "M6", "MP1", "@PX", null, "/6M", "/6M", "MX6");
    addCurrencySymbol("6N", "CME", 0.0001, 100000, "New Zealand Dollar", nthWeekdayBackResolver(3, 4, 2), "N6", "NE1", "@NE", "6N", "/6N", "/6N", "NE6");
    addCurrencySymbol("6S", "CME", 0.0001, 125000, "Swiss Franc", nthWeekdayBackResolver(3, 4, 2), "S6", "SF", "@SF", null, "/6S", "/6S", "SF6");
    addCurrencySymbol("M6A", "CME", 0.0001, 10000, "E-Micro AUD/USD", nthWeekdayBackResolver(3, 4, 2), "MG", "M6A", "@M6A", null, null, "/M6A", "M6A");
    addCurrencySymbol("M6B", "CME", 0.0001, 6250, "E-Micro GBP/USD", nthWeekdayBackResolver(3, 4, 2), "MB", "M6B", "@M6B", null, null, "/M6B", "M6B");
    addCurrencySymbol("M6C", "CME", 0.0001, 10000, "E-Micro USD/CAD", nthWeekdayBackResolver(3, 4, 2), "WK", "MCD", "@M6C", null, null, "/MCD", "GMCD");
    addCurrencySymbol("M6E", "CME", 0.0001, 12500, "E-Micro EUR/USD", nthWeekdayBackResolver(3, 4, 2), "MF", "M6E", "@M6E", null, null, "/M6E", "M6E");
    addScaledCurrencySymbol("M6J", "CME", 0.000001, 100, 1250000, "E-Micro JPY/USD", nthWeekdayBackResolver(3, 4, 2), "WM", "M6J", "@M6J", null, null, "/MJY", "MJY");
    addCurrencySymbol("M6S", "CME", 0.0001, 12500, "E-Micro CHF/USD", nthWeekdayBackResolver(3, 4, 2), "WN", "MSF", "@M6S", null, null, null, "MSF");

    addCurrencySymbol("DX", "ICE", 0.005, 1000, "US Dollar Index", nthWeekdayBackResolver(3, 4, 2), "DX", "DX", "@DX", null, "/DX", null, "DXE");
    addCurrencySymbol("GE", "CME", 0.005, 2500, "Eurodollar", nthWeekdayBackResolver(3, 4, 2), "GE", "EDN", "@ED", null, "/GE", null, "EDA");
    addCurrencySymbol("E7", "CME", 0.0001, 62500, "E-Mini Euro FX", nthWeekdayBackResolver(3, 4, 2), null, "E7", "@ME", null, null, null, null);

    //// US Treasuary Contracts
    addTreasurySymbol("ZB", "CBOT", 0.03125, 1000, "30 YR U.S. Treasury Bond", nthLastTradingDayResolver(7), "ZB", "USY", "@US", "ZB", "/ZB", "/ZB", "USA");
    addTreasurySymbol("UB", "CBOT", 0.03125, 1000, "Ultra T-Bond", nthLastTradingDayResolver(7), "UD", "UB", "UB", "UB", "/UB", "/UB", "ULA");
    addTreasurySymbol("TN", "CBOT", 0.015625, 1000, "Ultra 10yr Treasury Note", nthLastTradingDayResolver(7), "TN", "TEN", "@NCB", "TN", "/UB", "/TN", "TNA");
    addTreasurySymbol("ZT", "CBOT", 0.00390625, 2000, "2 YR U.S. Treasury Note", nthLastTradingDayResolver(0), "ZT", "TUY", "@TU", "ZT", "/ZT", "/ZT", "TUA");
    addTreasurySymbol("ZF", "CBOT", 0.0078125, 1000, "5 YR U.S. Treasury Note", nthLastTradingDayResolver(0), "ZF", "FYY", "@FV", "ZF", "/ZF", "/ZF", "FVA");
    addTreasurySymbol("ZN", "CBOT", 0.015625, 1000, "10 YR U.S. Treasury Note", nthLastTradingDayResolver(7), "ZN", "TYY", "@TY", "ZN", "/ZN", "/ZN", "TYA");
    // Built directly rather than through addTreasurySymbol, so the category and contract months
    // are passed explicitly here.
    registerServiceSymbols(addSymbolDefinition("10Y", "CBOT", 0.001, 1000, "Micro 10 Year Yield", FuturesCategory.FINANCIAL, nthLastTradingDayResolver(0), Month.all()), "", "10Y", "@10Y", "", "", "", "Z10Y");

    // Stock Indexes
    addIndexSymbol("ES", "CME", 0.25, 50, "E-Mini S&P 500", "ES", "ES", "@ES", "ES", "/ES", "/ES", "EP");
    addIndexSymbol("MES", "CME", 0.25, 5, "E-Micro S&P 500", "ET", "MES", "@MES", "MES", "/MES", "/MES", "MES");
    addIndexSymbol("EMD", "CME", 0.1, 100, "E-mini S&P Midcap 400", "EW", "EMD", "@EMD", "EMD", "/EMD", "/EMD", "EMD");
    addIndexSymbol("SG", "CME", 0.1, 250, "S&P 500 Growth", "SG", null, null, null, null, null, null);
    addIndexSymbol("SMC", "CME", 0.1, 100, "E-mini S&P Smallcap 600", "PC", null, null, null, null, null, "SMC");
    addIndexSymbol("SP", "CME", 0.25, 50, "S&P 500 Index", "SP", "SP", "@SP", null, "/SP", null, "SPA");

    addIndexSymbol("YM", "CBOT", 1, 5, "E-Mini DOW $5", "YM", "YM", "@YM", "YM", "/YM", "/YM", "YM");
    // Multipliers are doubles, so fractional values such as .5 here and 0.1 for MBT and EMB are
    // accepted.
    addIndexSymbol("MYM", "CBOT", 1, .5, "E-Micro DOW", "YR", "MYM", "@MYM", "MYM", "/MYM", "/MYM", "MYM");

    addIndexSymbol("RTY", "CME", 0.10, 50, "E-Mini Russell 2000 Index", "QR", "RTY", "@RTY", null, null, "/RTY", "RTY");
    addIndexSymbol("M2K", "CME", 0.10, 5, "E-Micro Russell 2000 Index", "RX", "M2K", "@M2K", null, null, "/M2K", "M2K");

    addIndexSymbol("NQ", "CME", 0.25, 20, "E-Mini Nasdaq 100", "NQ", "NQ", "@NQ", "NQ", "/NQ", "/NQ", "ENQ");
    addIndexSymbol("MNQ", "CME", 0.25, 2, "E-Micro Nasdaq 100", "NM", "MNQ", "@MNQ", "MNQ", null, "/MNQ", "MNQ");
    addIndexSymbol("NC", "CME", 0.5, 20, "E-Mini Nasdaq 100 Composite", "NC", "NC", "@QCN", null, null, null, "ENC");
    addIndexSymbol("NKD", "CME", 5, 5, "Nikkei 225 USD", "NL", "NKD", "@NKD", "NKD", "/NKD", "/NKD", "NKD");

    // Metals - Gold, Silver, Copper
    registerSymbols(CommonUtil.toList(new String[]{"GC", "ZG", "GGC", "GCE", "MGC"}), CommonUtil.toList(new String[]{"G", "J", "M", "Q", "Z"}));
    // GC and MGC receive this same array instance. Editing it changes the contract months of both.
    Month[] goldMonths = {Month.FEB, Month.MAR, Month.APR, Month.JUNE, Month.AUG, Month.OCT, Month.DEC};
    registerServiceSymbols(addSymbolDefinition("GC", "COMEX", 0.1, 100, "Gold 100oz", FuturesCategory.METAL, nthLastTradingDayResolver(2), goldMonths), "GC", "ZG", "@ZG", "GGC", "/GC", "/GC", "GCE");
    registerServiceSymbols(addSymbolDefinition("MGC", "COMEX", 0.1, 10, "E-micro Gold", FuturesCategory.METAL, nthLastTradingDayResolver(2), goldMonths), "GR", "MGC", "QMGC", null, "/ZG", "/MGC", "MGC");
    Month[] miniGoldMonths = {Month.FEB, Month.APR, Month.JUNE, Month.AUG, Month.OCT, Month.DEC};
    registerServiceSymbols(addSymbolDefinition("QO", "COMEX", 0.25, 50, "E-mini Gold", FuturesCategory.METAL, priorNthLastTradingDayResolver(3), miniGoldMonths), "QO", "YG", "QO", null, "/QO", "/QO", "MQO");

    registerSymbols(CommonUtil.toList(new String[]{"HG", "GHG", "CPE", "QC", "MQC", "QHG"}), CommonUtil.toList(new String[]{"H", "K", "N", "U", "Z"}));
    registerServiceSymbols(addSymbolDefinition("HG", "COMEX", 0.0005, 25000, "High Grade Copper", FuturesCategory.METAL, nthLastTradingDayResolver(3), Month.all()), "HG", "HG", "QHG", "GHG", "/HG", "/HG", "CPE");
    registerServiceSymbols(addSymbolDefinition("QC", "COMEX", 0.002, 12500, "E-mini Copper", FuturesCategory.METAL, nthLastTradingDayResolver(3), Month.all()), "QC", "QC", "@QC", "QC", "/QC", "/QC", "MQC");
    registerServiceSymbols(addSymbolDefinition("MHG", "COMEX", 0.002, 12500, "Micro Copper", FuturesCategory.METAL, nthLastTradingDayResolver(3), Month.all()), "QL", "MHG", "QMH", null, null, null, "MHG");
    registerServiceSymbols(addSymbolDefinition("ALI", "COMEX", 0.25, 25, "Aluminum", FuturesCategory.METAL, nthLastTradingDayResolver(3), Month.all()), "AL", "ALI", "IAL", null, null, null, "ALI");

    registerSymbols(CommonUtil.toList(new String[]{"SI", "ZIF", "GSI", "SIE", "ZI", "QI", "MQI"}), CommonUtil.toList(new String[]{"H", "K", "N", "U", "Z"}));
    registerServiceSymbols(addSymbolDefinition("QI", "COMEX", 0.0125, 2500, "E-mini Silver", FuturesCategory.METAL, nthLastTradingDayResolver(2), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "QI", "YI", "@QI", null, "/QI", "/QI", "MQI");
    registerServiceSymbols(addSymbolDefinition("SI", "COMEX", 0.005, 5000, "5,000-oz Silver", FuturesCategory.METAL, nthLastTradingDayResolver(2), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "SI", "ZI", "@ZIF", "GSI", "/ZI", "/SI", "SIE");
    registerServiceSymbols(addSymbolDefinition("SIL", "COMEX", 0.005, 1000, "1,000-oz Silver", FuturesCategory.METAL, nthLastTradingDayResolver(2), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "SIL", "SIL", "SO", "QSIL", null, "/SIL", "SIL");

    // Platinum & Palladium
    registerSymbols(CommonUtil.toList(new String[]{"PA"}), CommonUtil.toList(new String[]{"H", "M", "U", "Z"}));
    registerServiceSymbols(addSymbolDefinition("PA", "NYMEX", 0.5, 100, "Palladium", FuturesCategory.METAL, nthLastTradingDayResolver(2), Month.FEB, Month.MAR, Month.APR, Month.JUNE, Month.SEPT, Month.DEC), "PA", "PA", "TPA", "GPA", "/PA", "/PA", "PAE");
    registerSymbols(CommonUtil.toList(new String[]{"PL", "PLE", "GPL"}), CommonUtil.toList(new String[]{"F", "J", "N", "V"}));
    registerServiceSymbols(addSymbolDefinition("PL", "NYMEX", 0.1, 50, "Platinum", FuturesCategory.METAL, nthLastTradingDayResolver(2), Month.JAN, Month.APR, Month.JULY, Month.OCT), "PL", "PL", "QPL", "GPL", "/PL", "/PL", "PLE");

    // Feeder Cattle
    ContractSeries fc = addSymbolDefinition("GF", "CME", 0.025, 500, "Feeder Cattle", FuturesCategory.MEAT, nthTradingDayResolver(5), Month.JAN, Month.MAR, Month.APR, Month.MAY, Month.AUG, Month.SEPT, Month.OCT, Month.NOV);
    registerServiceSymbols(fc, "GF", "FC", "@GF", null, "/GF", "/GF", "GF");
    // The OEC variant must be built from the series returned by addSymbolDefinition, and
    // registered after it. Here it keeps the multiplier of 500 but uses a tick a tenth of the base
    // 0.025.
    registerSymbolDefinition(fc.forService(ServiceType.OEC, "GF", 0.0025, 500));

    // Lean Hog
    ContractSeries lh = addSymbolDefinition("HE", "CME", 0.025, 400, "Lean Hogs", FuturesCategory.MEAT, nthBusinessDayResolver(10), Month.FEB, Month.APR, Month.MAY, Month.JUNE, Month.JULY, Month.AUG, Month.OCT, Month.DEC);
    registerServiceSymbols(lh, "HE", "LH", "@HE", null, "/HE", "/HE", "HE");
    // The OEC variant of HE keeps the multiplier of 400 and uses a tick a tenth of the base 0.025.
    registerSymbolDefinition(lh.forService(ServiceType.OEC, "HE", 0.0025, 400));

    // Cattle
    registerSymbols(CommonUtil.toList(new String[]{"LE", "GLE"}), CommonUtil.toList(new String[]{"G", "J", "M", "Q", "U", "V", "Z"}));
    ContractSeries cattle = addSymbolDefinition("LE", "CME", 0.025, 400, "Live Cattle", FuturesCategory.MEAT, nthLastTradingDayResolver(1), Month.FEB, Month.APR, Month.JUNE, Month.AUG, Month.OCT, Month.DEC);
    registerServiceSymbols(cattle, "LE", "LC", "@LE", null, "/LE", "/LE", "GLE");
    // The OEC variant of LE keeps the multiplier of 400 and uses a tick a tenth of the base 0.025.
    registerSymbolDefinition(cattle.forService(ServiceType.OEC, "LE", 0.0025, 400));

    // Corn
    ContractSeries c = addSymbolDefinition("ZC", "CBOT", 0.25, 50, "Corn", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC);
    registerServiceSymbols(c, "ZC", "C", "@C", null, "/ZC", "/ZC", "ZCE");
    // The OEC variant rescales tick and multiplier together so their product is unchanged: 0.25 ×
    // 50 = 12.5 = 0.0025 × 5000.
    registerSymbolDefinition(c.forService(ServiceType.OEC, "ZC", 0.0025, 5000));

    // Reuses c. The OEC registration for ZC above must stay before this reassignment, or it would
    // register the wrong series.
    c = addSymbolDefinition("XC", "CBOT", 0.125, 10, "CBOT mini-sized Corn Futures", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC);
    registerServiceSymbols(c, "XN", "YC", "@YC", null, "/XC", null, "XC");
    // The product is again preserved: 0.125 × 10 = 1.25 = 0.00125 × 1000.
    registerSymbolDefinition(c.forService(ServiceType.OEC, "XC", 0.00125, 1000));

    // Soybean Oil
    registerServiceSymbols(addSymbolDefinition("ZL", "CBOT", 0.01, 600, "Soybean Oil", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.DEC), "ZL", "BO", "@BO", null, "/ZL", "/ZL", "ZLE");
    // Soybean Meal
    registerServiceSymbols(addSymbolDefinition("ZM", "CBOT", 0.1, 100, "Soybean Meal", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.DEC), "ZM", "SM", "@SM", null, "/ZM", "/ZM", "ZME");
    // Oats
    c = addSymbolDefinition("ZO", "CBOT", 0.25, 50, "Oats", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC);
    registerServiceSymbols(c, "ZO", "O", "@O", null, "/ZO", "/ZO", "ZOE");
    // 0.25 × 50 = 12.5 = 0.0025 × 5000, the same scaling as ZC.
    registerSymbolDefinition(c.forService(ServiceType.OEC, "ZO", 0.0025, 5000));
    // Rough Rice
    registerServiceSymbols(addSymbolDefinition("ZR", "CBOT", 0.005, 2000, "Rough Rice", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.JAN, Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.NOV), "ZR", "RR", "@RR", null, "/ZR", "/ZR", "ZRE");

    // Soybeans
    c = addSymbolDefinition("ZS", "CBOT", 0.25, 50, "Soybeans", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.JAN, Month.MAR, Month.MAY, Month.JULY, Month.AUG, Month.SEPT, Month.NOV);
    registerServiceSymbols(c, "ZS", "S", "@S", null, "/ZS", "/ZS", "ZSE");
    // 0.25 × 50 = 12.5 = 0.0025 × 5000, the same scaling as ZC.
    registerSymbolDefinition(c.forService(ServiceType.OEC, "ZS", 0.0025, 5000));

    // Mini Soybeans
    registerServiceSymbols(addSymbolDefinition("XK", "CBOT", 0.125, 10, "Mini-Sized Soybeans", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.JAN, Month.MAR, Month.MAY, Month.JULY, Month.AUG, Month.SEPT, Month.NOV), "XK", "YK", null, null, "/XK", null, "XB");

    // Wheat
    c = addSymbolDefinition("ZW", "CBOT", 0.25, 50, "Wheat", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC);
    registerServiceSymbols(c, "ZW", "ZWT", "@W", null, "/ZW", "/ZW", "ZWA");
    // 0.25 × 50 = 12.5 = 0.0025 × 5000, the same scaling as ZC.
    registerSymbolDefinition(c.forService(ServiceType.OEC, "ZW", 0.0025, 5000));
    // KC Wheat
    registerServiceSymbols(addSymbolDefinition("KE", "CBOT", 0.25, 50, "KC Wheat", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "KE", "KET", null, null, null, null, "KWE");
    // Mini-Sized Wheat
    registerServiceSymbols(addSymbolDefinition("XW", "CBOT", 0.125, 10, "Mini-Sized Wheat", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "XW", "YW", null, null, "/XW", null, "XW");
    // Lumber
    registerServiceSymbols(addSymbolDefinition("LBR", "CME", 0.5, 27.5, "Lumber", FuturesCategory.SOFT, tradingDayBackResolver(16, 1), Month.JAN, Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.NOV), "LS", "LBR", "LB", null, null, null, "LBR");

    // Cocoa
    registerServiceSymbols(addSymbolDefinition("CC", "ICEUS", 1, 10, "Cocoa", FuturesCategory.SOFT, nthLastTradingDayResolver(11), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "CC", "CC", "@CC", null, "/CC", "/CJ", "CCE");

    // Cotton
    registerServiceSymbols(addSymbolDefinition("CT", "ICEUS", 0.01, 50000, "Cotton No. 2", FuturesCategory.SOFT, nthLastTradingDayResolver(16), Month.MAR, Month.MAY, Month.JULY, Month.OCT, Month.DEC), "CT", "CT", "@CT", null, "/CT", "/TT", "CTE");

    // Coffee
    registerServiceSymbols(addSymbolDefinition("KC", "ICEUS", 0.05, 37500, "Coffee", FuturesCategory.SOFT, nthLastTradingDayResolver(8), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "KC", "KC", "@KC", null, "/KC", "/KT", "KCE");

    // Orange Juice
    registerServiceSymbols(addSymbolDefinition("OJ", "ICEUS", 0.05, 375, "Orange Juice", FuturesCategory.SOFT, nthLastTradingDayResolver(14), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "OJ", "OJ", "@OJ", null, "/OJ", null, "OJE");

    // Sugar
    registerServiceSymbols(addSymbolDefinition("SB", "ICEUS", 0.01, 1120, "Sugar No. 11", FuturesCategory.SOFT, priorNthLastTradingDayResolver(1), Month.MAR, Month.MAY, Month.JULY, Month.OCT), "SB", "SB", "@SB", null, "/SB", "/YO", "SBE");

    registerServiceSymbols(addSymbolDefinition("MBT", "CME", 5, 0.1, "Micro Bitcoin Futures", FuturesCategory.CRYPTO, lastFridayResolver(), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JUNE, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.NOV, Month.DEC), "BA", "MBT", "@MBT", null, null, null, "MBT");
    registerServiceSymbols(addSymbolDefinition("BTC", "CME", 5, 5, "Bitcoin Futures", FuturesCategory.CRYPTO, lastFridayResolver(), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JUNE, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.NOV, Month.DEC), "BT", "BTC", "@BTC", null, null, "/BTC", "BTC");
    registerServiceSymbols(addSymbolDefinition("ETH", "CME", .5, 50, "Ether Futures", FuturesCategory.CRYPTO, lastFridayResolver(), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JUNE, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.NOV, Month.DEC), "ER", "ETH", "@ETH", null, null, null, "ETHR");
    registerServiceSymbols(addSymbolDefinition("EMB", "CME", .5, 0.1, "Micro Ether Futures", FuturesCategory.CRYPTO, lastFridayResolver(), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JUNE, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.NOV, Month.DEC), "TAJ", "MET", "EMB", null, null, null, "EMB");

    // Expiry rule shared by CL and MCL. The month argument is 1-based, which is why Calendar.MONTH
    // is set to month - 1.
    ContractSpec crudeOilExpiry = (year, month) -> {
      TimeZone tz = CommonUtil.exchangeTimeZone;
      // getInstance starts from the current time. The clear below zeroes every field, so the
      // millis compared next are always midnight of the 25th in the exchange zone, whenever this
      // runs.
      Calendar cal = Calendar.getInstance();
      cal.setTimeZone(tz);
      cal.clear();
      cal.set(Calendar.YEAR, year);
      cal.set(Calendar.MONTH, month - 1);
      cal.set(Calendar.DAY_OF_MONTH, 25);
      // Contracts whose 25th falls on or after the cutoff always go back 4 trading days.
      int days = 4;
      // Trading days back from the 25th changed on 9-1-21
      if (cal.getTimeInMillis() < CommonUtil.toMillis(CommonUtil.cutoffTimeZone, 1, 9, 2021)) {
        // Before the cutoff the rule is 3 trading days back. It becomes 4 when the 25th itself is
        // a non-trading day in the exchange zone.
        days = 3;
        if (TimeFormatter.isNonTradingDay(cal.getTimeInMillis(), tz))
          days = 4;
      }
      // Passes the same 0-based month that was set on Calendar.MONTH above, together with the day
      // 25 that the cutoff test used.
      return tradingDaysBackFromDay(year, month - 1, 25, days, tz);
    };
    // CL and MCL share one ContractSpec instance, so their expiries always follow the same rule.
    addEnergySymbol("CL", "NYMEX", 0.01, 1000, "WTI Crude Oil", crudeOilExpiry, "CL", "CL", "QCL", "GCL", "/CL", "/CL", "CLE");
    addEnergySymbol("MCL", "NYMEX", 0.01, 100, "Micro WTI Crude Oil", crudeOilExpiry, null, "MCL", "MQCL", null, null, "/MCL", "MCLE");
    // The resolver arguments here name the weekday through Calendar.FRIDAY instead of a bare
    // number.
    addEnergySymbol("SMO", "SMFE", 0.01, 100, "Small Crude Oil", nthWeekdayBackResolver(2, Calendar.FRIDAY, 1), null, null, null, "SMO", null, null, "SMO");
    addEnergySymbol("BB", "ICE", 0.01, 1000, "Brent Crude Oil", twoMonthsPriorNthLastTradingDayResolver(0), "CB", "CB", "EB#", null, null, null, "QO");
    addEnergySymbol("QM", "NYMEX", 0.025, 500, "E-Mini Crude Oil", prevMonthTradingDayBackResolver(25, 4), "QM", "QM", "@QM", null, "/QM", "/QM", "NQM");
    addEnergySymbol("HO", "NYMEX", 0.0001, 42000, "NY Harbor ULSD", priorNthLastTradingDayResolver(1), "HO", "HO", "IHO", "GHO", "/HO", "/HO", "HOE");
    addEnergySymbol("NG", "NYMEX", 0.001, 10000, "Natural Gas", priorNthLastTradingDayResolver(3), "NG", "NG", "ING", "GNG", "/NG", "/NG", "NGE");
    addEnergySymbol("QG", "NYMEX", 0.005, 2500, "E-Mini Natural Gas", priorNthLastTradingDayResolver(4), "QG", "QN", "@QG", "QG", "/QG", "/QG", "NQG");
    addEnergySymbol("RB", "NYMEX", 0.0001, 42000, "RBOB Gasoline", priorNthLastTradingDayResolver(1), "RB", "RB", "QRB", "GRB", "/RB", "/RB", "RBE");

    // Eurex
    registerServiceSymbols(addSymbolDefinition("FDAX", "EUREX", 1, 25, "DAX Futures", FuturesCategory.EUREX, nthWeekdayResolver(3, Calendar.FRIDAY), Month.quarter()), "DY", "DY", "XG", null, null, "/FDAX", "DD");
    registerServiceSymbols(addSymbolDefinition("FDXM", "EUREX", 1, 5, "Mini-DAX Futures", FuturesCategory.EUREX, nthWeekdayResolver(3, Calendar.FRIDAY), Month.quarter()), "TM", null, "DXM", null, null, "/FDXM", "FDXM");
    registerServiceSymbols(addSymbolDefinition("FDXS", "EUREX", 1, 1, "Micro DAX Index", FuturesCategory.EUREX, nthWeekdayResolver(3, Calendar.FRIDAY), Month.quarter()), "JM", "JM", "DXS", null, null, "/FDXS", "FDXS");
    registerServiceSymbols(addSymbolDefinition("FESX", "EUREX", 1, 10, "Euro STOXX 50", FuturesCategory.EUREX, nthWeekdayResolver(3, Calendar.FRIDAY), Month.quarter()), "FX", "FX", "ESQ", null, null, "/FESX", "DSX");
    registerServiceSymbols(addSymbolDefinition("FSXE", "EUREX", 0.5, 1, "Micro Euro STOXX 50", FuturesCategory.EUREX, nthWeekdayResolver(3, Calendar.FRIDAY), Month.quarter()), "JH", "JH", "SXE", null, null, "/FSXE", "FSXE");
    // The four bond rows (FGBL, FGBM, FGBS, FGBX) use tradingDayOffsetResolver(10, 2) instead of a
    // weekday rule. Change them together to keep them aligned.
    registerServiceSymbols(addSymbolDefinition("FGBL", "EUREX", 0.01, 1000, "Euro Bund Futures", FuturesCategory.EUREX, tradingDayOffsetResolver(10, 2), Month.quarter()), "GG", "GG", "BD", null, null, "/FGBL", "DB");
    registerServiceSymbols(addSymbolDefinition("FGBM", "EUREX", 0.01, 1000, "Euro-Bobl Futures", FuturesCategory.EUREX, tradingDayOffsetResolver(10, 2), Month.quarter()), "HR", "HR", "BL", null, null, "/FGBM", "DL");
    registerServiceSymbols(addSymbolDefinition("FGBS", "EUREX", 0.01, 1000, "Euro-Schatz Futures", FuturesCategory.EUREX, tradingDayOffsetResolver(10, 2), Month.quarter()), "HF", "HF", "EZ", null, null, "/FGBS", "DG");
    registerServiceSymbols(addSymbolDefinition("FGBX", "EUREX", 0.02, 1000, "Euro-Buxl Futures", FuturesCategory.EUREX, tradingDayOffsetResolver(10, 2), Month.quarter()), "GX", "GX", "BX", null, null, "/FGBX", "FGBX");
    registerServiceSymbols(addSymbolDefinition("FESB", "EUREX", 0.05, 50, "Euro STOXX Banks Futures", FuturesCategory.EUREX, nthWeekdayResolver(3, Calendar.FRIDAY), Month.quarter()), null, "FESB", "SX", null, null, "/FESB", "ESB");

    // FAIRX
    registerServiceSymbols(addSymbolDefinition("B5", "FAIRX", 0.01, 100, "Nano Bloomberg US Large Cap Index Futures", FuturesCategory.FAIRX, nthWeekdayResolver(3, Calendar.THURSDAY), Month.quarter()), null, null, null, null, null, null, "B5");
    registerServiceSymbols(addSymbolDefinition("LB5", "FAIRX", 0.1, 10, "Micro Bloomberg US Large Cap Index Futures", FuturesCategory.FAIRX, nthWeekdayResolver(3, Calendar.THURSDAY), Month.quarter()), null, null, null, null, null, null, "LB5");
    registerServiceSymbols(addSymbolDefinition("TEC", "FAIRX", 0.01, 100, "Nano SuperTech Index Futures", FuturesCategory.FAIRX, nthWeekdayResolver(3, Calendar.THURSDAY), Month.quarter()), null, null, null, null, null, null, "TEC");
    registerServiceSymbols(addSymbolDefinition("LTEC", "FAIRX", 0.1, 10, "Micro SuperTech Index Futures", FuturesCategory.FAIRX, nthWeekdayResolver(3, Calendar.THURSDAY), Month.quarter()), null, null, null, null, null, null, "LTEC");
  }
}
