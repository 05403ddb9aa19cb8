/*
 * Places, edits, brackets and closes orders on one simulated account, through the order dialogs,
 * combo clicks and AppServices, and checks the orders and position that result. setUp builds the
 * shared state every test uses: the JavaFX toolkit, one futures instrument with a 0.25 tick, its
 * ticker quoted 100 bid, 100.25 ask and 100 last, the account added to the instrument's trading
 * connection, and a DockPage bound to that account. UI work goes through fx, which runs on the FX
 * thread and blocks for the result. Asynchronous fills are waited for by polling with await. Tests
 * that move the quote or open a position put the quote back to 100/100.25/100 and end flat with no
 * working orders.
 */
package app.dom;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.ExitStep;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.cell.UIUpdater;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.srvc.TradingService;

import chart.DockPage;
import controls.BaseDialog;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Order entry and position closing through the dialogs, on a simulated account. */
class OrderEntryTest {
  static MWInstrument instr;
  static LiveTicker ticker;
  static Account account = new Account("simulated-entry");
  /**
   * The page that combo clicks and flattens are issued from; setUp sets its account property to
   * the simulated account.
   */
  static DockPage page;

  @BeforeAll
  static void setUp() throws Exception {
    // Points melsanex.home at a new temporary directory before any platform class below is
    // touched.
    System.setProperty("melsanex.home", Files.createTempDirectory("entry-home").toString());
    // Platform.startup throws IllegalStateException when the toolkit is already running, for
    // example when another test class in the same JVM started it, and that case is ignored.
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // The dialogs are the only windows: the toolkit stays up when they close.
    Platform.setImplicitExit(false);
    UIUpdater.start();
    instr = MWInstrument.create(new MWInstrument("NQZ5", InstrumentType.FUTURE, "CME", "USD", ServiceType.COINBASE));
    // With a 0.25 tick, the exit steps below put 4 ticks at 1.0 and 8 ticks at 2.0 from the fill
    // price.
    instr.setMinTick(0.25);
    ticker = LiveTicker.get(instr);
    // The base quote that every test starts from and restores: 100 bid, 100.25 ask, 100 last.
    quote(100f, 100.25f, 100f);
    ((TradingService)ServiceManager.getConnection(ServiceType.COINBASE)).addAccount(account);
    // The DockPage is created and bound inside fx, so both steps happen on the FX thread.
    page = fx(() -> { DockPage p = DockPage.forInstrument(null, instr); p.accountProperty().set(account); return p; });
  }

  /**
   * Pushes bid, then ask, then last into the shared ticker; the fills the tests wait for follow
   * these prices.
   */
  static void quote(float bid, float ask, float last) {
    ticker.update(TickType.BID_PRICE, bid);
    ticker.update(TickType.ASK_PRICE, ask);
    ticker.update(TickType.LAST_PRICE, last);
  }

