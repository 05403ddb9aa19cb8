// Stand-in for FXCM's API: a change of the session's state; not the real API.
package com.fxcm.messaging;

/**
 * A change of the session's state, as a code (-1 when the session is lost) with its name and a
 * message.
 */
public interface ISessionStatus {
  int getStatusCode();

  String getStatusName();

  String getStatusMessage();
}
