// Stand-in for FXCM's API: the session with the server; not the real API.
package com.fxcm.external.api.transport;

import com.fxcm.messaging.ITransportable;

/**
 * The session with the trading server: it sends requests and logs in again after a lost session.
 */
public interface IGateway {
  /**
   * Logs in again with the credentials of the last login.
   */
  void relogin() throws Exception;

  /**
   * Sends a request and returns the request id that its replies carry.
   */
  String sendMessage(ITransportable message) throws Exception;
}
