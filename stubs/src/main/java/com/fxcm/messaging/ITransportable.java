// Stand-in for FXCM's API: a message the gateway carries; not the real API.
package com.fxcm.messaging;

/**
 * A message that the gateway sends to the server or hands to a generic message listener.
 */
public interface ITransportable {
}
