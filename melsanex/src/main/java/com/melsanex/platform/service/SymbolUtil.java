/*
 * Holds the futures contract catalogue and the rules for rewriting symbols between the spellings
 * of many data and broker services. The static block at the end registers each contract series in
 * defaultSymbols, copies it into one table per service keyed by that service's own spelling, and
 * records a row in symbolMappings. Field initializers and static blocks run in textual order, so
 * these tables must stay declared above that block. Lookups such as getTickSize, getExpiryDate and
 * the contract-list methods read the tables and expand a series into dated contracts per year,
 * while getFutureContracts and getNextContract merge those with instruments already registered in
 * MWInstrument. Expiry dates come from ContractSpec lambdas built on calendar helpers that skip
 * non-trading days, and the converters (convertSymbol, getQuoteSymbol, the forex and index
 * mappers) rewrite strings by ServiceType, with IB output sometimes creating and registering an
 * instrument.
 */
package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.MWInstrument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.melsanex.common.LabeledValue;
import com.melsanex.platform.common.Enums.FuturesCategory;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.Symbol;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.TradingHours;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

/**
 * Utility methods for symbol conversions and lookups.
 */
public class SymbolUtil {

  private static List sharedList = Collections.synchronizedList(new ArrayList());

  /**
   * Turns a futures month letter into a two-digit month, so "H" gives "03" and "Z" gives "12". Any
   * other input, including digits, is returned unchanged, so a month that is already numeric
   * passes through. buildMicroContractSymbol uses it for the FDAX and FESX micro symbols.
   */
  static String toMonthNumber(String monthCode) {
    String month;
    switch(monthCode) {
      case "F": month = "01"; break;
      case "G": month = "02"; break;
      case "H": month = "03"; break;
      case "J": month = "04"; break;
      case "K": month = "05"; break;
      case "M": month = "06"; break;
      case "N": month = "07"; break;
      case "Q": month = "08"; break;
      case "U": month = "09"; break;
      case "V": month = "10"; break;
      case "X": month = "11"; break;
      case "Z": month = "12"; break;
      default: month = monthCode; break;
    }
    return month;
  }

  /**
   * Deletes path, wildcard and quoting characters and turns each dot into an underscore, so
   * "BRK.B" becomes "BRK_B". "$", "@" and "#" are not touched. Null or empty input yields ""
   * rather than null. The quote, TDA and getIqfeedSymbol builders pass their results through here,
   * which is why a converted "EURUSD.FXCM" comes out as "EURUSD_FXCM".
   */
  public static String sanitizeSymbol(String name) {
    if(CommonUtil.isEmpty(name)) return "";
    name = CommonUtil.replace(name, "/", "");
    name = CommonUtil.replace(name, "\\", "");
    name = CommonUtil.replace(name, ":", "");
    name = CommonUtil.replace(name, "*", "");
    name = CommonUtil.replace(name, "^", "");
    name = CommonUtil.replace(name, "%", "");
    name = CommonUtil.replace(name, "!", "");
    name = CommonUtil.replace(name, "=", "");
    name = CommonUtil.replace(name, "~", "");
    name = CommonUtil.replace(name, "'", "");
    name = CommonUtil.replace(name, "`", "");
    name = CommonUtil.replace(name, "(", "");
    name = CommonUtil.replace(name, ")", "");
    name = CommonUtil.replace(name, ".", "_");
    return name;
  }

  /**
   * Return a suggested tick size for the instrument. Default is 1 if nothing else is put in here.
   */
  public static float getTickSize(MWInstrument instrument) {
    // A null instrument gets the default of 1. Crypto is tested before the service-specific case,
    // so a crypto instrument gets the eight-decimal tick whatever its source.
    if(instrument == null) return 1f;
    if(instrument.isCrypto()) return .00000001f;
    // Only this one symbol on ServiceType.OANDAV20 gets a tick of one tenth, and the symbol
    // comparison ignores case.
    if(instrument.getSourceType() == ServiceType.OANDAV20 && CommonUtil.isEqualIgnoreCase(instrument.getSymbol(), "AU200/AUD")) return .1f;
    return 1;
  }

  /**
   * Normalizes a currency pair to six letters by deleting known venue suffixes and separators.
   * Suffixes such as ".OANDA" are removed before the bare ".", so they vanish whole and
   * "EUR/USD.OANDA" gives "EURUSD". A lone three-letter code is paired with USD: "EUR" gives
   * "EURUSD" and "JPY" gives "USDJPY". Any other result that is not six letters returns the
   * untouched input, so "BTC/USDT" comes back exactly as given.
   */
  public static String toForexPair(String symbol) {
    // Kept so that an unrecognised shape can be returned exactly as it arrived, separators
    // included.
    String sym = symbol;
    symbol = CommonUtil.replace(symbol, "^", "");
    symbol = CommonUtil.replace(symbol, "O.COMP", "");
    symbol = CommonUtil.replace(symbol, ".OANDA", "");
    symbol = CommonUtil.replace(symbol, ".IDEALPRO", "");
    symbol = CommonUtil.replace(symbol, ".SMART", "");
    symbol = CommonUtil.replace(symbol, ".FXCM", "");
    symbol = CommonUtil.replace(symbol, ".GAIN", "");
    symbol = CommonUtil.replace(symbol, "@FXCM", "");
    symbol = CommonUtil.replace(symbol, "@GAIN", "");
    symbol = CommonUtil.replace(symbol, " A0-FX", "");
    symbol = CommonUtil.replace(symbol, "=", "");
    symbol = CommonUtil.replace(symbol, "FX$", "");
    symbol = CommonUtil.replace(symbol, ".", "");
    symbol = CommonUtil.replace(symbol, "/", "");
    symbol = CommonUtil.replace(symbol, "X:", "");
    // Reverses the "DI" prefix that convertSymbol adds for CQG output: "DIEURUSD" has eight
    // letters and yields "EURUSD". The length test keeps a six-letter pair that happens to start
    // with DI intact.
    if((symbol.length() > 6) && symbol.startsWith("DI")) return symbol.substring(2);
    if(symbol.length() == 3) {
      // EUR, AUD, GBP and NZD are placed before USD. Every other three-letter code gets USD in
      // front. The test uses the upper-cased form, but the append works on the original text.
      if(CommonUtil.isOneOf(symbol.toUpperCase(), "EUR", "AUD", "GBP", "NZD")) symbol += "USD";
      else symbol = "USD" + symbol;
    }
    else if(symbol.length() != 6) return sym;
    return symbol;
  }

  /**
   * True only when the instrument's active contract is a future whose root, as split by
   * splitSymbol, is in this list. Each root listed here has a case in mapToMicroRoot. A null
   * instrument, a missing active contract, or a symbol that splitSymbol cannot split all give
   * false.
   */
  public static boolean isSupportedFuture(MWInstrument instrument) {
    if(instrument == null) return false;
    MWInstrument futInst = instrument.getActiveContract();
    if(futInst == null || !futInst.isFuture()) return false;
    String[] futSym = splitSymbol(futInst.getSymbol());
    if(futSym == null) return false;
    return CommonUtil.isOneOf(futSym[0], "ES", "EP", "YM", "NQ", "ENQ", "RTY", "QR", "ZS", "ZC", "ZW", "6J", "JY6", "J6", "JY",
        "6A", "DA6", "AD", "6B", "BP6", "BP", "6C", "D6", "CD", "CA6", "6E", "6S", "EU6", "EU", "E6", "GC", "GCE", "ZG", "CL", "QCL", "GCL", "CLE", "NG", "ING", "GNG", "NGE", "FDAX", "DD", "FESX", "DSX", "SI", "NG", "BTC");
  }

  /**
   * Build the micro futures contract matching the active contract of the instrument,
   * or null if there is none.
   */
  public static MWInstrument buildMicroContractSymbol(MWInstrument instrument) {
    // The guard also ensures that getActiveContract below is non-null and is a future.
    if(!isSupportedFuture(instrument)) return null;
    MWInstrument futInst = instrument.getActiveContract();
    String symbol = futInst.getSymbol();
    // The split gives root, month and year: "ESH24" gives "ES", "H", "24", which becomes "MESH24"
    // with the micro root.
    String[] futSym = splitSymbol(symbol);
    if(futSym == null) return null;
    String sym = futSym[0];
    String prefix = "";
    // A leading marker such as "/" is put back in front of the micro root. It also chooses the AD
    // and BP targets in mapToMicroRoot.
    if(!Character.isLetterOrDigit(symbol.charAt(0)))
      prefix += symbol.charAt(0);
    sym = mapToMicroRoot(prefix, sym);
    if(CommonUtil.isEmpty(sym)) return null;
    String microSymbol = prefix + sym +futSym[1] + futSym[2];
    // When splitSymbol yields a three-letter month, as it does for a space-separated IB name like
    // "YM   MAR 24", the padded form is rebuilt: "MYM  MAR 24". The two spaces after a
    // three-letter root give the same five-column width that formatContractName produces.
    if(futInst.isIB() && futSym[1].length() == 3) {
      microSymbol = prefix + sym + "  " + futSym[1] + " " + futSym[2];
    }
    // For Rithmic FDAX and FESX the month letter becomes digits and the year is forced to two
    // digits, so "FDAXH24" gives "FDXS0324". The prefix is not used in this form.
    if(futInst.isRithmic() && CommonUtil.isOneOf(futSym[0], "FDAX", "FESX")) {
      microSymbol = sym + toMonthNumber(futSym[1]) + toTwoDigitYearSuffix(futSym[2]);
    }
    // Returns the registered instrument, or one built from the contract tables and saved when it
    // is new. Returns null when no generated contract has this symbol.
    return getOrLoadInstrument(microSymbol, futInst.getSourceType(), true);
  }

  /**
   * Returns the micro root for a full-size root spelling, or null for anything unlisted, which
   * makes the caller return null. Several spellings of one market share a target, such as "6E",
   * "EU6" and "EU" all giving "M6E". For AD and BP, an empty prefix selects "MG" or "MB", which
   * are the first service spellings registered for M6A and M6B in the static block. A prefixed
   * symbol gets "M6A" or "M6B" instead.
   */
  private static String mapToMicroRoot(String prefix, String sym) {
    switch (sym) {
      case "ES":
      case "EP": return "MES";
      case "YM": return "MYM";
      case "NQ":
      case "ENQ": return "MNQ";
      case "RTY": return "M2K";
      case "QR": return "RX";
      case "ZS": return "XK";
      case "ZC": return "XC";
      case "ZW": return "XW";
      case "6J": return "M6J";
      case "JY6": return "MJY";
      case "J6": return "WM";
      case "JY": return "M6J";
      case "6A":
      case "DA6": return "M6A";
      case "AD":
        if(CommonUtil.isEmpty(prefix)) return "MG";
        return "M6A";
      case "6B":
      case "BP6": return "M6B";
      case "BP":
        if(CommonUtil.isEmpty(prefix)) return "MB";
        return "M6B";
      case "6C": return "M6C";
      case "6S": return "M6S";
      case "D6": return "WK";
      case "CD": return "M6C";
      case "CA6": return "GMCD";
      case "6E":
      case "EU6":
      case "EU": return "M6E";
      case "E6": return "MF";
      case "GC":
      case "GCE": return "MGC";
      case "ZG": return "QMGC";
      case "CL":
      case "QCL":
      case "GCL": return "MCL";
      case "CLE": return "MCLE";
      case "NG":
      case "ING":
      case "GNG": return "QG";
      case "NGE": return "NQG";
      case "FDAX":
      case "DD": return "FDXS";
      case "FESX":
      case "DSX": return "FSXE";
      case "SI": return "SIL";
      case "BTC": return "MBT";
    }
    return null;
  }

  /** Returns true if the instrument is a future whose symbol is a root symbol for its source service **/
  public static boolean isMappedFuture(MWInstrument instrument) {
    // Non-futures and empty symbols never count as mapped. Otherwise the answer comes only from
    // the prefix or suffix rule for the instrument's source service.
    if(instrument == null) return false;
    if(!instrument.isFuture()) return false;
    String name = instrument.getSymbol();
    if(CommonUtil.isEmpty(name)) return false;
    return isRootSymbolForService(name, instrument.getSourceType());
  }

  /**
   * Returns if the symbol provided is a root symbol (active contract should be used) for the given service.
   */
  public static boolean isRootSymbolForService(String symbol, ServiceType sourceType) {
    // Trimming and upper-casing first means " @es# " is judged as "@ES#". A null symbol becomes
    // empty and so matches no rule.
    symbol = CommonUtil.nonNull(symbol).trim().toUpperCase();
    if(sourceType != null) {
      switch (sourceType) {
        case IQFEED:
          // Each continuous form here matches what convertSymbol emits: "@ES#" or "@ES#C" for
          // IQFEED, "ES #F" for ESIGNAL, "ESc1" (upper-cased to "ESC1") for METASTOCK, and a Y00
          // or *0 to *6 ending for BARCHART.
          if(symbol.endsWith("#") || symbol.endsWith("#C")) return true;
          break;
        case ESIGNAL:
          if(symbol.endsWith("#F")) return true;
          break;
        case METASTOCK:
          if(symbol.endsWith("C1")) return true;
          break;
        case BARCHART:
          if(symbol.endsWith("Y00") || symbol.endsWith("*0") || symbol.endsWith("*1")
              || symbol.endsWith("*2") || symbol.endsWith("*3") || symbol.endsWith("*4")
              || symbol.endsWith("*5") || symbol.endsWith("*6")) return true;
          break;
        case TRADE_STATION:
          if(symbol.startsWith("@")) return true;
          break;
        // A service without its own rule falls back to the leading "@" test, the same test used
        // when the service is null.
        default:
          if(symbol.startsWith("@")) return true;
          break;
      }
    }
    else if(symbol.startsWith("@")) { // Default: root symbols begin with a @
      return true;
    }
    return false;
  }

  /** Returns true if this symbol has a two digit number on the end like YM92 **/
  public static boolean hasTrailingTwoDigitCode(String sym) {
    // Needs at least four characters and exactly two trailing digits. "ESH24" and "YM92" pass,
    // "ESH4" fails, and "ES124" fails because three digits end it.
    if(sym == null || sym.length() < 4) return false;
    if(Character.isDigit(sym.charAt(sym.length()-1)) &&
        Character.isDigit(sym.charAt(sym.length()-2)) &&
        !Character.isDigit(sym.charAt(sym.length()-3))) return true;
    return false;
  }

  /** Strips off the extra digit from symbols that have a trailing two digit number */
  public static String stripTwoDigitYear(String sym) {
    // Removes the second-to-last character, which is the tens digit of the year, so "ESH24"
    // becomes "ESH4". Anything without a two-digit ending, null included, is returned as is.
    if(!hasTrailingTwoDigitCode(sym)) return sym;
    return sym.substring(0, sym.length()-2) + sym.substring(sym.length()-1);
  }

  /**
   * Years of 100 or more are already full, and two-digit years join the current century by the
   * system clock. A single digit is placed in this decade, the next or the previous one, favouring
   * up to three years ahead. With the current year ending in 8: a 9 stays in this decade, a 1
   * moves to the next (1 + 10 - 8 = 3), and a 7 stays as the recent past. With the current year
   * ending in 2, a 9 falls into the previous decade.
   */
  public static int expandYear(int year) {
    if(year >= 100) return year;
    int curYear = CommonUtil.getYear(System.currentTimeMillis());
    if(year < 10) {
      int curLastDigit = curYear % 10;
      int curDecade = curYear / 10 * 10;
      if(year >= curLastDigit && year - curLastDigit <= 3) return year + curDecade;
      else if(year + 10 - curLastDigit <= 3) return year + curDecade + 10;
      else if(year < curLastDigit) return year + curDecade;
      else return year + curDecade - 10;
    }
    return year + curYear / 100 * 100;
  }

  /** Get the full year from the expiration code, ex: 16 = 2016, 18 = 2018 */
  public static int parseExpiryYear(String expCode) {
    int curYear = CommonUtil.getYear(System.currentTimeMillis());
    // A code that CommonUtil.isInteger rejects yields the current year rather than an error. A
    // code of three or more characters is taken as the full year.
    if(!CommonUtil.isInteger(expCode)) return curYear;
    int year = CommonUtil.toInt(expCode);
    if(expCode.length() > 2) return year;

    // For single digit years, the code could represent a greater year than we think.
    // For example, in 2018 a 7 could represent 2017 or 2027
    if(expCode.length() == 1) {
      int curLastDigit = curYear % 10;
      int curDecade = curYear / 10 * 10;
      if(year >= curLastDigit && year - curLastDigit <= 3) return year + curDecade;
      else if(year + 10 - curLastDigit <= 3) return year + curDecade + 10;
      else if(year < curLastDigit) return year + curDecade;
      else return year + curDecade - 10;
    }
    // Two-digit codes join the current century, so "24" gives the century plus 24. Single digits
    // use the same decade choice as expandYear.
    return year + curYear / 100 * 100;
  }

  /**
   * Rewrites a symbol ending in a one-digit year to a two-digit year, using the clock from
   * AppServices. The digit goes into the current decade. It moves back ten years if that lands
   * more than six ahead, or forward ten if it lands more than two behind. The century is
   * subtracted without padding, so in the first decade of a century the result still has one
   * digit. Symbols that already end in two digits pass through, and the last character must be a
   * digit.
   */
  public static String resolveSingleDigitYear(String symbol) {
    if(hasTrailingTwoDigitCode(symbol)) return symbol;
    int year = CommonUtil.getYear(AppServices.getCurrentTime());
    int decade = year / 10 * 10;
    int century = year / 100 * 100;
    int actYear = decade + CommonUtil.toInt(symbol.substring(symbol.length() - 1));
    if(actYear - year > 6) actYear -= 10; // when we're in 2018 you might get a 7... we know it's not 2027
    else if(year - actYear > 2) actYear += 10; // at the very end of 2009 does a 0 mean 2010 or 1990?

    return symbol.substring(0, symbol.length() - 1) + (actYear - century);
  }

