/*
 * Tests the market-data client from its main entry down to its two listeners. The gateway it uses
 * counts relogins and records the messages it is asked to send rather than reaching a server. The
 * first test runs main twice end to end and reads everything printed, and the others feed the
 * listeners single messages directly. The client's static fields sessionStatusRequestId and
 * sessionStatus are shared between the listener and these tests, so the third test sets the
 * request id itself.
 */
import static org.junit.jupiter.api.Assertions.*;

import com.fxcm.external.api.transport.IGateway;
import com.fxcm.external.api.transport.listeners.IGenericMessageListener;
import com.fxcm.external.api.transport.listeners.IStatusMessageListener;
import com.fxcm.fix.TradingSecurity;
import com.fxcm.fix.pretrade.TradingSessionStatus;
import com.fxcm.messaging.ISessionStatus;
import com.fxcm.messaging.ITransportable;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The FXCM market-data client's listeners against a gateway that records what it is asked. */
class FxcmListenersTest {
  static class Gateway implements IGateway {
    int relogins;
    final List<ITransportable> sent = new ArrayList<>();

    public void login(String user, String password, String connection) {}
    public void logout() {}
    public void registerStatusMessageListener(IStatusMessageListener listener) {}
    public void registerGenericMessageListener(IGenericMessageListener listener) {}
    public String requestTradingSessionStatus() { return "SS"; }

    @Override
    public void relogin() { relogins++; }

    @Override
    public String sendMessage(ITransportable message) {
      sent.add(message);
      // Each sent message gets an id numbered by how many have been sent so far, R1 for the first.
      return "R" + sent.size();
    }
  }

  /**
   * A session status whose name and message are built from the code alone.
   */
  static ISessionStatus status(int code) {
    return new ISessionStatus() {
      public int getStatusCode() { return code; }
      public String getStatusName() { return "S" + code; }
      public String getStatusMessage() { return "status " + code; }
    };
  }

  /** The client run as the README says against the stand-in gateway: one snapshot per security, or the refusal. */
  @Test
  void theClientPrintsASnapshotOfEverySecurityAndARefusedLogin() throws Exception {
    // The property holds the one user and password pair that the first run passes; the second run
    // passes a different password.
    System.setProperty("fxcm.accounts", "demo:secret");
    PrintStream out = System.out, err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    try {
      // Both streams go to the same buffer, so the snapshot lines and the refusal are checked in
      // one text. The finally block puts the real streams back even when main throws.
      System.setOut(new PrintStream(printed, true));
      System.setErr(new PrintStream(printed, true));
      MarketDataClient.main(new String[] {"demo", "secret", "Demo"});
      MarketDataClient.main(new String[] {"demo", "wrong", "Demo"});
    }
    finally {
      System.setOut(out);
      System.setErr(err);
    }
    String text = printed.toString();
    for (String pair : new String[] {"EUR/USD", "USD/JPY", "GBP/USD", "USD/CHF", "AUD/USD"})
      assertTrue(Pattern.compile("snapshot = .*symbol=" + pair + ", bid=[0-9.]+, ask=[0-9.]+").matcher(text).find(), text);
    // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
    // every occurrence: five pairs must give exactly five snapshots, none repeated.
    assertEquals(5, text.split("snapshot = ", -1).length - 1);
    assertTrue(text.contains("client: login refused: wrong user name or password"));
  }

  @Test
  void onlyALostSessionLogsInAgain() {
    Gateway gateway = new Gateway();
    SessionStatusListener listener = new SessionStatusListener(gateway);
    // None of these codes may cause a relogin; only -1 does.
    for (int code : new int[] {0, 1, 2, 7, 8}) listener.messageArrived(status(code));
    assertEquals(0, gateway.relogins);
    listener.messageArrived(status(-1));
    assertEquals(1, gateway.relogins);
  }

  @Test
  void theSessionStatusReplyAsksOneSnapshotOfEverySecurity() {
    Gateway gateway = new Gateway();
    SnapshotRequestListener listener = new SnapshotRequestListener(gateway);
    MarketDataClient.sessionStatusRequestId = "SS1";
    List<TradingSecurity> securities = List.of(new TradingSecurity("EUR/USD"), new TradingSecurity("USD/JPY"));
    TradingSessionStatus other = new TradingSessionStatus("SS0", securities);
    // A reply whose id differs from the one requested is still stored as the session status, but
    // it sends no request.
    listener.messageArrived(other);
    assertSame(other, MarketDataClient.sessionStatus);
    assertTrue(gateway.sent.isEmpty());

    listener.messageArrived(new TradingSessionStatus("SS1", securities));
    assertEquals(1, gateway.sent.size());
    assertEquals("MarketDataRequest{symbols=[EUR/USD, USD/JPY], type=0, entryTypes=7}", gateway.sent.get(0).toString());
  }
}
