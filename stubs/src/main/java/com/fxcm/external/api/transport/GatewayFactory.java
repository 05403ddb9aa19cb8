// Stand-in for FXCM's API: the factory of gateways, and a trading server for them that runs in
// this process, with no network; not the real API.
package com.fxcm.external.api.transport;

import com.fxcm.external.api.transport.listeners.IGenericMessageListener;
import com.fxcm.external.api.transport.listeners.IStatusMessageListener;
import com.fxcm.fix.SubscriptionRequestTypeFactory;
import com.fxcm.fix.TradingSecurity;
import com.fxcm.fix.pretrade.MarketDataRequest;
import com.fxcm.fix.pretrade.MarketDataSnapshot;
import com.fxcm.fix.pretrade.TradingSessionStatus;
import com.fxcm.messaging.ISessionStatus;
import com.fxcm.messaging.ITransportable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates gateways to the stand-in server. The server knows the accounts that the system property
 * fxcm.accounts lists as user:password pairs, separated by commas, on the connections Demo and
 * Real, and refuses any other login. Its session lists the currency pairs of SECURITIES, and it
 * answers a snapshot request with the bid and ask of each pair asked, a function of the time.
 * Replies come LATENCY_MS after the request, as from a remote server, on the gateway's own thread.
 * The status listeners are told when the session ends at logout: DISCONNECTED (5).
 */
public final class GatewayFactory {
  static final long LATENCY_MS = 100;
  /** The pairs of the session, with their base price and the digits they are quoted in. */
  private static final Object[][] SECURITIES = {
    {"EUR/USD", 1.08, 5}, {"USD/JPY", 150.0, 3}, {"GBP/USD", 1.27, 5}, {"USD/CHF", 0.88, 5}, {"AUD/USD", 0.66, 5},
  };

  private GatewayFactory() {
  }

  public static IGateway createGateway() {
    return new Gateway();
  }

  private static final class Gateway implements IGateway {
    private final List<IStatusMessageListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<IGenericMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextRequest = new AtomicInteger(1);
    private ScheduledExecutorService executor;
    private String user, password, connection;

    @Override
    public synchronized void login(String user, String password, String connection) throws Exception {
      if (!List.of("Demo", "Real").contains(connection)) throw new Exception("unknown connection: " + connection);
      if (user == null || password == null || !accounts().contains(user + ":" + password))
        throw new Exception("wrong user name or password");
      this.user = user;
      this.password = password;
      this.connection = connection;
      if (executor == null) executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "FXCM gateway");
        t.setDaemon(true);
        return t;
      });
    }

    private static List<String> accounts() {
      return List.of(System.getProperty("fxcm.accounts", "").split(","));
    }

    @Override
    public synchronized void logout() {
      if (executor == null) return;
      ISessionStatus status = new ISessionStatus() {
        public int getStatusCode() { return 5; }
        public String getStatusName() { return "DISCONNECTED"; }
        public String getStatusMessage() { return "logged out"; }
      };
      for (IStatusMessageListener l : statusListeners) l.messageArrived(status);
      executor.shutdown();
      executor = null;
    }

    @Override
    public void relogin() throws Exception {
      login(user, password, connection);
    }

    @Override
    public void registerStatusMessageListener(IStatusMessageListener listener) {
      statusListeners.add(listener);
    }

    @Override
    public void registerGenericMessageListener(IGenericMessageListener listener) {
      messageListeners.add(listener);
    }

    @Override
    public String requestTradingSessionStatus() throws Exception {
      String id = nextId();
      List<TradingSecurity> securities = new ArrayList<>();
      // Only these five pairs are listed, whereas FXCM's real session lists many more instruments.
      for (Object[] s : SECURITIES) securities.add(new TradingSecurity((String)s[0]));
      reply(new TradingSessionStatus(id, securities));
      return id;
    }

    /** Answers a market data request with a snapshot of each of its securities. */
    @Override
    public String sendMessage(ITransportable message) throws Exception {
      // Any message but a snapshot MarketDataRequest is refused here, while the real gateway also
      // carries orders and other requests.
      if (!(message instanceof MarketDataRequest request) || request.getSubscriptionRequestType() != SubscriptionRequestTypeFactory.SNAPSHOT)
        throw new Exception("unsupported message: " + message);
      String id = nextId();
      long now = System.currentTimeMillis();
      for (TradingSecurity security : request.getRelatedSymbols()) {
        Object[] s = find(security.getSymbol());
        if (s == null) throw new Exception("unknown security: " + security);
        double scale = Math.pow(10, (Integer)s[2]);
        double bid = Math.round((Double)s[1] * (1 + 0.002 * Math.sin(2 * Math.PI * now / 60000.0 + s[0].hashCode())) * scale) / scale;
        // The ask is always 15 units of the last quoted digit above the bid (0.00015 for EUR/USD,
        // 0.015 for USD/JPY), while real spreads move with the market.
        reply(new MarketDataSnapshot(id, null, security.getSymbol(), bid, Math.round((bid + 15 / scale) * scale) / scale));
      }
      return id;
    }

    private static Object[] find(String symbol) {
      for (Object[] s : SECURITIES) if (s[0].equals(symbol)) return s;
      return null;
    }

    private synchronized String nextId() throws Exception {
      if (executor == null) throw new Exception("not logged in");
      return "FX" + nextRequest.getAndIncrement();
    }

    private synchronized void reply(ITransportable message) {
      executor.schedule(() -> {
        for (IGenericMessageListener l : messageListeners) l.messageArrived(message);
      }, LATENCY_MS, TimeUnit.MILLISECONDS);
    }
  }
}
