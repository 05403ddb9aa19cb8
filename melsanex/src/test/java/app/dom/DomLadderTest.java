/*
 * Opens the DOM window on a futures instrument whose service type's connection holds a simulated
 * account. It fills the instrument's ticker and depth book and drives the ladder with synthetic
 * mouse clicks on the FX thread: a bid click places a limit buy, a click at the right edge of the
 * order cell cancels it, and a lower ask fills a resting buy. A second test changes the row count
 * through the preferences dialog. The static instrument, ticker and account are set once and
 * shared with the other test classes, which call setUp and use the fx, await, row and cell
 * helpers.
 */
package app.dom;

import static org.junit.jupiter.api.Assertions.*;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.service.TickType;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.cell.DOMOrderCell;
import com.melsanex.platform.databean.cell.DOMRow;
import com.melsanex.platform.databean.cell.UIUpdater;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.service.srvc.TradingService;

import controls.BaseDialog;

import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Spinner;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The DOM ladder as ActionDispatcher.openDOM opens it, trading a simulated account. */
class DomLadderTest {
  /**
   * Null until setUp first runs. A non-null value is what makes later calls to setUp return early.
   */
  static MWInstrument instr;
  static LiveTicker ticker;
  /**
   * Added to the service connection in setUp so that orders sent for it are handled there.
   */
  static Account account = new Account("simulated-dom");

  @BeforeAll
  static void setUp() throws Exception {
    // Other classes' @BeforeAll methods call this too. Returning early keeps the home directory,
    // the quotes and the account from being set up a second time.
    if (instr != null) return;
    System.setProperty("melsanex.home", Files.createTempDirectory("dom-home").toString());
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // The tests close their windows; the toolkit stays up for the next one.
    Platform.setImplicitExit(false);
    // The batched table redraws run on the updater thread that StartupWindow starts.
    UIUpdater.start();
    // A minimum tick of 0.25 makes the ladder's rows step 100.25, 100, 99.75, 99.5, and so on.
    instr = new MWInstrument("ESZ5", InstrumentType.FUTURE, "CME", "USD", ServiceType.COINBASE);
    instr.setMinTick(0.25);
    ticker = LiveTicker.get(instr);
    // Bid 100, ask 100.25 and last 100 give a one-tick spread. The tests click at prices relative
    // to these.
    ticker.update(TickType.BID_PRICE, 100f);
    ticker.update(TickType.ASK_PRICE, 100.25f);
    ticker.update(TickType.LAST_PRICE, 100f);
    ((TradingService)ServiceManager.getConnection(ServiceType.COINBASE)).addAccount(account);
  }

