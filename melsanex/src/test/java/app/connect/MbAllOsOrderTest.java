/*
 * Drives the order calls of MbAllOsService with its order session replaced by one that throws the
 * built message. Each call therefore stops at sending, and the test reads the FIX fields directly.
 * The outgoing checks cover tags 40 (order type), 44 (price), 99 (stop price) and 59 (time in
 * force). The last test goes the other way and feeds an execution report to handleFixMessage. The
 * service, the instrument and its ticker are built once and shared by all the tests.
 */
package app.connect;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;

import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The FIX order messages MbAllOsService builds, caught where its order session would send them. */
class MbAllOsOrderTest {
  static MbAllOsService service = new MbAllOsService();
  static LiveTicker ticker;

  /** Thrown by the order session in place of sending, so the order call ends there. */
  static class Sent extends RuntimeException {
    final Map msg;
    Sent(Map msg) { this.msg = msg; }
  }

  @BeforeAll
  static void setUp() throws Exception {
    // The home is set before the instrument is registered and its ticker created.
    System.setProperty("melsanex.home", Files.createTempDirectory("mballos-home").toString());
    ticker = LiveTicker.get(MWInstrument.createAndRegister(new MWInstrument("MSFT", InstrumentType.STOCK, "NASDAQ", "USD", ServiceType.TRADEKING)));
    // Only sendMessage is overridden, so everything before it in the order path runs as it does in
    // the service.
    service.orderSession = new FixConnection(service, "me", "pw") {
      @Override
      synchronized void sendMessage(Map msg) { throw new Sent(msg); }
    };
  }

  static Map send(OrderType type, TIF tif, float limit, float aux) {
    MWOrder order = new MWOrder("A1", ticker, OrderAction.BUY, type, 10, tif, 0, OrderStatus.NEW);
    order.setLimitPrice(limit);
    order.setAuxPrice(aux);
    // If placeOrder returned without sending, assertThrows fails the test.
    return assertThrows(Sent.class, () -> service.placeOrder(order)).msg;
  }

  @Test
  void aLimitIfTouchedOrderSendsItsTriggerAsTheStop() {
    Map msg = send(OrderType.LIT, TIF.DAY, 101.5f, 100f);
    assertEquals("z", msg.get("40"));
    assertEquals("101.5", msg.get("44"));
    // The aux price of 100 comes back as 100.0, the way Float.toString writes it.
    assertEquals("100.0", msg.get("99"));
  }

  @Test
  void atTheCloseAndFillOrKillOrdersSendTheirTimeInForce() {
    assertEquals("7", send(OrderType.MKT, TIF.ATC, 0, 0).get("59"));
    assertEquals("4", send(OrderType.LMT, TIF.FOK, 50f, 0).get("59"));
    assertEquals("1", send(OrderType.LMT, TIF.DAY_PLUS, 50f, 0).get("59"));
    // A replace keeps the order's day-plus time in force.
    MWOrder order = new MWOrder("A1", ticker, OrderAction.BUY, OrderType.LMT, 10, TIF.DAY_PLUS, 0, OrderStatus.SUBMITTED);
    // Unlike the new orders above, this one is already submitted and carries a tag before
    // modifyOrder runs.
    order.setTag("T1");
    assertEquals("1", assertThrows(Sent.class, () -> service.modifyOrder(order)).msg.get("59"));
  }

  /** A report on a limit-if-touched order takes its trigger from 99 and its limit from 44. */
  @Test
  void aLimitIfTouchedReportKeepsTriggerAndLimitApart() {
    MWOrder order = new MWOrder("A1", ticker, OrderAction.BUY, OrderType.LIT, 10, TIF.DAY, 100f, OrderStatus.SUBMITTED);
    order.setLimitPrice(101.5f);
    // The order is registered in the order directory before the report arrives, and the report
    // names it by getOrderId in tag 37.
    OrderDirectory.createOrder(order);
    Map report = new LinkedHashMap();
    for (String[] f : new String[][]{{"35", "8"}, {"1", "A1"}, {"55", "MSFT"}, {"37", order.getOrderId()}, {"150", "5"},
        {"39", "0"}, {"40", "z"}, {"54", "1"}, {"38", "10"}, {"151", "10"}, {"59", "0"}, {"44", "102"}, {"99", "100.5"}})
      report.put(f[0], f[1]);
    service.handleFixMessage(report);
    // The limit moves from 101.5 to the report's 102 from tag 44, and the stop becomes 100.5 from
    // tag 99, so the two prices stay apart.
    assertEquals(102f, order.getLimitPrice());
    assertEquals(100.5f, order.getStopPrice());
  }
}
