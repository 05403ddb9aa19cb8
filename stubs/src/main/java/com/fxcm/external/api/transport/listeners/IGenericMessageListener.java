// Stand-in for FXCM's API: the listener for messages from the server; not the real API.
package com.fxcm.external.api.transport.listeners;

import com.fxcm.messaging.ITransportable;

/**
 * Told of every message the server sends.
 */
public interface IGenericMessageListener {
  void messageArrived(ITransportable message);
}
