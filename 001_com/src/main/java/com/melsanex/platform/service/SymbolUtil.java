package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums$InstrumentType;
import com.melsanex.platform.common.Enums$ServiceType;
import com.melsanex.platform.databean.MWInstrument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility methods for symbol conversions and lookups.
 */
public class SymbolUtil {
  private static Map defaultSymbols = new LinkedHashMap();
  private static Map barchartSymbols = new LinkedHashMap();
  private static Map brivatoSymbols = new LinkedHashMap();
  private static Map cqgSymbols = new LinkedHashMap();

  private static Map tradeKingSymbols = new LinkedHashMap();
  private static Map tradeStationSymbols = new LinkedHashMap();
  private static Map iqfeedSymbols = new LinkedHashMap();

  private static Map synchronizedCache = Collections.synchronizedMap(new HashMap());
  static SimpleDateFormat dateCodeFormat = new SimpleDateFormat("yyMMdd");

  private static List sharedList = Collections.synchronizedList(new ArrayList());

  /**
   * Futures month letters map to "01".."12". Any other code is returned unchanged.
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
    // Dots become underscores rather than being removed: "ES.CME" gives "ES_CME".
    name = CommonUtil.replace(name, ".", "_");
    return name;
  }

  /**
   * Return a suggested tick size for the instrument. Default is 1 if nothing else is put in here.
   */
  public static float getTickSize(MWInstrument instrument) {
    if(instrument == null) return 1f;
    // Crypto gets a tick size of one hundred-millionth.
    if(instrument.isCrypto()) return .00000001f;
    if(instrument.getSourceType() == Enums$ServiceType.OANDAV20 && CommonUtil.isEqualIgnoreCase(instrument.getSymbol(), "AU200/AUD")) return .1f;
    return 1;
  }

  public static String normalizeForexSymbol(String symbol) {
    String sym = symbol;
    symbol = CommonUtil.replace(symbol, "^", "");
    // Service suffixes such as ".OANDA" and "O.COMP" must be removed before the bare "." below, or
    // their letters would stay glued to the pair: "EUR/USD.OANDA" becomes "EURUSD".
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
    // A "DI" prefix is dropped only when more than six characters remain before stripping, so
    // "DIEURUSD" gives "EURUSD".
    if((symbol.length() > 6) && symbol.startsWith("DI")) return symbol.substring(2);
    if(symbol.length() == 3) {
      // A lone code is paired with USD, with EUR, AUD, GBP and NZD as the base and others as the
      // quote: "GBP" gives "GBPUSD" and "JPY" gives "USDJPY".
      if(CommonUtil.isOneOf(symbol.toUpperCase(), "EUR", "AUD", "GBP", "NZD")) symbol += "USD";
      else symbol = "USD" + symbol;
    }
    else if(symbol.length() != 6) return sym;
    return symbol;
  }

