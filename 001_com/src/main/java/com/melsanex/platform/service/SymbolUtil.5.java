package com.melsanex.platform.service;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.MWInstrument;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds per-service tables keyed by root symbol, each value a ContractSeries. The LinkedHashMap
 * tables keep insertion order, so the contract lists built from them follow key order. Only
 * synchronizedCache is wrapped for concurrent access; the other maps are plain.
 */
public class SymbolUtil
{
  private static Map defaultSymbols = new LinkedHashMap();
  private static Map barchartSymbols = new LinkedHashMap();
  private static Map brivatoSymbols = new LinkedHashMap();
  private static Map cqgSymbols = new LinkedHashMap();
  private static Map tradeKingSymbols = new LinkedHashMap();
  private static Map tradeStationSymbols = new LinkedHashMap();
  private static Map iqfeedSymbols = new LinkedHashMap();
  private static Map oecSymbols = new LinkedHashMap();
  private static Map synchronizedCache = Collections.synchronizedMap(new HashMap());

  public static String getTdaSymbol(MWInstrument instrument)
  {
    if ((!instrument.isIndex()) && (!instrument.isStock()))
      return null;
    // Symbols that already come from TDA or TDA2 are returned unchanged. Only indexes and stocks
    // are translated; other instrument types get null.
    if (CommonUtil.isOneOf(instrument.getSourceType(), new Object[] { Enums.ServiceType.TDA, Enums.ServiceType.TDA2 }))
      return instrument.getSymbol();
    if (instrument.isIndex())
    {
      // "$", "." and "@" are removed before matching, so "$SPX.X" becomes "SPXX" and maps to
      // "$SPX_X". The result is uppercased after sanitizeSymbol, so matching ignores case.
      String symbol = sanitizeSymbol(CommonUtil.replace(CommonUtil.replace(CommonUtil.replace(instrument.getSymbol(), "$", ""), ".", ""), "@", "")).toUpperCase();
      if (CommonUtil.equalsAny(symbol, new String[] { "INX", "SPXX", "SPXXO", "SPX", "ISPX" }))
        return "$SPX_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "COMP", "IXIC", "ICOMP", "COMPX", "NASX", "COMPQ", "COMPXX" }))
        return "$COMPX";
      if (CommonUtil.equalsAny(symbol, new String[] { "NDX", "NDXX", "IUXX" }))
        return "$NDX_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "RUTX", "RUT" }))
        return "$RUT_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "RUAX", "RUA" }))
        return "$RUA_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "INDUX", "DJI", "DJX", "INDU", "DOWI" }))
        return "$DJI";
      if (CommonUtil.equalsAny(symbol, new String[] { "DAX", "DAXX", "GDAXI" }))
        return "$DAX";
      if (CommonUtil.equalsAny(symbol, new String[] { "TNXXO", "TNXX", "TNX" }))
        return "$TNX_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "TYXXO", "TYXX", "TYX" }))
        return "$TYX_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "FVXXO", "FVXX", "FVX" }))
        return "$FVX_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "VIXXO", "VIXX", "VIX" }))
        return "$VIX_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "VXNX", "VXN", "VOLNDX", "VXNXO" }))
        return "$VXN_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "IRXX", "IRX", "IRXXO" }))
        return "$IRX_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "DJT", "DJTTRX", "TRAN", "DOWT", "DTX" }))
        return "$DJT";
      if (CommonUtil.equalsAny(symbol, new String[] { "DJU", "DOWU", "UTIL", "UTILX" }))
        return "$DJU";
      if (CommonUtil.equalsAny(symbol, new String[] { "SOXX", "SOX", "SXX" }))
        return "$SOX_X";
      if (CommonUtil.equalsAny(symbol, new String[] { "PSE" }))
        return "$PSE";
      // An index outside these groups yields null, not its raw symbol, so callers must handle
      // null.
      return null;
    }
    // Stocks are not aliased, only passed through sanitizeSymbol.
    return sanitizeSymbol(instrument.getSymbol());
  }

