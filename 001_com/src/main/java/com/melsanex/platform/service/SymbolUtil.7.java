package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.MWInstrument;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SymbolUtil
{
  /**
   * Linked maps keep registration order.
   */
  private static Map<String, ContractSeries> defaultSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> barchartSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> brivatoSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> cqgSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> tradeKingSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> tradeStationSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> iqfeedSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> oecSymbols = new LinkedHashMap<>();
  /**
   * Maps a root to its allowed month letters. A missing or empty list means every letter is
   * allowed. Roots registered together share one list instance.
   */
  private static Map<String, List<String>> synchronizedCache = Collections.synchronizedMap(new HashMap<>());

  private static List<MWInstrument> getActiveContracts(String root, Enums.ServiceType type) {
    List<MWInstrument> results = CommonUtil.listOf(new MWInstrument[0]);
    List<String> letters = synchronizedCache.get(root);
    for (MWInstrument instr : (List<MWInstrument>)MWInstrument.getAll()) {
      // The letter filter applies only when letters are registered for the root. For Rithmic
      // sources, an instrument whose symbol equals the bare root is excluded.
      if (instr.isFuture() && !instr.isExpiredStrict() && instr.getSourceType() == type
          && !isMappedFuture(instr) && instr.getExpiryDate() != null
          && CommonUtil.equal(getUnderlyingOrSymbol(instr), root)
          && (type == null || !type.isRithmic() || !instr.getSymbol().equals(root))
          && (CommonUtil.isEmpty(letters) || letters.contains(instr.getLetter()))
          && !results.contains(instr)) {
        results.add(instr);
      }
    }
    // Ascending by expiry, so index 0 is the earliest contract used by the age check below.
    Collections.sort(results, (o1, o2) -> Long.compare(o1.getExpiryTime(), o2.getExpiryTime()));

    if (type != null && type.isCQG()) {
      // Two contracts with the same key: drop the one in the alternate symbol form
      List<String> seen = new ArrayList<>();
      // A copy is iterated because duplicates are removed from results inside the loop. The
      // removed entry is the one whose upper-cased symbol equals the alternate form of the repeat,
      // which may be the repeat itself.
      for (MWInstrument instr : new ArrayList<>(results)) {
        String key = toContractKey(instr.getSymbol());
        if (seen.contains(key)) {
          String alt = toAlternateSymbol(instr.getSymbol());
          MWInstrument duplicate = null;
          for (MWInstrument other : results) {
            if (CommonUtil.equal(other.getSymbol().toUpperCase(), alt)) {
              duplicate = other;
              break;
            }
          }
          if (duplicate != null)
            results.remove(duplicate);
          continue;
        }
        seen.add(key);
      }
    }

    // Enough known contracts and the earliest one is more than 62 days old
    if (results.size() >= 5 && results.get(0).getExpiryTime() + 5356800000L < AppServices.currentTime())
      return results;

    // Only reached with fewer than 5 contracts, or when the earliest one expired within the last
    // 62 days (5,356,800,000 ms). The list is then topped up with generated contracts over two
    // years.
    for (ContractSettings settings : (List<ContractSettings>)collectSymbolsOverYears(root, type, AppServices.currentTime(), 2)) {
      MWInstrument existing = MWInstrument.getByKey(settings.resolveInstrument(type).getKey());
      // && binds tighter than ||. A setting is skipped if its stored instrument is expired, if the
      // setting itself is expired, or if its letter is filtered out.
      if (existing != null && existing.isExpiredStrict() || settings.isExpired()
          || !CommonUtil.isEmpty(letters) && !letters.contains(settings.getLetter()))
        continue;
      boolean found = false;
      for (MWInstrument instr : results) {
        if (CommonUtil.equal(settings.getSymbol(), instr.getSymbol())) {
          found = true;
          break;
        }
      }
      if (!found) {
        // The settings are tagged with this service before the instrument is taken from them.
        settings.setServiceType(type);
        results.add(settings.getInstrument());
      }
    }
    Collections.sort(results, (o1, o2) -> Long.compare(o1.getExpiryTime(), o2.getExpiryTime()));
    return results;
  }

  /**
   * Returns a stored instrument when one exists. Otherwise the instrument is built from generated
   * contracts and persisted only when save is set. Returns null when the symbol cannot be split or
   * no generated contract matches it.
   */
  public static MWInstrument getOrLoadInstrument(String symbol, Enums.ServiceType type, boolean save) {
    MWInstrument instrument = MWInstrument.get(symbol, type);
    if (instrument != null)
      return instrument;
    String[] sym = SymbolUtil.splitSymbol(symbol);
    if (sym == null)
      return null;

    int day = SymbolUtil.parseExpiryYear(sym[2]);
    List<ContractSettings> contracts = getSymbolsForService(sym[0], type, day);
    for (ContractSettings contract : contracts) {
      if (CommonUtil.equal(contract.getSymbol(), symbol)) {
        instrument = contract.getInstrument();
        if (save)
          MWInstrument.create(instrument);
        return instrument;
      }
    }
    return null;
  }

  /**
   * Anything other than a dated, unmapped future with a source type is returned unchanged. Returns
   * null when no successor is found.
   */
  public static MWInstrument getNextContract2(MWInstrument contract) {
    if (contract == null || !contract.isFuture() || contract.getExpiryDate() == null || isMappedFuture(contract))
      return contract;
    Enums.ServiceType type = contract.getSourceType();
    if (type == null)
      return contract;

    String root = getUnderlyingOrSymbol(contract);
    int day = CommonUtil.toDayNumber(contract.getExpiryTime());

    List<ContractSettings> results = new ArrayList<>();
    // Contracts for the expiry day number and for day+1 are loaded, so the current symbol can be
    // followed by a successor in the combined list.
    if (type.isCQG()) {
      results.addAll(loadCqgContracts(root, day));
      results.addAll(loadCqgContracts(root, day+1));
    }
    else if (type.isOEC()) {
      results.addAll(loadOecContracts(root, day));
      results.addAll(loadOecContracts(root, day+1));
    }
    else if (type == Enums.ServiceType.TRADEKING) {
      results.addAll(loadTradeKingSymbols(root, day));
      results.addAll(loadTradeKingSymbols(root, day+1));
    }
    else if (type == Enums.ServiceType.IQFEED) {
      results.addAll(loadIqfeedContracts(root, day));
      results.addAll(loadIqfeedContracts(root, day+1));
    }
    else if (type == Enums.ServiceType.BRIVATO) {
      results.addAll(loadBrivatoContracts(root, day));
      results.addAll(loadBrivatoContracts(root, day+1));
    }
    else if (type == Enums.ServiceType.BARCHART) {
      results.addAll(loadBarchartContracts(root, day));
      results.addAll(loadBarchartContracts(root, day+1));
    }
    else if (type == Enums.ServiceType.TRADE_STATION) {
      results.addAll(loadTradeStationContracts(root, day));
      results.addAll(loadTradeStationContracts(root, day+1));
    }
    else if (type.isIB()) {
      results.addAll(loadIbContracts(root, day));
      results.addAll(loadIbContracts(root, day+1));
    }
    else {
      results.addAll(lookupDefaultContracts(root, day, type));
      results.addAll(lookupDefaultContracts(root, day+1, type));
    }

    ContractSettings next = null;
    int idx = 0;
    List<String> cached = synchronizedCache.get(root);
    // The bound stops one short of the end, so the first ++idx after a match is always a valid
    // index. When letters are registered for the root, later entries are skipped until an allowed
    // letter is found; running off the end leaves next null.
    while(idx < results.size() - 1) {
      if (CommonUtil.equal(results.get(idx).getSymbol(), contract.getSymbol())) {
        next = results.get(++idx);
        if (!CommonUtil.isEmpty(cached)) {
          while(!cached.contains(next.getLetter())) {
            if (++idx >= results.size()) {
              next = null;
              break;
            }
            next = results.get(idx);
          }
        }
        break;
      }
      idx++;
    }
    if (next == null) {
      System.err.println("SymbolUtil::getNextContract() next not found! "+contract);
      return null;
    }

    // An already stored instrument is preferred over a newly resolved one.
    MWInstrument instrument = MWInstrument.get(next.getSymbol(), type);
    if (instrument != null)
      return instrument;

    return next.resolveInstrument(type);
  }

  private static String fixLegacySymbol(String symbol) {
    if (symbol == null)
      return null;
    switch(symbol) {
      case "YW": symbol = "XW"; break;
      case "YC": symbol = "XC"; break;
    }
    return symbol;
  }

  private static String stripInvalidChars(String symbol) {
    symbol = CommonUtil.replace(symbol, "/", "");
    symbol = CommonUtil.replace(symbol, "\\", "");
    symbol = CommonUtil.replace(symbol, "*", "");
    symbol = CommonUtil.replace(symbol, "@", "");
    symbol = CommonUtil.replace(symbol, "#", "");
    // ':' becomes '-' instead of being removed.
    symbol = CommonUtil.replace(symbol, ":", "-");
    return symbol;
  }

  public static List getContractsInRange(MWInstrument contract, long from, long to) {
    String symbol = getUnderlyingOrSymbol(contract);
    // IB future roots are cut from the symbol by length: 5 characters keep the first 3, fewer than
    // 3 keep all, and otherwise the first 2 are kept.
    if (contract.isIB() && contract.isFuture()) {
      String temp = contract.getSymbol();
      if (temp.length() == 5)
        symbol = temp.substring(0, 3);
      else if (temp.length() < 3)
        symbol = temp;
      else
        symbol = temp.substring(0, 2);
    }
    symbol = stripInvalidChars(symbol);

    int day1 = CommonUtil.toDayNumber(from);
    int day2 = CommonUtil.toDayNumber(to);
    // An unknown root gives an empty, immutable list.
    if (!isKnownSymbol(symbol)) {
      return Collections.emptyList();
    }

    // The span covers both ends plus one. For example, from and to on the same day gives 2.
    List<ContractSettings> results = collectSymbolsOverYears(symbol, contract.getSourceType(), from, day2 - day1 + 2);
    for (ContractSettings settings : results)
      settings.setServiceType(contract.getSourceType());

    // With a CQG fallback, native contracts keep only unexpired entries and CQG supplies only
    // expired ones, scanned from day2 down to day1 and tagged as CQG.
    if (!AppServices.isSyntheticInstrument(contract) && AppServices.hasCqgFallback(contract)) {
      Iterator it = results.iterator();
      while(it.hasNext()) {
        ContractSettings settings = (ContractSettings)it.next();
        if (settings.isExpired())
          it.remove();
      }
      // From here the symbol is normalized, so the letter lookup below uses the CQG form of the
      // root.
      symbol = SymbolUtil.normalizeSymbol(symbol);
      List cqg = new ArrayList();
      for (int i = day2; i >= day1; --i) {
        cqg.addAll(SymbolUtil.loadCqgContracts(symbol, i));
      }
      it = cqg.iterator();
      while(it.hasNext()) {
        ContractSettings settings = (ContractSettings)it.next();
        if (settings.isExpired())
          settings.setServiceType(Enums.ServiceType.CQG);
        else
          it.remove();
      }
      results.addAll(cqg);
    }
    // Newest expiration first.
    Collections.sort(results, (o1, o2) -> o2.getExpiration().compareTo(o1.getExpiration()));
    List requested = synchronizedCache.get(symbol);
    // Entries are dropped when their month letter is not in the root's registered letter list, or
    // when they expire more than 21 days (1,814,400,000 ms) after the given contract.
    Iterator it = results.iterator();
    while(it.hasNext()) {
      ContractSettings settings = (ContractSettings)it.next();
      if (!CommonUtil.isEmpty(requested) && !requested.contains(settings.getLetter()))
        it.remove();
      else if (settings.getExpiration().getTime() > contract.getExpiryTime() + 1814400000L)
        it.remove();
    }
    return results;
  }

  /**
   * A CQG contract is returned as is. Otherwise the CQG symbol is built as normalized root, month
   * letter and year code.
   */
  public static MWInstrument getCqgContract(MWInstrument contract) {
    if (contract.getSourceType().isCQG())
      return contract;
    String symbol = getUnderlyingOrSymbol(contract);
    symbol = CommonUtil.replace(symbol, "/", "");
    symbol = CommonUtil.replace(symbol, "\\", "");
    symbol = CommonUtil.replace(symbol, "*", "");
    symbol = CommonUtil.replace(symbol, "@", "");
    symbol = CommonUtil.replace(symbol, "#", "");
    symbol = CommonUtil.replace(symbol, ":", "-");
    symbol = normalizeSymbol(symbol);

    int day = CommonUtil.toDayNumber(contract.getExpiryTime());
    String year = formatYearCode(day, true);
    String cqgSymbol = symbol + contract.getLetter() + year;

    MWInstrument instr = MWInstrument.get(cqgSymbol, Enums.ServiceType.CQG);
    if (instr != null)
      return instr;

    ContractSeries series = cqgSymbols.get(symbol);
    List<ContractSettings> contracts = series.getContracts(day, Enums.ServiceType.CQG);
    for (ContractSettings settings : contracts) {
      if (CommonUtil.equal(settings.getSymbol(), cqgSymbol))
        return settings.resolveInstrument(Enums.ServiceType.CQG);
    }
    return null;
  }

  /**
   * Tries the default table first, then the OEC table with legacy roots mapped. Returns "" when
   * neither table has the symbol.
   */
  public static String getDisplayName2(String symbol) {
    ContractSeries series = defaultSymbols.get(symbol);
    if (series == null)
      series = oecSymbols.get(fixLegacySymbol(symbol));
    return series == null ? "" : series.displayName;
  }

  /**
   * Several aliases map to one CQG root. Blank and unlisted symbols are returned unchanged.
   */
  public static String normalizeSymbol(String symbol) {
    if (CommonUtil.isBlank(symbol))
      return symbol;
    switch(symbol) {
      case "CL": symbol="CLE"; break;
      case "MCL": symbol="MCLE"; break;
      case "NG": symbol="NGE"; break;
      case "HO": symbol="HOE"; break;
      case "6A": case "A6": case "AD": symbol="DA6"; break;
      case "6B": case "B6": case "BP": symbol="BP6"; break;
      case "6C": case "C6": case "D6": symbol="CA6"; break;
      case "6E": case "E6": symbol="EU6"; break;
      case "6J": case "J6": symbol="JY6"; break;
      case "6L": symbol="BR6"; break;
      case "6N": case "N6": symbol="NE6"; break;
      case "6S": case "S6": symbol="SF6"; break;
      case "ES": symbol="EP"; break;
      case "LE": symbol="GLE"; break;
      case "SI": symbol="SIE"; break;
      case "QC": symbol="MQC"; break;
      case "HG": symbol="CPE"; break;
      case "SP": symbol="SPA"; break;
      case "GC": symbol="GCE"; break;
      case "NQ": symbol="ENQ"; break;
      case "TF": case "QR": symbol="RTY"; break;
      case "BB": symbol="QO"; break;
      case "QM": symbol="NMQ"; break;
      case "TN": symbol="TNA"; break;
      case "EW": symbol="EMD"; break;
      case "DD": symbol="DD"; break;
      case "CC": symbol="CCE"; break;
      case "CT": symbol="CTE"; break;
      case "DX": symbol="DXE"; break;
      case "KC": symbol="KCE"; break;
      case "OJ": symbol="OJE"; break;
      case "SB": symbol="SBE"; break;
      case "ZW": symbol="ZWA"; break;
      case "UB": case "UD": symbol="ULA"; break;
      case "ZB": symbol="USA"; break;
      case "ZN": symbol="TYA"; break;
      case "ZF": symbol="FVA"; break;
      case "ETH": symbol="ETHR"; break;
      case "10Y": symbol="Z10Y"; break;


      case "ZS": symbol="ZSE"; break;
      case "ZL": symbol="ZLE"; break;
      case "ZO": symbol="ZOE"; break;
      case "ZC": symbol="ZCE"; break;
      case "XB": symbol="XB"; break;
      case "ZM": symbol="ZME"; break;
      case "ZR": symbol="ZRE"; break;
      case "KW": symbol="KWE"; break;
      case "ZT": symbol="TUA"; break;


      case "FSXE": symbol="FSXE"; break;
      case "FESB": symbol="ESB"; break;
      case "FESX": symbol="DSX"; break;
      case "FDAX": symbol="DD"; break;
      case "FGBS": symbol="DG"; break;
      case "FGBM": symbol="DL"; break;
      case "FGBL": symbol="DB"; break;
      case "FGBX": symbol="FGBX"; break;
      case "FDXM": symbol="FDXM"; break;
      case "FDXS": symbol="FDXS"; break;
    }
    return symbol;
  }

  private static void registerSymbols(List<String> root, List<String> codes) {
    for (String s : root)
      synchronizedCache.put(s, codes);
  }

  private static ContractSeries addSymbolDefinition(String root, String displayName, double tickSize,
      double tickValue, String category, Enums.FuturesCategory futuresCategory, ContractSpec spec, Month... months) {
    ContractSeries series = new ContractSeries(null, root, displayName, tickSize, tickValue, category, futuresCategory, spec, months);
    defaultSymbols.put(series.key, series);
    return series;
  }

  private static void registerSymbolDefinition(ContractSeries series) {
    oecSymbols.put(series.key, series);
  }

  /**
   * Blank service ids are not registered. The brivato key is stripped of invalid characters and
   * takes the converted exchange code. The mapping row order is key, barchart, iqfeed, oec,
   * tradeking, brivato, cqg.
   */
  private static void registerServiceSymbols(ContractSeries series, String barserve, String ts, String iq, String oec, String tk, String brivato, String cqg) {
    if (!CommonUtil.isBlank(barserve))
      barchartSymbols.put(barserve, series.forService(Enums.ServiceType.BARCHART, barserve));
    if (!CommonUtil.isBlank(ts))
      tradeStationSymbols.put(ts, series.forService(Enums.ServiceType.TRADE_STATION, ts));
    if (!CommonUtil.isBlank(iq))
      iqfeedSymbols.put(iq, series.forService(Enums.ServiceType.IQFEED, iq));
    if (!CommonUtil.isBlank(oec))
      oecSymbols.put(oec, series.forService(Enums.ServiceType.OEC, oec));
    if (!CommonUtil.isBlank(tk))
      tradeKingSymbols.put(tk, series.forService(Enums.ServiceType.TRADEKING, tk));
    if (!CommonUtil.isBlank(brivato)) {
      ContractSeries cs = series.forService(Enums.ServiceType.BRIVATO, brivato);
      cs.exchange = toExchangeCode(series.exchange);
      brivatoSymbols.put(stripInvalidChars(brivato), cs);
    }
    if (!CommonUtil.isBlank(cqg))
      cqgSymbols.put(cqg, series.forService(Enums.ServiceType.CQG, cqg));
    symbolMappings.add(CommonUtil.listOf(series.key, barserve, iq, oec, tk, brivato, cqg));
  }

  private static List<List<String>> symbolMappings = Collections.synchronizedList(new ArrayList<List<String>>());
}
