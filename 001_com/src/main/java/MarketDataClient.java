import com.fxcm.fix.pretrade.TradingSessionStatus;

/**
 * The FXCM market-data client's shared state: the id of the trading-session-status request it
 * sent, and the latest session status that arrived (SnapshotRequestListener stores it, and asks
 * for snapshots when it answers that request).
 */
class MarketDataClient {
  /** The latest session status received, or null before the first. */
  static volatile TradingSessionStatus sessionStatus;

  /** The request id of the session-status request; empty until one is sent. */
  static volatile String sessionStatusRequestId = "";
}