  public static String getIqfeedSymbol(MWInstrument instrument) {
    if ((!instrument.isIndex()) && (!instrument.isStock()) && (!instrument.isCash()) && (!instrument.isFuture()))
      return null;
    // Symbols already sourced from IQFeed are returned unchanged.
    if (CommonUtil.isOneOf(instrument.getSourceType(), new Object[] { Enums.ServiceType.IQFEED }))
      return instrument.getSymbol();
    if (instrument.isIndex())
    {
      // Uses the same alias groups as getTdaSymbol but returns IQFeed forms. "PSE" has no IQFeed
      // mapping and yields null.
      String symbol = sanitizeSymbol(CommonUtil.replace(CommonUtil.replace(CommonUtil.replace(instrument.getSymbol(), "$", ""), ".", ""), "@", "")).toUpperCase();
      if (CommonUtil.equalsAny(symbol, new String[] { "INX", "SPXX", "SPXXO", "SPX", "ISPX" }))
        return "SPXXO";
      if (CommonUtil.equalsAny(symbol, new String[] { "COMP", "IXIC", "ICOMP", "COMPX", "NASX", "COMPQ", "COMPXX" }))
        return "COMPXX";
      if (CommonUtil.equalsAny(symbol, new String[] { "NDX", "NDXX", "IUXX" }))
        return "NDXX";
      if (CommonUtil.equalsAny(symbol, new String[] { "RUTX", "RUT" }))
        return "RUTX";
      if (CommonUtil.equalsAny(symbol, new String[] { "RUAX", "RUA" }))
        return "RUAX";
      if (CommonUtil.equalsAny(symbol, new String[] { "INDUX", "DJI", "DJX", "INDU", "DOWI" }))
        return "INDUX";
      if (CommonUtil.equalsAny(symbol, new String[] { "DAX", "DAXX", "GDAXI" }))
        return "DAXX";
      if (CommonUtil.equalsAny(symbol, new String[] { "TNXXO", "TNXX", "TNX" }))
        return "TNXXO";
      if (CommonUtil.equalsAny(symbol, new String[] { "TYXXO", "TYXX", "TYX" }))
        return "TYXXO";
      if (CommonUtil.equalsAny(symbol, new String[] { "FVXXO", "FVXX", "FVX" }))
        return "FVXXO";
      if (CommonUtil.equalsAny(symbol, new String[] { "VIXXO", "VIXX", "VIX" }))
        return "VIXXO";
      if (CommonUtil.equalsAny(symbol, new String[] { "VXNX", "VXN", "VOLNDX", "VXNXO" }))
        return "VXNXO";
      if (CommonUtil.equalsAny(symbol, new String[] { "IRXX", "IRX", "IRXXO" }))
        return "IRXXO";
      if (CommonUtil.equalsAny(symbol, new String[] { "DJT", "DJTTRX", "TRAN", "DOWT", "DTX" }))
        return "DJTTRX";
      if (CommonUtil.equalsAny(symbol, new String[] { "DJU", "DOWU", "UTIL", "UTILX" }))
        return "UTILX";
      if (CommonUtil.equalsAny(symbol, new String[] { "SOXX", "SOX", "SXX" }))
        return "SOXX";
      return null;
    }
    // Futures and cash are translated from their source service's symbol to the IQFEED form by
    // getServiceSymbol.
    if ((instrument.isFuture()) || (instrument.isCash()))
      return sanitizeSymbol(getServiceSymbol(instrument, instrument.getSourceType(), Enums.ServiceType.IQFEED));
    return sanitizeSymbol(instrument.getSymbol());
  }

  public static List getFutureSymbols(MWInstrument instrument) {
    if (instrument == null)
      return Collections.emptyList();
    // Mapped futures and non-futures get an empty list. Other futures get one entry, "@" + base
    // symbol, so base "ES" gives ["@ES"].
    if ((instrument.isFuture()) && (!isMappedFuture(instrument))) {
      String baseSymbol = getBaseSymbol(instrument);
      String[] symbols = { "@" + baseSymbol };
      return CommonUtil.toList(symbols);
    }
    return Collections.emptyList();
  }

