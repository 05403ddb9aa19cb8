package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.MWInstrument;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts a symbol from one data or broker service's naming to another's. It is stateless apart
 * from the shared static tables. Each branch returns as soon as it matches, so branch order
 * decides the result.
 */
public class SymbolUtil
{
  private static Map ibSymbols = new LinkedHashMap();
  private static Map barchartSymbols = new LinkedHashMap();
  private static Map brivatoSymbols = new LinkedHashMap();
  private static Map synchronizedCache = Collections.synchronizedMap(new HashMap());

  /**
   * Each entry is a List of root symbols indexed by service column. Column 0 is the root used for
   * IB and as the common key, column 1 is Barchart, 2 is IQFeed, 3 is OEC, 4 is TradeKing and 5 is
   * brivaTo.
   */
  private static List symbolMappings = Collections.synchronizedList(new ArrayList());

  /**
   * Returns rawSymbol unchanged whenever no rule below matches the instrument type and target
   * service.
   */
  public static String convertSymbol(String baseSymbol, String rawSymbol, InstrumentType instrumentType, Date expiry, ServiceType fromService, ServiceType toService)
  {
    // Without both services there is nothing to map from or to.
    if ((fromService == null) || (toService == null)) return rawSymbol;

    if (instrumentType == InstrumentType.CASH)
    {
      String pairSymbol = rawSymbol;
      String baseCurrency = normalizeForexSymbol(rawSymbol);
      // Any pair that does not normalize to exactly six characters is returned as given. With
      // "EURUSD", IB gets "EUR.USD", FXCM and OANDA get "EUR/USD", IQFeed gets "EURUSD.FXCM" and
      // Barchart gets "^EURUSD".
      if (baseCurrency.length() != 6) return pairSymbol;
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
        // USD is dropped from either side, so "EURUSD" becomes "EUR A0-FX".
        if ((baseCurrency.startsWith("USD")) || (baseCurrency.endsWith("USD")))
          baseCurrency = CommonUtil.replace(baseCurrency, "USD", "");
        return baseCurrency + " A0-FX";
      }
      if (toService == ServiceType.GOOGLE)
        return baseCurrency;
      if (toService.isCQG())
        return "DI" + baseCurrency;
      if (toService == ServiceType.METASTOCK)
      {
        // A USD base currency is dropped here, so "USDJPY" becomes "JPY=", while "EURUSD" becomes
        // "EURUSD=".
        if (baseCurrency.startsWith("USD"))
          return baseCurrency.substring(3) + "=";
        return baseCurrency + "=";
      }
      if (toService == ServiceType.TRADE_STATION)
        return baseCurrency;
      if (toService == ServiceType.MONEYNET)
        return "X:" + baseCurrency;
      // An unlisted target gets the original raw symbol, not the normalized one.
      return pairSymbol;
    }

