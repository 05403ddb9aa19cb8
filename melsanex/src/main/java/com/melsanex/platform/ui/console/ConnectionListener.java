/*
 * Listens to service events for the console. A connect updates the console's status line and title
 * on the FX thread, while a disconnect is handed straight to the console on whatever thread
 * reports it.
 */
package com.melsanex.platform.ui.console;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.service.ServiceListener;
import com.melsanex.platform.service.srvc.ServiceConnection;

/**
 * Follows a connect started from the console: each service that connects is shown in the status
 * line and the title, and a service that drops is reported by the console.
 */
public class ConnectionListener implements ServiceListener
{
  private final Console console;

  public ConnectionListener(Console console)
  {
    this.console = console;
  }

  @Override
  public void connected(ServiceConnection conn)
  {
    // Service events may arrive on another thread, so the console is changed on the FX thread; the
    // status text uses the connection's string form.
    UIUtil.runOnFxThread(() -> {
      console.setStatus(conn + " connected");
      console.updateTitle();
    });
  }

  @Override
  public void onServiceDisconnected(ServiceConnection conn, String account)
  {
    // Passed on directly, without going through the FX thread.
    console.onServiceDisconnected(conn, account);
  }
}
