/*
 * Holds interest rates keyed by currency code in one shared map, which loadRates fills from a JSON
 * object, getRate reads and toJson writes back out; every access locks on the map itself.
 */
package com.melsanex.platform.common;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.melsanex.common.CommonUtil;

public class InterestRates
{
  /**
   * Unknown codes fall back to the USD rate, or to 0.0 if USD is also absent; with only USD at
   * 5.0, getRate("EUR") returns 5.0.
   */
  public static double getRate(String currency) {
    synchronized (rates) {
      Double rate = (Double)rates.get(currency);
      if (rate == null) {
        rate = (Double)rates.get("USD");
        if (rate == null) rate = 0.0;
      }
      return rate;
    }
  }

  /**
   * Merges rather than replaces, so codes absent from the JSON keep their old rates and null
   * values are skipped. On bad JSON or a non-numeric value, the warning is logged and rates stored
   * before the failure remain.
   */
  public static void loadRates(String responseBody) {
    String json = CommonUtil.trim(responseBody);
    if (CommonUtil.isEmpty(json)) return;

    try {
      JSONObject body = new JSONObject(json);
      Iterator iter = body.keys();
      while (iter.hasNext()) {
        String key = CommonUtil.asString(iter.next());
        if (body.isNull(key)) continue;
        putRate(key, body.getDouble(key));
      }
    }
    catch (Exception e) {
      CommonUtil.logger.warning("InterestRates::read() bad json string: "+json);
    }
  }

  /**
   * Codes come out in insertion order, and an empty map gives "{ }".
   */
  public static String toJson() {
    String json = "{";
    boolean first = true;
    synchronized (rates) {
      for (String code : (Set<String>)rates.keySet()) {
        if (first) {
          first = false;
        } else {
          json += ",";
        }
        json += " \"" + code + "\":" + rates.get(code);
      }
    }
    json += " }";
    return json;
  }

  static void putRate(String currencyCode, double rate) {
    synchronized (rates) {
      rates.put(currencyCode, rate);
    }
  }

  static Map rates = new LinkedHashMap();
}