  public static Date findExpiration(String symbol, String contractSymbol, Enums.ServiceType serviceType)
  {
    String root = getRootSymbol(symbol);
    ContractSeries series = null;
    // The IQFeed table may key futures with an "@" prefix, so the bare root is tried first and
    // then "@" + root.
    if (serviceType == Enums.ServiceType.IQFEED) {
      series = (ContractSeries)iqfeedSymbols.get(root);
      if (series == null)
        series = (ContractSeries)iqfeedSymbols.get("@" + root);
    } else if (serviceType == Enums.ServiceType.TRADEKING) {
      series = (ContractSeries)tradeKingSymbols.get(root);
    } else if ((serviceType != null) && (serviceType.isOEC())) {
      series = (ContractSeries)oecSymbols.get(root);
    } else if ((serviceType != null) && (serviceType.isCQG())) {
      series = (ContractSeries)cqgSymbols.get(root);
    } else if (serviceType == Enums.ServiceType.BARCHART) {
      series = (ContractSeries)barchartSymbols.get(root);
    } else if (serviceType == Enums.ServiceType.TRADE_STATION) {
      series = (ContractSeries)tradeStationSymbols.get(root);
    } else if (serviceType == Enums.ServiceType.BRIVATO) {
      series = (ContractSeries)brivatoSymbols.get(root);
    } else if ((serviceType != null) && (serviceType.isIB())) {
      // IB roots go through fixLegacySymbol before the default-table lookup.
      series = (ContractSeries)defaultSymbols.get(fixLegacySymbol(root));
    } else {
      series = (ContractSeries)defaultSymbols.get(root);
    }
    if (series == null)
      return null;
    // Returns the expiration of the first contract whose symbol equals contractSymbol. It searches
    // year by year. If no contract matches in that ten-year window, or the root is unknown, it
    // returns null.
    int year = CommonUtil.getYear(new Date());
    // search the current year and the following nine
    for (int j = 0; j < 10; j++) {
      for (ContractSettings contract : (List<ContractSettings>)series.getContracts(year, serviceType))
        if (CommonUtil.safeEquals(contract.getSymbol(), contractSymbol))
          return contract.getExpiration();
      year++;
    }

    return null;
  }

  public static double getContractMultiplier(String symbol)
  {
    // Tables are tried in a fixed order and the first hit wins, so a root present in several
    // tables takes its point value from the earliest one. An unknown symbol yields 0.0, not an
    // error.
    ContractSeries series = (ContractSeries)defaultSymbols.get(symbol);
    if (series == null)
      series = (ContractSeries)tradeKingSymbols.get(symbol);
    if (series == null)
      series = (ContractSeries)barchartSymbols.get(symbol);
    if (series == null)
      series = (ContractSeries)tradeStationSymbols.get(symbol);
    if (series == null)
      series = (ContractSeries)brivatoSymbols.get(symbol);
    if (series == null)
      series = (ContractSeries)cqgSymbols.get(symbol);
    if (series == null)
      series = (ContractSeries)oecSymbols.get(symbol);
    if (series == null)
      series = (ContractSeries)oecSymbols.get(fixLegacySymbol(symbol));
    if (series == null)
      return 0.0D;
    return series.pointValue;
  }

  public static List getRithmicContracts()
  {
    int year = CommonUtil.getYear(new Date());
    ArrayList contracts = new ArrayList();
    // Collects the current year and the next three for every default-table root, then drops
    // contracts already expired.
    for (String symbol : (Set<String>)defaultSymbols.keySet()) {
      contracts.addAll(lookupRithmicContracts(symbol, year, Enums.ServiceType.RITHMIC));
      contracts.addAll(lookupRithmicContracts(symbol, year + 1, Enums.ServiceType.RITHMIC));

      contracts.addAll(lookupRithmicContracts(symbol, year + 2, Enums.ServiceType.RITHMIC));

      contracts.addAll(lookupRithmicContracts(symbol, year + 3, Enums.ServiceType.RITHMIC));
    }

    // Removal iterates over a copy, because removing from the list being iterated would throw
    // ConcurrentModificationException. Each contract needs a non-null expiration or this throws
    // NullPointerException.
    Object copy = new ArrayList(contracts);
    for (ContractSettings contract : (ArrayList<ContractSettings>)copy) {
      if (contract.getExpiration().getTime() < System.currentTimeMillis())
        contracts.remove(contract);
    }
    return contracts;
  }

