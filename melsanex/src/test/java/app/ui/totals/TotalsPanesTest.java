/*
 * Checks that PositionTotalsPane, ClosedPositionTotalsPane and BalanceTotalsPane show sums
 * matching the entries in PositionDirectory and BalanceDirectory. The panes are built on the
 * JavaFX thread and data enters through the directories, as a service feeds it. shown waits for
 * pending updates before parsing a pane's label. The expected sums are computed from the
 * directories' own lists, so the asserts hold whatever other positions or balances are already
 * registered.
 */
package app.ui.totals;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.Balance;
import com.melsanex.platform.databean.BalanceDirectory;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.ConnectionID;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.cell.UIUpdater;
import com.melsanex.platform.service.TickType;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.ToDoubleFunction;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The totals rows under the position and balance tables add up the rows the tables show. */
class TotalsPanesTest {
  @BeforeAll
  static void setUp() {
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // UIUpdater is started once for the class, before any pane is built.
    UIUpdater.start();
  }

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get();
  }

  /** The number the pane shows under the column, once the pending updates have run. */
  static double shown(ColumnAlignedPane pane, String column) throws Exception {
    // A fixed pause, not a poll: the updates get 300 ms before the label is read.
    Thread.sleep(300);
    // The label is looked up by column title and read on the JavaFX thread; its text must parse as
    // a double.
    return Double.parseDouble(fx(() -> ((Label)pane.labelsByColumn.get(column)).getText()));
  }

  static double sum(List list, ToDoubleFunction<Position> f) {
    return ((List<Position>)list).stream().mapToDouble(f).sum();
  }

  @Test
  void positionTotalsFollowTheOpenAndClosedPositions() throws Exception {
    MWInstrument instr = MWInstrument.create(new MWInstrument("RTYZ5", InstrumentType.FUTURE, "CME", "USD", ServiceType.COINBASE));
    LiveTicker t = LiveTicker.get(instr);
    // Bid 100 and ask 100.5 are set before the positions exist.
    t.update(TickType.BID_PRICE, 100f);
    t.update(TickType.ASK_PRICE, 100.5f);
    // The panes get empty tables; the totals are checked against the directories, not against
    // table rows.
    PositionTotalsPane open = fx(() -> new PositionTotalsPane(new TableView()));
    ClosedPositionTotalsPane closed = fx(() -> new ClosedPositionTotalsPane(new TableView()));
    // A closed position and a long one that has already taken profit on part of it, as a service
    // reports them.
    Position c = new Position("tot2", "acct-tot", "o2", t, false, (ConnectionID)null);
    c.setPnl(-1.5);
    PositionDirectory.created(c);
    // An open long of 2 at 99 with 3 already realized, so it adds to both the unrealized and the
    // realized totals.
    Position p = new Position("tot1", "acct-tot", "o1", t, true, (ConnectionID)null);
    p.setQuantity(2);
    p.setAvgPrice(99);
    p.setPnl(3);
    PositionDirectory.created(p);
    // The bid moves to 101 after both positions exist, so the unrealized total must follow a tick,
    // not only the creation.
    t.update(TickType.BID_PRICE, 101f);

    // The open and closed lists may hold positions from other tests, which is why the expected
    // values are sums and not fixed numbers.
    List shownOpen = PositionDirectory.getOpen();
    assertEquals(sum(shownOpen, Position::getUnrealizedPnL), shown(open, Columns.Position.UNREALIZED_PNL.getLabel()), 1e-6);
    assertEquals(sum(shownOpen, Position::getPnl), shown(open, Columns.Position.REALIZED_PNL.getLabel()), 1e-6);
    assertEquals(sum(PositionDirectory.getClosed(), Position::getPnl), shown(closed, Columns.ClosedPosition.PNL.getLabel()), 1e-6);
  }

  @Test
  void balanceTotalsAddUpEachCurrency() throws Exception {
    BalanceTotalsPane pane = fx(() -> new BalanceTotalsPane(new TableView()));
    Balance a = new Balance("acct-b1", "USD"), b = new Balance("acct-b2", "USD"), e = new Balance("acct-b2", "EUR");
    a.setAvailable(1000);
    b.setAvailable(250);
    b.setHeld(50);
    e.setAvailable(70);
    // Each update carries the whole list for one account.
    BalanceDirectory.update(List.of(a), "acct-b1");
    BalanceDirectory.update(List.of(b, e), "acct-b2");
    // USD adds up over both accounts: a's 1000 plus whatever getBalance gives for b, with 250
    // available and 50 held.
    double usd = BalanceDirectory.getAll().stream().filter(x -> "USD".equals(x.getCurrency())).mapToDouble(Balance::getBalance).sum();
    assertEquals(usd, shown(pane, Columns.Balance.TOTAL_USD.getLabel()), 1e-6);
    // Only e holds EUR, so the EUR total is its 70.
    assertEquals(70, shown(pane, Columns.Balance.TOTAL_EUR.getLabel()), 1e-6);
  }
}
