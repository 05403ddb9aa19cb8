package app.dom;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.cell.OrderBookRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.TickType;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The order book window as ActionDispatcher.openOrderBook opens it. */
class OrderBookTest {
  static MWInstrument instr;
  static LiveTicker ticker;

  @BeforeAll
  static void setUp() throws Exception {
    DomLadderTest.setUp();
    instr = new MWInstrument("NQZ5", InstrumentType.FUTURE, "CME", "USD");
    instr.setMinTick(0.25);
    ticker = LiveTicker.get(instr);
    ticker.update(TickType.BID_PRICE, 200f);
    ticker.update(TickType.ASK_PRICE, 200.25f);
  }

  /** "price:size" of the filled rows of each table, bid table first. */
  static List<String> shown(OrderBookPanel book) throws Exception {
    return DomLadderTest.fx(() -> {
      List<String> out = new ArrayList<>();
      for (Node n : book.lookupAll(".table-view")) {
        StringBuilder sb = new StringBuilder();
        for (Object o : ((TableView)n).getItems()) {
          OrderBookRow r = (OrderBookRow)o;
          if (!r.isEmpty()) sb.append(r.isAsk() ? "A" : "B").append(r.getPrice()).append(':').append(r.getSize()).append(' ');
        }
        out.add(sb.toString().trim());
      }
      return out;
    });
  }

  @Test
  void bookShowsBidAndAskLevelsAndDropsALevelWhoseSizeGoesToZero() throws Exception {
    OrderBookWindow w = DomLadderTest.fx(() -> { OrderBookWindow o = new OrderBookWindow(instr); o.show(); return o; });
    OrderBookPanel panel = w.getOrderBook();
    MarketDepth book = ticker.getDepthBook();
    book.setBidSize(200f, 4);
    book.setBidSize(199.75f, 9);
    book.setAskSize(200.5f, 6);
    book.setAskSize(200.25f, 3);
    ticker.notifyBookUpdate(book);
    DomLadderTest.await(() -> { try { return shown(panel).contains("B200.0:4.0 B199.75:9.0"); } catch (Exception e) { return false; } });
    assertTrue(shown(panel).contains("A200.25:3.0 A200.5:6.0"), shown(panel).toString());

    Thread.sleep(600);
    book.setAskSize(200.25f, 0);
    ticker.notifyBookUpdate(book);
    DomLadderTest.await(() -> { try { return shown(panel).contains("A200.5:6.0"); } catch (Exception e) { return false; } });
    DomLadderTest.fx(() -> { w.destroy(); return null; });
  }
}
