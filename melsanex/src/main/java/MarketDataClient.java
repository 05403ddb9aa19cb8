/*
 * Runs one short market-data session from the command line: log in, register a status listener and
 * SnapshotRequestListener, ask for the trading session status, wait WAIT_MS and log out. The
 * static fields are what main and the listeners share. They are volatile so that a value one
 * thread writes is seen by the thread that reads it.
 */
import com.fxcm.external.api.transport.GatewayFactory;
import com.fxcm.external.api.transport.IGateway;
import com.fxcm.fix.pretrade.TradingSessionStatus;

/**
 * The FXCM market-data client's shared state: the id of the trading-session-status request it
 * sent, and the latest session status that arrived (SnapshotRequestListener stores it, and asks
 * for snapshots when it answers that request).
 */
class MarketDataClient {
  /** How long the client waits for the snapshots before it logs out. */
  static final long WAIT_MS = 2000;

  /** The latest session status received, or null before the first. */
  static volatile TradingSessionStatus sessionStatus;

  /** The request id of the session-status request; empty until one is sent. */
  static volatile String sessionStatusRequestId = "";

  /**
   * Logs in with the user name, password and connection given as arguments, asks for the session's
   * status, whose reply makes SnapshotRequestListener ask for a snapshot of every security and
   * print each, waits for them and logs out. A refused login is printed.
   */
  public static void main(String[] args) throws Exception {
    IGateway gateway = GatewayFactory.createGateway();
    try {
      // All three arguments are read inside the try, so a call with fewer than three also lands in
      // the catch and is printed as a refused login.
      gateway.login(args[0], args[1], args[2]);
    }
    catch (Exception e) {
      System.out.println("client: login refused: " + e.getMessage());
      return;
    }
    // Both listeners are registered before the status request goes out, so its reply already has a
    // listener to handle it.
    gateway.registerStatusMessageListener(new SessionStatusListener(gateway));
    gateway.registerGenericMessageListener(new SnapshotRequestListener(gateway));
    sessionStatusRequestId = gateway.requestTradingSessionStatus();
    // Nothing that arrives after this wait is waited for, because logout follows at once.
    Thread.sleep(WAIT_MS);
    gateway.logout();
  }
}
