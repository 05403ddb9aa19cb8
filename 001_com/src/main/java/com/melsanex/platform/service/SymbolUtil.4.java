package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.MWInstrument;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that turn instrument codes into display names, tick sizes, root symbols and quote
 * symbols, backed by per-feed lookup tables.
 */
public class SymbolUtil {

  /**
   * Case, "/" and "^" are ignored, so "btc/usd" and "^BTCUSD" both match "BTCUSD". Returns null
   * for empty input or any pair not listed.
   */
  public static String getDisplayName(String symbol) {
    String sym = CommonUtil.replace(CommonUtil.replace(CommonUtil.toUpperCase(symbol), "/", ""), "^", "");
    if (CommonUtil.isEmpty(sym)) return null;
    switch(sym) {
      case "BTCUSD":
        return "Bitcoin/US Dollar";
      case "BTCEUR":
        return "Bitcoin/European Euro";
      case "BTCGBP":
        return "Bitcoin/British Pound";
      case "BTCJPY":
        return "Bitcoin/Japanese Yen";
      case "BTCCAD":
        return "Bitcoin/Canadian Dollar";
      case "BTCAUD":
        return "Bitcoin/Australian Dollar";
      case "BTGUSD":
        return "Bitcoin Gold/US Dollar";
      case "BTGBTC":
        return "Bitcoin Gold/Bitcoin";
      case "BT2USD":
        return "Bitcoin SegWit2X/US Dollar";
      case "BT2BTC":
        return "Bitcoin SegWit2X/Bitcoin";
      case "BCHUSD":
        return "Bitcoin Cash/US Dollar";
      case "BCHEUR":
        return "Bitcoin Cash/European Euro";
      case "BCHGBP":
        return "Bitcoin Cash/British Pound";
      case "BCHJPY":
        return "Bitcoin Cash/Japanese Yen";
      case "BCHCAD":
        return "Bitcoin Cash/Canadian Dollar";
      case "BCHAUD":
        return "Bitcoin Cash/Australian Dollar";
      case "BCHBTC":
        return "Bitcoin Cash/Bitcoin";
      case "ETHUSD":
        return "Etherium/US Dollar";
      case "ETHEUR":
        return "Etherium/European Euro";
      case "ETHGBP":
        return "Etherium/British Pound";
      case "ETHJPY":
        return "Etherium/Japanese Yen";
      case "ETHCAD":
        return "Etherium/Canadian Dollar";
      case "ETHAUD":
        return "Etherium/Australian Dollar";
      case "ETHBTC":
        return "Etherium/Bitcoin";
      case "DOGEUSD":
        return "Dogecoin/US Dollar";
      case "DOGEUSDT":
        return "Dogecoin/USDT";
      case "DOGEUSDC":
        return "Dogecoin/USDC";
      case "DOGEBUSD":
        return "Dogecoin/BUSD";
      case "DOGEEUR":
        return "Dogecoin/European Euro";
      case "DOGEGBP":
        return "Dogecoin/British Pound";
      case "DOGEJPY":
        return "Dogecoin/Japanese Yen";
      case "DOGECAD":
        return "Dogecoin/Canadian Dollar";
      case "DOGEAUD":
        return "Dogecoin/Australian Dollar";
      case "DOGEBTC":
        return "Dogecoin/Bitcoin";
      case "DOGEETH":
        return "Dogecoin/Etherium";
      case "LTCUSD":
        return "Litecoin/US Dollar";
      case "LTCEUR":
        return "Litecoin/European Euro";
      case "LTCCAD":
        return "Litecoin/Canadian Dollar";
      case "LTCAUD":
        return "Litecoin/Australian Dollar";
      case "LTCBTC":
        return "Litecoin/Bitcoin";
      case "XMRUSD":
        return "Monero/US Dollar";
      case "XMREUR":
        return "Monero/European Euro";
      case "XMRGBP":
        return "Monero/British Pound";
      case "XMRBTC":
        return "Monero/Bitcoin";
      case "ZECUSD":
        return "ZCash/US Dollar";
      case "ZECEUR":
        return "ZCash/European Euro";
      case "ZECBTC":
        return "ZCash/Bitcoin";
      case "DASHUSD":
        return "DigitalCash/US Dollar";
      case "DASHEUR":
        return "DigitalCash/European Euro";
      case "DASHGBP":
        return "DigitalCash/British Pound";
      case "DASHBTC":
        return "DigitalCash/Bitcoin";
      case "XRPUSD":
        return "Ripple/US Dollar";
      case "XRPEUR":
        return "Ripple/European Euro";
      case "XRPBTC":
        return "Ripple/Bitcoin";
      case "NEOUSD":
        return "NEO/US Dollar";
      case "NEOBTC":
        return "NEO/Bitcoin";
      case "IOTUSD":
        return "IOTA/US Dollar";
      case "IOTBTC":
        return "IOTA/Bitcoin";
      case "XLMUSD":
        return "Stellar/US Dollar";
      case "XLMBTC":
        return "Stellar/Bitcoin";
      case "WAVESUSD":
        return "Waves/US Dollar";
      case "WAVESBTC":
        return "Waves/Bitcoin";
      case "OMGUSD":
        return "OmiseGo/US Dollar";
      case "OMGBTC":
        return "OmiseGo/Bitcoin";
      case "EOSUSD":
        return "EOS/US Dollar";
      case "EOSBTC":
        return "EOS/Bitcoin";
      case "ETPUSD":
        return "Metaverse/US Dollar";
      case "ETPBTC":
        return "Metaverse/Bitcoin";
      case "SANUSD":
        return "Santiment/US Dollar";
      case "SANBTC":
        return "Santiment/Bitcoin";
      case "USDTUSD":
        return "Tether/US Dollar";
      case "USDTBTC":
        return "Tether/Bitcoin";
      case "NXTUSD":
        return "Nxt/US Dollar";
      case "NXTBTC":
        return "Nxt/Bitcoin";
      case "DATUSD":
        return "Datum/US Dollar";
      case "DATBTC":
        return "Datum/Bitcoin";
      case "STXUSD":
        return "Stox/US Dollar";
      case "STXBTC":
        return "Stox/Bitcoin";
      case "STRATUSD":
        return "Stratis/US Dollar";
      case "STRATBTC":
        return "Stratis/Bitcoin";
      case "XEMUSD":
        return "NEM/US Dollar";
      case "XEMBTC":
        return "NEM/Bitcoin";
      case "ETCUSD":
        return "Ethereum Classic/US Dollar";
      case "ETCBTC":
        return "Ethereum Classic/Bitcoin";
      case "LSKUSD":
        return "Lisk/US Dollar";
      case "LSKBTC":
        return "Lisk/Bitcoin";
      case "CVCUSD":
        return "Civic/US Dollar";
      case "CVCBTC":
        return "Civic/Bitcoin";
      case "REPBTC":
        return "Augur/Bitcoin";
      case "REPUSD":
        return "Augur/US Dollar";
      case "XVGBTC":
        return "Verge/Bitcoin";
      case "XVGUSD":
        return "Verge/US Dollar";
      case "PTOYBTC":
        return "Patientory/Bitcoin";
    }
    return null;
  }

