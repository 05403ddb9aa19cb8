/*
 * Static helpers that translate a contract's exchange and currency into the names used when it is
 * resolved.
 */
package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;

import java.util.Map;

/**
 * What differs for Interactive Brokers (IB) when contracts are resolved for it.
 */
class IBSupport
{
  /**
   * Maps the exchange and currency of a contract to the names IB knows them by. IB lists the CME
   * and CBOT electronic futures as GLOBEX and ECBOT and ICE US softs as NYBOT; a contract without
   * a currency trades in US dollars there.
   */
  static class SymbolMap
  {
    private static final Map<String, String> EXCHANGES = Map.of("CME", "GLOBEX", "CBOT", "ECBOT", "ICEUS", "NYBOT");

    static String mapExchange(String baseSymbol, String exchange)
    {
      // An exchange not in the table is returned unchanged, so CME becomes GLOBEX while any other
      // name stays as given.
      return EXCHANGES.getOrDefault(exchange, exchange);
    }

    static String mapCurrency(String baseSymbol, String currency)
    {
      // Null or empty gives USD; any other currency is kept.
      return CommonUtil.isEmpty(currency) ? "USD" : currency;
    }
  }
}
