/*
 * A single callback, so a lambda can serve as the listener.
 */
package com.melsanex.platform.service;

/**
 * Told to reload its accounts when the accounts of the connected services change.
 */
public interface SnapshotRequestListener
{
  void refreshAccounts();
}