  /**
   * Runs c on the FX thread and blocks the caller until it returns; an exception thrown in c comes
   * back wrapped in ExecutionException. There is no timeout, and a call from the FX thread itself
   * would block forever, because the posted task could never run.
   */
  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get();
  }

  static void await(BooleanSupplier done) throws Exception {
    // Polls up to 100 times. Each pass first makes a round trip through fx so queued FX work runs,
    // then sleeps 100 ms, so it gives up after roughly ten seconds; the final assertTrue turns
    // that timeout into a test failure.
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) { fx(() -> null); Thread.sleep(100); }
    assertTrue(done.getAsBoolean());
  }

  static <T extends BaseDialog> T shown(Class<T> type) throws Exception {
    return fx(() -> {
      // Window.getWindows is read on the FX thread; the method returns the first showing window of
      // the given type, or null when none is showing.
      for (Window w : Window.getWindows()) if (type.isInstance(w) && w.isShowing()) return type.cast(w);
      return null;
    });
  }

  /** Sets the spinner in the row of the dialog's grid, then presses OK. */
  static void enter(BaseDialog d, int row, double value) throws Exception {
    fx(() -> {
      // getRowIndex returns null for a node without a row constraint, so the comparison starts
      // from the Integer to stay null-safe; every spinner in that row gets the value.
      for (Node n : d.getScene().getRoot().lookupAll(".spinner"))
        if (Integer.valueOf(row).equals(GridPane.getRowIndex(n))) ((Spinner)n).getValueFactory().setValue(value);
      // OK is fired in the same FX call, after the value is set, so the dialog applies the new
      // value.
      for (Node n : d.getScene().getRoot().lookupAll(".button"))
        if (n instanceof Button b && BaseDialog.getString("BTN_OK").equals(b.getText())) b.fire();
      return null;
    });
  }

  /** The working orders of the account: exit placeholders (not sent yet) left out. */
  static List<MWOrder> working() {
    // Recomputed on every call from the account's open orders, so the await conditions always see
    // the current state.
    return ((List<MWOrder>)OrderUtil.getOpenOrders(instr, account)).stream().filter(MWOrder::isActive).toList();
  }

  @Test
  void aNewLimitOrderIsPlacedAndAnEditModifiesIt() throws Exception {
    // Opens a new buy order dialog for the ticker; shown then picks it out of the showing windows.
    fx(() -> { OrderUtil.showNewOrder(ticker, OrderAction.BUY, page); return null; });
    OrderEntryDialog d = shown(OrderEntryDialog.class);
    assertNotNull(d);
    // The rows of an existing order: side, type, quantity, limit, stop, TIF.
    enter(d, 3, 99.0);
    // Counting rows from 0, row 3 is the limit. A buy limit at 99 sits below the 100.25 ask, so it
    // is expected to rest as one working order rather than fill.
    await(() -> working().size() == 1 && working().get(0).isActive());
    MWOrder order = working().get(0);
    assertEquals(OrderType.LMT, order.getType());
    assertEquals(99f, order.getLimitPrice());

    // A dialog opened on the existing order edits it; row 3 is again the limit, here moved to
    // 98.5.
    OrderEntryDialog e = fx(() -> { OrderEntryDialog x = new OrderEntryDialog(order); x.show(); return x; });
    enter(e, 3, 98.5);
    await(() -> order.getLimitPrice() == 98.5f && !order.isAdjusted());
    assertTrue(order.isActive());
    // The edit changes the same order object in place, and no second working order appears.
    assertSame(order, working().get(0));
    // Cancelling leaves no working order behind for the tests that follow.
    OrderUtil.cancelOrder(order);
    await(() -> working().isEmpty());
  }

  /**
   * The account's net quantity in the instrument. Small whole numbers are exact as floats, so the
   * == checks in the awaits hold.
   */
  static float position() {
    return PositionDirectory.getPosition(instr, account);
  }

  @Test
  void marketAndLimitCombosTradeAndFlattenCancelsAndCloses() throws Exception {
    // A market click below the current price buys; a limit click below it bids there.
    OrderUtil.placeComboOrderFromRequest(page, page, Enums.OrderCombo.MARKET, 99f);
    // The market click buys one at the 100.25 ask even though 99 was clicked.
    await(() -> position() == 1);
    OrderUtil.placeComboOrderFromRequest(page, page, Enums.OrderCombo.LIMIT, 99f);
    await(() -> working().size() == 1);
    assertEquals(OrderAction.BUY, working().get(0).getAction());
    assertEquals(99f, working().get(0).getLimitPrice());

    // Raising the quote to 101/101.25 makes the flatten sell at the 101 bid.
    quote(101f, 101.25f, 101f);
    // With true, the flatten also cancels the resting 99 buy limit; the await checks that
    // alongside the flat position.
    AppServices.flatten(account, instr, true, page);
    await(() -> working().isEmpty() && position() == 0);
    // Earlier tests can leave closed positions in the same instrument, so reduce keeps the last
    // closed one in stream order.
    Position closed = (Position)PositionDirectory.getByInstrument(instr).stream()
        .filter(p -> !((Position)p).isOpen()).reduce((a, b) -> b).get();
    // Bought at the market (100.25 ask), sold at the 101 bid.
    assertEquals(instr.calcPnL(0.75f, 1), closed.getPnl(), 1e-6);
    // Back to the base quote for the tests that follow.
    quote(100f, 100.25f, 100f);
  }

  @Test
  void anExitStrategyPlacesAnOcoBracketWhenTheEntryFills() throws Exception {
    ExitStrategy strat = new ExitStrategy();
    strat.set("name", "one");
    // One step for the whole quantity: stop 4 ticks and target 8 ticks from the fill.
    strat.getSteps().add(new ExitStep(100, 4, 8));
    // The strategy is registered, then set on the page inside fx, so combo clicks from the page
    // apply it to their entries.
    ExitStrategy.register(strat);
    fx(() -> { page.exitStrategyProperty().set(strat); return null; });
    try {
      // A buy limit at 99.5 rests below the 100.25 ask until the quote comes down to it.
      OrderUtil.placeComboOrderFromRequest(page, page, Enums.OrderCombo.LIMIT, 99.5f);
      await(() -> working().size() == 1);
      MWOrder entry = working().get(0);
      // An ask of 99.5 reaches the limit, so the entry fills at 99.5 and the bracket follows.
      quote(99.25f, 99.5f, 99.5f);
      await(() -> entry.isFilled() && working().size() == 2);
      MWOrder target = working().stream().filter(MWOrder::isLimit).findFirst().get();
      MWOrder stop = working().stream().filter(o -> o.getType() == OrderType.STP).findFirst().get();
      // From the 99.5 fill with a 0.25 tick, the target is 99.5 + 8 × 0.25 = 101.5 and the stop is
      // 99.5 − 4 × 0.25 = 98.5; both sell to close the long.
      assertEquals(101.5f, target.getLimitPrice());
      assertEquals(98.5f, stop.getAuxPrice());
      assertEquals(OrderAction.SELL, stop.getAction());
      // The shared OCA id is what pairs the target and the stop.
      assertEquals(target.getOCAId(), stop.getOCAId());

      // The target fills: the stop is cancelled and the position is flat.
      quote(101.5f, 101.75f, 101.5f);
      // A 101.5 bid reaches the target, which sells the long and closes it.
      await(() -> target.isFilled() && stop.isCancelled() && position() == 0);
    } finally {
      // Clearing the strategy keeps later combo clicks from placing brackets; the strategy itself
      // stays registered.
      fx(() -> { page.exitStrategyProperty().set(null); return null; });
      quote(100f, 100.25f, 100f);
    }
  }

  @Test
  void onlyTheTargetAndStopOfOneStepCancelEachOther() throws Exception {
    ExitStrategy strat = new ExitStrategy();
    strat.set("name", "two");
    // The first step has a target alone; the second a stop 4 ticks and a target 12 ticks away.
    ExitStep first = new ExitStep(100, 4, 8);
    // With its stop disabled, the first step adds only a target, at 99.5 + 8 × 0.25 = 101.5.
    first.set("stopEnabled", false);
    strat.getSteps().add(first);
    // The second step's target is 99.5 + 12 × 0.25 = 102.5, and its stop is 98.5.
    strat.getSteps().add(new ExitStep(100, 4, 12));
    ExitStrategy.register(strat);
    fx(() -> { page.exitStrategyProperty().set(strat); return null; });
    try {
      OrderUtil.placeComboOrderFromRequest(page, page, Enums.OrderCombo.LIMIT, 99.5f);
      await(() -> working().size() == 1);
      MWOrder entry = working().get(0);
      quote(99.25f, 99.5f, 99.5f);
      // The fill leaves three exits working: the two targets and the second step's stop.
      await(() -> entry.isFilled() && working().size() == 3);
      // The two targets are told apart only by their limit prices.
      MWOrder firstTarget = working().stream().filter(o -> o.isLimit() && o.getLimitPrice() == 101.5f).findFirst().get();
      MWOrder target = working().stream().filter(o -> o.isLimit() && o.getLimitPrice() == 102.5f).findFirst().get();
      MWOrder stop = working().stream().filter(o -> o.getType() == OrderType.STP).findFirst().get();
      assertEquals(target.getOCAId(), stop.getOCAId());
      // The lone target sits in a different OCA group, outside the pair that cancels each other.
      assertNotEquals(stop.getOCAId(), firstTarget.getOCAId());
    } finally {
      fx(() -> { page.exitStrategyProperty().set(null); return null; });
      // The position is still open at this point, so the flatten sells it and cancels the three
      // exits.
      AppServices.flatten(account, instr, true, page);
      await(() -> working().isEmpty() && position() == 0);
      quote(100f, 100.25f, 100f);
    }
  }

  @Test
  void aTriggeredStopLimitOrderFillsAtItsLimitNotBeyond() throws Exception {
    // A sell stop-limit with both the stop (aux) and the limit at 99.5, below the 100 last.
    MWOrder order = new MWOrder(account.getAccountID(), ticker, OrderAction.SELL, OrderType.STPLMT);
    order.setQuantity(1);
    order.setAuxPrice(99.5f);
    order.setLimitPrice(99.5f);
    AppServices.sendOrder(order, null);
    try {
      // The market falls through the stop to 99: the order waits at its limit of 99.5.
      quote(99f, 99.25f, 99f);
      // Waits until the order has either filled or reports isLimit, then requires it unfilled,
      // since a sell limit of 99.5 cannot fill at the 99 bid.
      await(() -> order.isFilled() || order.isLimit());
      assertFalse(order.isFilled());
      // A 99.5 bid reaches the limit.
      quote(99.5f, 99.75f, 99.5f);
      await(order::isFilled);
      assertEquals(99.5f, order.getAvgFillPrice());
    } finally {
      quote(100f, 100.25f, 100f);
      // The filled sell leaves a short position of one, which the flatten buys back.
      AppServices.flatten(account, instr, true, page);
      await(() -> working().isEmpty() && position() == 0);
    }
  }

  @Test
  void aTrailingStopOfAnOffsetFollowsTheMarketUpAndFillsWhenItTurns() throws Exception {
    MWOrder order = new MWOrder(account.getAccountID(), ticker, OrderAction.SELL, OrderType.TRAIL);
    order.setQuantity(1);
    // Aux 1 is the trailing distance, so the stop sits 1.0 below the last price.
    order.setUsePips(true);
    order.setAuxPrice(1f);
    AppServices.sendOrder(order, null);
    try {
      // One point below the last price of 100, then below 101.
      await(() -> order.getTrailStopPrice() == 99f);
      quote(101f, 101.25f, 101f);
      // When the last rises to 101, the stop follows to 101 − 1 = 100.
      await(() -> order.getTrailStopPrice() == 100f);
      quote(100f, 100.25f, 100f);
      // When the last falls back to 100, the stop is reached and the order sells at 100.
      await(order::isFilled);
      assertEquals(100f, order.getAvgFillPrice());
    } finally {
      quote(100f, 100.25f, 100f);
      AppServices.flatten(account, instr, true, page);
      await(() -> working().isEmpty() && position() == 0);
    }
  }

  @Test
  void theClosePositionDialogClosesAPosition() throws Exception {
    // Buys two at the market, leaving a long of 2 so that half of it can be closed.
    AppServices.buyMarket(ticker, account, 2, null, null, null);
    await(() -> position() == 2);
    Position pos = PositionDirectory.findByInstrument(instr, account.getAccountID());
    // The close dialog is opened on the position with a market order type.
    fx(() -> { new ClosePositionDialog(pos, OrderType.MKT).show(); return null; });
    ClosePositionDialog d = shown(ClosePositionDialog.class);
    // Row 2 is the quantity: half the position closes.
    enter(d, 2, 1.0);
    // 2 − 1 leaves one open.
    await(() -> position() == 1);
    quote(100f, 100.25f, 100f);
    // A flatten with false and no page closes the remaining one.
    AppServices.flatten(account, instr, false, null);
    await(() -> position() == 0);
  }
}