  /**
   * Uses the same decade choice as resolveSingleDigitYear but works on a bare year string and
   * always pads to two digits. A two-digit integer string is returned unchanged. Otherwise only
   * the last character is read, so a four-digit year is reduced through its final digit.
   */
  public static String toTwoDigitYearSuffix(String year) {
    if(year.length() == 2 && CommonUtil.isInteger(year)) return year;
    int year4 = CommonUtil.getYear(AppServices.getCurrentTime());
    int decade = year4 / 10 * 10;
    int century = year4 / 100 * 100;
    int actYear = decade + CommonUtil.toInt(year.substring(year.length() - 1));
    if(actYear - year4 > 6) actYear -= 10; // when we're in 2018 you might get a 7... we know it's not 2027
    else if(year4 - actYear > 2) actYear += 10; // at the very end of 2009 does a 0 mean 2010 or 1990?
    actYear = actYear - century;
    return actYear < 10 ? "0" + actYear : "" + actYear;
  }

  public static String getServiceSymbol(MWInstrument instrument, ServiceType inputType, ServiceType outputType) {
    // Symbol data stored on the instrument overrides any conversion, whatever the services.
    if(!CommonUtil.isEmpty(instrument.getSymbolData()))
      return instrument.getSymbolData();
    // Without an input service, the instrument's own symbol is used unchanged. Otherwise
    // convertSymbol receives the underlying (or a derived root) as the base, plus the raw symbol,
    // type and expiry.
    if(inputType == null) return instrument.getSymbol();
    return convertSymbol(getUnderlyingOrSymbol(instrument), instrument.getSymbol(), instrument.getType(), instrument.getExpiryDate(), inputType, outputType);
  }

  /** Returns the exchange code to use for the output service */
  public static String getExchangeCode(String exchange, String symbol, InstrumentType instType, ServiceType inputType, ServiceType outputType) {
    // Checks run in order and the first match returns. For IB output, cash goes to "IDEALPRO" and
    // stocks to "SMART", while IB futures fall through to the rules below. OANDA, OANDAV20, FOREX
    // and FXCM outputs ignore the input exchange entirely.
    if(outputType == ServiceType.IB) {
      if(instType == InstrumentType.CASH) {
        return "IDEALPRO";
      }
      else if(instType == InstrumentType.STOCK) {
        return "SMART";
      }
    }
    if(outputType == ServiceType.OANDA) return "OANDA";
    if(outputType == ServiceType.OANDAV20) return "OANDA";
    if(outputType == ServiceType.TRADEKING && instType == InstrumentType.CASH) return "FX";
    if(outputType == ServiceType.TRADE_STATION && instType == InstrumentType.CASH) return "FOREX";
    if(outputType == ServiceType.FOREX) return "GAIN";
    if(outputType == ServiceType.FXCM) return "FXCM";
    // When the input is IB with exchange "SMART", the symbol itself is returned in place of an
    // exchange.
    if(inputType == ServiceType.IB && CommonUtil.isEqual(exchange, "SMART")) return symbol;

    // GLOBEX is rewritten to "CME" for Rithmic and CQG outputs, compared without case. BRIVATO
    // output gets a market identifier code, so "CBOT" becomes "XCBT".
    if(outputType != null && (outputType.isRithmic() || outputType.isCQG()) && CommonUtil.isEqualIgnoreCase(exchange, "GLOBEX"))
      return "CME";
    if(outputType != null && outputType == ServiceType.BRIVATO)
      return toExchangeCode(exchange);
    return exchange;
  }

  /**
   * Extracts the quote currency code from a currency pair symbol
   */
  public static String extractCurrencyCode(String symbol) {
    // Takes what follows the first three letters of the normalized pair, so "EURUSD" gives "USD".
    // A "/" remains only when toForexPair returned the raw input. So "BTC/USDT" yields "USDT",
    // which is returned whole. Any other code longer than three letters is cut to the three
    // letters after the raw symbol's "/" (or after index 3), so "ETH/USDC" gives "USD". The
    // normalized form must have at least three characters.
    String normalized = toForexPair(symbol);
    String base = normalized.substring(3);
    if(normalized.indexOf('/') > 0)
      base = normalized.substring(normalized.indexOf('/')+1);
    base = base.toUpperCase();
    if(CommonUtil.isOneOf(base, "USDT")) return base;
    if(base.length() > 3) {
      int idx = symbol.indexOf('/') + 1;
      if(idx <= 0) idx = 3;
      base = symbol.substring(idx, idx + 3);
    }
    return base;
  }

  /**
   * The base currency of a pair: the part before a "/" or "-", else the first three letters of the
   * normalized pair. "BTC-USD" gives "BTC" and "EUR/USD.OANDA" gives "EUR".
   */
  public static String getBaseCurrency(String symbol) {
    if (CommonUtil.isEmpty(symbol)) return symbol;
    int idx = symbol.indexOf('/');
    if (idx < 0) idx = symbol.indexOf('-');
    if (idx > 0) return symbol.substring(0, idx).toUpperCase();
    // With no usable separator, the normalized pair decides. A lone "BTC" becomes "USDBTC" and
    // gives "USD". A separator at index 0 also falls through to here.
    String pair = toForexPair(symbol);
    return pair.length() > 3 ? pair.substring(0, 3).toUpperCase() : pair.toUpperCase();
  }

  /** The exchange of the registered contract series with this root, or null when none is known. */
  public static String getExchangeForPrefix(String prefix) {
    // Only the series keyed in defaultSymbols are searched, not the per-service tables, so a
    // service spelling such as "@ES" gives null.
    ContractSeries series = defaultSymbols.get(prefix);
    return series == null ? null : series.exchange;
  }

  /** Returns the root symbol for the given contract symbol */
  public static String getRootSymbol(String symbol) {
    // Symbols of three characters or fewer are taken to be roots already. A leading "@" and a
    // trailing "#" are removed, so "@ES#" gives "ES".
    if(CommonUtil.isEmpty(symbol) || symbol.length() <= 3) return symbol;
    String sym =  CommonUtil.stripPrefix(symbol, "@");
    if(sym.endsWith("#")) return CommonUtil.stripSuffix(sym, "#");
    if(!Character.isDigit(sym.charAt(sym.length()-1))) return sym; // A symbol like BTC doesn't need anything stripped off (should be a CRYPTO symbol)

    // The root length is inferred from the total length and the year width. "MESH24" (six
    // characters, two-digit year) and "MESH4" (five, one-digit) give "MES". "FDAXH24" and "FDAXH4"
    // give "FDAX". Every other length falls back to the first two characters, so "ESH24" and
    // "ESH4" give "ES".
    boolean twoDigitCode = hasTrailingTwoDigitCode(sym);
    if(twoDigitCode && sym.length() == 7) return sym.substring(0, 4);
    if(twoDigitCode && sym.length() == 6) return sym.substring(0, 3);
    if(!twoDigitCode && sym.length() == 5) return sym.substring(0, 3);
    if(!twoDigitCode && sym.length() == 6) return sym.substring(0, 4);
    return sym.length() < 3 ? sym : sym.substring(0, 2);
  }

  private static Map ibSymbols = new LinkedHashMap();