  public static double getTickSize(String symbol) {
    // "US" is answered before any table lookup, so its 1/32 (0.03125) tick wins over any table
    // entry for "US".
    if (CommonUtil.isEqual(symbol, "US")) return 1 / 32.0;
    // Tables are tried in a fixed order and the first hit wins, so a symbol present in several
    // tables takes the tick size of the earliest one.
    ContractSeries s = (ContractSeries) defaultSymbols.get(symbol);
    if (s == null) s = (ContractSeries) tradeKingSymbols.get(symbol);
    if (s == null) s = (ContractSeries) barchartSymbols.get(symbol);
    if (s == null) s = (ContractSeries) tradeStationSymbols.get(symbol);
    if (s == null) s = (ContractSeries) brivatoSymbols.get(symbol);
    if (s == null) s = (ContractSeries) cqgSymbols.get(symbol);
    if (s == null) s = (ContractSeries) oecSymbols.get(symbol);
    // Last try is the legacy-mapped form of the symbol, and only against oecSymbols.
    if (s == null) s = (ContractSeries) oecSymbols.get(fixLegacySymbol(symbol));
    // Unknown symbols fall back to a 0.01 tick rather than failing.
    if (s == null) return 0.01;
    return s.tickSize;
  }

  /**
   * Same lookup order as getTickSize, but returns null instead of a default when nothing matches.
   */
  public static String getName(String symbol) {
    ContractSeries s = (ContractSeries) defaultSymbols.get(symbol);
    if (s == null) s = (ContractSeries) tradeKingSymbols.get(symbol);
    if (s == null) s = (ContractSeries) barchartSymbols.get(symbol);
    if (s == null) s = (ContractSeries) tradeStationSymbols.get(symbol);
    if (s == null) s = (ContractSeries) brivatoSymbols.get(symbol);
    if (s == null) s = (ContractSeries) cqgSymbols.get(symbol);
    if (s == null) s = (ContractSeries) oecSymbols.get(symbol);
    if (s == null) s = (ContractSeries) oecSymbols.get(fixLegacySymbol(symbol));
    return s == null ? null : s.name;
  }