    // The root is resolved in the source service's terms before any target-specific formatting
    // uses it.
    String root = resolveRootSymbol(baseSymbol, rawSymbol, instrumentType, fromService);
    // Dated contract symbols are built only for futures that have an expiry. Targets not handled
    // here, and futures with no expiry, fall through to the undated forms below.
    if ((expiry != null) && (instrumentType == InstrumentType.FUTURE))
    {
      // The expiry year is taken in the platform's default zone, so an expiry near a year boundary
      // follows that zone.
      int year = CommonUtil.getYear(CommonUtil.defaultZone, expiry);
      String monthCode = getExpiryCode(rawSymbol, root, expiry);
      if (toService == ServiceType.IQFEED) {
        // Only the first row whose column 0 equals root is used. If no row matches, execution
        // falls through to the continuous-contract IQFeed form further down.
        Iterator it = symbolMappings.iterator();
        while (it.hasNext()) {
          List mapping = (List)it.next();
          if (CommonUtil.isEqual(root, mapping.get(0)))
          {
            return mapping.get(2) + monthCode +(formatYearCode(year, true));
          }
        }

      }
      if (toService == ServiceType.BRIVATO) {
        return "/" + root + monthCode +(formatYearCode(year, true));
      }
      if (toService == ServiceType.TRADE_STATION) {
        return root + monthCode +(formatYearCode(year, true));
      }

      // Translates a source-specific root back to the column-0 root before the IB contract lookup.
      // The loop does not break, so if several rows match, the last one wins.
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
          // Rows shorter than the column are skipped. A stored root matches with no prefix, an "@"
          // prefix or a "/" prefix, so "ES", "@ES" and "/ES" all match root "ES".
          if ((mapping.size() > index) && (CommonUtil.equalsAny((String)mapping.get(index), new String[] { root, "@" + root, "/" + root })))
          {
            root = (String)mapping.get(0);
          }
        }

      }

      // A matching IB contract is registered the first time it is seen, so later calls find it
      // through MWInstrument.get. If no contract is found, the generic root+month+year form below
      // is used instead.
      if (toService.isIB()) {
        ContractSettings cs = findIbContract(root, monthCode, year);
        if (cs != null) {
          MWInstrument instrument = MWInstrument.get(cs.getSymbol(), cs.getExchange(), ServiceType.IB);
          if (instrument == null) {
            CommonUtil.log.info("SymbolUtil.convertSymbol() creating IB contract: " + cs.getSymbol());
            instrument = cs.resolveInstrument(ServiceType.IB);

            MWInstrument.createAndRegister(instrument);
          }
          return instrument.getSymbol();
        }
      }

      // Rithmic and IB call formatYearCode with false, while the other dated formats pass true.
      if ((toService.isRithmic()) || (toService.isIB()))
        return root +(monthCode) +(formatYearCode(year, false));
      if (toService.isCQG())
        return (normalizeSymbol(root)) + monthCode + (formatYearCode(year, true));
    }

    // The branches from here on build continuous or exchange-specific forms. They are also reached
    // with an expiry when the dated block above did not return.
    if ((toService == ServiceType.MONEYNET) && (instrumentType == InstrumentType.FUTURE))
      return "F:" + root;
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
      if (rawSymbol.startsWith("COIL")) return "BRN "+(yearWithMonthCode(root, expiry)) + "-ICE";

      return root + " #F";
    }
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
    if ((toService == ServiceType.IQFEED) && (instrumentType == InstrumentType.FUTURE)) {
      if (CommonUtil.isEqual(root, "6L")) return "@BR#";
      if (CommonUtil.isEqual(root, "6N")) return "@NE#";
      if (CommonUtil.isEqual(root, "6M")) return "@PX#";
      if (CommonUtil.isEqual(root, "J7")) return "@JE#";
      if (CommonUtil.isEqual(root, "6J")) return "@JY#";
      // This catch-all for roots starting with "6" must stay below the 6L, 6N, 6M and 6J
      // exceptions, or those roots would get the "@M" form.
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

      // These Eurex contracts are recognised by the raw symbol's prefix, not by root.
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

    if ((toService == ServiceType.BARCHART) && (instrumentType == InstrumentType.FUTURE))
    {
      // Barchart futures need an expiry to build the contract code. Without one, the raw symbol is
      // returned.
      if (expiry == null) return rawSymbol;

      // This is an else-if chain, so at most one rename applies. The raw-symbol prefix tests come
      // last, so any root rename takes precedence over them.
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

      // This is the two-digit year, with no zero padding. A 2024 expiry appends 24, so root "ES"
      // with month code "H" becomes "ESH24". A 2005 expiry appends 5.
      int monthExpiry = CommonUtil.yearOf(expiry) % 100;
      return root +(getExpiryCode(rawSymbol, root, expiry)) + monthExpiry;
    }
    // These index mappings apply only when the symbol comes from IB. Unlisted indexes get the
    // generic prefix or suffix.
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
    if ((fromService.isIB()) && (instrumentType == InstrumentType.STOCK))
    {
      // IB writes share classes with a space, and they become a dot here, so "BRK B" becomes
      // "BRK.B".
      return CommonUtil.replace(rawSymbol, " ", ".");
    }

    // Every other combination, including non-IB stocks and indexes, passes through unchanged.
    return rawSymbol;
  }
}
