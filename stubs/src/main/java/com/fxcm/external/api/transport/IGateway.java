// Stand-in for FXCM's API: the session with the server; not the real API.
package com.fxcm.external.api.transport;

import com.fxcm.external.api.transport.listeners.IGenericMessageListener;
import com.fxcm.external.api.transport.listeners.IStatusMessageListener;
import com.fxcm.messaging.ITransportable;

/**
 * The session with the trading server: it sends requests and logs in again after a lost session.
 */
public interface IGateway {
  /**
   * Opens a session with the user's password on the connection (Demo or Real); a refused login
   * throws with the server's reason.
   */
  void login(String user, String password, String connection) throws Exception;

  void logout();

  void registerStatusMessageListener(IStatusMessageListener listener);

  void registerGenericMessageListener(IGenericMessageListener listener);

  /**
   * Asks for the trading session's status and returns the request id that its reply carries.
   */
  String requestTradingSessionStatus() throws Exception;

  /**
   * Logs in again with the credentials of the last login.
   */
  void relogin() throws Exception;

  /**
   * Sends a request and returns the request id that its replies carry.
   */
  String sendMessage(ITransportable message) throws Exception;
}
