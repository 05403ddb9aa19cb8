package com.melsanex.platform.service;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.Symbol;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps symbols and index names to the form each data service expects, and gives minimum price
 * increments for futures, forex and crypto.
 */
public class SymbolUtil {
  private static Map defaultSymbols = new LinkedHashMap();
  private static Map barchartSymbols = new LinkedHashMap();
  private static Map brivatoSymbols = new LinkedHashMap();
  private static Map iqfeedSymbols = new LinkedHashMap();

  /**
   * Returns an empty string for a null date instead of failing.
   */
  private static String monthCode(String symbol, Date date) {
    if (date == null) return "";
    return mapToMicroRoot(symbol, CommonUtil.formatDate(CommonUtil.DATE_FORMAT, date));
  }

  /**
   * Maps a month index of 0 to 11 onto a futures month letter, so 0 is "F" and 11 is "Z". Any
   * index outside 0 to 11 yields an empty string.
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
   * Appends the last digit of the year, so a date in 2024 adds "4".
   */
  private static String monthCodeWithYear(String symbol, Date date) {
    return monthCode(symbol, date) + CommonUtil.getYear(date) % 10;
  }

  /**
   * Puts the year digit first and the month letter second, for example "4" followed by the letter.
   * One is added to the month value before the lookup, so a value of 0 gives "G".
   */
  private static String yearWithMonthCode(String symbol, Date date) {
    String m = monthLetter(symbol, CommonUtil.getMonth(date) + 1);
    return "" + CommonUtil.getYear(date) % 10 + m;
  }

  /**
   * The source must be non-null, because isIB() is called on it. The symbol must be non-null for
   * METASTOCK and IB sources. Symbols that match no rule come back unchanged.
   */
  public static String mapSymbolForService(String symbol, ServiceType source) {
    if (source == ServiceType.METASTOCK) {
      // The uppercased form is what METASTOCK gets back, even when none of the lists below match.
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
        // "BRK.A", "BRK A" and "BRKA" are all accepted as input forms of the same share class.
        return "BRKa";
      } else if (CommonUtil.matchesAny(symbol.toUpperCase(), new String[]{
          "BRK.B", "BRK B", "BRKB"})) {
        return "BRKb";
      }
    }
    // IB uses the space-separated share-class form.
    if (source.isIB()) {
      if (CommonUtil.matchesAny(symbol.toUpperCase(), new String[]{
          "BRK.A", "BRK A", "BRKA"})) {
        return "BRK A";
      } else if (CommonUtil.matchesAny(symbol.toUpperCase(), new String[]{
          "BRK.B", "BRK B", "BRKB"})) {
        return "BRK B";
      }
    }

    // Turns every dot into a slash, for example "BRK.B" becomes "BRK/B".
    if ((source == ServiceType.TRADIER || source == ServiceType.BRIVATO) && symbol.indexOf('.') >= 0) {
      return CommonUtil.replace(symbol, ".", "/");
    }

    return symbol;
  }


  /**
   * Returns null when the service has no entry. FTSE has entries only for GOOGLE and METASTOCK,
   * and any Symbol not listed here also gets null. A null sym throws in the switch.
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
          // MEINTRADE falls through and shares the IB symbol.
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
   * A null type and any type not listed fall back to 0.01. Futures are looked up by their root
   * symbol.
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
   * Reduces the symbol to a six-letter pair before the lookup.
   */
  public static double getForexMinTick(String symbol) {
    String orig = symbol;
    symbol = CommonUtil.clean(symbol);
    // "=R" must be removed before the single "=" below. Otherwise the "=" step would leave a stray
    // "R" behind.
    symbol = CommonUtil.replace(symbol, "=R", "");
    symbol = CommonUtil.replace(symbol, "^", "");
    symbol = CommonUtil.replace(symbol, "+", "");
    symbol = CommonUtil.replace(symbol, "/", "");
    symbol = CommonUtil.replace(symbol, "=", "");
    if (symbol.startsWith("DR"))
      symbol = symbol.substring(2);
    // Cuts off anything after a space or '@', but only when that character is not the first one.
    if (symbol.indexOf(' ') > 0) {
      symbol = symbol.substring(0, symbol.indexOf(' '));
    }
    if (symbol.indexOf('@') > 0) {
      symbol = symbol.substring(0, symbol.indexOf('@'));
    }
    // A trailing dot suffix is dropped only when the string is 8 or more characters long. For
    // example "EURUSD.FX" becomes "EURUSD". A shorter string such as "EUR.USD" keeps its parts,
    // and the step below removes the dot.
    if (symbol.indexOf('.') > 0 && symbol.length() >= 8) {
      symbol = symbol.substring(0, symbol.lastIndexOf('.'));
    }

    symbol = CommonUtil.replace(symbol, ".", "");
    // A three-letter code is taken as priced against USD, so "JPY" becomes "USDJPY".
    if (symbol.length() == 3) symbol = "USD" + symbol;

    // Anything not exactly six characters is logged and gets the default tick, not an error.
    if (symbol.length() != 6) {
      CommonUtil.LOG.warning("SymbolUtil::getFOREXMinTick() invalid symbol: " + orig + " sym<" + symbol + ">");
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

    // Pairs not listed get five-decimal precision.
    return 0.00001;
  }

  /**
   * One pip is ten minimum ticks. For example 0.00001 gives 0.0001, and USDJPY's 0.001 gives 0.01.
   */
  public static double getForexPipSize(String symbol) {
    return getForexMinTick(symbol) * 10;
  }

  /**
   * Slashes and carets are removed, so "BTC/USD" matches "BTCUSD". An empty symbol gets 0.01.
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

    // Pairs not listed return 0, unlike the 0.01 and 0.00001 fallbacks elsewhere, so callers must
    // handle a zero tick.
    return 0;
  }
}
