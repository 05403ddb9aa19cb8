/*
 * Checks the order book window. It feeds the book's ticker and reads back the bid and ask tables,
 * sets a row from a market maker's level, saves the book's settings as configuration defaults, has
 * the account chooser follow loaded accounts, and presses every trading button on a simulated
 * account. It uses DomLadderTest's toolkit, simulated service and fx helpers. Its own instrument
 * is quoted at 200 and 200.25 in setUp. The working, placed and press helpers serve the button
 * test.
 */
package app.dom;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.ExitStep;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderBookSettings;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.databean.cell.OrderBookRow;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.PriceLevel;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.service.srvc.TradingService;

import dock.ExitStrategyPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TableView;

import org.json.JSONArray;
import org.json.JSONObject;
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
    // Each table-view in the panel yields one string. A table with only empty rows gives "".
    return DomLadderTest.fx(() -> {
      List<String> out = new ArrayList<>();
      for (Node n : book.lookupAll(".table-view")) {
        StringBuilder sb = new StringBuilder();
        for (Object o : ((TableView)n).getItems()) {
          OrderBookRow r = (OrderBookRow)o;
          // A bid of size 4 at 200 becomes "B200.0:4.0" through float-to-string conversion.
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
    // contains compares whole strings, so the bid table must show exactly these two levels, best
    // first.
    DomLadderTest.await(() -> { try { return shown(panel).contains("B200.0:4.0 B199.75:9.0"); } catch (Exception e) { return false; } });
    // Asks show lowest first, though 200.5 was set before 200.25.
    assertTrue(shown(panel).contains("A200.25:3.0 A200.5:6.0"), shown(panel).toString());

    Thread.sleep(600);
    book.setAskSize(200.25f, 0);
    ticker.notifyBookUpdate(book);
    // After 200.25 drops to zero, the ask table holds only 200.5.
    DomLadderTest.await(() -> { try { return shown(panel).contains("A200.5:6.0"); } catch (Exception e) { return false; } });
    DomLadderTest.fx(() -> { w.destroy(); return null; });
  }

  @Test
  void aRowThatTakesAMarketMakersLevelPublishesItsCountOfOne() throws Exception {
    OrderBookRow row = new OrderBookRow(null, ticker, false);
    // The integer price comes from the instrument's priceToInt at its 0.25 tick.
    DepthRow depth = new DepthRow(199.5f, instr.priceToInt(199.5f), 8, false);
    depth.setOrderCount(3);
    // Set first from the aggregate level with its count of 3 and flushed, before the listener
    // attaches.
    row.setFrom(depth, null, 8);
    row.fireUpdates();
    List<Object> counts = new ArrayList<>();
    row.addPropertyChangeListener("count", e -> counts.add(e.getNewValue()));
    // Taking market maker MM1's level instead must publish a count of 1, once, in place of the
    // level's 3.
    row.setFrom(depth, new PriceLevel("MM1", depth.getPriceInt(), 199.5f, 5), 5);
    row.fireUpdates();
    assertEquals(List.of(1), counts);
  }

  @Test
  void saveDefaultsWritesTheBooksSettingsToTheConfiguration() throws Exception {
    // Loaded so Workspace.findDir("config") resolves for the check below.
    Workspace.load();
    AppConfig.loadConfig();
    OrderBookWindow w = DomLadderTest.fx(() -> { OrderBookWindow o = new OrderBookWindow(instr); o.show(); return o; });
    OrderBookPreferences prefs = DomLadderTest.fx(() -> {
      w.getOrderBook().getOrderBookSettings().set("maxRows", 33);
      OrderBookPreferences p = new OrderBookPreferences(w.getOrderBook());
      p.show();
      // The first MenuButton of the preferences holds the defaults items. The save item is found
      // by its localized label.
      MenuButton defaults = (MenuButton)p.getScene().getRoot().lookupAll(".menu-button").stream().filter(n -> n instanceof MenuButton).findFirst().get();
      defaults.getItems().stream().filter(i -> p.getString("BTN_SAVE_DEFAULTS").equals(i.getText())).findFirst().get().fire();
      return p;
    });
    // The file is read right after fx returns, so the save has reached the disk by then.
    JSONObject saved = new JSONObject(CommonUtil.readFile(new File(Workspace.findDir("config"), "config.json")));
    assertEquals(33, saved.getJSONObject("orderBook").getInt("maxRows"));
    DomLadderTest.fx(() -> { prefs.close(); w.destroy(); return null; });
  }

  @Test
  void whenTheAccountsLoadTheBookTradesTheAccountItsChooserShows() throws Exception {
    // Connects another service type's connection with a demo login. The finally block resets its
    // session even when an assertion fails.
    TradingService service = (TradingService)ServiceManager.getConnection(ServiceType.RITHMIC);
    Request req = new Request();
    req.setUsername("demo");
    req.setPassword("secret");
    req.setSystem("Development");
    req.setLocation("Chicago");
    assertTrue(service.connect(req, false));
    try {
      MWInstrument es = MWInstrument.create(new MWInstrument("ESZ6", InstrumentType.FUTURE, "CME", "USD", ServiceType.RITHMIC));
      // A second account of the service, after its default one.
      Account chosen = new Account("book-chosen");
      service.addAccount(chosen);
      // Checks first that the chosen account is not the default, otherwise the final assertion
      // would prove nothing.
      assertNotSame(chosen, AppServices.getDefaultAccount(es));
      OrderBookWindow w = DomLadderTest.fx(() -> { OrderBookWindow o = new OrderBookWindow(es); o.show(); return o; });
      OrderBookPanel book = w.getOrderBook();
      // fromJSON with only an accountID selects the account as a restored layout would.
      DomLadderTest.fx(() -> { book.fromJSON(new JSONObject().put("accountID", chosen.getAccountID())); return null; });
      assertSame(chosen, book.getSelectedAccount());
      // The account chooser switches to the default account, and the book's trades follow it.
      DomLadderTest.fx(() -> { AppServices.accountsLoaded(); return null; });
      // After accountsLoaded the chooser moves to the default account.
      assertSame(AppServices.getDefaultAccount(es), book.getSelectedAccount());
      DomLadderTest.fx(() -> { w.destroy(); return null; });
    } finally {
      service.resetSession();
    }
  }

  /** The account's working orders on the instrument, exit placeholders left out. */
  static List<MWOrder> working(MWInstrument i, Account a) {
    // Stream.toList gives an unmodifiable list.
    return ((List<MWOrder>)OrderUtil.getOpenOrders(i, a)).stream().filter(MWOrder::isActive).toList();
  }

  @Test
  void bookOnSettingsReadFromTheConfigurationShowsItsButtonsAndEachTrades() throws Exception {
    // A minimum tick of 1 with bid 400 and ask 401 puts every price level on a whole point.
    MWInstrument ym = MWInstrument.create(new MWInstrument("YMZ5", InstrumentType.FUTURE, "CBOT", "USD", ServiceType.COINBASE));
    ym.setMinTick(1);
    LiveTicker t = LiveTicker.get(ym);
    t.update(TickType.BID_PRICE, 400f);
    t.update(TickType.ASK_PRICE, 401f);
    t.update(TickType.LAST_PRICE, 400f);
    // Added to the connection so its orders are filled in simulation.
    Account account = new Account("simulated-book");
    ((TradingService)ServiceManager.getConnection(ServiceType.COINBASE)).addAccount(account);
    // As a saved configuration gives them: the list of buttons comes back from JSON.
    JSONObject saved = new JSONObject(new OrderBookSettings().toJSON());
    // Buttons are named here. press looks them up by these same names.
    saved.put("buttons", new JSONArray(List.of("buyMkt", "sellMkt", "buyBid", "sellAsk", "cancelAll", "flatten", "flattenAll", "reverse", "breakEven")));
    OrderBookSettings defaults = AppConfig.getOrderBookSettings();
    // Installed only while the window is constructed, then the defaults are put back. The book
    // takes its settings when it is built.
    AppConfig.setOrderBookSettings(new OrderBookSettings(saved));
    OrderBookWindow w = DomLadderTest.fx(() -> { OrderBookWindow o = new OrderBookWindow(ym); o.show(); return o; });
    AppConfig.setOrderBookSettings(defaults);
    OrderBookPanel book = w.getOrderBook();
    // The account is chosen after the window is built, as a restored layout would do.
    DomLadderTest.fx(() -> { book.fromJSON(new JSONObject().put("accountID", account.getAccountID())); return null; });
    assertTrue(DomLadderTest.fx(() -> book.lookupAll(".combo-box").stream().anyMatch(n -> n.getParent() instanceof ExitStrategyPanel)));

    press(book, "buyMkt");
    DomLadderTest.await(() -> PositionDirectory.getPosition(ym, account) == 1);
    // Reverse from +1 ends at -1, a sale of two.
    press(book, "reverse");
    DomLadderTest.await(() -> PositionDirectory.getPosition(ym, account) == -1);
    // The sequence runs 1, -1, 0, -1, 0 across buy, reverse, buy, sell and flatten.
    press(book, "buyMkt");
    DomLadderTest.await(() -> PositionDirectory.getPosition(ym, account) == 0);
    press(book, "sellMkt");
    DomLadderTest.await(() -> PositionDirectory.getPosition(ym, account) == -1);
    press(book, "flatten");
    DomLadderTest.await(() -> PositionDirectory.getPosition(ym, account) == 0);
    // A limit at the bid and one at the ask; the simulated account works or fills them.
    press(book, "buyBid");
    // buyBid places a buy limit at the bid, 400, and sellAsk a sell limit at the ask, 401.
    DomLadderTest.await(() -> placed(ym, account, OrderAction.BUY, 400f));
    press(book, "sellAsk");
    DomLadderTest.await(() -> placed(ym, account, OrderAction.SELL, 401f));
    press(book, "flattenAll");
    // flattenAll ends with no working orders and a flat position.
    DomLadderTest.await(() -> working(ym, account).isEmpty() && PositionDirectory.getPosition(ym, account) == 0);
    // With an exit strategy chosen in the book, a market buy gets its stop, which break even moves
    // to the entry price.
    ExitStrategy strat = new ExitStrategy();
    strat.set("name", "bracket");
    strat.getSteps().add(new ExitStep(100, 4, 8));
    ExitStrategy.register(strat);
    DomLadderTest.fx(() -> {
      ComboBox choice = (ComboBox)book.lookupAll(".combo-box").stream().filter(n -> n.getParent() instanceof ExitStrategyPanel).findFirst().get();
      choice.setValue(strat);
      return null;
    });
    press(book, "buyMkt");
    // The strategy's stop appears as a working STP order once the buy has filled.
    DomLadderTest.await(() -> PositionDirectory.getPosition(ym, account) == 1 && working(ym, account).stream().anyMatch(o -> o.getType() == OrderType.STP));
    press(book, "breakEven");
    // The market buy filled at the ask of 401, so break even moves the stop's aux price to 401.
    DomLadderTest.await(() -> working(ym, account).stream().anyMatch(o -> o.getType() == OrderType.STP && o.getAuxPrice() == 401f));
    // The strategy is removed before cleanup, so it does not reach later tests.
    ExitStrategy.remove(List.of(strat));
    press(book, "cancelAll");
    DomLadderTest.await(() -> working(ym, account).isEmpty());
    press(book, "flattenAll");
    DomLadderTest.await(() -> working(ym, account).isEmpty() && PositionDirectory.getPosition(ym, account) == 0);
    DomLadderTest.fx(() -> { w.destroy(); return null; });
  }

  /** True when a limit order of the side at the price was sent for the account. */
  static boolean placed(MWInstrument i, Account a, OrderAction side, float price) {
    // Searches every order of the instrument, not just open ones, so a limit that filled at once
    // still counts.
    return ((List<MWOrder>)OrderDirectory.findOrders(i)).stream().anyMatch(o -> a.getAccountID().equals(o.getAccountID()) && o.getAction() == side && o.getLimitPrice() == price);
  }

  /** Presses the book's button once it is enabled. */
  static void press(OrderBookPanel book, String name) throws Exception {
    Button b = DomLadderTest.fx(() -> book.getButtonByName(name));
    // Waits until the button is in a scene and enabled before firing it.
    DomLadderTest.await(() -> { try { return DomLadderTest.fx(() -> b.getScene() != null && !b.isDisabled()); } catch (Exception e) { return false; } });
    DomLadderTest.fx(() -> { b.fire(); return null; });
  }
}
