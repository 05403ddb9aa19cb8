/*
 * Exercises the Rithmic connector end to end through one connection opened once in connect() and
 * shared by every test: login, instrument search and lookup, quote and depth subscription, orders,
 * fills, positions, trade history, the journal and balances. The engine answers asynchronously, so
 * tests poll with await, which re-checks a condition every 100 ms for about ten seconds and then
 * asserts it. Small helpers build subscribed tickers (ticker), pick out working orders (working)
 * and exit orders (exits), and run code on the JavaFX thread and wait for its result (fx). Tests
 * share the static service, the DEMO-SIM account and the static directories. They therefore select
 * orders and trades by instrument, side or order id rather than assume empty directories.
 */
package com.melsanex.platform.service.rithmic;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.common.MWException;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.JournalAction;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.BalanceDirectory;
import com.melsanex.platform.databean.ExitStep;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.JournalDirectory;
import com.melsanex.platform.databean.JournalEntry;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.ui.console.dock.PositionsPanel;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.rithmic.api.RBracketInfo;
import com.melsanex.platform.service.rithmic.api.RBracketTier;
import com.melsanex.platform.service.srvc.ServiceConnection;

import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.melsanex.platform.service.LoginDialog;

import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Rithmic connector as the program creates it, against the stand-in engine. */
class RithmicServiceTest {
  /**
   * The connected service used by every test. It is set once in connect() by casting the
   * ServiceConnection the manager returns for ServiceType.RITHMIC.
   */
  static RithmicService service;

