/*
 * Subclasses supply start and stop; the owning service decides when each is called.
 */
package com.melsanex.platform.service;

/**
 * Works off a service's incoming messages on a thread of its own; the service starts it when it
 * connects and stops it when it disconnects.
 */
public abstract class ServiceConsumer
{
  public abstract void start();
  public abstract void stop();
}