  /**
   * Only the CQG table is consulted here.
   */
  public static String getLabel(String symbol) {
    ContractSeries s = (ContractSeries) cqgSymbols.get(symbol);
    return s == null ? null : s.name;
  }

  private static String getBaseSymbol(MWInstrument instr) {
    return resolveRootSymbol(getUnderlyingOrSymbol(instr), instr.getSymbol(), instr.getType(), instr.getSourceType());
  }

  /**
   * The plain symbol is preferred and code is used only when the symbol is empty. For IB futures
   * the root is cut from code by length instead: 5 characters keep 3 ("ABCDE" -> "ABC"), under 3
   * keep all, otherwise 2 ("ABCD" -> "AB").
   */
  private static String resolveRootSymbol(String symbol, String code, InstrumentType type, ServiceType stype) {
    String base = getRootSymbol(CommonUtil.isEmpty(symbol) ? code : symbol);
    if (stype != null && stype.isIB() && (type == InstrumentType.FUTURE || type == InstrumentType.CONT_FUTURE)) {
      if (code.length() == 5)
        base = code.substring(0, 3);
      else if (code.length() < 3)
        base = code;
      else
        base = code.substring(0, 2);
    } else {
      // Other feeds drop a leading "@" or "/" and keep the next two characters, e.g. "@ESZ4" ->
      // "ES". Two-character values such as "@E" are left untouched.
      if (!CommonUtil.isEmpty(base) && (base.startsWith("@") || base.startsWith("/")) && base.length() > 2)
        base = base.substring(1, 3);
    }
    // CQG remapping runs after both branches, so it sees the already cut root.
    if (stype != null && stype.isCQG()) {
      base = mapLegacyCqgSymbol(base);
    }
    return base;
  }

  /**
   * Returns {root, month, year}, or null for empty input or when no non-digit remains after the
   * first character is stripped.
   */
  public static String[] splitSymbol(String code) {
    if (CommonUtil.isEmpty(code)) return null;
    // Only one leading prefix character such as "@" or "/" is removed. A lone "@" becomes empty
    // and ends as null.
    if (!Character.isLetterOrDigit(code.charAt(0)))
      code = code.substring(1);
    if (code.length() > 7) {
      int count = 0;
      for(int i=0; i < code.length(); i++)
        if (code.charAt(i) == ' ') count++;
      // Space-separated codes longer than 7 characters return their tokens only when there are
      // exactly three. Any other count falls through to the digit rules.
      if (count > 1) {
        List<String> tkns = CommonUtil.tokenize(code, ' ', true);
        if (tkns.size() == 3) return tkns.toArray(new String[0]);
      }

      // Exactly four digits: the last four characters are split into two 2-character parts
      count = 0;
      for(int i = code.length()-1; i >= 0; i--)
        if (Character.isDigit(code.charAt(i))) count++;
      // The four digits are counted anywhere in the code, but the split always takes the last four
      // characters: "ABCDEF2412" -> {"ABCDEF", "24", "12"}.
      if (count == 4) {
        int len = code.length();
        return new String[] { code.substring(0, len - 4), code.substring(len - 4, len-2), code.substring(len-2) };
      }
    }
    // Default split: the last non-digit is the month code and the digits after it are the year.
    // "ESZ24" -> {"ES", "Z", "24"}, and "ESZ" gives an empty year.
    int pos = -1;
    for(int i=code.length()-1; i >= 0; i--)
      if (!Character.isDigit(code.charAt(i))) {
        pos = i;
        break;
      }
    if (pos < 0) return null;
    return new String[] { code.substring(0, pos), code.substring(pos, pos + 1), code.substring(pos + 1) };
  }

