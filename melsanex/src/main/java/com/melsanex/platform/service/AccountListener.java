/*
 * Callback told to refresh when accounts change and to pick a default account.
 */
package com.melsanex.platform.service;

/**
 * Told when the accounts of the connected services change.
 */
public interface AccountListener
{
  void refresh();

  /** Picks the default account once the accounts are loaded. */
  void selectDefaultAccount();
}
