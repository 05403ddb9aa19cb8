/*
 * Only connected must be implemented; the refresh and disconnect calls do nothing unless
 * overridden. The account passed on disconnect may be null, which is what
 * ServiceManager.disconnect sends.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.service.srvc.ServiceConnection;

/**
 * Told when a service connects, and when one drops while an account was trading through it.
 */
public interface ServiceListener
{
  void connected(ServiceConnection conn);

  /** The data that came through the services is to be loaded again; a listener reloads what it shows. */
  default void onRefresh() {}

  default void onServiceDisconnected(ServiceConnection conn, String account) {}
}