  private static String getExpiryCode(String code, String sym, Date expDate) {
    if (CommonUtil.isEmpty(code)) {
      return monthCode(sym, expDate);
    }
    else {
      // The scan stops before index 0, so a code whose only letter is its first character falls
      // back to monthCode.
      for(int i = code.length()-1; i > 0; i--)
        if (Character.isLetter(code.charAt(i)))
          return ""+ code.charAt(i);
      return monthCode(sym, expDate);
    }
  }

  // Builds the symbol used for quotes: cash and crypto pairs, a few USD CFDs, known indices,
  // NYSE/NASDAQ stocks as SYMBOL.EXCHANGE and futures as @ROOT plus month and year codes.
  // Options and anything else give null.
  public static String getQuoteSymbol(MWInstrument instr) {
    if (instr.isOption()) return null;
    if (instr.isCash() || instr.getType() == InstrumentType.CRYPTO_CURRENCY)
      return normalizeForexSymbol(instr.getSymbol());
    if (instr.isCFD()) {
      // Non-USD CFDs get no quote symbol. USD CFDs outside the three listed names fall through to
      // the checks below.
      if (!CommonUtil.isEqual(instr.getCurrency(), "USD")) return null;
      String sym = instr.getSymbol();
      if (sym.indexOf('/') > 0)
        sym = sym.substring(0, sym.indexOf('/'));
      sym = sanitizeSymbol(sym);
      if (CommonUtil.isOneOf(sym, new String[] {"SPX500", "NAS100", "US30"}))
        return sym;
    }
    if (instr.isIndex()) {
      // "$", "." and "@" are stripped before uppercasing, so "$SPX", "SPX.X" and "@spx" all
      // compare as "SPX".
      String sym = sanitizeSymbol(CommonUtil.replace(CommonUtil.replace(CommonUtil.replace(instr.getSymbol(), "$", ""), ".", ""), "@", "")).toUpperCase();
      if (CommonUtil.isOneOf(sym, new String[] {"INX", "SPXX", "SPXXO", "SPX", "ISPX"}))
        return "$SPX";
      if (CommonUtil.isOneOf(sym, new String[] {"COMP", "IXIC", "ICOMP", "COMPX", "NASX", "COMPQ", "COMPXX"}))
        return "$COMP";
      if (CommonUtil.isOneOf(sym, new String[] {"NDX", "NDXX", "IUXX"}))
        return "$NDX";  
      if (CommonUtil.isOneOf(sym, new String[] {"RUTX", "RUT"}))
        return "$RUT";
      if (CommonUtil.isOneOf(sym, new String[] {"RUAX", "RUA"}))
        return "$RUA";
      if (CommonUtil.isOneOf(sym, new String[] {"INDUX", "DJI", "DJX", "INDU", "DOWI"}))
        return "$DJI";
      if (CommonUtil.isOneOf(sym, new String[] {"DAX", "DAXX", "GDAXI"}))
        return "$DAX";
      if (CommonUtil.isOneOf(sym, new String[] {"TNXXO", "TNXX", "TNX"}))
        return "$TNX";
      if (CommonUtil.isOneOf(sym, new String[] {"TYXXO", "TYXX", "TYX"}))
        return "$TYX";
      if (CommonUtil.isOneOf(sym, new String[] {"FVXXO", "FVXX", "FVX"}))
        return "$FVX";
      if (CommonUtil.isOneOf(sym, new String[] {"VIXXO", "VIXX", "VIX"}))
        return "$VIX";
      if (CommonUtil.isOneOf(sym, new String[] {"VXNX", "VXN", "VOLNDX", "VXNXO"}))
        return "$VXN";
      if (CommonUtil.isOneOf(sym, new String[] {"IRXX", "IRX", "IRXXO"}))
        return "$IRX";
      if (CommonUtil.isOneOf(sym, new String[] {"DJT", "DJTTRX", "TRAN", "DOWT", "DTX"}))
        return "$DJT";
      if (CommonUtil.isOneOf(sym, new String[] {"DJU", "DOWU", "UTIL", "UTIL.X"}))
        return "$DJU";
      if (CommonUtil.isOneOf(sym, new String[] {"SOXX", "SOX", "SXX"}))
        return "$SOX";

      // Indices not in the alias lists give null instead of falling through to the stock or future
      // rules.
      return null;
    }
    if (instr.isStock()) {
      String exch = instr.getExchange();
      if (CommonUtil.isEmpty(exch)) return null;
      exch = exch.toUpperCase();
      // A SMART route says nothing about the listing, so the primary exchange is used instead,
      // e.g. IBM on SMART with primary NYSE -> "IBM.NYSE".
      if (CommonUtil.isEqual(exch, "SMART")) {
        exch = instr.getPrimaryExchange();
      }
      if (CommonUtil.isEmpty(exch)) return null;
      exch = exch.toUpperCase();
      // Exchange aliases are folded into NASDAQ or NYSE, and only those two produce a stock quote
      // symbol.
      if (CommonUtil.isOneOf(exch, new String[] {"NASD", "NAS", "NGSM"})) exch = "NASDAQ";
      if (CommonUtil.isOneOf(exch, new String[] {"NYSE_AMEX", "NYSEARCA", "ARCX"})) exch = "NYSE";
      if (!CommonUtil.isOneOf(exch, new String[] {"NYSE", "NASDAQ"})) return null;
      String sym = sanitizeSymbol(CommonUtil.replace(CommonUtil.replace(CommonUtil.replace(instr.getSymbol(), "$", ""), ".", ""), "@", ""));
      return sym+'.'+exch;
    }
    if (instr.isFuture()) {
      String exch = instr.getExchange();
      if (CommonUtil.isEmpty(exch))
        return null;
      exch = exch.toUpperCase();
      if (!CommonUtil.isOneOf(exch, new String[] {"GLOBEX", "GLOBEX_RT", "CMEMINI"}))
        exch = "CME";
      if (!CommonUtil.isOneOf(exch, new String[] {"CBOTMINI"}))
        exch = "CBOT";
      if (!CommonUtil.isOneOf(exch, new String[] {"CME", "CBOT", "COMEX", "NYBOT", "NYMEX", "ICE", "EUREX"}))
        return null;
      String sym = getBaseSymbol(instr);
      Date expDate = instr.getExpiryDate();
      // Futures quote as "@" plus the root. Mapped futures, and contracts without an expiry date,
      // get no month or year suffix.
      String quoteSymbol = "@"+sym;
      if (!isMappedFuture(instr)) {
        if (expDate != null) {
          // The month letter comes from the code itself when it has one, otherwise from the expiry
          // date.
          quoteSymbol += getExpiryCode(instr.getSymbol(), sym, expDate);
          quoteSymbol += formatYearCode(CommonUtil.getYear(CommonUtil.TIME_ZONE, expDate), true);
        }
      }
      return quoteSymbol;
    }
    return null;
  }

  /**
   * Raw maps keyed by symbol. Lookups cast every value to ContractSeries, so only ContractSeries
   * values may be stored. LinkedHashMap keeps entries in insertion order.
   */
  private static Map defaultSymbols = new LinkedHashMap();
  private static Map barchartSymbols = new LinkedHashMap();
  private static Map brivatoSymbols = new LinkedHashMap();
  private static Map cqgSymbols = new LinkedHashMap();
  private static Map tradeKingSymbols = new LinkedHashMap();
  private static Map tradeStationSymbols = new LinkedHashMap();
  private static Map iqfeedSymbols = new LinkedHashMap();
  private static Map oecSymbols = new LinkedHashMap();

  /**
   * Single calls on this wrapper are synchronized, but iterating it still needs a lock on the map
   * itself.
   */
  private static Map synchronizedCache = Collections.synchronizedMap(new HashMap());

}
