package com.melsanex.platform.service;

import com.melsanex.platform.service.srvc.ServiceConnection;

/**
 * Told when a service connects, and when one drops while an account was trading through it.
 */
public interface ServiceListener
{
  void connected(ServiceConnection conn);

  default void onServiceDisconnected(ServiceConnection conn, String account) {}
}
