// Stand-in for FXCM's API: the FIX trading session status; not the real API.
package com.fxcm.fix.pretrade;

import com.fxcm.fix.TradingSecurity;
import com.fxcm.messaging.ITransportable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The reply to a session status request: the request's id and the securities of the session.
 */
public class TradingSessionStatus implements ITransportable {
  private final String requestId;
  private final List<TradingSecurity> securities;

  public TradingSessionStatus(String requestId, List<TradingSecurity> securities) {
    this.requestId = requestId;
    this.securities = new ArrayList<>(securities);
  }

  public String getRequestID() {
    return requestId;
  }

  /**
   * Raw, as the session lists them.
   */
  @SuppressWarnings("rawtypes")
  public Enumeration getSecurities() {
    return Collections.enumeration(securities);
  }
}