  /**
   * Runs once before all tests. It gives the run a fresh temporary melsanex.home, starts the
   * JavaFX toolkit, and logs in as demo on the Development system in Chicago. If connect does not
   * return true, the whole class fails before any test runs.
   */
  @BeforeAll
  static void connect() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("rithmic-home").toString());
    // Platform.startup throws IllegalStateException when the toolkit is already running, for
    // instance when another test class in the same JVM started it. Ignoring that exception lets
    // either case proceed.
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    ServiceConnection conn = ServiceManager.getConnection(ServiceType.RITHMIC);
    Request req = new Request();
    req.setUsername("demo");
    req.setPassword("secret");
    req.setSystem("Development");
    req.setLocation("Chicago");
    assertTrue(conn.connect(req, false));
    // Later tests call connector-specific methods such as searchInstruments, getQuoteBook,
    // isDepthRequested and onBracketReplay, so they need the concrete RithmicService rather than
    // the ServiceConnection.
    service = (RithmicService)conn;
  }

  /**
   * Checks done up to 100 times with a 100 ms sleep between checks, about ten seconds in all, and
   * stops as soon as it holds. It then asserts it once more, so a timeout fails the test and a
   * condition that turned true after the last sleep still passes.
   */
  static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 100 && !done.getAsBoolean(); i++) Thread.sleep(100);
    assertTrue(done.getAsBoolean());
  }

  @Test
  void aKeySavedInALayoutGivesTheServicesInstrument() throws Exception {
    // As a docked DOM or a window saves it, before anything looked the instrument up.
    String key = new MWInstrument("NQZ6", null, "CME", null, ServiceType.RITHMIC).getKey();
    // The key comes from an instrument that was built but never looked up, as a saved layout holds
    // it, so getByKey must first find nothing. resolve must then return the very object that
    // getByKey finds afterwards. The FUTURE type and the point value of 20.0 show that the
    // contract details were filled in beyond what the key carries.
    assertNull(MWInstrument.getByKey(key));
    MWInstrument instr = MWInstrument.resolve(key);
    assertSame(instr, MWInstrument.getByKey(key));
    assertEquals(InstrumentType.FUTURE, instr.getType());
    assertEquals(20.0, instr.getPointValue());
  }

  @Test
  void loginQuotesAndAMarketOrderThatFills() throws Exception {
    // The account list arrives after login on its own schedule, so every order test first waits
    // for DEMO-SIM to appear.
    await(() -> AppServices.getAccount("DEMO-SIM") != null);
    Account account = AppServices.getAccount("DEMO-SIM");
    // Searches ES on CME, then looks up the first result's Rithmic symbol to get the instrument
    // the service keeps.
    List found = service.searchInstruments("ES", null, null, null, "CME", false);
    assertFalse(found.isEmpty());
    String symbol = ((MWInstrument)found.get(0)).getSymbol(ServiceType.RITHMIC);
    MWInstrument instr = service.lookupInstrument(symbol, null, null, "CME");
    assertNotNull(instr);
    LiveTicker ticker = LiveTicker.get(instr);
    service.subscribe(ticker, true);
    // Waits first for a two-sided quote with the ask above the bid, then for a depth book with
    // more than one bid level, before any order is sent.
    await(() -> ticker.getBidPrice() > 0 && ticker.getAskPrice() > ticker.getBidPrice());
    await(() -> service.getQuoteBook(ticker) != null && service.getQuoteBook(ticker).getBidRows().size() > 1);

    // A 2-lot market buy. Each effect is awaited in turn: the order fills, the position reaches 2,
    // and a trade appears for the instrument.
    MWOrder order = OrderDirectory.createMarketOrder(account, ticker, OrderAction.BUY, TIF.DAY, 2);
    AppServices.sendOrder(order, null);
    await(() -> order.getStatus() == OrderStatus.FILLED);
    await(() -> PositionDirectory.getPosition(instr, account) == 2);
    await(() -> !TradeHistoryDirectory.getByInstrument(instr).isEmpty());
    TradeHistory trade = TradeHistoryDirectory.getByInstrument(instr).get(0);
    // The first trade for the instrument must carry this order's account, order id, side, quantity
    // of 2 and average fill price.
    assertEquals(account.getAccountID(), trade.getAccountId());
    assertEquals(order.getOrderId(), trade.getOrderId());
    assertEquals(OrderAction.BUY, trade.getAction());
    assertEquals(2f, trade.getQuantity());
    assertEquals(order.getAvgFillPrice(), trade.getPrice());
  }

  /**
   * Takes the first instrument of the product on the exchange and looks up its Rithmic symbol. It
   * subscribes with quotes and waits for a positive bid, so callers can price orders off the bid
   * at once.
   */
  static LiveTicker ticker(String product, String exchange) throws Exception {
    List found = service.searchInstruments(product, null, null, null, exchange, false);
    MWInstrument instr = service.lookupInstrument(((MWInstrument)found.get(0)).getSymbol(ServiceType.RITHMIC), null, null, exchange);
    LiveTicker ticker = LiveTicker.get(instr);
    service.subscribe(ticker, true);
    await(() -> ticker.getBidPrice() > 0);
    return ticker;
  }

  /**
   * Open orders on the instrument that are active and not new. It is used to check that nothing is
   * left working, or that exactly a given number is.
   */
  static List<MWOrder> working(MWInstrument instr) {
    return ((List<MWOrder>)OrderDirectory.getOpenOrders(instr)).stream().filter(o -> o.isActive() && !o.isNew()).toList();
  }

  /**
   * Scans all orders, not only open ones, so exits that have already filled or been cancelled
   * still count. The entry is excluded by identity.
   */
  static List<MWOrder> exits(MWInstrument instr, MWOrder entry) {
    return ((List<MWOrder>)OrderDirectory.getAllOrders()).stream().filter(o -> o.isInstrument(instr) && o != entry && !o.isNew()).toList();
  }

  /** A market entry with an exit strategy gets its stop and target; when one fills the other is cancelled. */
  @Test
  void anExitStrategyPlacesTheStopAndTargetOfAMarketEntry() throws Exception {
    await(() -> AppServices.getAccount("DEMO-SIM") != null);
    Account account = AppServices.getAccount("DEMO-SIM");
    LiveTicker ticker = ticker("ZN", "CBOT");
    MWInstrument instr = ticker.getInstrument();
    ExitStrategy strat = new ExitStrategy();
    strat.set("name", "rithmic");
    // A strategy named rithmic with a single step built as ExitStep(100, 2, 2). It is registered
    // so that buyMarket can attach it to the entry.
    strat.getSteps().add(new ExitStep(100, 2, 2));
    ExitStrategy.register(strat);
    // Buy Market of the order book and the DOM, with the strategy chosen.
    AppServices.buyMarket(ticker, account, 1, TIF.DAY, strat, null);
    // The entry is the first ZN buy among all orders. findFirst().get() throws if buyMarket
    // created none, which fails the test.
    MWOrder entry = ((List<MWOrder>)OrderDirectory.getAllOrders()).stream().filter(o -> o.isInstrument(instr) && o.isBuy()).findFirst().get();
    await(() -> entry.isFilled());
    // The exits: a target and a stop, two ticks from the fill.
    await(() -> exits(instr, entry).size() == 2);
    // The target is the limit exit and the stop is the STP exit. ZN moves in ticks of 0.015625
    // here, so two ticks are 0.03125: added to the fill for the target's limit and subtracted for
    // the stop's aux price.
    MWOrder target = exits(instr, entry).stream().filter(MWOrder::isLimit).findFirst().get();
    MWOrder stop = exits(instr, entry).stream().filter(o -> o.getType() == OrderType.STP).findFirst().get();
    assertEquals(entry.getAvgFillPrice() + 0.03125f, target.getLimitPrice());
    assertEquals(entry.getAvgFillPrice() - 0.03125f, stop.getAuxPrice());
    // The market soon moves two ticks either way: one exit fills, the other is cancelled.
    for (int i = 0; i < 300 && PositionDirectory.getPosition(instr, account) != 0; i++) Thread.sleep(100);
    // After the loop has waited up to 30 s for one exit to fill, the position must be flat and no
    // ZN order may be left working. That shows the other exit was cancelled.
    await(() -> PositionDirectory.getPosition(instr, account) == 0 && working(instr).isEmpty());
  }

  /** Flatten closes the position even with a rejected order on the book; the closed P&L follows. */
  @Test
  void flattenClosesThePositionPastARejectedOrder() throws Exception {
    await(() -> AppServices.getAccount("DEMO-SIM") != null);
    Account account = AppServices.getAccount("DEMO-SIM");
    LiveTicker ticker = ticker("GC", "COMEX");
    MWInstrument instr = ticker.getInstrument();
    // A null TIF and null strategy give a plain 1-lot market buy, awaited until the position is 1.
    AppServices.buyMarket(ticker, account, 1, null, null, null);
    await(() -> PositionDirectory.getPosition(instr, account) == 1);
    // More than the account may trade at once: the engine rejects it.
    MWOrder rejected = OrderDirectory.createLimitOrder(account.getAccountID(), ticker, OrderAction.BUY, TIF.DAY, 500, ticker.getBidPrice());
    // The 500-lot limit at the bid is awaited until rejected, so the flatten below runs while a
    // rejected order exists for the instrument.
    AppServices.sendOrder(rejected, null);
    await(rejected::isRejected);
    // The flatten must bring the position to 0 despite the rejected order.
    AppServices.flatten(account, instr, true, null);
    await(() -> PositionDirectory.getPosition(instr, account) == 0);
    // The closing fill is in the trade history with its symbol and the P&L the engine gives the closed position.
    await(() -> TradeHistoryDirectory.getByInstrument(instr).size() == 2);
    // The flatten's sell is the closing trade, and its display symbol must match the instrument's.
    TradeHistory sell = TradeHistoryDirectory.getByInstrument(instr).stream().filter(t -> t.getAction() == OrderAction.SELL).findFirst().get();
    assertEquals(instr.getSymbolDisplay(), sell.getSymbolDisplay());
    // The realized P&L in the position directory must come to equal the engine's P&L on the
    // closing trade, within 1e-4.
    await(() -> Math.abs(PositionDirectory.getRealizedPL(instr, account) - sell.getPnl()) < 1e-4);
    // Both trades, the opening buy and the closing sell, must share the sell's position id.
    assertEquals(2, TradeHistoryDirectory.getByPosition(sell.getPositionId()).size());
  }

  /** After a flatten the next fills open the position again: the Positions panel and the ticker show 1, then 4, and Flatten closes it with no open profit left. */
  @Test
  void aPositionOpensAgainAfterAFlatten() throws Exception {
    await(() -> AppServices.getAccount("DEMO-SIM") != null);
    Account account = AppServices.getAccount("DEMO-SIM");
    LiveTicker ticker = ticker("CL", "NYMEX");
    // Builds a PositionsPanel and shows it in a 900×400 stage on the FX thread, so its open table
    // is live while positions change.
    PositionsPanel panel = fx(() -> {
      PositionsPanel p = new PositionsPanel();
      Stage stage = new Stage();
      stage.setScene(new Scene((Parent)p.getContent(), 900, 400));
      stage.show();
      return p;
    });
    // Reads on the FX thread the quantities of the panel's open rows whose ticker is this exact
    // LiveTicker.
    Callable<List<Float>> shown = () -> fx(() -> ((List<Position>)panel.getOpenTable().getItems()).stream().filter(p -> p.getTicker() == ticker).map(Position::getQuantity).toList());
    // True when the panel agrees with the ticker: no row when the position is 0, otherwise exactly
    // one row with the same quantity. Any exception counts as not yet.
    BooleanSupplier showsPosition = () -> { try { float q = ticker.getPosition(); return shown.call().equals(q == 0 ? List.of() : List.of(q)); } catch (Exception e) { return false; } };
    // A short of 1 is opened and flattened first, so the buys of 1 and then 3 (totalling 4) reopen
    // a position after a flatten. The ticker and the panel must agree after each step.
    AppServices.sellMarket(ticker, account, 1, null, null, null);
    await(() -> ticker.getPosition() == -1);
    AppServices.flatten(account, ticker.getInstrument(), true, null);
    await(() -> ticker.getPosition() == 0);
    AppServices.buyMarket(ticker, account, 1, null, null, null);
    await(() -> ticker.getPosition() == 1 && showsPosition.getAsBoolean());
    AppServices.buyMarket(ticker, account, 3, null, null, null);
    await(() -> ticker.getPosition() == 4 && showsPosition.getAsBoolean());
    AppServices.flatten(account, ticker.getInstrument(), true, null);
    await(() -> ticker.getPosition() == 0 && showsPosition.getAsBoolean());
    // The closed position keeps no open profit or value.
    await(() -> ((List<Position>)PositionDirectory.getClosed()).stream().allMatch(p -> p.getUnrealizedPnL() == 0 && p.getMarketValue() == 0));
  }

  /** An order over the engine's limit is rejected at once, with the engine's reason, which the journal keeps. */
  @Test
  void aRejectedOrderAnswersAtOnceWithTheEnginesReason() throws Exception {
    await(() -> AppServices.getAccount("DEMO-SIM") != null);
    LiveTicker ticker = ticker("ES", "CME");
    // Times the call: buyMarket for 60 lots must return within 5 s even though the engine rejects
    // it.
    long start = System.currentTimeMillis();
    AppServices.buyMarket(ticker, AppServices.getAccount("DEMO-SIM"), 60, null, null, null);
    assertTrue(System.currentTimeMillis() - start < 5000);
    // The first ORDER_REJECTED journal entry whose display symbol is this ticker's, or null while
    // none exists.
    Callable<JournalEntry> rejected = () -> JournalDirectory.getAll().stream().filter(e -> e.getAction() == JournalAction.ORDER_REJECTED && e.getSymbolDisplay().equals(ticker.getSymbolDisplay())).findFirst().orElse(null);
    await(() -> { try { return rejected.call() != null; } catch (Exception e) { return false; } });
    JournalEntry entry = rejected.call();
    // The journal message must contain the engine's reason. The order found by the entry's order
    // id must be rejected with exactly that reason as its reject text.
    assertTrue(entry.getMessage().contains("exceeds the account's limit of 50"));
    MWOrder order = OrderDirectory.findOrder(entry.getOrderId());
    assertTrue(order.isRejected());
    assertEquals("quantity exceeds the account's limit of 50", order.getRejectReason());
  }

  /** The engine's account balance reaches the balances. */
  @Test
  void theAccountBalanceReachesTheBalances() throws Exception {
    // Waits for a USD balance for DEMO-SIM, then for it to equal the account's own balance within
    // a cent.
    await(() -> BalanceDirectory.get("DEMO-SIM", "USD") != null);
    await(() -> Math.abs(BalanceDirectory.get("DEMO-SIM", "USD").getBalance() - AppServices.getAccount("DEMO-SIM").getBalance()) < 0.01);
  }

  /** A view's listeners on a ticker subscribe it at its service, quotes reach them, and it is unsubscribed when they go. */
  @Test
  void listenersSubscribeTheirTicker() throws Exception {
    List found = service.searchInstruments("NQ", null, null, null, "CME", false);
    LiveTicker ticker = LiveTicker.get(service.lookupInstrument(((MWInstrument)found.get(0)).getSymbol(ServiceType.RITHMIC), null, null, "CME"));
    java.util.concurrent.atomic.AtomicReference<Object> bid = new java.util.concurrent.atomic.AtomicReference<>();
    // Keeps the new value of each bidPrice change and ignores other properties, so bid becomes
    // non-null once a quote arrives.
    java.beans.PropertyChangeListener quotes = e -> { if ("bidPrice".equals(e.getPropertyName())) bid.set(e.getNewValue()); };
    com.melsanex.platform.service.BookListener book = b -> {};
    ticker.addPropertyChangeListener(quotes);
    // A property listener alone must request quotes but not depth.
    assertTrue(service.isQuoteRequested(ticker) && !service.isDepthRequested(ticker));
    await(() -> bid.get() != null);
    // A depth listener must bring a quote book.
    ticker.addDepthListener(book);
    await(() -> service.getQuoteBook(ticker) != null);
    ticker.removeDepthListener(book);
    // Removing the depth listener must keep quotes for the remaining property listener.
    assertTrue(service.isQuoteRequested(ticker) && !service.isDepthRequested(ticker));
    ticker.removePropertyChangeListener(quotes);
    // Once the last listener is removed, the service must no longer watch the ticker at all.
    assertFalse(service.isWatched(ticker));
  }

  /** A bracket replay with fewer targets than the entry has target children cancels the surplus. */
  @Test
  void aBracketReplayCancelsSurplusTargets() throws Exception {
    List found = service.searchInstruments("ES", null, null, null, "CME", false);
    MWInstrument instr = service.lookupInstrument(((MWInstrument)found.get(0)).getSymbol(ServiceType.RITHMIC), null, null, "CME");
    LiveTicker ticker = LiveTicker.get(instr);
    // A submitted 2-lot ES limit buy at 5000 with two 1-lot sell-limit children at 5001 and 5002.
    // Each child is registered and attached to the entry.
    MWOrder entry = new MWOrder("DEMO-SIM", ticker, OrderAction.BUY, OrderType.LMT, 2, TIF.DAY, 5000f, OrderStatus.SUBMITTED);
    OrderDirectory.createOrder(entry);
    MWOrder[] targets = new MWOrder[2];
    for (int i = 0; i < 2; i++) {
      targets[i] = new MWOrder("DEMO-SIM", ticker, OrderAction.SELL, OrderType.LMT, 1, TIF.DAY, 5001f + i, OrderStatus.PRE_SUBMITTED);
      OrderDirectory.createOrder(targets[i]);
      OrderUtil.attachChildOrder(entry, targets[i]);
    }
    // The replay for the entry's order id lists one target tier of 1 lot at 4 ticks and no stops,
    // so one of the two target children has no tier.
    RBracketInfo info = new RBracketInfo();
    info.orderNum = entry.getOrderId();
    info.targets = new RBracketTier[]{new RBracketTier()};
    info.targets[0].qty = 1;
    info.targets[0].ticks = 4;
    info.stops = new RBracketTier[0];
    service.onBracketReplay(new RBracketInfo[]{info});
    // The second child must be cancelled while the first remains.
    await(() -> targets[1].isCancelled());
    assertFalse(targets[0].isCancelled());
  }

  /** A bracket on gold (tick 0.1) with its target and stop three ticks from the entry sends three ticks, not two. */
  @Test
  void aBracketSendsItsTicksRounded() throws Exception {
    await(() -> AppServices.getAccount("DEMO-SIM") != null);
    List found = service.searchInstruments("GC", null, null, null, "COMEX", false);
    MWInstrument instr = service.lookupInstrument(((MWInstrument)found.get(found.size() - 1)).getSymbol(ServiceType.RITHMIC), null, null, "COMEX");
    LiveTicker ticker = LiveTicker.get(instr);
    service.subscribe(ticker, true);
    await(() -> ticker.getBidPrice() > 0);
    // The entry is 5 below the bid, rounded to the tick, so the limit buy sits below the market.
    float price = instr.round(ticker.getBidPrice() - 5f);
    MWOrder entry = OrderDirectory.createLimitOrder("DEMO-SIM", ticker, OrderAction.BUY, TIF.DAY, 1, price);
    // Target and stop are 0.3 from the entry. With GC's 0.1 tick that is 3 ticks, but a float
    // quotient such as 0.29999 / 0.1 = 2.9999 would truncate to 2. Had 2 ticks been sent, the
    // children would come back 0.2 from the entry and the equalities below would fail.
    MWOrder target = new MWOrder("DEMO-SIM", ticker, OrderAction.SELL, OrderType.LMT, 1, TIF.DAY, instr.round(price + 0.3f), OrderStatus.PRE_SUBMITTED);
    MWOrder stop = new MWOrder("DEMO-SIM", ticker, OrderAction.SELL, OrderType.STP, 1, TIF.DAY, instr.round(price - 0.3f), OrderStatus.PRE_SUBMITTED);
    for (MWOrder child : new MWOrder[]{target, stop}) {
      OrderDirectory.createOrder(child);
      OrderUtil.attachChildOrder(entry, child);
    }
    // The entry is sent and cancelled at once. The children's prices are read only after
    // cancelOrder returns.
    AppServices.sendOrder(entry, null);
    // The cancel is answered after the engine's bracket update, which sets the children's prices.
    AppServices.cancelOrder(entry);
    assertEquals(instr.round(price + 0.3f), target.getLimitPrice());
    assertEquals(instr.round(price - 0.3f), stop.getAuxPrice());
  }

  /** A bracket entry that fills before its stop and target are handed on leaves only the bracket's stop and target working. */
  @Test
  void aBracketEntryThatFillsAtOnceGetsOneStopAndTarget() throws Exception {
    await(() -> AppServices.getAccount("DEMO-SIM") != null);
    Account account = AppServices.getAccount("DEMO-SIM");
    LiveTicker ticker = ticker("ES", "CME");
    MWOrder entry = OrderDirectory.createMarketOrder(account, ticker, OrderAction.BUY, TIF.DAY, 1);
    // The stop is 20 below the bid and the target 20 above the ask, both carrying the entry's
    // order id as parent, so neither is near the market.
    MWOrder stop = OrderDirectory.createOrder("DEMO-SIM", ticker, entry.getOrderId(), OrderAction.SELL, 1, 0, ticker.getBidPrice() - 20, OrderType.STP, TIF.DAY, null, false);
    MWOrder target = OrderDirectory.createOrder("DEMO-SIM", ticker, entry.getOrderId(), OrderAction.SELL, 1, ticker.getAskPrice() + 20, 0, OrderType.LMT, TIF.DAY, null, false);
    entry.setChildOrder(stop);
    entry.setChildOrder(target);
    // What sendBracketOrder does, with the entry filled before the stop and target come.
    AppServices.sendOrder(entry, null);
    await(entry::isFilled);
    // The children are sent only after the entry has filled. Half a second later exactly two ES
    // orders may be working, this stop and this target, with no second pair.
    AppServices.sendOrders(List.of(stop, target), null);
    Thread.sleep(500);
    assertEquals(2, working(ticker.getInstrument()).size());
    // Closes the ES position this test opened.
    AppServices.flatten(account, ticker.getInstrument(), true, null);
  }

  /**
   * Runs c on the JavaFX thread and blocks the caller until it finishes. A failure in c comes back
   * wrapped in an ExecutionException. It must not be called from the FX thread itself, which would
   * then wait on its own queued task.
   */
  static <T> T fx(java.util.concurrent.Callable<T> c) throws Exception {
    java.util.concurrent.FutureTask<T> t = new java.util.concurrent.FutureTask<>(c);
    Platform.runLater(t);
    return t.get();
  }

  /** A login that the engine refuses shows its error over the login dialog, which can then be used again. */
  @Test
  void aRefusedLoginInTheDialogShowsItsErrorAndFreesTheDialog() throws Exception {
    // A second, unconnected service, so this login attempt leaves the shared connection alone.
    RithmicService other = new RithmicService(ServiceType.RITHMIC);
    LoginDialog dialog = fx(() -> {
      // The dialog is shown, filled and its Connect handler invoked inside one FX task, and the
      // task returns the dialog for the later checks.
      LoginDialog d = new LoginDialog(null, other, false);
      d.show();
      ((TextField)d.getScene().getRoot().lookup(".text-field")).setText("demo");
      // A blank password: the engine answers that it is required.
      ((TextField)d.getScene().getRoot().lookup(".password-field")).setText(" ");
      for (Node n : d.getScene().getRoot().lookupAll(".button"))
        if (n instanceof Button b && b.getText().equals(LoginDialog.getString("BTN_CONNECT"))) b.getOnAction().handle(null);
      return d;
    });
    // Finds any showing window whose root is a DialogPane, which is how the error alert is
    // recognised.
    Callable<DialogPane> alert = () -> Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane)
        .map(w -> (DialogPane)w.getScene().getRoot()).findFirst().orElse(null);
    // Polls for the alert up to about ten seconds, reading the windows on the FX thread each time.
    for (int i = 0; i < 100 && fx(alert) == null; i++) Thread.sleep(100);
    DialogPane shown = fx(alert);
    assertNotNull(shown);
    assertTrue(shown.getContentText().contains("required"));
    // Pressing OK on the alert must re-enable the dialog's password field before the dialog is
    // hidden.
    fx(() -> { ((Button)shown.lookupButton(ButtonType.OK)).fire(); return null; });
    await(() -> { try { return fx(() -> !dialog.getScene().getRoot().lookup(".password-field").isDisabled()); } catch (Exception e) { return false; } });
    fx(() -> { dialog.hide(); return null; });
  }

  /** A login the engine refuses fails the connect with its reason; no session is left. */
  @Test
  void aRefusedLoginFails() {
    // No password is set on this request. connect must throw MWException with E_CONNECTION_FAILED
    // and leave the service disconnected.
    RithmicService other = new RithmicService(ServiceType.RITHMIC);
    Request req = new Request();
    req.setUsername("demo");
    req.setSystem("Development");
    req.setLocation("Chicago");
    MWException e = assertThrows(MWException.class, () -> other.connect(req, false));
    assertTrue(e.isError(ErrorCode.E_CONNECTION_FAILED));
    assertFalse(other.isConnected());
  }
}