  public static boolean isSupportedFuture(MWInstrument instrument) {
    if(instrument == null) return false;
    MWInstrument futInst = instrument.getActiveContract();
    // Decided by the active contract, not the instrument itself.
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
    if(!isSupportedFuture(instrument)) return null;
    MWInstrument futInst = instrument.getActiveContract();
    String symbol = futInst.getSymbol();
    String[] futSym = splitSymbol(symbol);
    if(futSym == null) return null;
    String sym = futSym[0];
    String prefix = "";
    // A leading non-alphanumeric character such as "@" is carried over to the micro symbol.
    if(!Character.isLetterOrDigit(symbol.charAt(0)))
      prefix += symbol.charAt(0);
    sym = mapToMicroRoot(prefix, sym);
    if(CommonUtil.isEmpty(sym)) return null;
    // futSym holds root, month code and year. For IB, a three-character month is spaced out as
    // root, two spaces, month, space, year.
    String microSymbol = prefix + sym +futSym[1] + futSym[2];
    if(futInst.isIB() && futSym[1].length() == 3) {
      microSymbol = prefix + sym + "  " + futSym[1] + " " + futSym[2];
    }
    if(futInst.isRithmic() && CommonUtil.isOneOf(futSym[0], "FDAX", "FESX")) {
      // Rithmic DAX and Euro Stoxx contracts use a numeric month without the prefix: FDXS, month H
      // and year 24 give "FDXS0324".
      microSymbol = sym + toMonthNumber(futSym[1]) + toTwoDigitYearSuffix(futSym[2]);
    }
    return getOrLoadInstrument(microSymbol, futInst.getSourceType(), true);
  }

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
        return "@M6A";
      case "6B":
      case "BP6": return "M6B";
      case "BP":
        if(CommonUtil.isEmpty(prefix)) return "MB";
        return "@M6B";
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
    // Roots not listed here give null, which the caller turns into "no micro contract". Keep this
    // in step with the list in isSupportedFuture.
    return null;
  }

  /** Returns true if the instrument is a future whose symbol is a root symbol for its source service **/
  public static boolean isMappedFuture(MWInstrument instrument) {
    if(instrument == null) return false;
    if(!instrument.isFuture()) return false;
    String name = instrument.getSymbol();
    if(CommonUtil.isEmpty(name)) return false;
    return isRootSymbolForService(name, instrument.getSourceType());
  }

  /**
   * Returns if the symbol provided is a root symbol (active contract should be used) for the given service.
   */
  public static boolean isRootSymbolForService(String symbol, Enums$ServiceType sourceType) {
    // The symbol is trimmed and uppercased, so suffix tests ignore case. A null symbol is treated
    // as empty and never matches.
    symbol = CommonUtil.nullToEmpty(symbol).trim().toUpperCase();
    if(sourceType != null) {
      switch (sourceType) {
        case IQFEED:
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
    if(sym == null || sym.length() < 4) return false;
    // At least four characters, ending in exactly two digits: "YM92" qualifies, "ES123" does not.
    if(Character.isDigit(sym.charAt(sym.length()-1)) &&
        Character.isDigit(sym.charAt(sym.length()-2)) &&
        !Character.isDigit(sym.charAt(sym.length()-3))) return true;
    return false;
  }

  /** Strips off the extra digit from symbols that have a trailing two digit number */
  public static String stripTwoDigitYear(String sym) {
    if(!hasTrailingTwoDigitCode(sym)) return sym;
    // The first of the two digits is dropped: "YM92" gives "YM2".
    return sym.substring(0, sym.length()-2) + sym.substring(sym.length()-1);
  }

  public static int expandYear(int year) {
    if(year >= 100) return year;
    int curYear = CommonUtil.getYear(System.currentTimeMillis());
    // Single digits resolve to within three years ahead, otherwise to the past. In 2018, 9 gives
    // 2019, 1 gives 2021 and 7 gives 2017.
    if(year < 10) {
      int curLastDigit = curYear % 10;
      int curDecade = curYear / 10 * 10;
      if(year >= curLastDigit && year - curLastDigit <= 3) return year + curDecade;
      else if(year + 10 - curLastDigit <= 3) return year + curDecade + 10;
      else if(year < curLastDigit) return year + curDecade;
      else return year + curDecade - 10;
    }
    // Two-digit years always land in the current century: 24 gives 2024, and 07 gives 2007 even in
    // the 2090s.
    return year + curYear / 100 * 100;
  }

  /** Get the full year from the expiration code, ex: 16 = 2016, 18 = 2018 */
  public static int parseExpiryYear(String expCode) {
    int curYear = CommonUtil.getYear(System.currentTimeMillis());
    // Non-numeric codes fall back to the current year. Codes longer than two digits are taken as
    // full years.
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
    return year + curYear / 100 * 100;
  }

  public static String resolveSingleDigitYear(String symbol) {
    if(hasTrailingTwoDigitCode(symbol)) return symbol;
    int year = CommonUtil.getYear(AppServices.getCurrentTime());
    int decade = year / 10 * 10;
    int century = year / 100 * 100;
    int actYear = decade + CommonUtil.toInt(symbol.substring(symbol.length() - 1));
    // Window: up to six years ahead stays ahead, more than two years behind rolls forward. In
    // 2018, "ESH7" gives "ESH17" and "ESH5" gives "ESH25". Unlike toTwoDigitYearSuffix, the result
    // is not zero-padded.
    if(actYear - year > 6) actYear -= 10; // when we're in 2018 you might get a 7... we know it's not 2027
    else if(year - actYear > 2) actYear += 10; // at the very end of 2009 does a 0 mean 2010 or 1990?

    return symbol.substring(0, symbol.length() - 1) + (actYear - century);
  }

  public static String toTwoDigitYearSuffix(String year) {
    if(year.length() == 2 && CommonUtil.isInteger(year)) return year;
    int year4 = CommonUtil.getYear(AppServices.getCurrentTime());
    int decade = year4 / 10 * 10;
    int century = year4 / 100 * 100;
    // Only the last character is read, so the input must be non-empty. In 2018, "2024" gives "24",
    // and a resolved year of 2005 gives "05".
    int actYear = decade + CommonUtil.toInt(year.substring(year.length() - 1));
    if(actYear - year4 > 6) actYear -= 10; // when we're in 2018 you might get a 7... we know it's not 2027
    else if(year4 - actYear > 2) actYear += 10; // at the very end of 2009 does a 0 mean 2010 or 1990?
    actYear = actYear - century;
    return actYear < 10 ? "0" + actYear : "" + actYear;
  }

  public static String getServiceSymbol(MWInstrument instrument, Enums$ServiceType inputType, Enums$ServiceType outputType) {
    // Stored symbol data takes precedence over every conversion. The instrument must not be null.
    if(!CommonUtil.isEmpty(instrument.getSymbolData()))
      return instrument.getSymbolData();
    if(inputType == null) return instrument.getSymbol();
    String symbol = getServiceSymbol(getUnderlyingOrSymbol(instrument), instrument.getSymbol(), instrument.getType(), instrument.getExpiryDate(), inputType, outputType);
    return symbol;
  }

  /** Returns the exchange code to use for the output service */
  public static String getExchangeCode(String exchange, String symbol, Enums$InstrumentType instType, Enums$ServiceType inputType, Enums$ServiceType outputType) {
    if(outputType == Enums$ServiceType.IB) {
      if(instType == Enums$InstrumentType.CASH) {
        return "IDEALPRO";
      }
      else if(instType == Enums$InstrumentType.STOCK) {
        return "SMART";
      }
    }
    if(outputType == Enums$ServiceType.OANDA) return "OANDA";
    if(outputType == Enums$ServiceType.OANDAV20) return "OANDA";
    if(outputType == Enums$ServiceType.TRADEKING && instType == Enums$InstrumentType.CASH) return "FX";
    if(outputType == Enums$ServiceType.TRADE_STATION && instType == Enums$InstrumentType.CASH) return "FOREX";
    if(outputType == Enums$ServiceType.FOREX) return "GAIN";
    if(outputType == Enums$ServiceType.FXCM) return "FXCM";
    // With IB input and the SMART exchange, the symbol is returned in place of an exchange code.
    if(inputType == Enums$ServiceType.IB && CommonUtil.isEqual(exchange, "SMART")) return symbol;

    // GLOBEX is matched ignoring case and renamed to CME only for Rithmic and CQG output.
    if(outputType != null && (outputType.isRithmic() || outputType.isCQG()) && CommonUtil.isEqualIgnoreCase(exchange, "GLOBEX"))
      return "CME";
    if(outputType != null && outputType == Enums$ServiceType.BRIVATO)
      return toExchangeCode(exchange);
    return exchange;
  }

  /**
   * Extracts the quote currency code from a currency pair symbol
   */
  public static String extractCurrencyCode(String symbol) {
    String normalized = normalizeForexSymbol(symbol);
    String base = normalized.substring(3);
    if(normalized.indexOf('/') > 0)
      base = normalized.substring(normalized.indexOf('/')+1);
    base = base.toUpperCase();
    // USDT is kept as a four-letter quote: "BTCUSDT" gives "USDT".
    if(CommonUtil.isOneOf(base, "USDT")) return base;
    // Other long quotes are cut to three letters after the "/" or at index 3: "BTC/USDC" gives
    // "USD".
    if(base.length() > 3) {
      int idx = symbol.indexOf('/') + 1;
      if(idx <= 0) idx = 3;
      base = symbol.substring(idx, idx + 3);
    }
    return base;
  }

  /** Returns the root symbol for the given contract symbol */
  public static String getRootSymbol(String symbol) {
    // The length test runs before "@" is stripped, so "@ES" comes back unchanged.
    if(CommonUtil.isEmpty(symbol) || symbol.length() <= 3) return symbol;
    String sym =  CommonUtil.stripPrefix(symbol, "@");
    if(sym.endsWith("#")) return CommonUtil.stripSuffix(sym, "#");
    if(!Character.isDigit(sym.charAt(sym.length()-1))) return sym; // A symbol like BTC doesn't need anything stripped off (should be a CRYPTO symbol)

    // Two-digit years: seven characters keep four ("FDAXH24" gives "FDAX"), six keep three.
    // One-digit years: five keep three ("RTYH4" gives "RTY"), six keep four. Anything else keeps
    // two ("ESH24" gives "ES").
    boolean twoDigitCode = hasTrailingTwoDigitCode(sym);
    if(twoDigitCode && sym.length() == 7) return sym.substring(0, 4);
    if(twoDigitCode && sym.length() == 6) return sym.substring(0, 3);
    if(!twoDigitCode && sym.length() == 5) return sym.substring(0, 3);
    if(!twoDigitCode && sym.length() == 6) return sym.substring(0, 4);
    return sym.length() < 3 ? sym : sym.substring(0, 2);
  }
}