  /**
   * Translates a symbol from one service's spelling to another's. Cash pairs are handled first and
   * never reach the futures logic. Futures with an expiry get a dated contract symbol for the
   * target where one is defined. Everything that falls through gets continuous-contract, index or
   * stock spellings. A null service on either side returns the raw symbol untouched.
   */
  public static String convertSymbol(String baseSymbol, String rawSymbol, InstrumentType instrumentType, Date expiry, ServiceType fromService, ServiceType toService)
  {
    if ((fromService == null) || (toService == null)) return rawSymbol;

    if (instrumentType == InstrumentType.CASH)
    {
      String pairSymbol = rawSymbol;
      // Holds the six-letter normalized pair, e.g. "EURUSD". Any other length means the input was
      // not recognised, and the raw symbol is returned.
      String baseCurrency = toForexPair(rawSymbol);
      if (baseCurrency.length() != 6) return pairSymbol;
      // Target spellings for "EURUSD": IB gives "EUR.USD", the slash services give "EUR/USD",
      // IQFEED gives "EURUSD.FXCM" and BARCHART gives "^EURUSD".
      if (toService.isIB())
        return baseCurrency.substring(0, 3) + "." + baseCurrency.substring(3);
      if ((toService.isFXCM()) || (toService == ServiceType.FOREX) || (toService == ServiceType.OANDA) || (toService == ServiceType.OANDAV20) || (toService == ServiceType.TRADEKING))
        return baseCurrency.substring(0, 3) + "/" + baseCurrency.substring(3);
      if (toService == ServiceType.IQFEED)
        return baseCurrency + ".FXCM";
      if (toService == ServiceType.BARCHART)
        return "^" + baseCurrency;
      if (toService == ServiceType.ESIGNAL)
      {
        // Every "USD" is deleted for ESIGNAL, so "EURUSD" becomes "EUR A0-FX" and "USDJPY" becomes
        // "JPY A0-FX". A cross without USD keeps all six letters.
        if ((baseCurrency.startsWith("USD")) || (baseCurrency.endsWith("USD")))
          baseCurrency = CommonUtil.replace(baseCurrency, "USD", "");
        return baseCurrency + " A0-FX";
      }
      if (toService == ServiceType.GOOGLE)
        return baseCurrency;
      // This "DI" prefix is the one toForexPair strips when converting back.
      if (toService.isCQG())
        return "DI" + baseCurrency;
      if (toService == ServiceType.METASTOCK)
      {
        // USD-based pairs lose the USD: "USDJPY" gives "JPY=", while "EURUSD" gives "EURUSD=".
        if (baseCurrency.startsWith("USD"))
          return baseCurrency.substring(3) + "=";
        return baseCurrency + "=";
      }
      if (toService == ServiceType.TRADE_STATION)
        return baseCurrency;
      if (toService == ServiceType.MONEYNET)
        return "X:" + baseCurrency;
      // Cash targets not listed above get the raw symbol.
      return pairSymbol;
    }

    // The contract's root, e.g. "ES" from "ESH24". IB futures derive it from the raw code length,
    // and CQG spellings are mapped back to common roots.
    String root = resolveRootSymbol(baseSymbol, rawSymbol, instrumentType, fromService);
    if ((expiry != null) && (instrumentType == InstrumentType.FUTURE))
    {
      // The year comes from the expiry in CommonUtil.DEFAULT_TZ. The month letter is the last
      // letter of the raw symbol after its first character, or is derived from the expiry when
      // there is none.
      int year = CommonUtil.getYear(CommonUtil.DEFAULT_TZ, expiry);
      String monthCode = getExpiryCode(rawSymbol, root, expiry);
      // IQFEED takes its root from column 2 of the first mapping row whose key equals the root.
      // For "ES" that row holds "@ES", so letter H with a year ending 24 gives "@ESH24". If no row
      // matches, control drops through to the continuous IQFEED forms further down.
      if (toService == ServiceType.IQFEED) {
        Iterator it = symbolMappings.iterator();
        while (it.hasNext()) {
          List mapping = (List)it.next();
          if (CommonUtil.isEqual(root, mapping.get(0)))
          {
            return mapping.get(2) + monthCode +(formatYearCode(year, true));
          }
        }

      }
      // BRIVATO and TRADE_STATION use the common root with a two-digit year, giving "/ESH24" and
      // "ESH24". BRIVATO adds the leading "/".
      if (toService == ServiceType.BRIVATO) {
        return "/" + root + monthCode +(formatYearCode(year, true));
      }
      if (toService == ServiceType.TRADE_STATION) {
        return root + monthCode +(formatYearCode(year, true));
      }

      // For IB output from these sources, the root is looked up in the source's column of
      // symbolMappings, also matching the "@" and "/" forms, and is replaced by the column-0 key.
      // The loop does not stop at a match, so the last matching row wins. From BARCHART, "D6" is
      // found in the 6C row and becomes "6C".
      if ((toService.isIB()) && (CommonUtil.isOneOf(fromService, new Object[] { ServiceType.BARCHART, ServiceType.IQFEED, ServiceType.OEC, ServiceType.TRADEKING, ServiceType.BRIVATO })))
      {
        // column of the mapping table that holds the source service's root symbol
        int index = 0;
        if (fromService == ServiceType.BARCHART) index = 1;
        if (fromService == ServiceType.IQFEED) index = 2;
        if (fromService == ServiceType.OEC) index = 3;
        if (fromService == ServiceType.TRADEKING) index = 4;
        if (fromService == ServiceType.BRIVATO) index = 5;
        if (fromService.isCQG()) { index = 6;
        }
        Iterator it = symbolMappings.iterator();
        while (it.hasNext()) {
          List mapping = (List)it.next();
          if ((mapping.size() > index) && (CommonUtil.isOneOf((String)mapping.get(index), new String[] { root, "@" + root, "/" + root })))
          {
            root = (String)mapping.get(0);
          }
        }

      }

      // IB output first tries the contract tables for this root, month letter and year. A found
      // contract is turned into a registered IB instrument, created and registered the first time,
      // and its symbol is returned. Roots that formatContractName rewrites therefore come back in
      // the padded form.
      if (toService.isIB()) {
        ContractSettings cs = findIbContract(root, monthCode, year);
        if (cs != null) {
          MWInstrument instrument = MWInstrument.get(cs.getSymbol(), cs.getExchange(), ServiceType.IB);
          if (instrument == null) {
            CommonUtil.logger.info("SymbolUtil.convertSymbol() creating IB contract: " + cs.getSymbol());
            instrument = cs.resolveInstrument(ServiceType.IB);

            MWInstrument.createAndRegister(instrument);
          }
          return instrument.getSymbol();
        }
      }

      // With no table match, IB and Rithmic get root, letter and a one-digit year ("ESH4"). CQG
      // gets its own root spelling and two digits, so "ES" becomes "EPH24".
      if ((toService.isRithmic()) || (toService.isIB()))
        return root +(monthCode) +(formatYearCode(year, false));
      if (toService.isCQG())
        return (normalizeSymbol(root)) + monthCode + (formatYearCode(year, true));
    }

    // From here on the symbol is a continuous or non-dated form: futures without an expiry, or
    // futures whose dated branch above did not return.
    if ((toService == ServiceType.MONEYNET) && (instrumentType == InstrumentType.FUTURE))
      return "F:" + root;
    // ESIGNAL continuous futures. A few roots are renamed, and Eurex products matched by
    // raw-symbol prefix get a month letter, a one-digit year and "-DT". All other roots become the
    // root plus " #F".
    if ((toService == ServiceType.ESIGNAL) && (instrumentType == InstrumentType.FUTURE)) {
      if (CommonUtil.isEqual(root, "RB")) return "RBT #F";
      if (CommonUtil.isEqual(root, "OJ")) return "JO #F";
      if (CommonUtil.isEqual(root, "QC")) return "XQC #F";
      if (CommonUtil.isEqual(root, "SEK")) return "SEK A0-FX";
      if (CommonUtil.isEqual(root, "TRY")) return "TRY A0-FX";
      if (CommonUtil.isEqual(root, "WTI")) return "WTI A0-FX";
      if (CommonUtil.isEqual(root, "J7")) return "ZJ #F";
      if (CommonUtil.isEqual(root, "EMD")) return "MC #F";
      if (CommonUtil.isEqual(root, "ENC")) return "QCN #F";
      if (CommonUtil.isEqual(root, "ENQ")) return "NQ #F";
      if (CommonUtil.isEqual(root, "SMC")) return "T6 #F";
      if (CommonUtil.isEqual(root, "TFE")) return "TF #F";

      if (rawSymbol.startsWith("FDAX")) return "AX " +(monthCodeWithYear(root, expiry)) + "-DT";
      if (rawSymbol.startsWith("FESX")) return "ET " +(monthCodeWithYear(root, expiry)) + "-DT";
      if (rawSymbol.startsWith("FGBL")) return "GB " +(monthCodeWithYear(root, expiry)) + "-DT";
      if (rawSymbol.startsWith("FGBM")) return "GL " +(monthCodeWithYear(root, expiry)) + "-DT";
      if (rawSymbol.startsWith("FGBS")) return "BZ " +(monthCodeWithYear(root, expiry)) + "-DT";
      if (rawSymbol.startsWith("FGBX")) return "BX " +(monthCodeWithYear(root, expiry)) + "-DT";
      if (rawSymbol.startsWith("FSTX")) return "ST " +(monthCodeWithYear(root, expiry)) + "-DT";
      // COIL puts the year digit before the letter, and the letter is for the month after the
      // expiry's month.
      if (rawSymbol.startsWith("COIL")) return "BRN "+(yearWithMonthCode(root, expiry)) + "-ICE";

      return root + " #F";
    }
    // METASTOCK's continuous form is the root plus "c1", with grain and currency roots renamed:
    // "ZC" gives "Cc1" and "ES" gives "ESc1".
    if ((toService == ServiceType.METASTOCK) && (instrumentType == InstrumentType.FUTURE)) {
      if (CommonUtil.isEqual(root, "ZC")) return "Cc1";
      if (CommonUtil.isEqual(root, "ZW")) return "Wc1";
      if (CommonUtil.isEqual(root, "ZS")) return "Sc1";
      if (CommonUtil.isEqual(root, "ZO")) return "Oc1";
      if (CommonUtil.isEqual(root, "6A")) return "ADc1";
      if (CommonUtil.isEqual(root, "6B")) return "BPc1";
      if (CommonUtil.isEqual(root, "6C")) return "CDc1";
      if (CommonUtil.isEqual(root, "6E")) return "EDc1";
      if (CommonUtil.isEqual(root, "6J")) return "JYc1";
      if (CommonUtil.isEqual(root, "6N")) return "NEc1";
      if (CommonUtil.isEqual(root, "6S")) return "SFc1";
      return root + "c1";
    }
    // IQFEED continuous forms default to "@" + root + "#". Checks run in order and the first match
    // returns, so a root listed twice takes its earlier mapping. Any unlisted root starting with
    // "6" becomes "@M6x#" before the later lists are reached; for example "6Z" gives "@M6Z#".
    if ((toService == ServiceType.IQFEED) && (instrumentType == InstrumentType.FUTURE)) {
      if (CommonUtil.isEqual(root, "6L")) return "@BR#";
      if (CommonUtil.isEqual(root, "6N")) return "@NE#";
      if (CommonUtil.isEqual(root, "6M")) return "@PX#";
      if (CommonUtil.isEqual(root, "J7")) return "@JE#";
      if (CommonUtil.isEqual(root, "6J")) return "@JY#";
      if (root.startsWith("6")) return "@M" + root + "#";

      if (CommonUtil.isEqual(root, "ZC")) return "@C#";
      if (CommonUtil.isEqual(root, "ZI")) return "@YI#";
      if (CommonUtil.isEqual(root, "SI")) return "@YI#";
      if (CommonUtil.isEqual(root, "ZW")) return "@W#";
      if (CommonUtil.isEqual(root, "ZS")) return "@S#";
      if (CommonUtil.isEqual(root, "ZO")) return "@O#";
      if (CommonUtil.isEqual(root, "ZL")) return "@BO#";
      if (CommonUtil.isEqual(root, "ZM")) return "@SM#";
      if (CommonUtil.isEqual(root, "ZR")) return "@RR#";

      if (CommonUtil.isEqual(root, "DX")) return "@DX#";
      if (CommonUtil.isEqual(root, "GE")) return "@ED#";
      if (CommonUtil.isEqual(root, "ZB")) return "@US#";
      if (CommonUtil.isEqual(root, "ZN")) return "@TY#";
      if (CommonUtil.isEqual(root, "ZF")) return "@FV#";
      if (CommonUtil.isEqual(root, "ZT")) return "@TU#";
      if (CommonUtil.isEqual(root, "ZG")) return "@ZG#";
      if (CommonUtil.isEqual(root, "ZI")) return "@ZI#";

      if (CommonUtil.isEqual(root, "QC")) return "@QC#";
      if (CommonUtil.isEqual(root, "GC")) return "QGC#";
      if (CommonUtil.isEqual(root, "GSR")) return "QGSR#";
      if (CommonUtil.isEqual(root, "HG")) return "+HG#";
      if (CommonUtil.isEqual(root, "PL")) return "+PL#";
      if (CommonUtil.isEqual(root, "PA")) return "+PA#";
      if (CommonUtil.isEqual(root, "SI")) return "+SI#";
      if (CommonUtil.isEqual(root, "HO")) return "+HO#";
      if (CommonUtil.isEqual(root, "NG")) return "+NG#";
      if (CommonUtil.isEqual(root, "CL")) return "+CL#";
      if (CommonUtil.isEqual(root, "BB")) return "EB#";
      if (CommonUtil.isEqual(root, "RB")) return "+RB#";

      if (CommonUtil.isEqual(root, "QM")) return "@QM#";
      if (CommonUtil.isEqual(root, "QG")) return "@QG#";

      if (CommonUtil.isEqual(root, "NKD")) return "@NKD#";

      if (CommonUtil.isEqual(root, "ZD")) return "@DD#";

      if (CommonUtil.isEqual(root, "QCN")) return "@QCN#";
      if (CommonUtil.isEqual(root, "MD")) return "@MD#";

      if (CommonUtil.isEqual(root, "SMC")) return "@SMC#";
      if (CommonUtil.isEqual(root, "SMP")) return "@SMP#";
      if (CommonUtil.isEqual(root, "BIO")) return "@BIO#";

      if (rawSymbol.startsWith("FDAX")) return "XG#";
      if (rawSymbol.startsWith("FESX")) return "EX#";
      if (rawSymbol.startsWith("FGBL")) return "BD#";
      if (rawSymbol.startsWith("FGBM")) return "BL#";
      if (rawSymbol.startsWith("FGBS")) return "EZ#";
      if (rawSymbol.startsWith("FGBX")) return "BX#";
      if (CommonUtil.isEqual(root, "TF")) return "TF#";

      if (CommonUtil.isEqual(root, "QR")) return "@RTY#";

      if (CommonUtil.isEqual(root, "VX")) return "@VX#";

      return "@" + root + "#";
    }

    // BARCHART needs an expiry; without one the raw symbol is returned. Roots are renamed to this
    // service's spellings, and the result is root, month letter and the year modulo 100 without
    // padding. So a year with remainder 5 appends just "5".
    if ((toService == ServiceType.BARCHART) && (instrumentType == InstrumentType.FUTURE))
    {
      if (expiry == null) return rawSymbol;

      if (CommonUtil.isEqual(root, "NKD")) root = "NY";
      else if (CommonUtil.isEqual(root, "QCN")) root = "NQ";
      else if (CommonUtil.isEqual(root, "SMC")) root = "PC";
      else if (CommonUtil.isEqual(root, "SMP")) root = "PC";
      else if (CommonUtil.isEqual(root, "EMD")) root = "EW";
      else if (CommonUtil.isEqual(root, "BIO")) root = "NB";

      else if (CommonUtil.isEqual(root, "6A")) root = "A6";
      else if (CommonUtil.isEqual(root, "M6A")) root = "A6";
      else if (CommonUtil.isEqual(root, "6C")) root = "D6";
      else if (CommonUtil.isEqual(root, "6B")) root = "B6";
      else if (CommonUtil.isEqual(root, "M6B")) root = "B6";
      else if (CommonUtil.isEqual(root, "6E")) root = "E6";
      else if (CommonUtil.isEqual(root, "M6E")) root = "E6";
      else if (CommonUtil.isEqual(root, "6J")) root = "J6";
      else if (CommonUtil.isEqual(root, "M6J")) root = "J6";
      else if (CommonUtil.isEqual(root, "6M")) root = "M6";
      else if (CommonUtil.isEqual(root, "6N")) root = "N6";
      else if (CommonUtil.isEqual(root, "6S")) root = "S6";
      else if (CommonUtil.isEqual(root, "M6S")) root = "S6";
      else if (CommonUtil.isEqual(root, "6T")) root = "T6";
      else if (CommonUtil.isEqual(root, "6L")) root = "L6";

      else if (CommonUtil.isEqual(root, "TRY")) root = "E4";
      else if (CommonUtil.isEqual(root, "SEK")) root = "SK";
      else if (CommonUtil.isEqual(root, "GPB")) root = "PD";

      else if (CommonUtil.isEqual(root, "ZI")) root = "SI";
      else if (CommonUtil.isEqual(root, "NK")) root = "NY";
      else if (CommonUtil.isEqual(root, "TF")) root = "RJ";
      else if (CommonUtil.isEqual(root, "DC")) root = "DL";
      else if (rawSymbol.startsWith("FDAX")) root = "DY";
      else if (rawSymbol.startsWith("FGBL")) root = "GG";
      else if (rawSymbol.startsWith("FGBM")) root = "HR";
      else if (rawSymbol.startsWith("FESX")) root = "FX";
      else if (rawSymbol.startsWith("FGBS")) root = "HF";
      else if (rawSymbol.startsWith("FSTX")) root = "FS";

      // Holds getYear(expiry) % 100, not a month.
      int monthExpiry = CommonUtil.getYear(expiry) % 100;
      return root +(getExpiryCode(rawSymbol, root, expiry)) + monthExpiry;
    }
    // IB index symbols are mapped to ESIGNAL, IQFEED, METASTOCK and BARCHART spellings. Unlisted
    // indices get the target's generic prefix or suffix, so "RUT" becomes "$RUT" for ESIGNAL and
    // "RUT.X" for IQFEED.
    if ((fromService.isIB()) && (toService == ServiceType.ESIGNAL) && (instrumentType == InstrumentType.INDEX)) {
      if (CommonUtil.isEqual(rawSymbol, "DTX")) return "$DTX";
      if (CommonUtil.isEqual(rawSymbol, "DJX")) return "$DNS";
      if (CommonUtil.isEqual(rawSymbol, "INDU")) return "$INDU";
      if (CommonUtil.isEqual(rawSymbol, "SPX")) return "$SPX";
      if (CommonUtil.isEqual(rawSymbol, "NDX")) return "$NDX";
      if (CommonUtil.isEqual(rawSymbol, "COMP")) return "$COMPQ";
      return "$" + rawSymbol;
    }
    if ((fromService.isIB()) && (toService == ServiceType.IQFEED) && (instrumentType == InstrumentType.INDEX)) {
      if (CommonUtil.isEqual(rawSymbol, "DTX")) return "TRAN.X";
      if (CommonUtil.isEqual(rawSymbol, "DJX")) return "TRAN.X";
      if (CommonUtil.isEqual(rawSymbol, "INDU")) return "INDU.X";
      if (CommonUtil.isEqual(rawSymbol, "SPX")) return "SPX.XO";
      if (CommonUtil.isEqual(rawSymbol, "NDX")) return "NDX.X";
      if (CommonUtil.isEqual(rawSymbol, "COMP")) return "COMP.X";
      return rawSymbol + ".X";
    }
    if ((fromService.isIB()) && (toService == ServiceType.METASTOCK) && (instrumentType == InstrumentType.INDEX)) {
      if (CommonUtil.isEqual(rawSymbol, "DTX")) return ".DJT";
      if (CommonUtil.isEqual(rawSymbol, "INDU")) return ".DJI";
      if (CommonUtil.isEqual(rawSymbol, "SPX")) return ".SPX";
      if (CommonUtil.isEqual(rawSymbol, "NDX")) return ".NDX";
      if (CommonUtil.isEqual(rawSymbol, "COMP")) return ".IXIC";
      return "." + rawSymbol;
    }
    if ((fromService.isIB()) && (toService == ServiceType.BARCHART) && (instrumentType == InstrumentType.INDEX)) {
      if (CommonUtil.isEqual(rawSymbol, "DTX")) return "$DOWT";
      if (CommonUtil.isEqual(rawSymbol, "DJX")) return "$DOWT";
      if (CommonUtil.isEqual(rawSymbol, "INDU")) return "$DOWI";
      if (CommonUtil.isEqual(rawSymbol, "SPX")) return "$SPX";
      if (CommonUtil.isEqual(rawSymbol, "NDX")) return "$IUXX";
      if (CommonUtil.isEqual(rawSymbol, "COMP")) return "$NASX";
      return "$" + rawSymbol;
    }
    // IB stock symbols have each space turned into a dot for any target, so "BRK B" becomes
    // "BRK.B".
    if ((fromService.isIB()) && (instrumentType == InstrumentType.STOCK))
    {
      return CommonUtil.replace(rawSymbol, " ", ".");
    }

    return rawSymbol;
  }

  /**
   * Gives the month letter for a date, or an empty string when the date is null. The symbol is
   * passed on only for the CL test in monthLetter.
   */
  private static String monthCode(String symbol, Date date) {
    if (date == null) return "";
    return monthLetter(symbol, CommonUtil.getMonth(date));
  }

  /**
   * Maps month index 0 to F, through 11 to Z. Any index outside that range gives an empty string.
   */
  private static String monthLetter(String symbol, int month) {
    // CL shifts the month index forward by one
    if (CommonUtil.matchesAny(symbol, new String[]{"CL"}) && ++month > 11) month -= 11;
    switch (month) {
      case 0:
        return "F";
      case 1:
        return "G";
      case 2:
        return "H";
      case 3:
        return "J";
      case 4:
        return "K";
      case 5:
        return "M";
      case 6:
        return "N";
      case 7:
        return "Q";
      case 8:
        return "U";
      case 9:
        return "V";
      case 10:
        return "X";
      case 11:
        return "Z";
    }

    return "";
  }

  /**
   * Returns the letter followed by the year's last digit, e.g. "H4", for the ESIGNAL Eurex forms.
   * The date must not be null.
   */
  private static String monthCodeWithYear(String symbol, Date date) {
    return monthCode(symbol, date) + CommonUtil.getYear(date) % 10;
  }

  /**
   * Returns the year digit and then the letter, e.g. "4J". The month index is advanced by one
   * before the letter lookup.
   */
  private static String yearWithMonthCode(String symbol, Date date) {
    String m = monthLetter(symbol, CommonUtil.getMonth(date) + 1);
    return "" + CommonUtil.getYear(date) % 10 + m;
  }

  /**
   * Adjusts a stock symbol to a service's spelling. METASTOCK appends ".O" or ".N" for the listed
   * symbols and uses "BRKa" or "BRKb". IB uses the space form "BRK B". TRADIER and BRIVATO replace
   * dots with slashes, so "BRK.B" becomes "BRK/B". Unlisted symbols pass through, upper-cased only
   * for METASTOCK. The source must not be null, because isIB is called on it.
   */
  public static String mapSymbolForService(String symbol, ServiceType source) {
    if (source == ServiceType.METASTOCK) {
      symbol = symbol.toUpperCase();
      if (CommonUtil.matchesAny(symbol.toUpperCase(), new String[]{"BIDU",
          "COST", "DECK", "FSLR", "LULU", "NFLX", "QCOM", "SBUX", "SHLD", "SNDK", "TXN", "WYNN", "QQQ",
          "AAPL", "MSFT", "EBAY", "GOOG", "GOOGL", "CSCO", "INTC", "YHOO", "AMZN"})) {
        return symbol + ".O";
      } else if (CommonUtil.matchesAny(symbol.toUpperCase(), new String[]{"AEO",
          "BTU", "CSX", "DE", "FCX", "FDX", "GS", "HAL", "HD", "HES",
          "KO", "LOW", "PBR", "PHM", "POT", "RIG", "UA", "VLO", "XOM",
          "AXP", "BAC", "CAT", "USB", "IBM", "HPQ", "WMT", "JCP", "DIS", "GE", "MCD", "MAN", "C", "F", "TM", "HMC",
          "ORCL"})) {
        return symbol + ".N";
      } else if (CommonUtil.matchesAny(symbol.toUpperCase(), new String[]{
          "BRK.A", "BRK A", "BRKA"})) {
        return "BRKa";
      } else if (CommonUtil.matchesAny(symbol.toUpperCase(), new String[]{
          "BRK.B", "BRK B", "BRKB"})) {
        return "BRKb";
      }
    }
    if (source.isIB()) {
      if (CommonUtil.matchesAny(symbol.toUpperCase(), new String[]{
          "BRK.A", "BRK A", "BRKA"})) {
        return "BRK A";
      } else if (CommonUtil.matchesAny(symbol.toUpperCase(), new String[]{
          "BRK.B", "BRK B", "BRKB"})) {
        return "BRK B";
      }
    }

    if ((source == ServiceType.TRADIER || source == ServiceType.BRIVATO) && symbol.indexOf('.') >= 0) {
      return CommonUtil.replace(symbol, ".", "/");
    }

    return symbol;
  }

