package com.melsanex.platform.common;

/**
 * Saves the configuration at the interval AppConfig.scheduleRefresh sets, then schedules the next
 * run. A save is skipped while the configuration is being loaded.
 */
class RefreshTask implements Runnable {
  @Override
  public void run() {
    try {
      if (!AppConfig.loadingInProgress) {
        AppConfig.saveConfig();
        AppConfig.lastRefreshTime = System.currentTimeMillis();
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    AppConfig.scheduleRefresh();
  }
}