  public static List getIqfeedContracts() {
    int year = CommonUtil.getYear(new Date());
    ArrayList contracts = new ArrayList();
    for (String symbol : (Set<String>)iqfeedSymbols.keySet()) {
      contracts.addAll(loadIqfeedContracts(symbol, year));
      contracts.addAll(loadIqfeedContracts(symbol, year + 1));

      contracts.addAll(loadIqfeedContracts(symbol, year + 2));

      contracts.addAll(loadIqfeedContracts(symbol, year + 3));
    }

    Object copy = new ArrayList(contracts);
    for (ContractSettings contract : (ArrayList<ContractSettings>)copy) {
      if (contract.getExpiration().getTime() < System.currentTimeMillis())
        contracts.remove(contract);
    }
    return contracts;
  }

  /**
   * Unknown symbols get Collections.EMPTY_LIST, which is immutable, so callers must not add to it.
   * Known symbols cover the current year and the next two, with expired contracts removed.
   */
  public static List getCqgContractsFor(String symbol) {
    ContractSeries series = (ContractSeries)cqgSymbols.get(symbol);
    if (series == null) {
      return Collections.EMPTY_LIST;
    }
    int year = CommonUtil.getYear(new Date());
    ArrayList contracts = new ArrayList();
    contracts.addAll(series.getContracts(year, Enums.ServiceType.CQG));
    contracts.addAll(series.getContracts(year + 1, Enums.ServiceType.CQG));

    contracts.addAll(series.getContracts(year + 2, Enums.ServiceType.CQG));

    Object copy = new ArrayList(contracts);
    for (ContractSettings contract : (ArrayList<ContractSettings>)copy) {
      if (contract.getExpiration().getTime() < System.currentTimeMillis())
        contracts.remove(contract);
    }
    return contracts;
  }

  public static List getActiveCqgContracts() {
    int year = CommonUtil.getYear(new Date());
    ArrayList contracts = new ArrayList();
    // Iterates a snapshot of the keys, so a change to cqgSymbols during the loop cannot break the
    // iteration. The range starts one year back, but expired contracts are filtered out below
    // anyway.
    for (String symbol : new ArrayList<String>(cqgSymbols.keySet())) {
      contracts.addAll(loadCqgContracts(symbol, year - 1));
      contracts.addAll(loadCqgContracts(symbol, year));

      contracts.addAll(loadCqgContracts(symbol, year + 1));

      contracts.addAll(loadCqgContracts(symbol, year + 2));

      contracts.addAll(loadCqgContracts(symbol, year + 3));
    }

    Object copy = new ArrayList(contracts);
    for (ContractSettings contract : (ArrayList<ContractSettings>)copy) {
      if (contract.getExpiration().getTime() < System.currentTimeMillis())
        contracts.remove(contract);
    }
    return contracts;
  }

  /**
   * Same range as getActiveCqgContracts, but the cutoff is now minus 14 days instead of now. The
   * cutoff value is 14 * 24 * 3600 * 1000 = 1209600000 ms.
   */
  public static List getRecentCqgContracts() {
    int year = CommonUtil.getYear(new Date());
    ArrayList contracts = new ArrayList();
    for (String symbol : new ArrayList<String>(cqgSymbols.keySet())) {
      contracts.addAll(loadCqgContracts(symbol, year - 1));
      contracts.addAll(loadCqgContracts(symbol, year));

      contracts.addAll(loadCqgContracts(symbol, year + 1));

      contracts.addAll(loadCqgContracts(symbol, year + 2));

      contracts.addAll(loadCqgContracts(symbol, year + 3));
    }

    // keep contracts that expired within the last 14 days
    Object copy = new ArrayList(contracts);
    for (ContractSettings contract : (ArrayList<ContractSettings>)copy) {
      if (contract.getExpiration().getTime() < System.currentTimeMillis() - 1209600000L)
        contracts.remove(contract);
    }
    return contracts;
  }

  /**
   * No expiry filter. Every CQG root is loaded for each year from 2002 through the current year
   * plus 4, so the year count per root is (current year + 4) - 2002 + 1.
   */
  public static List getAllCqgContracts() {
    int firstYear = 2002;
    int lastYear = CommonUtil.getYear(new Date()) + 4;
    ArrayList contracts = new ArrayList();
    for (String symbol : new ArrayList<String>(cqgSymbols.keySet())) {
      for (int year = firstYear; year <= lastYear; year++) {
        contracts.addAll(loadCqgContracts(symbol, year));
      }
    }
    return contracts;
  }