  /**
   * Gives one fixed index's spelling for a service, falling back to a "$" form for services not
   * listed. FTSE is known only to GOOGLE and METASTOCK and gives null elsewhere, as does any
   * Symbol value the outer switch lacks. For the listed index values the source must be non-null,
   * since switching on a null enum throws.
   */
  public static String indexSymbolFor(Symbol sym, ServiceType source) {
    String symString = null;
    switch (sym) {
      case SP500:
        switch (source) {
          case IQFEED:
            symString = "SPX.XO";
            break;
          case MEINTRADE:
          case IB:
            symString = "SPX";
            break;
          case GOOGLE:
            symString = ".INX";
            break;
          case TRADE_STATION:
            symString = "$INX";
            break;
          case METASTOCK:
            symString = ".SPX";
            break;
          case DITTO_TRADE:
            symString = "$SPX";
            break;
          case ESIGNAL:
            symString = "$SPX";
            break;
          case BARCHART:
            symString = "$SPX";
            break;
          case TRADEKING:
            symString = "$SPX";
            break;
          case TDA:
            symString = "$SPX.X";
            break;
          default:
            symString = "$SPX";
            break;
        }
        break;
      case DJIA:
        switch (source) {
          case IQFEED:
            symString = "INDU.X";
            break;
          case MEINTRADE:
          case IB:
            symString = "INDU";
            break;
          case GOOGLE:
            symString = ".DJI";
            break;
          case BARCHART:
            symString = "$DOWI";
            break;
          case METASTOCK:
            symString = ".DJI";
            break;
          case DITTO_TRADE:
            symString = "$INDU";
            break;
          case ESIGNAL:
            symString = "$INDU";
            break;
          case TRADEKING:
            symString = "$DJI";
            break;
          case TRADE_STATION:
            symString = "$INDU";
            break;
          case TDA:
            symString = "$DJI";
            break;
          default:
            symString = "$INDU";
            break;
        }
        break;
      case DJT:
        switch (source) {
          case IQFEED:
            symString = "TRAN.X";
            break;
          case MEINTRADE:
          case IB:
            symString = "DTX";
            break;
          case GOOGLE:
            symString = ".DJT";
            break;
          case BARCHART:
            symString = "$DOWT";
            break;
          case METASTOCK:
            symString = ".DJT";
            break;
          case TRADEKING:
            symString = "$TRAN";
            break;
          case TRADE_STATION:
            symString = "$TRAN";
            break;
          case TDA:
            symString = "$DJT";
            break;
          default:
            symString = "$DTX";
            break;
        }
        break;
      case NASDAQ_100:
        switch (source) {
          case IQFEED:
            symString = "NDX.X";
            break;
          case MEINTRADE:
          case IB:
            symString = "NDX";
            break;
          case GOOGLE:
            symString = ".NDX";
            break;
          case BARCHART:
            symString = "$IUXX";
            break;
          case METASTOCK:
            symString = ".NDX";
            break;
          case TRADEKING:
            symString = "$NDX";
            break;
          case ESIGNAL:
            symString = "$NDX";
            break;
          case TDA:
            symString = "$NDX.X";
            break;
          default:
            symString = "$NDX";
            break;
        }
        break;
      case NASDAQ_COMP:
        switch (source) {
          case IQFEED:
            symString = "COMPX.X";
            break;
          case MEINTRADE:
          case IB:
            symString = "COMP";
            break;
          case GOOGLE:
            symString = ".IXIC";
            break;
          case METASTOCK:
            symString = ".IXIC";
            break;
          case TRADEKING:
            symString = "$COMPQ";
            break;
          case TRADE_STATION:
            symString = "$COMPX";
            break;
          case ESIGNAL:
            symString = "$COMPQ";
            break;
          case BARCHART:
            symString = "$NASX";
            break;
          case DITTO_TRADE:
            symString = "$COMPQ";
            break;
          case TDA:
            symString = "$COMPX";
            break;
          default:
            symString = "$COMPQ";
            break;
        }
        break;
      case FTSE:
        switch (source) {
          case GOOGLE:
            symString = ".FTSE";
            break;
          case METASTOCK:
            symString = ".FTSE";
            break;
        }
        break;
    }

    return symString;
  }

  /**
   * Futures are looked up by root, so "ESH24" uses the tick of "ES". Cash and crypto go to their
   * own tables. A null type, and any other type, gives 0.01.
   */
  public static double getMinTick(String symbol, InstrumentType type) {
    if (type == null) return 0.01;
    switch (type) {
      case FUTURE:
        return getTickSize(getRootSymbol(symbol));
      case CASH:
        return getForexMinTick(symbol);
      case CRYPTO_CURRENCY:
        return getCryptoMinTick(symbol);
      default:
        return 0.01;
    }
  }

  /**
   * Reduces the symbol to a six-letter pair and picks the tick from fixed groups. JPY crosses get
   * 0.001, some listed pairs 0.000001 or 0.0001, gold quotes 0.001 or 0.1, and everything else
   * 0.00001. So "USD/JPY" gives 0.001 and "EUR/USD" gives 0.00001.
   */
  public static double getForexMinTick(String symbol) {
    String orig = symbol;
    symbol = CommonUtil.clean(symbol);
    symbol = CommonUtil.replace(symbol, "=R", "");
    symbol = CommonUtil.replace(symbol, "^", "");
    symbol = CommonUtil.replace(symbol, "+", "");
    symbol = CommonUtil.replace(symbol, "/", "");
    symbol = CommonUtil.replace(symbol, "=", "");
    // A leading "DR" is dropped, then everything from the first space or from an "@" past index 0.
    if (symbol.startsWith("DR"))
      symbol = symbol.substring(2);
    if (symbol.indexOf(' ') > 0) {
      symbol = symbol.substring(0, symbol.indexOf(' '));
    }
    if (symbol.indexOf('@') > 0) {
      symbol = symbol.substring(0, symbol.indexOf('@'));
    }
    // A dot counts as the start of a venue suffix only on eight or more characters. "EURUSD.FXCM"
    // becomes "EURUSD", while the shorter "EUR.USD" keeps both halves and only loses the dot
    // below.
    if (symbol.indexOf('.') > 0 && symbol.length() >= 8) {
      symbol = symbol.substring(0, symbol.lastIndexOf('.'));
    }

    symbol = CommonUtil.replace(symbol, ".", "");
    // A lone currency is paired with USD in front, so "JPY" is looked up as "USDJPY".
    if (symbol.length() == 3) symbol = "USD" + symbol;

    // Unrecognised shapes log a warning and fall back to the five-decimal tick rather than
    // failing.
    if (symbol.length() != 6) {
      CommonUtil.logger.warning("SymbolUtil::getFOREXMinTick() invalid symbol: " + orig + " sym<" + symbol + ">");
      return 0.00001;
    }

    symbol = symbol.intern();
    if (CommonUtil.matchesAny(symbol, new String[]{
        "USDHKD", "USDZAR", "USDSGD", "USDTRY", "USDCZK", "GBPHKD", "GBPZAR", "GBPSGD", "GBPTRY", "GBPCZK", "CADHKD",
        "CADZAR", "CADSGD", "CADTRY", "CADCZK", "AUDHKD", "AUDZAR", "AUDSGD", "AUDTRY", "AUDCZK", "EURHKD", "EURZAR",
        "EURSGD", "EURTRY", "EURCZK", "CHFHKD", "CHFZAR"
    })) return 0.000001;

    if (CommonUtil.matchesAny(symbol, new String[]{
        "USDHUF", "USDCNY", "EURHUF", "GBPHUF", "CADHUF", "AUDHUF", "TRYJPY"
    })) return 0.0001;

    if (CommonUtil.matchesAny(symbol, new String[]{
        "USDJPY", "EURJPY", "GBPJPY", "CADJPY", "AUDJPY", "USDTHB", "USDINR",
        "HKDJPY", "ZARJPY", "SGDJPY", "SEKJPY", "NZDJPY", "CHFJPY"
    })) return 0.001;

    if (CommonUtil.matchesAny(symbol, new String[]{
        "XAGJPY", "XAUJPY"
    })) return 0.1;

    if (CommonUtil.matchesAny(symbol, new String[]{
        "XAUXAG", "XAUUSD", "XAUAUD", "XAUGBP", "XAUEUR", "XAUCAD", "XAUHKD", "XAUNZD", "XAUSGD", "XAUCHF"
    })) return 0.001;

    return 0.00001;
  }

  /**
   * A pip is ten minimum ticks: 0.0001 for "EURUSD" and 0.01 for "USDJPY".
   */
  public static double getForexPipSize(String symbol) {
    return getForexMinTick(symbol) * 10;
  }

  /**
   * Removes "/" and "^" and matches the exact pair text, so "BTC/USD" finds "BTCUSD". An empty
   * symbol gives 0.01, but an unlisted pair gives 0, so a result of 0 marks a pair with no known
   * tick.
   */
  public static double getCryptoMinTick(String symbol) {
    symbol = CommonUtil.clean(symbol);
    symbol = CommonUtil.replace(symbol, "/", "");
    symbol = CommonUtil.replace(symbol, "^", "");
    if (CommonUtil.isEmpty(symbol)) return 0.01;
    switch (symbol) {
      case "BTCUSD":  //BTC
      case "BTCEUR":
      case "BTCGBP":
      case "BTCJPY":
      case "BTCCAD":
      case "BTCAUD":
        return 0.01;
      case "BCHUSD": //BCH
      case "BCHEUR":
      case "BCHGBP":
      case "BCHJPY":
      case "BCHCAD":
      case "BCHAUD":
        return 0.01;
      case "ETHUSD": //ETH
      case "ETHEUR":
      case "ETHGBP":
      case "ETHJPY":
      case "ETHCAD":
      case "ETHAUD":
        return 0.01;
      case "LTCUSD": //LTC
      case "LTCEUR":
      case "LTCCAD":
      case "LTCAUD":
        return 0.01;
      case "XMRUSD": //XMR
      case "XMREUR":
      case "XMRGBP":
        return 0.01;
      case "ZECUSD": //ZEC
      case "ZECEUR":
        return 0.01;
      case "DASHUSD": //DASH
      case "DASHEUR":
      case "DASHGBP":
        return 0.01;
      case "XRPUSD": //XRP
      case "XRPEUR":
        return 0.0001;
      case "NEOUSD": //NEO
        return 0.01;
      case "XLMUSD": //XLM
        return 0.0001;
      case "IOTUSD": //IOT
        return 0.0001;
      case "WAVESUSD": //WAVES
        return 0.01;
      case "NXTUSD": //NXT
        return 0.0001;
      case "USDTUSD": //USDT
        return 0.0001;
      case "OMGUSD": //OMG
        return 0.01;
      case "EOSUSD": //EOS
        return 0.01;
      case "ETPUSD":
        return 0.01;
      case "LSKUSD":  //LSK
        return 0.01;
      case "SANUSD":  //SAN
        return 0.01;
      case "STRATUSD":
        return 0.01;
      case "EXMUSD":
        return .0001;
      case "ETCUSD":  //ETC
        return 0.01;
      case "XVGUSD": //XVG
        return 0.000001;
      case "CVCUSD":
        return 0.0001;
      case "REPUSD": //REP
        return 0.0001;
      case "DATUSD": //DAT
        return 0.0001;
      case "STXUSD": //STX
        return 0.0001;
      case "BTGBTC": //BTG
      case "BT2BTC": //BT2
        return 0.00001;
      case "BTGUSD":
      case "BT2USD":
        return 0.01;
      case "BCHBTC": //BCH
        return 0.0001;
      case "LSKBTC": //LSK
      case "SANBTC":
        return 0.000001;
      case "STRATBTC":
        return 0.0000001;
      case "ETHBTC": //ETH
        return 0.00001;
      case "XMRBTC": //XMR
        return 0.00001;
      case "ETCBTC": //ETC
      case "DOGEETH": //DOGE
        return 0.000001;
      case "LTCBTC": //LTC
        return 0.00001;
      case "REPBTC": //REP
        return 0.000001;
      case "DOGEBTC": //DOGE
        return 0.0000001;
      case "XRPBTC": //XRP
        return 0.00000001;
      case "XLMBTC": //XLM
        return 0.00000001;
      case "ZECBTC": //ZEC
        return 0.00001;
      case "DASHBTC": //DASH
        return 0.00001;
      case "NEOBTC": //NEO
        return 0.000001;
      case "IOTBTC": //IOT
        return 0.0000001;
      case "NXTBTC": //NXT
        return 0.00000001;
      case "XVGBTC": //XVG
        return 0.00000001;
      case "WAVESBTC": //WAVES
        return 0.00000001;
      case "USDTBTC": //USDT
        return 0.000000001;
      case "OMGBTC": //OMG
        return 0.00000001;
      case "EOSBTC": //EOS
        return 0.0000001;
      case "ETPBTC": //ETP
        return 0.00000001;
      case "STXBTC": //STX
        return 0.00000001;
      case "DATBTC": //DAT
        return 0.00000001;
      case "CVCBTC":
        return 0.0000001;
      case "XEMBTC":
        return 0.00000001;
      case "PTOYBTC":
        return 0.00000001;
      case "DOGEUSD": //DOGE
      case "DOGEUSDT": //DOGE
        return 0.00001;
      case "DOGEEUR":
      case "DOGECAD":
      case "DOGEAUD":
      case "DOGEBUSD":
      case "DOGEUSDC":
        return 0.00001;
    }

    return 0;
  }

  /**
   * Upper-cases and strips "/" and "^" before matching, so "btc/usd" gives "Bitcoin/US Dollar".
   * Empty input and unlisted pairs give null.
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
    if (CommonUtil.isEqual(symbol, "US")) return 1 / 32.0;
    ContractSeries s = (ContractSeries) defaultSymbols.get(symbol);
    if (s == null) s = (ContractSeries) tradeKingSymbols.get(symbol);
    if (s == null) s = (ContractSeries) barchartSymbols.get(symbol);
    if (s == null) s = (ContractSeries) tradeStationSymbols.get(symbol);
    if (s == null) s = (ContractSeries) brivatoSymbols.get(symbol);
    if (s == null) s = (ContractSeries) cqgSymbols.get(symbol);
    if (s == null) s = (ContractSeries) oecSymbols.get(symbol);
    if (s == null) s = (ContractSeries) oecSymbols.get(fixLegacySymbol(symbol));
    if (s == null) return 0.01;
    return s.tickSize;
  }

  /**
   * Uses the same lookup chain as getTickSize(String), without the "US" case, and returns null
   * when nothing matches.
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
   * Searches only the CQG table, so it expects CQG spellings such as "EP".
   */
  public static String getLabel(String symbol) {
    ContractSeries s = (ContractSeries) cqgSymbols.get(symbol);
    return s == null ? null : s.name;
  }

  /**
   * Derives the root from the underlying when one is set, with the IB and CQG adjustments of
   * resolveRootSymbol.
   */
  private static String getBaseSymbol(MWInstrument instr) {
    return resolveRootSymbol(getUnderlyingOrSymbol(instr), instr.getSymbol(), instr.getType(), instr.getSourceType());
  }

  private static String resolveRootSymbol(String symbol, String code, InstrumentType type, ServiceType stype) {
    String base = getRootSymbol(CommonUtil.isEmpty(symbol) ? code : symbol);
    // IB futures ignore the derived root and cut the raw code by length. Five characters keep
    // three ("MESH4" gives "MES"), fewer than three keep all, and any other length keeps two
    // ("ESH4" gives "ES"). The code must not be null here.
    if (stype != null && stype.isIB() && (type == InstrumentType.FUTURE || type == InstrumentType.CONT_FUTURE)) {
      if (code.length() == 5)
        base = code.substring(0, 3);
      else if (code.length() < 3)
        base = code;
      else
        base = code.substring(0, 2);
    } else {
      // Elsewhere, a leading "@" or "/" is dropped and only the next two characters are kept, so
      // "/ES" gives "ES".
      if (!CommonUtil.isEmpty(base) && (base.startsWith("@") || base.startsWith("/")) && base.length() > 2)
        base = base.substring(1, 3);
    }
    // CQG spellings go back to common roots, so "EP" becomes "ES".
    if (stype != null && stype.isCQG()) {
      base = mapLegacyCqgSymbol(base);
    }
    return base;
  }

  /**
   * Splits a contract code into root, month and year after dropping one leading marker such as "/"
   * or "@". The usual path cuts at the last non-digit: "ESH24" gives "ES", "H", "24". Empty input
   * gives null.
   */
  public static String[] splitSymbol(String code) {
    if (CommonUtil.isEmpty(code)) return null;
    if (!Character.isLetterOrDigit(code.charAt(0)))
      code = code.substring(1);
    // Longer codes may be space-separated, like IB's padded names. The tokens are used only when
    // tokenizing gives exactly three parts.
    if (code.length() > 7) {
      int count = 0;
      for(int i=0; i < code.length(); i++)
        if (code.charAt(i) == ' ') count++;
      if (count > 1) {
        List<String> tkns = CommonUtil.tokenize(code, ' ', true);
        if (tkns.size() == 3) return tkns.toArray(new String[0]);
      }

      // Exactly four digits: the last four characters are split into two 2-character parts
      count = 0;
      // Digits are counted anywhere in the code, not only at the end, so "ABCDE0612" has four
      // digits and splits into "ABCDE", "06", "12".
      for(int i = code.length()-1; i >= 0; i--)
        if (Character.isDigit(code.charAt(i))) count++;
      if (count == 4) {
        int len = code.length();
        return new String[] { code.substring(0, len - 4), code.substring(len - 4, len-2), code.substring(len-2) };
      }
    }
    int pos = -1;
    for(int i=code.length()-1; i >= 0; i--)
      if (!Character.isDigit(code.charAt(i))) {
        pos = i;
        break;
      }
    // A code of digits only has no month letter to cut at, so the result is null.
    if (pos < 0) return null;
    return new String[] { code.substring(0, pos), code.substring(pos, pos + 1), code.substring(pos + 1) };
  }

