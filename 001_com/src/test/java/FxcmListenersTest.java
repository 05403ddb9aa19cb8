import static org.junit.jupiter.api.Assertions.*;

import com.fxcm.external.api.transport.IGateway;
import com.fxcm.fix.TradingSecurity;
import com.fxcm.fix.pretrade.TradingSessionStatus;
import com.fxcm.messaging.ISessionStatus;
import com.fxcm.messaging.ITransportable;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The FXCM market-data client's listeners against a gateway that records what it is asked. */
class FxcmListenersTest {
  static class Gateway implements IGateway {
    int relogins;
    final List<ITransportable> sent = new ArrayList<>();

    @Override
    public void relogin() { relogins++; }

    @Override
    public String sendMessage(ITransportable message) {
      sent.add(message);
      return "R" + sent.size();
    }
  }

  static ISessionStatus status(int code) {
    return new ISessionStatus() {
      public int getStatusCode() { return code; }
      public String getStatusName() { return "S" + code; }
      public String getStatusMessage() { return "status " + code; }
    };
  }

  @Test
  void onlyALostSessionLogsInAgain() {
    Gateway gateway = new Gateway();
    SessionStatusListener listener = new SessionStatusListener(gateway);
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
    listener.messageArrived(other);
    assertSame(other, MarketDataClient.sessionStatus);
    assertTrue(gateway.sent.isEmpty());

    listener.messageArrived(new TradingSessionStatus("SS1", securities));
    assertEquals(1, gateway.sent.size());
    assertEquals("MarketDataRequest{symbols=[EUR/USD, USD/JPY], type=0, entryTypes=7}", gateway.sent.get(0).toString());
  }
}