  /**
   * OEC only covers the current year and the next one.
   */
  public static List getOecContracts() {
    int year = CommonUtil.getYear(new Date());
    ArrayList contracts = new ArrayList();
    for (String symbol : (Set<String>)oecSymbols.keySet()) {
      contracts.addAll(loadOecContracts(symbol, year));
      contracts.addAll(loadOecContracts(symbol, year + 1));
    }

    Object copy = new ArrayList(contracts);
    for (ContractSettings contract : (ArrayList<ContractSettings>)copy) {
      if (contract.getExpiration().getTime() < System.currentTimeMillis())
        contracts.remove(contract);
    }
    return contracts;
  }

  /**
   * TradeKing covers five years, the current year through year + 4, with expired contracts
   * removed.
   */
  public static List getTradeKingContracts() {
    int year = CommonUtil.getYear(new Date());
    ArrayList contracts = new ArrayList();
    for (String symbol : (Set<String>)tradeKingSymbols.keySet()) {
      contracts.addAll(loadTradeKingSymbols(symbol, year));
      contracts.addAll(loadTradeKingSymbols(symbol, year + 1));

      contracts.addAll(loadTradeKingSymbols(symbol, year + 2));

      contracts.addAll(loadTradeKingSymbols(symbol, year + 3));

      contracts.addAll(loadTradeKingSymbols(symbol, year + 4));
    }

    Object copy = new ArrayList(contracts);
    for (ContractSettings contract : (ArrayList<ContractSettings>)copy) {
      if (contract.getExpiration().getTime() < System.currentTimeMillis())
        contracts.remove(contract);
    }
    return contracts;
  }

  /**
   * Key matching tolerates "/" and "@" prefixes in either direction. A leading "/" is stripped
   * only when the symbol as given is not a key, then the same for "@". The bare, "/" and "@" forms
   * are then tried in that order. For example, "/ES" with key "ES" resolves to "ES". An unknown
   * symbol logs, dumps the stack and returns a new mutable empty list.
   */
  private static List lookupContracts(Map map, String symbol, int year, Enums.ServiceType serviceType) {
    if (map.get(symbol) == null) {
      if (symbol.startsWith("/")) {
        symbol = symbol.substring(1);
      }
    }
    if (map.get(symbol) == null) {
      if (symbol.startsWith("@")) {
        symbol = symbol.substring(1);
      }
    }
    ContractSeries series = (ContractSeries)map.get(symbol);
    if (series == null)
      series = (ContractSeries)map.get("/" + symbol);
    if (series == null)
      series = (ContractSeries)map.get("@" + symbol);
    if (series == null) {
      CommonUtil.logger.severe("SymbolUtil::generateSymbols() unknown base code: " + symbol + " " + serviceType);

      CommonUtil.dumpStack();
      return new ArrayList();
    }
    return series.getContracts(year, serviceType);
  }

  private static List lookupRithmicContracts(String symbol, int year, Enums.ServiceType serviceType)
  {
    return lookupContracts(defaultSymbols, symbol, year, serviceType);
  }

  private static List loadIqfeedContracts(String symbol, int year) {
    ContractSeries series = (ContractSeries)iqfeedSymbols.get(symbol);
    if (series == null)
      series = (ContractSeries)iqfeedSymbols.get("@" + symbol);
    // "6E" has no bare or "@" key here and falls back to the "@EU" series.
    if ((series == null) && (symbol.equals("6E")))
      series = (ContractSeries)iqfeedSymbols.get("@EU");
    if (series == null) {
      CommonUtil.logger.severe("SymbolUtil::generateIQSymbols() unknown base code: " + symbol);

      return new ArrayList();
    }
    List contracts = series.getContracts(year, Enums.ServiceType.IQFEED);
    for (ContractSettings contract : (List<ContractSettings>)contracts) {
      // IQFeed base symbols are returned with an '@' prefix. This changes the ContractSettings
      // objects that getContracts returned.
      contract.setBaseSymbol(CommonUtil.prefixWith(contract.getBaseSymbol(), '@'));
    }

    return contracts;
  }