  /**
   * Uses the last letter in the code, ignoring the first character, so "ESH24" gives "H" and
   * "6EM4" gives "M". A code with no letter after its first character, or an empty code, falls
   * back to the month of the expiry date.
   */
  private static String getExpiryCode(String code, String sym, Date expDate) {
    if (CommonUtil.isEmpty(code)) {
      return monthCode(sym, expDate);
    }
    else {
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
    // Cash and crypto both use the six-letter pair from toForexPair, or the raw input when it is
    // not one.
    if (instr.isCash() || instr.getType() == InstrumentType.CRYPTO_CURRENCY)
      return toForexPair(instr.getSymbol());
    // Only USD CFDs whose name before any "/" is one of three index names return here. Other CFDs
    // continue to the checks below.
    if (instr.isCFD()) {
      if (!CommonUtil.isEqual(instr.getCurrency(), "USD")) return null;
      String sym = instr.getSymbol();
      if (sym.indexOf('/') > 0)
        sym = sym.substring(0, sym.indexOf('/'));
      sym = sanitizeSymbol(sym);
      if (CommonUtil.isOneOf(sym, new String[] {"SPX500", "NAS100", "US30"}))
        return sym;
    }
    if (instr.isIndex()) {
      // "$", "." and "@" are removed before sanitizing and upper-casing, so "$SPX.X" becomes
      // "SPXX" and maps to "$SPX". Unlisted indices give null.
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

      return null;
    }
    if (instr.isStock()) {
      String exch = instr.getExchange();
      if (CommonUtil.isEmpty(exch)) return null;
      exch = exch.toUpperCase();
      // For "SMART" the primary exchange is used instead, and it must be non-empty.
      if (CommonUtil.isEqual(exch, "SMART")) {
        exch = instr.getPrimaryExchange();
      }
      if (CommonUtil.isEmpty(exch)) return null;
      exch = exch.toUpperCase();
      // Aliases are folded into NASDAQ and NYSE, and stocks on any other exchange give null. The
      // symbol loses "$", "." and "@", so "BRK.B" on NYSE gives "BRKB.NYSE".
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
      // The future becomes "@" plus its root. The expiry letter and a two-digit year are appended
      // unless the symbol is already a continuous root form, so "ESH24" gives "@ESH24".
      String sym = getBaseSymbol(instr);
      Date expDate = instr.getExpiryDate();
      String quoteSymbol = "@"+sym;
      if (!isMappedFuture(instr)) {
        if (expDate != null) {
          quoteSymbol += getExpiryCode(instr.getSymbol(), sym, expDate);
          quoteSymbol += formatYearCode(CommonUtil.getYear(CommonUtil.DEFAULT_TZ, expDate), true);
        }
      }
      return quoteSymbol;
    }
    return null;
  }

  /**
   * Only indices and stocks get a symbol. Symbols already sourced from TDA or TDA2 pass through.
   * Indices use the same alias groups as getQuoteSymbol with TDA spellings such as "$SPX_X", and
   * unknown indices give null. Stocks are only sanitized, so "BRK.B" becomes "BRK_B".
   */
  public static String getTdaSymbol(MWInstrument instrument)
  {
    if ((!instrument.isIndex()) && (!instrument.isStock()))
      return null;
    if (CommonUtil.isOneOf(instrument.getSourceType(), new Object[] { Enums.ServiceType.TDA, Enums.ServiceType.TDA2 }))
      return instrument.getSymbol();
    if (instrument.isIndex())
    {
      String symbol = sanitizeSymbol(CommonUtil.replace(CommonUtil.replace(CommonUtil.replace(instrument.getSymbol(), "$", ""), ".", ""), "@", "")).toUpperCase();
      if (CommonUtil.isOneOf(symbol, new String[] { "INX", "SPXX", "SPXXO", "SPX", "ISPX" }))
        return "$SPX_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "COMP", "IXIC", "ICOMP", "COMPX", "NASX", "COMPQ", "COMPXX" }))
        return "$COMPX";
      if (CommonUtil.isOneOf(symbol, new String[] { "NDX", "NDXX", "IUXX" }))
        return "$NDX_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "RUTX", "RUT" }))
        return "$RUT_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "RUAX", "RUA" }))
        return "$RUA_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "INDUX", "DJI", "DJX", "INDU", "DOWI" }))
        return "$DJI";
      if (CommonUtil.isOneOf(symbol, new String[] { "DAX", "DAXX", "GDAXI" }))
        return "$DAX";
      if (CommonUtil.isOneOf(symbol, new String[] { "TNXXO", "TNXX", "TNX" }))
        return "$TNX_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "TYXXO", "TYXX", "TYX" }))
        return "$TYX_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "FVXXO", "FVXX", "FVX" }))
        return "$FVX_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "VIXXO", "VIXX", "VIX" }))
        return "$VIX_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "VXNX", "VXN", "VOLNDX", "VXNXO" }))
        return "$VXN_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "IRXX", "IRX", "IRXXO" }))
        return "$IRX_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "DJT", "DJTTRX", "TRAN", "DOWT", "DTX" }))
        return "$DJT";
      if (CommonUtil.isOneOf(symbol, new String[] { "DJU", "DOWU", "UTIL", "UTILX" }))
        return "$DJU";
      if (CommonUtil.isOneOf(symbol, new String[] { "SOXX", "SOX", "SXX" }))
        return "$SOX_X";
      if (CommonUtil.isOneOf(symbol, new String[] { "PSE" }))
        return "$PSE";
      return null;
    }
    return sanitizeSymbol(instrument.getSymbol());
  }

  public static String getIqfeedSymbol(MWInstrument instrument) {
    if ((!instrument.isIndex()) && (!instrument.isStock()) && (!instrument.isCash()) && (!instrument.isFuture()))
      return null;
    if (CommonUtil.isOneOf(instrument.getSourceType(), new Object[] { Enums.ServiceType.IQFEED }))
      return instrument.getSymbol();
    if (instrument.isIndex())
    {
      String symbol = sanitizeSymbol(CommonUtil.replace(CommonUtil.replace(CommonUtil.replace(instrument.getSymbol(), "$", ""), ".", ""), "@", "")).toUpperCase();
      if (CommonUtil.isOneOf(symbol, new String[] { "INX", "SPXX", "SPXXO", "SPX", "ISPX" }))
        return "SPXXO";
      if (CommonUtil.isOneOf(symbol, new String[] { "COMP", "IXIC", "ICOMP", "COMPX", "NASX", "COMPQ", "COMPXX" }))
        return "COMPXX";
      if (CommonUtil.isOneOf(symbol, new String[] { "NDX", "NDXX", "IUXX" }))
        return "NDXX";
      if (CommonUtil.isOneOf(symbol, new String[] { "RUTX", "RUT" }))
        return "RUTX";
      if (CommonUtil.isOneOf(symbol, new String[] { "RUAX", "RUA" }))
        return "RUAX";
      if (CommonUtil.isOneOf(symbol, new String[] { "INDUX", "DJI", "DJX", "INDU", "DOWI" }))
        return "INDUX";
      if (CommonUtil.isOneOf(symbol, new String[] { "DAX", "DAXX", "GDAXI" }))
        return "DAXX";
      if (CommonUtil.isOneOf(symbol, new String[] { "TNXXO", "TNXX", "TNX" }))
        return "TNXXO";
      if (CommonUtil.isOneOf(symbol, new String[] { "TYXXO", "TYXX", "TYX" }))
        return "TYXXO";
      if (CommonUtil.isOneOf(symbol, new String[] { "FVXXO", "FVXX", "FVX" }))
        return "FVXXO";
      if (CommonUtil.isOneOf(symbol, new String[] { "VIXXO", "VIXX", "VIX" }))
        return "VIXXO";
      if (CommonUtil.isOneOf(symbol, new String[] { "VXNX", "VXN", "VOLNDX", "VXNXO" }))
        return "VXNXO";
      if (CommonUtil.isOneOf(symbol, new String[] { "IRXX", "IRX", "IRXXO" }))
        return "IRXXO";
      if (CommonUtil.isOneOf(symbol, new String[] { "DJT", "DJTTRX", "TRAN", "DOWT", "DTX" }))
        return "DJTTRX";
      if (CommonUtil.isOneOf(symbol, new String[] { "DJU", "DOWU", "UTIL", "UTILX" }))
        return "UTILX";
      if (CommonUtil.isOneOf(symbol, new String[] { "SOXX", "SOX", "SXX" }))
        return "SOXX";
      return null;
    }
    if ((instrument.isFuture()) || (instrument.isCash()))
      return sanitizeSymbol(getServiceSymbol(instrument, instrument.getSourceType(), Enums.ServiceType.IQFEED));
    return sanitizeSymbol(instrument.getSymbol());
  }

  public static List getFutureSymbols(MWInstrument instrument) {
    if (instrument == null)
      return Collections.emptyList();
    if ((instrument.isFuture()) && (!isMappedFuture(instrument))) {
      String baseSymbol = getBaseSymbol(instrument);
      String[] symbols = { "@" + baseSymbol };
      return CommonUtil.toList(symbols);
    }
    return Collections.emptyList();
  }

  public static Date getExpiryDate(String symbol, String contractSymbol, Enums.ServiceType serviceType)
  {
    // Finds the root's series in the table of the given service. IQFEED also tries the "@" form,
    // IB goes through fixLegacySymbol, and null or other services use the default table. The
    // method returns the expiration of the contract whose symbol equals contractSymbol exactly,
    // starting from the current year by the system clock. It returns null when the root or the
    // contract is not found.
    String root = getRootSymbol(symbol);
    ContractSeries series = null;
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
      series = (ContractSeries)defaultSymbols.get(fixLegacySymbol(root));
    } else {
      series = (ContractSeries)defaultSymbols.get(root);
    }
    if (series == null)
      return null;
    int year = CommonUtil.getYear(new Date());
    // search the current year and the following nine
    for (int j = 0; j < 10; j++) {
      for (ContractSettings contract : (List<ContractSettings>)series.getContracts(year, serviceType))
        if (CommonUtil.isEqual(contract.getSymbol(), contractSymbol))
          return contract.getExpiration();
      year++;
    }

    return null;
  }

  /**
   * Returns the point value of the first series found, using the same table order as
   * getTickSize(String). Returns 0 when no table knows the symbol.
   */
  public static double getContractMultiplier(String symbol)
  {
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
    // Expands every default series for this year and the next three, then drops contracts whose
    // expiration has passed. The removal loop walks a copy so the list can shrink during
    // iteration, and remove deletes the first equal entry.
    int year = CommonUtil.getYear(new Date());
    ArrayList contracts = new ArrayList();
    for (String symbol : (Set<String>)defaultSymbols.keySet()) {
      contracts.addAll(lookupRithmicContracts(symbol, year, Enums.ServiceType.RITHMIC));
      contracts.addAll(lookupRithmicContracts(symbol, year + 1, Enums.ServiceType.RITHMIC));

      contracts.addAll(lookupRithmicContracts(symbol, year + 2, Enums.ServiceType.RITHMIC));

      contracts.addAll(lookupRithmicContracts(symbol, year + 3, Enums.ServiceType.RITHMIC));
    }

    Object copy = new ArrayList(contracts);
    for (ContractSettings contract : (ArrayList<ContractSettings>)copy) {
      if (contract.getExpiration().getTime() < System.currentTimeMillis())
        contracts.remove(contract);
    }
    return contracts;
  }

