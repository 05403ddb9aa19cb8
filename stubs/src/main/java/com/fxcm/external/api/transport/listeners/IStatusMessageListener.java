// Stand-in for FXCM's API: the listener for session state changes; not the real API.
package com.fxcm.external.api.transport.listeners;

import com.fxcm.messaging.ISessionStatus;

/**
 * Told of every change of the session's state.
 */
public interface IStatusMessageListener {
  void messageArrived(ISessionStatus status);
}