  private static List loadIbContracts(String symbol, int year) {
    String root = fixLegacySymbol(symbol);
    ContractSeries series = (ContractSeries)defaultSymbols.get(root);
    if (series == null) {
      CommonUtil.logger.severe("SymbolUtil::generateIBSymbols() unknown base code: " + root);

      return new ArrayList();
    }
    List contracts = series.getContracts(year, Enums.ServiceType.IB);

    for (ContractSettings contract : (List<ContractSettings>)contracts) {
      formatContractName(contract, root, year);
    }
    return contracts;
  }

  private static ContractSettings findIbContract(String symbol, String monthCode, int year) {
    String root = fixLegacySymbol(symbol);
    ContractSeries series = (ContractSeries)defaultSymbols.get(root);
    if (series == null) {
      CommonUtil.logger.severe("SymbolUtil::generateIB() unknown base code: " + root);

      return null;
    }
    List contracts = series.getContracts(year, Enums.ServiceType.IB);
    for (ContractSettings contract : (List<ContractSettings>)contracts) {
      // The first contract with a matching month code is formatted and returned. If none matches,
      // this logs and returns null.
      if (CommonUtil.safeEquals(monthCode, contract.getMonthCode())) {
        formatContractName(contract, root, year);
        return contract;
      }
    }

    CommonUtil.logger.severe("SymbolUtil::generateIB() contract not found: " + root + " " + monthCode + " " + year);

    return null;
  }

  private static void formatContractName(ContractSettings contract, String symbol, int year)
  {
    // Padding puts the month at the same column for two- and three-letter roots: "YM" plus three
    // spaces and "MYM" plus two spaces are both 5 characters. Only listed roots are changed; other
    // contracts keep their local symbol.
    if (CommonUtil.equalsAny(symbol, new String[] { "YM", "ZB", "ZC", "ZF", "ZN", "ZO", "ZL", "ZR", "ZW", "ZS", "ZT", "UB", "TN", "XC", "XW", "XK" }))
      contract.setLocalSymbol(symbol + "   " + CommonUtil.formatDate(contract.getExpiration(), "MMM yy").toUpperCase());

    if (CommonUtil.equalsAny(symbol, new String[] { "MYM" }))
      contract.setLocalSymbol(symbol + "  " + CommonUtil.formatDate(contract.getExpiration(), "MMM yy").toUpperCase());

    // The SMO local symbol is "SMOSME", then the contract's month code, then formatYearCode(year,
    // false).
    if (CommonUtil.equalsAny(symbol, new String[] { "SMO" }))
      contract.setLocalSymbol("SMOSME" + contract.getMonthCode() + formatYearCode(year, false));
  }

  /**
   * Matches only exact keys, with no "/" or "@" handling.
   */
  private static boolean isKnownSymbol(String symbol)
  {
    if (cqgSymbols.containsKey(symbol))
      return true;
    if (barchartSymbols.containsKey(symbol))
      return true;
    if (tradeStationSymbols.containsKey(symbol))
      return true;
    if (brivatoSymbols.containsKey(symbol))
      return true;
    if (oecSymbols.containsKey(symbol))
      return true;
    if (tradeKingSymbols.containsKey(symbol))
      return true;
    if (defaultSymbols.containsKey(symbol))
      return true;
    if (iqfeedSymbols.containsKey(symbol))
      return true;
    return false;
  }

  private static List loadCqgContracts(String symbol, int year)
  {
    return lookupContracts(cqgSymbols, symbol, year, Enums.ServiceType.CQG);
  }

  private static List loadBarchartContracts(String symbol, int year) {
    return lookupContracts(barchartSymbols, symbol, year, Enums.ServiceType.BARCHART);
  }

  private static List loadTradeStationContracts(String symbol, int year) {
    return lookupContracts(tradeStationSymbols, symbol, year, Enums.ServiceType.TRADE_STATION);
  }

  private static List loadBrivatoContracts(String symbol, int year) {
    return lookupContracts(brivatoSymbols, symbol, year, Enums.ServiceType.BRIVATO);
  }

  private static List loadOecContracts(String symbol, int year) {
    return lookupContracts(oecSymbols, symbol, year, Enums.ServiceType.OEC);
  }
}