  public static List getIqfeedContracts() {
    // Works the same way over the IQFEED table. loadIqfeedContracts gives each contract an
    // "@"-prefixed base symbol.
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
   * Returns the unexpired contracts of one CQG root for this year and the next two. An unknown
   * root gives the shared immutable empty list, so callers must not add to it.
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
    // Covers last year through three years ahead. A contract from last year survives only while it
    // has not yet expired. The key set is copied before the loop runs.
    int year = CommonUtil.getYear(new Date());
    ArrayList contracts = new ArrayList();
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
   * Loads the same years as getActiveCqgContracts and differs only in the cut-off, which is pushed
   * back by the window noted below.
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
   * Returns every CQG contract from a fixed first year to four years past the current one, expired
   * or not; nothing is filtered.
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

  public static List getOecContracts() {
    // Covers only the current and next year of each OEC series, unexpired.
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

  public static List getTradeKingContracts() {
    // Covers the current year through four years ahead of each TRADEKING series, unexpired.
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
   * Tolerates marker differences between caller and table. A missing key first loses a leading "/"
   * and then a leading "@". The bare key is then tried as is, with "/" in front and with "@" in
   * front. So "/ES" finds "ES" in defaultSymbols, and "ES" finds "/ES" in tradeKingSymbols. An
   * unknown root is logged as severe with a stack dump and yields a new empty list, so callers can
   * addAll without a null check.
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
    // Tries the root and then "@" plus the root. "6E" is also tried as "@EU", the IQFEED spelling
    // the static block registers for 6E.
    ContractSeries series = (ContractSeries)iqfeedSymbols.get(symbol);
    if (series == null)
      series = (ContractSeries)iqfeedSymbols.get("@" + symbol);
    if ((series == null) && (symbol.equals("6E")))
      series = (ContractSeries)iqfeedSymbols.get("@EU");
    if (series == null) {
      CommonUtil.logger.severe("SymbolUtil::generateIQSymbols() unknown base code: " + symbol);

      return new ArrayList();
    }
    List contracts = series.getContracts(year, Enums.ServiceType.IQFEED);
    for (ContractSettings contract : (List<ContractSettings>)contracts) {
      // Each returned contract gets a leading "@" on its base symbol before the list is handed
      // back.
      contract.setBaseSymbol(CommonUtil.prefixWith(contract.getBaseSymbol(), '@'));
    }

    return contracts;
  }

  private static List loadIbContracts(String symbol, int year) {
    // Gets the IB contracts for a root and year after fixLegacySymbol, with names rewritten by
    // formatContractName. Unknown roots log and give an empty list.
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
    // Returns the first IB contract of that year whose month letter equals monthCode, with its
    // name formatted. Returns null, after a severe log, when the root or month is unknown.
    String root = fixLegacySymbol(symbol);
    ContractSeries series = (ContractSeries)defaultSymbols.get(root);
    if (series == null) {
      CommonUtil.logger.severe("SymbolUtil::generateIB() unknown base code: " + root);

      return null;
    }
    List contracts = series.getContracts(year, Enums.ServiceType.IB);
    for (ContractSettings contract : (List<ContractSettings>)contracts) {
      if (CommonUtil.isEqual(monthCode, contract.getLetter())) {
        formatContractName(contract, root, year);
        return contract;
      }
    }

    CommonUtil.logger.severe("SymbolUtil::generateIB() contract not found: " + root + " " + monthCode + " " + year);

    return null;
  }

  private static void formatContractName(ContractSettings contract, String symbol, int year)
  {
    // For the listed roots the symbol becomes the IB padded name: root, spaces out to five
    // columns, and the expiration as "MMM yy" in upper case, e.g. "YM   MAR 24" and "MYM  MAR 24".
    // SMO becomes "SMOSME" plus the letter and a one-digit year. Other roots keep the symbol their
    // series generated.
    if (CommonUtil.isOneOf(symbol, new String[] { "YM", "ZB", "ZC", "ZF", "ZN", "ZO", "ZL", "ZR", "ZW", "ZS", "ZT", "UB", "TN", "XC", "XW", "XK" }))
      contract.setSymbol(symbol + "   " + CommonUtil.formatDate(contract.getExpiration(), "MMM yy").toUpperCase());

    if (CommonUtil.isOneOf(symbol, new String[] { "MYM" }))
      contract.setSymbol(symbol + "  " + CommonUtil.formatDate(contract.getExpiration(), "MMM yy").toUpperCase());

    if (CommonUtil.isOneOf(symbol, new String[] { "SMO" }))
      contract.setSymbol("SMOSME" + contract.getLetter() + formatYearCode(year, false));
  }

  private static boolean isKnownSymbol(String symbol)
  {
    // True when any of the eight tables has the exact key. No marker stripping is done, so callers
    // strip first, as getContractsInRange does.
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

  /**
   * These loaders bind lookupContracts to one table and service type, with its marker tolerance
   * and empty-list result for unknown roots.
   */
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

	private static List loadTradeKingSymbols(String symbol, int year) {
		return lookupContracts(tradeKingSymbols, symbol, year, Enums.ServiceType.TRADEKING);
	}

	/** Returns the last two digits (zero padded) or the last digit of the year */
	private static String formatYearCode(int year, boolean twoDigits) {
		// A year with remainder 5 gives "05" in two-digit form or "5" in one-digit form; only the
		// two-digit form is padded.
		String val = twoDigits ? (year % 100) +"" : (year % 10) + "";
		if (twoDigits && val.length() == 1) val = "0"+val;
		return val;
	}

	private static Map contractCache = Collections.synchronizedMap(new HashMap<>());

	/**
	 * Expiry rule: the nth day in the contract month whose DAY_OF_WEEK equals weekday, so (3,
	 * Calendar.FRIDAY) is the third Friday. Every ContractSpec here receives the year and a
	 * zero-based Calendar month.
	 */
	private static ContractSpec nthWeekdayResolver(final int n, final int weekday) {
		return (y,m) -> nthWeekdayOfMonth(y, m, n, weekday);
	}

	private static ContractSpec nthWeekdayBackResolver(final int n, final int weekday, final int tdays) {
		// Takes the nth weekday and then moves tdays trading days earlier on the CME calendar. So
		// (3, 4, 2) is two trading days before the third day with DAY_OF_WEEK 4, which is
		// Calendar.WEDNESDAY.
		return (y,m) -> {
			Calendar cal = Calendar.getInstance();
			cal.setTimeZone(CommonUtil.CME);
			cal.setTime(nthWeekdayOfMonth(y, m, n, weekday));
			int d = 0;
			while(d < tdays) {
				cal.add(Calendar.DAY_OF_MONTH, -1);
				// Non-trading days are stepped over without being counted, so a holiday pushes the
				// result one more day back.
				if (TimeFormatter.isNonTradingDay(cal.getTimeInMillis(), CommonUtil.CME)) continue;
				d++;
			}
			return cal.getTime();
		};
	}

	/**
	 * Starts at midnight on the first of the month in the CME zone and steps a day at a time until
	 * the nth match. roll keeps the month fixed, so the walk never leaves the month.
	 */
	private static Date nthWeekdayOfMonth(int y, int m, int n, int d) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(CommonUtil.CME);
		cal.clear();
		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.MONTH, m);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int c = 0;
		for(int i=0; i < 31; i++) {
			if (cal.get(Calendar.DAY_OF_WEEK) == d && ++c == n) break;
			cal.roll(Calendar.DAY_OF_MONTH, true);
		}
		return cal.getTime();
	}

	/**
	 * Returns the day n trading days before the month's last trading day. With n = 0 that is the
	 * last trading day itself; with n = 7 it is the eighth counting back from the end.
	 */
	private static ContractSpec nthLastTradingDayResolver(final int n) {
		return (y,m) -> nthLastTradingDayOfMonth(y, m, n, CommonUtil.CME);
	}

	/**
	 * Applies to the month before the contract month, with n reduced by one, so n = 1 gives that
	 * month's last trading day. For a January contract the month becomes -1, which
	 * nthLastTradingDayOfMonth advances to January and steps back from into December of the prior
	 * year.
	 */
	private static ContractSpec priorNthLastTradingDayResolver(final int n) {
		return (y,m) -> nthLastTradingDayOfMonth(y, m-1, n-1, CommonUtil.CME);
	}

	/**
	 * Goes two months before the contract month with n unchanged. For January, -2 becomes Calendar
	 * month -1, which the lenient Calendar treats as December of the prior year, so the walk back
	 * lands in November.
	 */
	private static ContractSpec twoMonthsPriorNthLastTradingDayResolver(final int n) {
		return (y,m) -> nthLastTradingDayOfMonth(y, m-2, n, CommonUtil.CME);
	}

	/**
	 * Returns tdays trading days before day n of the contract month, so (15, 1) is the last
	 * trading day before the 15th.
	 */
	private static ContractSpec tradingDayBackResolver(final int n, final int tdays) {
		return (y,m) -> tradingDaysBackFromDay(y, m, n, tdays, CommonUtil.CME);
	}

	/**
	 * Works like tradingDayBackResolver but counts back from day n of the month before the
	 * contract month.
	 */
	private static ContractSpec prevMonthTradingDayBackResolver(final int n, final int tdays) {
		return (y,m) -> tradingDaysBackFromDay(y, m-1, n, tdays, CommonUtil.CME);
	}

	/**
	 * Returns the nth trading day of the contract month, so (5) is the fifth.
	 */
	private static ContractSpec nthTradingDayResolver(final int n) {
		return (y,m) -> nthTradingDayOfMonth(y, m, n, CommonUtil.CME);
	}

	private static ContractSpec tradingDayOffsetResolver(final int n, final int tdays) {
		return (y,m) -> tradingDayOffsetFromDay(y, m, n, tdays, CommonUtil.CME);
	}

	/**
	 * Returns the last trading day of the contract month that falls on the given weekday, on the
	 * CME calendar.
	 */
	private static ContractSpec EULWD(final int weekday) {
		return (y,m) -> lastWeekdayOfMonth(y, m, weekday, CommonUtil.CME);
	}

	private static ContractSpec lastFridayResolver() {
		// Starts at 16:00 New York time on the first of the following month and walks back to the
		// last Friday, which is always within seven steps. If that Friday is a non-trading day on
		// the CMEEnergy calendar, the Thursday before is returned. December rolls into January of
		// the next year explicitly.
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
		// Starting from the first of the next month and stepping back means the first trading day
		// met is the last one of the target month. December wraps to January of the next year.
		if (m == 11) {
			y++;
			m = 0;
		}
		else m++;
		cal.set(Calendar.YEAR, y);
		cal.set(Calendar.MONTH, m);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		int d = 0;
		// The loop runs until n + 1 trading days are counted, so n = 0 stops on the last trading
		// day.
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
		// The start day itself is never counted, so days = 1 gives the previous trading day. With
		// days = 0 the start day is returned even when it is a holiday.
		while(counter < days) {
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
		// The first counts as trading day 1 when it trades, so n = 1 returns it. Otherwise the
		// loop moves forward until n trading days are seen, and n of 0 or less returns the first.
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
			long date = cal.getTimeInMillis();
			// Each trading day visited, the start included, uses up one of n, and the calendar
			// always steps back after the check. So the result is the day before the nth trading
			// day counted: from a trading 10th with a trading 9th and n = 2, the 8th is returned.
			// Both loops stop after ten steps.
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
		// Walks back from the first of the next month over at most 28 days, skipping non-trading
		// days. If no day matches, the earliest day visited is returned.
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

	public static String getTradingHoursKey(String tradingSymbol, Enums.ServiceType serviceType) {
		// Maps a futures root in any service's spelling to a TradingHours group, or returns null
		// for an unknown root. Everything from the first "#" past index 0 is dropped, then a
		// leading "@" or "+" is removed, so "@ES#" gives "ES" and "+CL#" gives "CL". CQG spellings
		// are mapped back first, so "EP" resolves like "ES".
		if (CommonUtil.isEmpty(tradingSymbol)) return null;
		// drop everything from the '#' on
		if (tradingSymbol.indexOf('#') > 0) tradingSymbol = CommonUtil.trim(tradingSymbol.substring(0, tradingSymbol.indexOf('#'))).toUpperCase();
		if (tradingSymbol.indexOf('@') == 0) tradingSymbol = CommonUtil.replace(CommonUtil.replace(tradingSymbol, "@", ""), "#", "");
		else if (tradingSymbol.indexOf('+') == 0) tradingSymbol = CommonUtil.replace(CommonUtil.replace(tradingSymbol, "+", ""), "#", "");
		if (serviceType != null && serviceType.isCQG())
			tradingSymbol = mapLegacyCqgSymbol(tradingSymbol);
		if (CommonUtil.isEmpty(tradingSymbol)) return null;
		String group;

		// Matching is done on the trimmed upper-case text and lists roots only, so a dated symbol
		// such as "ESH24" falls to the default null.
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
				group = TradingHours.ICE_SUGAR;
				break;
			case "KC":
				group = TradingHours.ICE_COFFEE;
				break;
			case "CC":
				group = TradingHours.ICE_COCOA;
				break;
			case "CT":
				group = TradingHours.ICE_COTTON;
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
			default:
				group = null;
				break;
		}
		return group;
	}

	/** Maps CQG symbol codes to the common root symbols */
	public static String mapLegacyCqgSymbol(String symbol) {
		String sym;
		// Undoes normalizeSymbol for pairs such as "EP" to "ES", "EU6" to "6E" and "QO" to "BB".
		// Unknown symbols come back unchanged. The input must not be null, since a switch on a
		// null String throws.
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
				sym = "FESX";
				break;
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
		// Concatenates the service's contracts for the given number of consecutive years, starting
		// at the timestamp's year, oldest year first.
		int year = CommonUtil.getYear(timestamp);
		List all = new ArrayList<>();
		for (int i = 0; i < years; i++) {
			all.addAll(getSymbolsForService(symbol, type, year++));
		}
		return all;
	}

	public static List getBarchartSymbols(String symbol, int numYears) {
		// Starts numYears fixed-length year spans before now and covers numYears + 1 years, so
		// numYears = 2 covers two years back through the current one.
		long startTime = System.currentTimeMillis() - numYears * 31557600000L;
		return collectSymbolsOverYears(symbol, Enums.ServiceType.BARCHART, startTime, numYears + 1);
	}

	public static List getCqgSymbols(String symbol, int numYears) {
		long startTime = System.currentTimeMillis() - numYears * 31557600000L;
		return collectSymbolsOverYears(symbol, Enums.ServiceType.CQG, startTime, numYears + 1);
	}

	private static List getSymbolsForService(String symbol, Enums.ServiceType serviceType, int year) {
		// Dispatches to the table loader for a service. Services without their own table, Rithmic
		// among them, use the default table. The service type must not be null.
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
		return lookupRithmicContracts(symbol, year, serviceType);
	}

	public static MWInstrument getNearestInstrument(String symbol, Enums.ServiceType serviceType) {
		// Returns the earliest contract of the root that still has more than two weeks to run, or
		// the earliest known contract when every one expires sooner. Returns null when none are
		// found. CQG roots are converted to CQG spelling first, because getFutureContracts
		// compares against the CQG roots.
		if (serviceType != null && serviceType.isCQG())
			symbol = normalizeSymbol(symbol);
		List<MWInstrument> contracts = getFutureContracts(symbol, serviceType);
		if (!CommonUtil.isEmpty(contracts)) {
			MWInstrument retVal = null;
			if (contracts.size() == 0)
				return retVal;
			long curTime = AppServices.currentTime();
			for (MWInstrument sym : contracts) {
				long expiryDate = sym.getExpiryTime();
				if (expiryDate < curTime + 14 * 24 * 60 * 60 * 1000) continue; // skip contracts expiring within the next two weeks
				if (retVal == null || expiryDate < retVal.getExpiryTime()) retVal = sym;
			}
			return retVal == null ? contracts.get(0) : retVal;
		}
		return null;
	}

	private static String getUnderlyingOrSymbol(MWInstrument instrument) {
		// Uses the underlying when it is set, otherwise the root derived from the symbol by
		// getRootSymbol.
		String underlying = instrument.getUnderlying();
		if (CommonUtil.isEmpty(underlying))
			return getRootSymbol(instrument.getSymbol());
		return underlying;
	}

	public static List getSymbolsForInstrument(MWInstrument instrument, Enums.ServiceType serviceType) {
		// Returns the future contracts for the instrument's underlying or root on the given
		// service, as getFutureContracts builds them.
		return getFutureContracts(getUnderlyingOrSymbol(instrument), serviceType);
	}

  /**
   * Base series registered by addSymbolDefinition, keyed by the series key. This is also the table
   * used for IB, Rithmic and any service without its own. LinkedHashMap keeps the static block's
   * order, which getSymbols and the contract lists follow.
   */
  private static Map<String, ContractSeries> defaultSymbols = new LinkedHashMap<>();
  /**
   * Per-service tables keyed by that service's own root spelling and filled by
   * registerServiceSymbols. Brivato keys have invalid characters stripped.
   */
  private static Map<String, ContractSeries> barchartSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> brivatoSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> cqgSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> tradeKingSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> tradeStationSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> iqfeedSymbols = new LinkedHashMap<>();
  private static Map<String, ContractSeries> oecSymbols = new LinkedHashMap<>();
  /**
   * Allowed month letters per root, filled by registerSymbols. A root without an entry allows
   * every month. An entry limits the contracts that getFutureContracts, getNextContract and
   * getContractsInRange return to those letters.
   */
  private static Map<String, List<String>> synchronizedCache = Collections.synchronizedMap(new HashMap<>());

  /**
   * The key two spellings of one contract share: upper case with a two-digit year, so "EPH4" and
   * "EPH24" both give "EPH24".
   */
  private static String toContractKey(String symbol) {
    String sym = symbol.toUpperCase();
    // An empty symbol would throw here. A symbol ending in a letter, such as a root, is its own
    // key.
    if (!Character.isDigit(sym.charAt(sym.length() - 1)))
      return sym;
    return resolveSingleDigitYear(sym);
  }

  /** The single-digit-year spelling of a contract symbol: "EPH24" gives "EPH4". */
  private static String toAlternateSymbol(String symbol) {
    return stripTwoDigitYear(symbol.toUpperCase());
  }

  /**
   * Builds the expiry-sorted contract list for a root. First come registered, unexpired, dated
   * futures from this service whose underlying or root equals root. Then, unless enough history is
   * already known, contracts generated from the tables for this year and next that are not yet
   * present are added. A null type matches only instruments whose source type is null.
   */
  private static List<MWInstrument> getFutureContracts(String root, Enums.ServiceType type) {
    List<MWInstrument> results = CommonUtil.toList(new MWInstrument[0]);
    List<String> letters = synchronizedCache.get(root);
    for (MWInstrument instr : (List<MWInstrument>)MWInstrument.getAll()) {
      // For Rithmic, an instrument whose symbol is the bare root is excluded. When the root has
      // allowed letters, only those months pass.
      if (instr.isFuture() && !instr.isExpiredStrict() && instr.getSourceType() == type
          && !isMappedFuture(instr) && instr.getExpiryDate() != null
          && CommonUtil.isEqual(getUnderlyingOrSymbol(instr), root)
          && (type == null || !type.isRithmic() || !instr.getSymbol().equals(root))
          && (CommonUtil.isEmpty(letters) || letters.contains(instr.getLetter()))
          && !results.contains(instr)) {
        results.add(instr);
      }
    }
    Collections.sort(results, (o1, o2) -> Long.compare(o1.getExpiryTime(), o2.getExpiryTime()));

    // CQG may hold one contract as both "EPH4" and "EPH24". Both give the key "EPH24", and
    // whichever is reached second, the one-digit spelling is the one removed. The loop walks a
    // copy, so removing from results is allowed.
    if (type != null && type.isCQG()) {
      // Two contracts with the same key: drop the one in the alternate symbol form
      List<String> seen = new ArrayList<>();
      for (MWInstrument instr : new ArrayList<>(results)) {
        String key = toContractKey(instr.getSymbol());
        if (seen.contains(key)) {
          String alt = toAlternateSymbol(instr.getSymbol());
          MWInstrument duplicate = null;
          for (MWInstrument other : results) {
            if (CommonUtil.isEqual(other.getSymbol().toUpperCase(), alt)) {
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

    // Skips generated contracts that are expired, that belong to an expired registered instrument,
    // or whose letter is not allowed. && binds tighter than ||, so the registered-instrument test
    // applies only when such an instrument exists.
    for (ContractSettings settings : (List<ContractSettings>)collectSymbolsOverYears(root, type, AppServices.currentTime(), 2)) {
      MWInstrument existing = MWInstrument.getByKey(settings.resolveInstrument(type).getKey());
      if (existing != null && existing.isExpiredStrict() || settings.isExpired()
          || !CommonUtil.isEmpty(letters) && !letters.contains(settings.getLetter()))
        continue;
      boolean found = false;
      for (MWInstrument instr : results) {
        if (CommonUtil.isEqual(settings.getSymbol(), instr.getSymbol())) {
          found = true;
          break;
        }
      }
      // A contract already present by symbol is not added twice, and new ones are tagged with the
      // service type first.
      if (!found) {
        settings.setServiceType(type);
        results.add(settings.getInstrument());
      }
    }
    // Sorted again so generated contracts interleave with registered ones by expiry time.
    Collections.sort(results, (o1, o2) -> Long.compare(o1.getExpiryTime(), o2.getExpiryTime()));
    return results;
  }

  public static MWInstrument getOrLoadInstrument(String symbol, Enums.ServiceType type, boolean save) {
    // Returns the registered instrument for the symbol and service if there is one. Otherwise it
    // generates that year's contracts for the symbol's root and takes the one with exactly this
    // symbol. "MESH24" splits into "MES", "H", "24" and loads the MES contracts for the year
    // parseExpiryYear derives from "24". With save, the new instrument is registered through
    // MWInstrument.create. Returns null when the symbol cannot be split or matches nothing.
    MWInstrument instrument = MWInstrument.get(symbol, type);
    if (instrument != null)
      return instrument;
    String[] sym = SymbolUtil.splitSymbol(symbol);
    if (sym == null)
      return null;

    int day = SymbolUtil.parseExpiryYear(sym[2]);
    List<ContractSettings> contracts = getSymbolsForService(sym[0], type, day);
    for (ContractSettings contract : contracts) {
      if (CommonUtil.isEqual(contract.getSymbol(), symbol)) {
        instrument = contract.getInstrument();
        if (save)
          MWInstrument.create(instrument);
        return instrument;
      }
    }
    return null;
  }

  public static MWInstrument getNextContract(MWInstrument contract) {
    // Non-futures, undated or continuous instruments, and a null source type, return the input
    // unchanged.
    if (contract == null || !contract.isFuture() || contract.getExpiryDate() == null || isMappedFuture(contract))
      return contract;
    Enums.ServiceType type = contract.getSourceType();
    if (type == null)
      return contract;

    String root = getUnderlyingOrSymbol(contract);
    // The value from toDayNumber, and that value plus one, are passed as the year arguments of the
    // loaders below.
    int day = CommonUtil.toDayNumber(contract.getExpiryTime());

    List<ContractSettings> results = new ArrayList<>();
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
      results.addAll(lookupRithmicContracts(root, day, type));
      results.addAll(lookupRithmicContracts(root, day+1, type));
    }

    ContractSettings next = null;
    int idx = 0;
    List<String> cached = synchronizedCache.get(root);
    // The loop stops one short of the end. So a contract that is last in the list, or absent from
    // it, finds no next one and the method prints to stderr and returns null.
    while(idx < results.size() - 1) {
      if (CommonUtil.isEqual(results.get(idx).getSymbol(), contract.getSymbol())) {
        next = results.get(++idx);
        if (!CommonUtil.isEmpty(cached)) {
          // With allowed letters set, this skips forward past disallowed months and gives up at
          // the end of the list.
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

    // A registered instrument with the next symbol wins over a freshly resolved one.
    MWInstrument instrument = MWInstrument.get(next.getSymbol(), type);
    if (instrument != null)
      return instrument;

    return next.resolveInstrument(type);
  }

  /**
   * Rewrites the "YW" and "YC" spellings registered in the static block for XW and XC to their
   * default keys. Null stays null.
   */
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
    // Removes "/", "\", "*", "@" and "#" and turns ":" into "-", so "/ES" and "@ES#" both give
    // "ES".
    symbol = CommonUtil.replace(symbol, "/", "");
    symbol = CommonUtil.replace(symbol, "\\", "");
    symbol = CommonUtil.replace(symbol, "*", "");
    symbol = CommonUtil.replace(symbol, "@", "");
    symbol = CommonUtil.replace(symbol, "#", "");
    symbol = CommonUtil.replace(symbol, ":", "-");
    return symbol;
  }

  public static List getContractsInRange(MWInstrument contract, long from, long to) {
    // Collects the root's contracts over the span from `from` to `to`, newest expiry first. The
    // root comes from the underlying, or for IB futures from the raw code length as in
    // resolveRootSymbol, with markers stripped. A root that no table knows gives an empty list.
    String symbol = getUnderlyingOrSymbol(contract);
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
    if (!isKnownSymbol(symbol)) {
      return Collections.emptyList();
    }

    // The year count passed is the difference of the two day numbers plus two, starting from the
    // year of `from`. Every contract is tagged with the instrument's service.
    List<ContractSettings> results = collectSymbolsOverYears(symbol, contract.getSourceType(), from, day2 - day1 + 2);
    for (ContractSettings settings : results)
      settings.setServiceType(contract.getSourceType());

    // With a CQG fallback for a non-synthetic instrument, expired primary contracts are removed.
    // Expired history comes from CQG instead: CQG contracts for the root in CQG spelling are
    // loaded over the day-number range, and only the expired ones are kept and tagged CQG.
    if (!AppServices.isSyntheticInstrument(contract) && AppServices.hasCqgFallback(contract)) {
      Iterator it = results.iterator();
      while(it.hasNext()) {
        ContractSettings settings = (ContractSettings)it.next();
        if (settings.isExpired())
          it.remove();
      }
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
    // Sorted newest expiry first.
    Collections.sort(results, (o1, o2) -> o2.getExpiration().compareTo(o1.getExpiration()));
    List requested = synchronizedCache.get(symbol);
    Iterator it = results.iterator();
    while(it.hasNext()) {
      ContractSettings settings = (ContractSettings)it.next();
      // Drops disallowed month letters and anything expiring more than a fixed margin after the
      // given contract.
      if (!CommonUtil.isEmpty(requested) && !requested.contains(settings.getLetter()))
        it.remove();
      else if (settings.getExpiration().getTime() > contract.getExpiryTime() + 1814400000L)
        it.remove();
    }
    return results;
  }

  public static MWInstrument getCqgContract(MWInstrument contract) {
    // CQG instruments return themselves.
    if (contract.getSourceType().isCQG())
      return contract;
    String symbol = getUnderlyingOrSymbol(contract);
    symbol = CommonUtil.replace(symbol, "/", "");
    symbol = CommonUtil.replace(symbol, "\\", "");
    symbol = CommonUtil.replace(symbol, "*", "");
    symbol = CommonUtil.replace(symbol, "@", "");
    symbol = CommonUtil.replace(symbol, "#", "");
    symbol = CommonUtil.replace(symbol, ":", "-");
    // The stripped root is converted to CQG spelling and combined with the instrument's month
    // letter and the two-digit code formatYearCode gives for the expiry's day number. So "ES" with
    // letter H gives "EPH" followed by that code.
    symbol = normalizeSymbol(symbol);

    int day = CommonUtil.toDayNumber(contract.getExpiryTime());
    String year = formatYearCode(day, true);
    String cqgSymbol = symbol + contract.getLetter() + year;

    MWInstrument instr = MWInstrument.get(cqgSymbol, Enums.ServiceType.CQG);
    if (instr != null)
      return instr;

    // Without a registered CQG instrument, the CQG series' contracts are searched for the same
    // symbol. Returns null when the CQG table lacks the root or no contract matches.
    ContractSeries series = cqgSymbols.get(symbol);
    if (series == null)
      return null;
    List<ContractSettings> contracts = series.getContracts(day, Enums.ServiceType.CQG);
    for (ContractSettings settings : contracts) {
      if (CommonUtil.isEqual(settings.getSymbol(), cqgSymbol))
        return settings.resolveInstrument(Enums.ServiceType.CQG);
    }
    return null;
  }

  public static String getDisplayName2(String symbol) {
    // Gets the display name from the default table, or from the OEC table through fixLegacySymbol.
    // Returns "" rather than null when unknown.
    ContractSeries series = defaultSymbols.get(symbol);
    if (series == null)
      series = oecSymbols.get(fixLegacySymbol(symbol));
    return series == null ? "" : series.displayName;
  }

  /**
   * Converts a common root to its CQG spelling: "ES" gives "EP", "6E" gives "EU6" and "ZN" gives
   * "TYA". Several aliases share a target, such as "6A", "A6" and "AD" all giving "DA6". Blank
   * input, unlisted roots and a few identity cases come back unchanged. mapLegacyCqgSymbol maps
   * these back.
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
      case "QM": symbol="NQM"; break;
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
    // Every alias in root gets the same codes list instance, so the whole group shares one
    // allowed-letter set.
    for (String s : root)
      synchronizedCache.put(s, codes);
  }

  private static ContractSeries addSymbolDefinition(String root, String exchange, double tickSize,
      double tickValue, String displayName, Enums.FuturesCategory futuresCategory, ContractSpec spec, Month... months) {
    // Creates the base series with a null first argument and stores it in defaultSymbols under its
    // key, replacing any earlier series with that key. The returned series is the one service
    // copies are derived from.
    ContractSeries series = new ContractSeries(null, root, displayName, tickSize, tickValue, exchange, futuresCategory, spec, months);
    defaultSymbols.put(series.key, series);
    return series;
  }

  private static void registerSymbolDefinition(ContractSeries series) {
    // Puts a prepared series into the OEC table under its key. The cattle, hog and grain series
    // pass null for OEC to registerServiceSymbols and add their OEC entry here with its own tick
    // and value.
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
      // The brivato copy carries the market identifier code instead of the base exchange name.
      cs.exchange = toExchangeCode(series.exchange);
      brivatoSymbols.put(stripInvalidChars(brivato), cs);
    }
    if (!CommonUtil.isBlank(cqg))
      cqgSymbols.put(cqg, series.forService(Enums.ServiceType.CQG, cqg));
    // The row holds every service spelling except ts, the TRADE_STATION one. So its columns match
    // the indices convertSymbol uses: key 0, BARCHART 1, IQFEED 2, OEC 3, TRADEKING 4, BRIVATO 5,
    // CQG 6. Null entries are stored as null.
    symbolMappings.add(CommonUtil.toList(series.key, barserve, iq, oec, tk, brivato, cqg));
  }

  /**
   * Each entry is a List of root symbols indexed by service column. Column 0 is the root used for
   * IB and as the common key, column 1 is Barchart, 2 is IQFeed, 3 is OEC, 4 is TradeKing and 5 is
   * brivaTo.
   */
  private static List<List<String>> symbolMappings = Collections.synchronizedList(new ArrayList<List<String>>());

  static SimpleDateFormat dateCodeFormat = new SimpleDateFormat("yyMMdd");
  static {
    // Pins date codes to CommonUtil.NewYork, so the same instant yields the same code on
    // every machine.
    dateCodeFormat.setTimeZone(CommonUtil.NewYork);
  }

  static {
    //// CME FX Contracts
    addCurrencySymbol("6A", "CME", 0.00005, 100000, "Australian Dollar", nthWeekdayBackResolver(3, 4, 2), "AD", "AD", "@AD", "6A", "/6A", "/6A", "DA6");
    // In every add helper the seven names after the expiry rule are, in order, the BARCHART,
    // TRADE_STATION, IQFEED, OEC, TRADEKING, BRIVATO and CQG spellings handed to
    // registerServiceSymbols; null marks a service with no spelling. The currency rule (3, 4, 2)
    // expires two CME trading days before the third Wednesday.
    addCurrencySymbol("6B", "CME", 0.0001, 62500, "British Pound", nthWeekdayBackResolver(3, 4, 2), "BP", "BP", "@BP", "6B", "/6B", "/6B", "BP6");
    // 6C differs from the other currencies by expiring one trading day, not two, before the third
    // Wednesday.
    addCurrencySymbol("6C", "CME", 0.00005, 100000, "Canadian Dollar", nthWeekdayBackResolver(3, 4, 1), "D6", "CD", "@CD", "6C", "/6C", "/6C", "CA6");
    addCurrencySymbol("6E", "CME", 0.00005, 125000, "Euro FX", nthWeekdayBackResolver(3, 4, 2), "E6", "EC", "@EU", "6E", "/6E", "/6E", "EU6");
    // Scaled currency series also set the series scale, here 100. The scale is set before
    // registerServiceSymbols derives the service copies.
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
    addTreasurySymbol("TN", "CBOT", 0.015625, 1000, "Ultra 10yr Treasury Note", nthLastTradingDayResolver(7), "TN", "TEN", "@NCB", "TN", "/TN", "/TN", "TNA");
    // ZT and ZF expire on the last trading day of the month (n = 0). The other Treasury series use
    // the day seven trading days before it.
    addTreasurySymbol("ZT", "CBOT", 0.00390625, 2000, "2 YR U.S. Treasury Note", nthLastTradingDayResolver(0), "ZT", "TUY", "@TU", "ZT", "/ZT", "/ZT", "TUA");
    addTreasurySymbol("ZF", "CBOT", 0.0078125, 1000, "5 YR U.S. Treasury Note", nthLastTradingDayResolver(0), "ZF", "FYY", "@FV", "ZF", "/ZF", "/ZF", "FVA");
    addTreasurySymbol("ZN", "CBOT", 0.015625, 1000, "10 YR U.S. Treasury Note", nthLastTradingDayResolver(7), "ZN", "TYY", "@TY", "ZN", "/ZN", "/ZN", "TYA");
    // Registered directly with all twelve months. Its "Z10Y" CQG spelling is the pair that
    // normalizeSymbol and mapLegacyCqgSymbol convert between.
    registerServiceSymbols(addSymbolDefinition("10Y", "CBOT", 0.001, 1000, "Micro 10 Year Yield", FuturesCategory.FINANCIAL, nthLastTradingDayResolver(0), Month.all()), "", "10Y", "@10Y", "", "", "", "Z10Y");

    // Stock Indexes
    addIndexSymbol("ES", "CME", 0.25, 50, "E-Mini S&P 500", "ES", "ES", "@ES", "ES", "/ES", "/ES", "EP");
    // addIndexSymbol fixes every index series to quarterly months and the third day with
    // DAY_OF_WEEK 6, which is Calendar.FRIDAY.
    addIndexSymbol("MES", "CME", 0.25, 5, "E-Micro S&P 500", "ET", "MES", "@MES", "MES", "/MES", "/MES", "MES");
    addIndexSymbol("EMD", "CME", 0.1, 100, "E-mini S&P Midcap 400", "EW", "EMD", "@EMD", "EMD", "/EMD", "/EMD", "EMD");
    // SG has only a BARCHART spelling, so it enters only that service table but still adds a
    // mapping row.
    addIndexSymbol("SG", "CME", 0.1, 250, "S&P 500 Growth", "SG", null, null, null, null, null, null);
    addIndexSymbol("SMC", "CME", 0.1, 100, "E-mini S&P Smallcap 600", "PC", null, null, null, null, null, "SMC");
    addIndexSymbol("SP", "CME", 0.25, 50, "S&P 500 Index", "SP", "SP", "@SP", null, "/SP", null, "SPA");

    addIndexSymbol("YM", "CBOT", 1, 5, "E-Mini DOW $5", "YM", "YM", "@YM", "YM", "/YM", "/YM", "YM");
    addIndexSymbol("MYM", "CBOT", 1, .5, "E-Micro DOW", "YR", "MYM", "@MYM", "MYM", "/MYM", "/MYM", "MYM");

    addIndexSymbol("RTY", "CME", 0.10, 50, "E-Mini Russell 2000 Index", "QR", "RTY", "@RTY", null, null, "/RTY", "RTY");
    addIndexSymbol("M2K", "CME", 0.10, 5, "E-Micro Russell 2000 Index", "RX", "M2K", "@M2K", null, null, "/M2K", "M2K");

    addIndexSymbol("NQ", "CME", 0.25, 20, "E-Mini Nasdaq 100", "NQ", "NQ", "@NQ", "NQ", "/NQ", "/NQ", "ENQ");
    addIndexSymbol("MNQ", "CME", 0.25, 2, "E-Micro Nasdaq 100", "NM", "MNQ", "@MNQ", "MNQ", null, "/MNQ", "MNQ");
    addIndexSymbol("NC", "CME", 0.5, 20, "E-Mini Nasdaq 100 Composite", "NC", "NC", "@QCN", null, null, null, "ENC");
    addIndexSymbol("NKD", "CME", 5, 5, "Nikkei 225 USD", "NL", "NKD", "@NKD", "NKD", "/NKD", "/NKD", "NKD");

    // Metals - Gold, Silver, Copper
    registerSymbols(CommonUtil.toList(new String[]{"GC", "ZG", "GGC", "GCE", "MGC"}), CommonUtil.toList(new String[]{"G", "J", "M", "Q", "Z"}));
    Month[] goldMonths = {Month.FEB, Month.MAR, Month.APR, Month.JUNE, Month.AUG, Month.OCT, Month.DEC};
    // The letter set registered above narrows the contract lists for these gold roots to G, J, M,
    // Q and Z, a subset of goldMonths. Gold expires three trading days before the month's last
    // trading day.
    registerServiceSymbols(addSymbolDefinition("GC", "COMEX", 0.1, 100, "Gold 100oz", FuturesCategory.METAL, nthLastTradingDayResolver(2), goldMonths), "GC", "ZG", "@ZG", "GGC", "/GC", "/GC", "GCE");
    registerServiceSymbols(addSymbolDefinition("MGC", "COMEX", 0.1, 10, "E-micro Gold", FuturesCategory.METAL, nthLastTradingDayResolver(2), goldMonths), "GR", "MGC", "QMGC", null, "/ZG", "/MGC", "MGC");
    Month[] miniGoldMonths = {Month.FEB, Month.APR, Month.JUNE, Month.AUG, Month.OCT, Month.DEC};
    // QO expires two trading days before the last trading day of the previous month
    // (priorNthLastTradingDayResolver(3)).
    registerServiceSymbols(addSymbolDefinition("QO", "COMEX", 0.25, 50, "E-mini Gold", FuturesCategory.METAL, priorNthLastTradingDayResolver(3), miniGoldMonths), "QO", "YG", "QO", null, "/QO", "/QO", "MQO");

    registerSymbols(CommonUtil.toList(new String[]{"HG", "GHG", "CPE", "QC", "MQC", "QHG"}), CommonUtil.toList(new String[]{"H", "K", "N", "U", "Z"}));
    // The copper roots are narrowed to H, K, N, U and Z by the set above, while the series list
    // every month.
    registerServiceSymbols(addSymbolDefinition("HG", "COMEX", 0.0005, 25000, "High Grade Copper", FuturesCategory.METAL, nthLastTradingDayResolver(3), Month.all()), "HG", "HG", "QHG", "GHG", "/HG", "/HG", "CPE");
    registerServiceSymbols(addSymbolDefinition("QC", "COMEX", 0.002, 12500, "E-mini Copper", FuturesCategory.METAL, nthLastTradingDayResolver(3), Month.all()), "QC", "QC", "@QC", "QC", "/QC", "/QC", "MQC");
    registerServiceSymbols(addSymbolDefinition("MHG", "COMEX", 0.002, 12500, "Micro Copper", FuturesCategory.METAL, nthLastTradingDayResolver(3), Month.all()), "QL", "MHG", "QMH", null, null, null, "MHG");
    registerServiceSymbols(addSymbolDefinition("ALI", "COMEX", 0.25, 25, "Aluminum", FuturesCategory.METAL, nthLastTradingDayResolver(3), Month.all()), "AL", "ALI", "IAL", null, null, null, "ALI");

    registerSymbols(CommonUtil.toList(new String[]{"SI", "ZIF", "GSI", "SIE", "ZI", "QI", "MQI"}), CommonUtil.toList(new String[]{"H", "K", "N", "U", "Z"}));
    // The silver roots share the letters H, K, N, U and Z, which narrows both QI and SI below.
    registerServiceSymbols(addSymbolDefinition("QI", "COMEX", 0.0125, 2500, "E-mini Silver", FuturesCategory.METAL, nthLastTradingDayResolver(2), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "QI", "YI", "@QI", null, "/QI", "/QI", "MQI");
    registerServiceSymbols(addSymbolDefinition("SI", "COMEX", 0.005, 5000, "5,000-oz Silver", FuturesCategory.METAL, nthLastTradingDayResolver(2), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "SI", "ZI", "@ZIF", "GSI", "/ZI", "/SI", "SIE");
    registerServiceSymbols(addSymbolDefinition("SIL", "COMEX", 0.005, 1000, "1,000-oz Silver", FuturesCategory.METAL, nthLastTradingDayResolver(2), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC), "SIL", "SIL", "SO", "QSIL", null, "/SIL", "SIL");

    // Platinum & Palladium
    registerSymbols(CommonUtil.toList(new String[]{"PA"}), CommonUtil.toList(new String[]{"H", "M", "U", "Z"}));
    // Palladium lists six months, but the letter set above keeps only H, M, U and Z.
    registerServiceSymbols(addSymbolDefinition("PA", "NYMEX", 0.5, 100, "Palladium", FuturesCategory.METAL, nthLastTradingDayResolver(2), Month.FEB, Month.MAR, Month.APR, Month.JUNE, Month.SEPT, Month.DEC), "PA", "PA", "TPA", "GPA", "/PA", "/PA", "PAE");
    registerSymbols(CommonUtil.toList(new String[]{"PL", "PLE", "GPL"}), CommonUtil.toList(new String[]{"F", "J", "N", "V"}));
    registerServiceSymbols(addSymbolDefinition("PL", "NYMEX", 0.1, 50, "Platinum", FuturesCategory.METAL, nthLastTradingDayResolver(2), Month.JAN, Month.APR, Month.JULY, Month.OCT), "PL", "PL", "QPL", "GPL", "/PL", "/PL", "PLE");

    // Feeder Cattle
    ContractSeries fc = addSymbolDefinition("GF", "CME", 0.025, 500, "Feeder Cattle", FuturesCategory.MEAT, nthTradingDayResolver(5), Month.JAN, Month.MAR, Month.APR, Month.MAY, Month.AUG, Month.SEPT, Month.OCT, Month.NOV);
    registerServiceSymbols(fc, "GF", "FC", "@GF", null, "/GF", "/GF", "GF");
    // The OEC copy has its own tick of 0.0025. It is the only OEC entry for GF, because
    // registerServiceSymbols received null for OEC.
    registerSymbolDefinition(fc.forService(ServiceType.OEC, "GF", 0.0025, 500));

    // Lean Hog
    ContractSeries lh = addSymbolDefinition("HE", "CME", 0.025, 400, "Lean Hogs", FuturesCategory.MEAT, nthTradingDayResolver(10), Month.FEB, Month.APR, Month.MAY, Month.JUNE, Month.JULY, Month.AUG, Month.OCT, Month.DEC);
    registerServiceSymbols(lh, "HE", "LH", "@HE", null, "/HE", "/HE", "HE");
    registerSymbolDefinition(lh.forService(ServiceType.OEC, "HE", 0.0025, 400));

    // Cattle
    registerSymbols(CommonUtil.toList(new String[]{"LE", "GLE"}), CommonUtil.toList(new String[]{"G", "J", "M", "Q", "U", "V", "Z"}));
    // Live cattle expires one trading day before the month's last trading day and is narrowed to
    // the seven letters registered above.
    ContractSeries cattle = addSymbolDefinition("LE", "CME", 0.025, 400, "Live Cattle", FuturesCategory.MEAT, nthLastTradingDayResolver(1), Month.FEB, Month.APR, Month.JUNE, Month.AUG, Month.OCT, Month.DEC);
    registerServiceSymbols(cattle, "LE", "LC", "@LE", null, "/LE", "/LE", "GLE");
    registerSymbolDefinition(cattle.forService(ServiceType.OEC, "LE", 0.0025, 400));

    // Corn
    ContractSeries c = addSymbolDefinition("ZC", "CBOT", 0.25, 50, "Corn", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC);
    // Grain expiry is the last trading day before the 15th of the contract month
    // (tradingDayBackResolver(15, 1)).
    registerServiceSymbols(c, "ZC", "C", "@C", null, "/ZC", "/ZC", "ZCE");
    registerSymbolDefinition(c.forService(ServiceType.OEC, "ZC", 0.0025, 5000));

    // c is reused for each grain series that needs its own OEC copy.
    c = addSymbolDefinition("XC", "CBOT", 0.125, 10, "CBOT mini-sized Corn Futures", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC);
    // The "YC" spellings here are the ones fixLegacySymbol maps back to "XC".
    registerServiceSymbols(c, "XN", "YC", "@YC", null, "/XC", null, "XC");
    registerSymbolDefinition(c.forService(ServiceType.OEC, "XC", 0.00125, 1000));

    // Soybean Oil
    registerServiceSymbols(addSymbolDefinition("ZL", "CBOT", 0.01, 600, "Soybean Oil", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.DEC), "ZL", "BO", "@BO", null, "/ZL", "/ZL", "ZLE");
    // Soybean Meal
    registerServiceSymbols(addSymbolDefinition("ZM", "CBOT", 0.1, 100, "Soybean Meal", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.DEC), "ZM", "SM", "@SM", null, "/ZM", "/ZM", "ZME");
    // Oats
    c = addSymbolDefinition("ZO", "CBOT", 0.25, 50, "Oats", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC);
    registerServiceSymbols(c, "ZO", "O", "@O", null, "/ZO", "/ZO", "ZOE");
    registerSymbolDefinition(c.forService(ServiceType.OEC, "ZO", 0.0025, 5000));
    // Rough Rice
    registerServiceSymbols(addSymbolDefinition("ZR", "CBOT", 0.005, 2000, "Rough Rice", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.JAN, Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.NOV), "ZR", "RR", "@RR", null, "/ZR", "/ZR", "ZRE");

    // Soybeans
    c = addSymbolDefinition("ZS", "CBOT", 0.25, 50, "Soybeans", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.JAN, Month.MAR, Month.MAY, Month.JULY, Month.AUG, Month.SEPT, Month.NOV);
    registerServiceSymbols(c, "ZS", "S", "@S", null, "/ZS", "/ZS", "ZSE");
    registerSymbolDefinition(c.forService(ServiceType.OEC, "ZS", 0.0025, 5000));

    // Mini Soybeans
    registerServiceSymbols(addSymbolDefinition("XK", "CBOT", 0.125, 10, "Mini-Sized Soybeans", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.JAN, Month.MAR, Month.MAY, Month.JULY, Month.AUG, Month.SEPT, Month.NOV), "XK", "YK", null, null, "/XK", null, "XB");

    // Wheat
    c = addSymbolDefinition("ZW", "CBOT", 0.25, 50, "Wheat", FuturesCategory.GRAIN, tradingDayBackResolver(15, 1), Month.MAR, Month.MAY, Month.JULY, Month.SEPT, Month.DEC);
    registerServiceSymbols(c, "ZW", "ZWT", "@W", null, "/ZW", "/ZW", "ZWA");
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

    // Crypto futures expire on the last Friday of the month, or on the Thursday before when that
    // Friday does not trade on the CMEEnergy calendar.
    registerServiceSymbols(addSymbolDefinition("MBT", "CME", 5, 0.1, "Micro Bitcoin Futures", FuturesCategory.CRYPTO, lastFridayResolver(), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JUNE, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.NOV, Month.DEC), "BA", "MBT", "@MBT", null, null, null, "MBT");
    registerServiceSymbols(addSymbolDefinition("BTC", "CME", 5, 5, "Bitcoin Futures", FuturesCategory.CRYPTO, lastFridayResolver(), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JUNE, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.NOV, Month.DEC), "BT", "BTC", "@BTC", null, null, "/BTC", "BTC");
    registerServiceSymbols(addSymbolDefinition("ETH", "CME", .5, 50, "Ether Futures", FuturesCategory.CRYPTO, lastFridayResolver(), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JUNE, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.NOV, Month.DEC), "ER", "ETH", "@ETH", null, null, null, "ETHR");
    registerServiceSymbols(addSymbolDefinition("EMB", "CME", .5, 0.1, "Micro Ether Futures", FuturesCategory.CRYPTO, lastFridayResolver(), Month.JAN, Month.FEB, Month.MAR, Month.APR, Month.MAY, Month.JUNE, Month.JULY, Month.AUG, Month.SEPT, Month.OCT, Month.NOV, Month.DEC), "TAJ", "MET", "EMB", null, null, null, "EMB");

    // Expiry is counted back from the 25th of the month before the contract month. The count is
    // four trading days, or for earlier dates three, raised to four when the 25th itself does not
    // trade. For contract month index 5, the count starts at the 25th of month index 4.
    ContractSpec crudeOilExpiry = (year, month) -> {
      TimeZone tz = CommonUtil.CMEEnergy;
      Calendar cal = Calendar.getInstance();
      cal.setTimeZone(tz);
      cal.clear();
      cal.set(Calendar.YEAR, year);
      // month - 1 is the previous month in zero-based Calendar terms. For January it gives -1,
      // which the lenient Calendar rolls into December of the prior year.
      cal.set(Calendar.MONTH, month - 1);
      cal.set(Calendar.DAY_OF_MONTH, 25);
      int days = 4;
      // Trading days back from the 25th changed on 9-1-21
      if (cal.getTimeInMillis() < CommonUtil.toMillis(CommonUtil.CMEEnergy, 1, 9, 2021)) {
        days = 3;
        if (TimeFormatter.isNonTradingDay(cal.getTimeInMillis(), tz))
          days = 4;
      }
      return tradingDaysBackFromDay(year, month - 1, 25, days, tz);
    };
    addEnergySymbol("CL", "NYMEX", 0.01, 1000, "WTI Crude Oil", crudeOilExpiry, "CL", "CL", "QCL", "GCL", "/CL", "/CL", "CLE");
    // MCL shares crudeOilExpiry with CL.
    addEnergySymbol("MCL", "NYMEX", 0.01, 100, "Micro WTI Crude Oil", crudeOilExpiry, null, "MCL", "MQCL", null, null, "/MCL", "MCLE");
    // SMO expires one trading day before the second Friday of the month.
    addEnergySymbol("SMO", "SMFE", 0.01, 100, "Small Crude Oil", nthWeekdayBackResolver(2, Calendar.FRIDAY, 1), null, null, null, "SMO", null, null, "SMO");
    // BB expires on the last trading day two months before the contract month. Its CQG spelling
    // "QO" is mapped back to "BB" by mapLegacyCqgSymbol.
    addEnergySymbol("BB", "ICE", 0.01, 1000, "Brent Crude Oil", twoMonthsPriorNthLastTradingDayResolver(0), "CB", "CB", "EB#", null, null, null, "QO");
    // QM expires four trading days before the 25th of the previous month.
    addEnergySymbol("QM", "NYMEX", 0.025, 500, "E-Mini Crude Oil", prevMonthTradingDayBackResolver(25, 4), "QM", "QM", "@QM", null, "/QM", "/QM", "NQM");
    // HO and RB expire on the last trading day of the previous month. NG expires two trading days
    // before it, and QG three.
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
    // The Eurex bond futures use tradingDayOffsetResolver(10, 2): start from the 10th, moved
    // forward past holidays, then step back through two counted trading days as
    // tradingDayOffsetFromDay does.
    registerServiceSymbols(addSymbolDefinition("FGBL", "EUREX", 0.01, 1000, "Euro Bund Futures", FuturesCategory.EUREX, tradingDayOffsetResolver(10, 2), Month.quarter()), "GG", "GG", "BD", null, null, "/FGBL", "DB");
    registerServiceSymbols(addSymbolDefinition("FGBM", "EUREX", 0.01, 1000, "Euro-Bobl Futures", FuturesCategory.EUREX, tradingDayOffsetResolver(10, 2), Month.quarter()), "HR", "HR", "BL", null, null, "/FGBM", "DL");
    registerServiceSymbols(addSymbolDefinition("FGBS", "EUREX", 0.01, 1000, "Euro-Schatz Futures", FuturesCategory.EUREX, tradingDayOffsetResolver(10, 2), Month.quarter()), "HF", "HF", "EZ", null, null, "/FGBS", "DG");
    registerServiceSymbols(addSymbolDefinition("FGBX", "EUREX", 0.02, 1000, "Euro-Buxl Futures", FuturesCategory.EUREX, tradingDayOffsetResolver(10, 2), Month.quarter()), "GX", "GX", "BX", null, null, "/FGBX", "FGBX");
    registerServiceSymbols(addSymbolDefinition("FESB", "EUREX", 0.05, 50, "Euro STOXX Banks Futures", FuturesCategory.EUREX, nthWeekdayResolver(3, Calendar.FRIDAY), Month.quarter()), null, "FESB", "SX", null, null, "/FESB", "ESB");

    // FAIRX
    registerServiceSymbols(addSymbolDefinition("B5", "FAIRX", 0.01, 100, "Nano Bloomberg US Large Cap Index Futures", FuturesCategory.FAIRX, nthWeekdayResolver(3, Calendar.THURSDAY), Month.quarter()), null, null, null, null, null, null, "B5");
    // FAIRX series are registered only in the CQG table, plus a mapping row, and expire on the
    // third Thursday of quarter months.
    registerServiceSymbols(addSymbolDefinition("LB5", "FAIRX", 0.1, 10, "Micro Bloomberg US Large Cap Index Futures", FuturesCategory.FAIRX, nthWeekdayResolver(3, Calendar.THURSDAY), Month.quarter()), null, null, null, null, null, null, "LB5");
    registerServiceSymbols(addSymbolDefinition("TEC", "FAIRX", 0.01, 100, "Nano SuperTech Index Futures", FuturesCategory.FAIRX, nthWeekdayResolver(3, Calendar.THURSDAY), Month.quarter()), null, null, null, null, null, null, "TEC");
    registerServiceSymbols(addSymbolDefinition("LTEC", "FAIRX", 0.1, 10, "Micro SuperTech Index Futures", FuturesCategory.FAIRX, nthWeekdayResolver(3, Calendar.THURSDAY), Month.quarter()), null, null, null, null, null, null, "LTEC");
  }

    public static List getSymbols(ServiceType type) {
        // Lists one service's table as LabeledValue entries of the form "KEY - display name", with
        // the series as the value, in registration order. Services without their own table, such
        // as IB and Rithmic, list the default table. A null type gives the shared immutable empty
        // list.
        if (type == null) return Collections.EMPTY_LIST;
        
    	Map<String, ContractSeries> syms = null;
    	if (type.isCQG()) syms = cqgSymbols;
    	else if (type == ServiceType.TRADEKING) syms = tradeKingSymbols;
    	else if (type.isOEC()) syms = oecSymbols;
    	else if (type == ServiceType.IQFEED) syms = iqfeedSymbols;
        else if (type == ServiceType.BARCHART) syms = barchartSymbols;
        else if (type == ServiceType.TRADE_STATION) syms = tradeStationSymbols;
        else if (type == ServiceType.BRIVATO) syms = brivatoSymbols;
        else syms = defaultSymbols;
        List<LabeledValue> entries = CommonUtil.toList();

        for (String sym : syms.keySet()) {
            entries.add(new LabeledValue(sym+" - "+syms.get(sym).displayName, syms.get(sym)));
        }
        return entries;
    }

    private static void addIndexSymbol(String symbol, String exchange, double minTick, double contractSize, String displayName, String csyms, String ycsyms, String osyms, String sysms, String tksyms, String tssyms, String iqsyms) {
        // Every index series gets the INDEX category, quarterly months and the third-Friday rule.
        // The seven trailing names go positionally to registerServiceSymbols.
        ContractSeries series = addSymbolDefinition(symbol, exchange, minTick, contractSize, displayName, FuturesCategory.INDEX, nthWeekdayResolver(3, 6), Month.quarter());
        registerServiceSymbols(series, csyms, ycsyms, osyms, sysms, tksyms, tssyms, iqsyms);
    }

	private static void addEnergySymbol(String symbol, String exchange, double minTick, double contractSize, String displayName, ContractSpec spec, String csyms, String ycsyms, String osyms, String sysms, String tksyms, String tssyms, String iqsyms) {
		// Energy series list all twelve months with an expiry rule supplied by the caller.
		ContractSeries series = addSymbolDefinition(symbol, exchange, minTick, contractSize, displayName, FuturesCategory.ENERGY, spec, Month.all());
		registerServiceSymbols(series, csyms, ycsyms, osyms, sysms, tksyms, tssyms, iqsyms);
	}

	private static void addTreasurySymbol(String symbol, String exchange, double minTick, double contractSize, String displayName, ContractSpec spec, String csyms, String ycsyms, String osyms, String sysms, String tksyms, String tssyms, String iqsyms) {
		// Treasury series use the FINANCIAL category and quarterly months with an expiry rule
		// supplied by the caller.
		ContractSeries series = addSymbolDefinition(symbol, exchange, minTick, contractSize, displayName, FuturesCategory.FINANCIAL, spec, Month.quarter());
		registerServiceSymbols(series, csyms, ycsyms, osyms, sysms, tksyms, tssyms, iqsyms);
	}

    private static void addCurrencySymbol(String symbol, String exchange, double minTick, double contractSize, String displayName, ContractSpec spec, String csyms, String ycsyms, String osyms, String sysms, String tksyms, String tssyms, String iqsyms) {
        // Currency series use the CURRENCY category and quarterly months.
        ContractSeries series = addSymbolDefinition(symbol, exchange, minTick, contractSize, displayName, FuturesCategory.CURRENCY, spec, Month.quarter());
        registerServiceSymbols(series, csyms, ycsyms, osyms, sysms, tksyms, tssyms, iqsyms);
    }

    private static void addScaledCurrencySymbol(String symbol, String exchange, double minTick, double scale, double contractSize, String displayName, ContractSpec spec, String csyms, String ycsyms, String osyms, String sysms, String tksyms, String tssyms, String iqsyms) {
        ContractSeries series = addSymbolDefinition(symbol, exchange, minTick, contractSize, displayName, FuturesCategory.CURRENCY, spec, Month.quarter());
        // Scale is set on the base series after it is stored in defaultSymbols and before the
        // service copies are made.
        series.scale = scale;
        registerServiceSymbols(series, csyms, ycsyms, osyms, sysms, tksyms, tssyms, iqsyms);
    }

    // Maps an exchange name to its market identifier code
    private static String toExchangeCode(String exchange) {
        // Null or empty input is returned as given. Matching ignores case, and names outside the
        // switch come back upper-cased, so "ICE" stays "ICE" and "eurex" gives "XEUR".
        if (CommonUtil.isEmpty(exchange)) return exchange;
        String e = exchange.toUpperCase();
        switch (e) {
            case "CBOT":return "XCBT"; 
            case "COMEX": return "XCEC"; 
            case "NYMEX": 
            case "ICEUS": return "XNYM";
            case "CME": 
            case "GLOBEX": return "XCME";
            case "EUREX": return "XEUR";
        }
        return e; 
    }
}