  /**
   * Queues the callable on the JavaFX thread and blocks until it has run, returning its result.
   * FutureTask.get rethrows any failure wrapped in ExecutionException. Calling this from the FX
   * thread itself would block for good, because the task sits behind the caller.
   */
  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    return t.get();
  }

  static void await(BooleanSupplier done) throws Exception {
    // Each pass first runs an empty task on the FX thread, so earlier runLater work has finished
    // before the condition is read. 50 passes of 100 ms give about five seconds.
    for (int i = 0; i < 50 && !done.getAsBoolean(); i++) { fx(() -> null); Thread.sleep(100); }
    assertTrue(done.getAsBoolean());
  }

  /**
   * The ladder's table is the first child of the panel's scene node. Returns the row whose price
   * matches exactly, or null when no row has that price.
   */
  static DOMRow row(DOMPanel dom, float price) throws Exception {
    return fx(() -> {
      for (Object o : ((TableView)dom.getSceneNode().getChildren().get(0)).getItems())
        if (((DOMRow)o).getPrice() == price) return (DOMRow)o;
      return null;
    });
  }

  /** The shown cell of the column with the property on the row of the price. */
  static TableCell cell(DOMPanel dom, float price, String property) throws Exception {
    // Only cells the table's skin has created are found, so the row must be on screen.
    return fx(() -> {
      TableView table = (TableView)dom.getSceneNode().getChildren().get(0);
      for (Node n : table.lookupAll(".table-cell")) {
        TableCell c = (TableCell)n;
        // Skips cells that have no table row, no DOMRow item or no column, such as filler rows
        // below the data.
        if (c.getTableRow() == null || !(c.getTableRow().getItem() instanceof DOMRow) || c.getTableColumn() == null) continue;
        // A column is matched by the property in its TableColumnInfo user data, not by its header
        // text.
        if (((DOMRow)c.getTableRow().getItem()).getPrice() == price
            && property.equals(((com.melsanex.platform.databean.TableColumnInfo)c.getTableColumn().getUserData()).getProperty())) return c;
      }
      return null;
    });
  }

  static void click(Node n, double x) throws Exception {
    fx(() -> {
      // A single primary-button click at x, 5 in the node's coordinates, with no modifier keys
      // down and the synthesized flag set.
      MouseEvent e = new MouseEvent(MouseEvent.MOUSE_CLICKED, x, 5, 0, 0, MouseButton.PRIMARY, 1,
          false, false, false, false, true, false, false, true, false, false, null);
      // copyFor(n, n) makes the node both source and target, so the cell's own handlers receive
      // the click.
      Event.fireEvent(n, e.copyFor(n, n));
      return null;
    });
  }

  @Test
  void ladderShowsTheBookAndABidClickPlacesACancellableSimulatedOrder() throws Exception {
    DomWindow w = fx(() -> { DomWindow d = new DomWindow(instr); d.show(); return d; });
    DOMPanel dom = w.getDomPanel();
    // The account property belongs to the UI, so it is set on the FX thread.
    fx(() -> { dom.accountProperty().set(account); return null; });
    MarketDepth book = ticker.getDepthBook();
    book.setBidSize(100f, 7);
    book.setBidSize(99.75f, 12);
    book.setAskSize(100.25f, 5);
    // Announces the edited book to the ticker's book listeners, the ladder among them.
    ticker.notifyBookUpdate(book);
    await(() -> { try { return row(dom, 99.75f).getBidSize() == 12; } catch (Exception e) { return false; } });
    assertEquals(5, row(dom, 100.25f).getAskSize());
    // The book has no ask at 100.5, so that row shows 0.
    assertEquals(0, row(dom, 100.5f).getAskSize());

    // A plain click on the bid side below the market buys a limit at that row's price.
    click(cell(dom, 99.5f, "bidSize"), 5);
    // The order reaches the directory asynchronously after the click.
    await(() -> !OrderDirectory.getOpenOrders(instr).isEmpty());
    MWOrder order = (MWOrder)OrderDirectory.getOpenOrders(instr).get(0);
    assertEquals(OrderAction.BUY, order.getAction());
    assertEquals(99.5f, order.getLimitPrice());
    // Waits until the order is working before the test tries to cancel it.
    await(order::isActive);
    // The order column has the order once getLeftOrders on its row is set.
    await(() -> { try { return row(dom, 99.5f).getLeftOrders() != null; } catch (Exception e) { return false; } });

    // The right edge of the order cell cancels it.
    TableCell oc = cell(dom, 99.5f, "order");
    assertTrue(oc instanceof DOMOrderCell);
    // 5 pixels in from the cell's width lands on its right edge.
    click(oc, oc.getWidth() - 5);
    await(() -> order.isCancelled() && OrderDirectory.getOpenOrders(instr).isEmpty());

    // A simulated buy limit fills once the ask comes down to it, and the account is long.
    click(cell(dom, 99.75f, "bidSize"), 5);
    await(() -> !OrderDirectory.getOpenOrders(instr).isEmpty());
    MWOrder buy = (MWOrder)OrderDirectory.getOpenOrders(instr).get(0);
    // Moves the ask from 100.25 down to 99.75, the buy limit's price, so the simulated account
    // fills the order.
    ticker.update(TickType.ASK_PRICE, 99.75f);
    await(() -> buy.isFilled() && PositionDirectory.getPosition(instr, account) == buy.getQuantity());
    // Puts the ask back at 100.25, because the ticker is shared with later tests and classes.
    ticker.update(TickType.ASK_PRICE, 100.25f);
    fx(() -> { w.destroy(); return null; });
  }

  @Test
  void preferencesApplyAChangedRowCountToTheLadder() throws Exception {
    DomWindow w = fx(() -> { DomWindow d = new DomWindow(instr); d.show(); return d; });
    DOMPanel dom = w.getDomPanel();
    TableView table = fx(() -> (TableView)dom.getSceneNode().getChildren().get(0));
    DomPreferencesDialog dlg = fx(() -> { DomPreferencesDialog d = new DomPreferencesDialog(dom); d.show(); return d; });
    fx(() -> {
      // The row count is the first setting of the general page's grid.
      for (Node n : dlg.getTabs().get(0).lookupAll(".spinner"))
        if (Integer.valueOf(0).equals(GridPane.getRowIndex(n)) && n.getParent() instanceof GridPane) ((Spinner)n).getValueFactory().setValue(20);
      for (Node n : dlg.getScene().getRoot().lookupAll(".button"))
        if (n instanceof Button b && BaseDialog.getString("BTN_OK").equals(b.getText())) b.fire();
      return null;
    });
    // The table's items are read on the FX thread, and the check passes once they number 20.
    await(() -> { try { return fx(() -> table.getItems().size()) == 20; } catch (Exception e) { return false; } });
    // The new count is kept in the panel's settings under the key "rows".
    assertEquals(20, dom.getSettings().get("rows"));
    fx(() -> { w.destroy(); return null; });
  }
}
