/*
 * The reloads run in order, accounts then balances then positions, and block the caller; the
 * callback is queued only after all three return.
 */
package com.melsanex.platform.common;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.service.AppServices;

/** Loads the accounts, balances and positions of the connected services again. */
class RefreshManager {
  /** Runs on the calling thread; done, when given, runs on the JavaFX thread afterwards. */
  static void refreshAll(Runnable done) {
    AppServices.reloadAccounts();
    AppServices.reloadBalances();
    AppServices.reloadPositions();
    if (done != null) UIUtil.runLater(done);
  }
}
