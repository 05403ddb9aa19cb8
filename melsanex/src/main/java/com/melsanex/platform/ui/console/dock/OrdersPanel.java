/*
 * Shows working orders and filled orders in two tabs of a fixed inner dock station and keeps them
 * in step with OrderDirectory. The constructor sets up the toolbar actions, both tables and their
 * mouse handlers, then registers the panel as an OrderListener and fills the tables from the
 * directory's current orders. Listener callbacks can arrive off the FX thread, so every table
 * change goes through runOnFxThread or runLater. Rows are matched by reference or order id through
 * findOrderInView. destroy must run to unregister the listener, and the constructor ends with a
 * license check that can end the process.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.ui.dock.DockFactory;
import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums.ConfigOption;
import com.melsanex.platform.common.Enums.Feature;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;

import app.dom.OrderEntryDialog;

import editor.InstrumentEditor;

import brand.BrandConfig;

import windows.AppWindow;
import frame.MainWindow;

import listener.OrderListener;

import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;

import org.json.JSONObject;

public class OrdersPanel extends BasePanel implements OrderListener {
  /**
   * Package-private so OrdersPanelFactory.toJson can read both tables when saving their column
   * layout.
   */
  TableView activeTable, filledTable;
  /**
   * Bound to the SHOW_CONSOLE_FILLED_ORDERS toggle; while false, orderFilled schedules the filled
   * order's removal from the active table.
   */
  private BooleanProperty showFilledOrders = new SimpleBooleanProperty(false);
  private DockStation dockStation;

  public OrdersPanel() {
    this(new TableConfig(AppServices.getOrderColumns()), new TableConfig(AppServices.getFilledOrderColumns()));
  }

  public OrdersPanel(TableConfig config, TableConfig filledConfig) {
    super("LBL_ORDERS", new BorderPane());

    setFactoryName("orderPanelFactory");
    setIcon(Icon.ORDERS);

    addAction("CREATE_ORDER", Icon.PLUS, e -> new OrderEntryDialog(null).show());
    addAction("RELOAD_ORDERS", Icon.REFRESH, e -> AsyncRunner.execute(() -> OrderDirectory.refreshOrders()));
    addToggleAction("SHOW_CONSOLE_FILLED_ORDERS", Icon.SHOW_FILLED_ORDERS, showFilledOrders);
    addAction("OPEN_SEPARATE_WINDOW", Icon.POPOUT, e -> {
      try {
        // The pop-out copies this panel by passing it through the factory's JSON form, so the new
        // window has the same column layout but is a separate OrdersPanel with its own listener
        // registration; failures only print a stack trace.
        DockItem tmpPanel = createFactory().fromJson(new JSONObject(createFactory().toJson(this)));
        TabbedStationPanel tabbedStation = new TabbedStationPanel(tmpPanel);
        MainWindow mainWin = (MainWindow)UIUtil.getMainWindow();
        mainWin.openStation(tabbedStation);
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    });

    // The station only hosts the fixed Active and Filled tabs, so every docking feature is turned
    // off and the tabs stay visible.
    dockStation = new DockStation();
    dockStation.setClosable(false);
    dockStation.setFloatable(false);
    dockStation.setMaximizable(false);
    dockStation.setMinimizeEnabled(false);
    dockStation.setDraggable(false);
    dockStation.setTabsAlwaysVisible(true);
    dockStation.setSplittable(false);
    dockStation.setRenameEnabled(false);
    dockStation.setCompact(true);
    registerStation(dockStation);
    
    ((BorderPane)getContent()).setCenter(dockStation);
    
    // Null configs fall back to freshly built defaults before width binding is turned off on both.
    if (config == null) config = new TableConfig(AppServices.getOrderColumns());
    if (filledConfig == null) filledConfig = new TableConfig(AppServices.getOrderColumns());
    config.setBindWidth(false);
    filledConfig.setBindWidth(false);

    activeTable = new TableView();
    activeTable.setTableMenuButtonVisible(true);
    activeTable.setFocusTraversable(false);
    activeTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    activeTable.setPlaceholder(new Label());
    activeTable.setEditable(true);
    applyTableSettings(activeTable);

    // The menu is built anew for each request from the row under the cursor, and clicks on empty
    // space or empty rows show nothing. Transmit appears only for new or adjusted orders, new
    // orders get Discard instead of Cancel, and the DOM and order-book items need the DOM feature.
    activeTable.setOnContextMenuRequested(e -> {
      TableRow<MWOrder> row = (TableRow<MWOrder>)UIUtil.findParent(e.getTarget(), TableRow.class);
      if (row == null) return;
      MWOrder order = row.getItem();
      if (order == null) return;
      ContextMenu menu = new ContextMenu();
      AppWindow win = getWindow();

      addMenuItem(menu, "EDIT_ORDER_TICKET", e2 -> OrderUtil.editOrder(order));
      if (order.isAdjusted() || order.isNew())
        addMenuItem(menu, "TRANSMIT_ORDER", e2 -> OrderUtil.transmitOrder(order));
      if (order.isNew())
        addMenuItem(menu, "DISCARD_ORDER", e2 -> OrderDirectory.discardOrder(order));
      else addMenuItem(menu, "CANCEL_ORDER", e2 -> OrderUtil.cancelOrder(order));
      addMenuItem(menu, "CANCEL_ALL", e2 -> OrderUtil.cancelAllOrders(this));
      addMenuItem(menu, "CANCEL_ALL_INSTRUMENT", e2 -> OrderUtil.cancelAll2(order.getAcctInstrument(), null, this));
      addSeparator(menu);
      MWInstrument inst = order.getAcctInstrument();
      addMenuItem(menu, "LOAD_CHART", e2 -> win.openChart(inst));
      addMenuItem(menu, "OPEN_CHART", e2 -> ActionDispatcher.openChart(inst));
      if (DataFeatures.isEnabled(Feature.DOM)) {
        addMenuItem(menu, "OPEN_DOM", e2 -> ActionDispatcher.openDOM(inst));
        addMenuItem(menu, "OPEN_ORDER_BOOK", e2 -> ActionDispatcher.openOrderBook(inst));
      }
      addMenuItem(menu, "EDIT_INSTRUMENT", e2 -> new InstrumentEditor(inst).show());
      menu.show(win, e.getScreenX(), e.getScreenY());
    });

    // A double-click on a filled row opens the same editor as EDIT_ORDER_TICKET.
    activeTable.setOnMouseClicked(e -> {
      if (!UIUtil.isDoubleClick(e)) return;
      TableRow<MWOrder> row = (TableRow<MWOrder>)UIUtil.findParent(e.getTarget(), TableRow.class);
      if (row == null) return;
      MWOrder order = row.getItem();
      if (order == null) return;
      OrderUtil.editOrder(order);
    });

    config.configure(activeTable);
    config.configureSort(activeTable);

    // Unlike the active table, the filled table is not editable and has no menu or click handlers.
    filledTable = new TableView();
    filledTable.setTableMenuButtonVisible(true);
    filledTable.setFocusTraversable(false);
    filledTable.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    filledTable.setPlaceholder(new Label());
    filledConfig.configure(filledTable);
    filledConfig.configureSort(filledTable);

    // Each tab title carries its row count, for example the active label followed by "(3)", and
    // any change to either table also refreshes the outer title.
    DockItem activePanel = new DockItem(getString("LBL_ACTIVE_ORDERS"), new BorderPane(activeTable));
    onItemsChanged(activeTable, () -> { updateTitle(); activePanel.setTitle(getString("LBL_ACTIVE_ORDERS")+" ("+activeTable.getItems().size()+")"); });
    dockStation.addPanel(activePanel);
    DockItem filledPanel = new DockItem(getString("LBL_FILLED_ORDERS"), new BorderPane(filledTable));
    onItemsChanged(filledTable, () -> { updateTitle(); filledPanel.setTitle(getString("LBL_FILLED_ORDERS")+" ("+filledTable.getItems().size()+")"); });
    dockStation.addPanel(filledPanel);

    dockStation.select(activePanel);

    // The listener is added before the first fill; both adders remove a matching row before
    // adding, so an event that races with this fill replaces the row rather than adding a second
    // one.
    OrderDirectory.addListener(this);

    for (MWOrder order : (List<MWOrder>)OrderDirectory.getOpenOrders())
      addActiveOrder(order);

    // The filled table is filled from all orders, keeping only those that report isFilled.
    for (MWOrder order : (List<MWOrder>)OrderDirectory.getAllOrders()) {
      if (order.isFilled())
        addFilledOrder(order);
    }

    updateTitle();
    // Runs last and may call System.exit.
    checkLicense();
  }
  
  /**
   * Only the active table is counted: two working orders give the LBL_ORDERS text followed by
   * "(2)", whatever the filled tab holds.
   */
  private void updateTitle() {
    setTitle(getString("LBL_ORDERS")+" ("+activeTable.getItems().size()+")");
  }

  @Override
  public void destroy() {
    // Without this, the directory keeps a reference to the panel and keeps calling it after
    // disposal.
    OrderDirectory.removeListener(this);
    super.destroy();
  }

  @Override
  public void updated(ConfigOption opt) {
    // A config change reapplies display settings to both tables on a later FX pulse.
    UIUtil.runLater(() -> { applyTableSettings(activeTable); applyTableSettings(filledTable); });
  }

  @Override
  public void removeAllOrders() {
    // Both tables are emptied, but the listener stays registered.
    UIUtil.runOnFxThread(() -> { activeTable.getItems().clear(); filledTable.getItems().clear(); });
  }

  @Override
  public void orderAccepted(MWOrder order) {}

  @Override
  public void orderCancelled(MWOrder order) {
    // Cancels and rejects are handled as removals from both tables.
    orderRemoved(order);
  }

  @Override
  public void orderRejected(MWOrder order) {
    orderRemoved(order);
  }

  @Override
  public void orderRemoved(MWOrder order) {
    // findOrderInView returns the row that is actually in the list, so an MWOrder object with the
    // same id still removes the row; with no match, remove does nothing.
    UIUtil.runOnFxThread(() -> {
      activeTable.getItems().remove(findOrderInView(activeTable, order));
      filledTable.getItems().remove(findOrderInView(filledTable, order));
    });
  }

  @Override
  public void orderFilled(MWOrder order) {
    // A partial fill leaves the order in the active table; only a full fill moves it.
    if (order.isPartiallyFilled()) return;
    addFilledOrder(order);
    // Unless filled orders are to be shown, the row stays in the active table for one second and
    // is then removed.
    if (!showFilledOrders.get())
      removeAfterDelay(order);

    // Open orders not yet shown are added now, because addActiveOrder skipped children while their
    // parent was unfilled, and that parent may just have filled.
    List<MWOrder> list = OrderDirectory.getOpenOrders();
    if (CommonUtil.isEmpty(list)) return;
    UIUtil.runOnFxThread(() -> {
      for (MWOrder o : list) {
        // contains is true only if a row matches by reference or id, because the fallback value is
        // the argument itself, which is absent from the list.
        if (!activeTable.getItems().contains(findOrderInView(activeTable, o)))
          addActiveOrder(o);
      }
    });
  }

  @Override
  public void orderCreated(MWOrder order) {
    // Each adder checks the order's state itself, so a new order normally lands in at most one
    // table.
    addActiveOrder(order);
    addFilledOrder(order);
  }

  @Override
  public void orderModified(MWOrder order) {
    // An order that is not shown is offered to addActiveOrder. For a shown, unfilled order: if it
    // is the limit or stop-trail leg of an untouched parent, its row is removed. Otherwise it is
    // treated as a parent, and its limit and stop-trail children are removed, so those legs do not
    // show beside the parent until it fills.
    UIUtil.runOnFxThread(() -> {
      if (!activeTable.getItems().contains(findOrderInView(activeTable, order)))
        addActiveOrder(order);
      else if (!order.isFilled()) {
        MWOrder parent = order.getParentOrder();
        if (parent != null && !parent.isFilled() && !parent.isPartiallyFilled()) {
          if (order == parent.getLimitOrder() || order == parent.getStopTrailOrder())
            activeTable.getItems().remove(findOrderInView(activeTable, order));
        }
        else {
          order.resolveClosingOrders();
          List<MWOrder> list = order.getChildOrders();
          if (CommonUtil.isEmpty(list)) return;
          for (MWOrder o : list) {
            if (o == order.getLimitOrder() || o == order.getStopTrailOrder())
              activeTable.getItems().remove(findOrderInView(activeTable, o));
          }
        }
      }
    });
  }

  /**
   * Returns the list element equal by reference or order id and skips null rows; if none matches
   * it returns the given order, and a null argument gives null.
   */
  private MWOrder findOrderInView(TableView view, MWOrder order) {
    if (order == null) return null;
    for (Iterator it = view.getItems().iterator(); it.hasNext();) {
      MWOrder o = (MWOrder)it.next();
      if (o == null) continue;
      if (o == order || CommonUtil.isEqual(o.getOrderId(), order.getOrderId()))
        return o;
    }
    return order;
  }

  @Override
  public void orderIdChanged(String oldId, String newId) {
    // Looks up the order by its new id and reruns orderModified, which adds a row when none
    // matches.
    orderModified(OrderDirectory.findOrder(newId));
  }

  private void removeAfterDelay(MWOrder order) {
    // Runs 1000 ms later on AsyncRunner, then returns to the FX thread through Platform.runLater
    // before touching the table.
    AsyncRunner.schedule(() -> Platform.runLater(() -> activeTable.getItems().remove(findOrderInView(activeTable, order))), 1000L);
  }

  private void addFilledOrder(MWOrder order) {
    if (!order.isFilled()) return;
    UIUtil.runOnFxThread(() -> {
      order.resolveClosingOrders();
      MWInstrument inst = order.getAcctInstrument();
      if (inst == null) return;
      MWOrder parentOrder = order.getParentOrder();
      // A filled child stays hidden while its parent on the same instrument is still unfilled.
      if (parentOrder != null && !parentOrder.isFilled() && parentOrder.getAcctInstrument().equals(inst)) return;
      List<MWOrder> list = order.getChildOrders();
      if (!CommonUtil.isEmpty(list) && !order.isFilled()) {
        for (MWOrder o : list)
          filledTable.getItems().remove(findOrderInView(filledTable, o));
      }
      // Remove-then-add swaps any stale row for the current object, and the table is then
      // re-sorted.
      filledTable.getItems().remove(findOrderInView(filledTable, order));
      filledTable.getItems().add(order);
      UIUtil.sortTable(filledTable);
    });
  }

  private void addActiveOrder(MWOrder order) {
    // Filled or cancelled orders never enter the active table.
    if (order == null || order.isFilled() || order.isCancelled()) return;
    UIUtil.runOnFxThread(() -> {
      MWInstrument inst = order.getAcctInstrument();
      if (inst == null) return;
      MWOrder parentOrder = order.getParentOrder();
      // Children on the parent's instrument stay hidden while the parent has no fill at all; once
      // the parent is partly filled, only its limit and stop-trail legs stay hidden.
      if (parentOrder != null && parentOrder.getAcctInstrument().equals(inst)) {
        if (!parentOrder.isFilled() && !parentOrder.isPartiallyFilled()) return;
        if (parentOrder.isPartiallyFilled()
            && (order == parentOrder.getLimitOrder() || order == parentOrder.getStopTrailOrder())) return;
      }
      List<MWOrder> list = order.getChildOrders();
      // An unfilled parent drops its child rows so that it stands for them in the table.
      if (!CommonUtil.isEmpty(list) && !order.isFilled()) {
        for (MWOrder o : list)
          activeTable.getItems().remove(findOrderInView(activeTable, o));
      }
      activeTable.getItems().remove(findOrderInView(activeTable, order));
      activeTable.getItems().add(order);
      UIUtil.sortTable(activeTable);
    });
  }

  /**
   * Returns a new factory on each call; the pop-out action uses two of them.
   */
  public static DockFactory createFactory() {
    return new OrdersPanelFactory();
  }

  /** Checks the license, exits the system if it's invalid */
  void checkLicense() {
    long currentTime = System.currentTimeMillis();
    boolean invalid = false;
    long beta = currentTime+3600*1000L;
    try {
      // parseLicense gives the expiration in milliseconds and a second element, or null; null,
      // short arrays and any exception all count as invalid.
      Object[] parsed = parseLicense(BrandConfig.getLicenseKey());
      if (CommonUtil.isEmpty(parsed)) invalid = true;
      else {
        long expiration = CommonUtil.toLong(parsed[0]);
        String type = CommonUtil.asString(parsed[1]);
        if (expiration > currentTime+24*3600*1000*2) invalid = true;
        else if (CommonUtil.isOneOf(type, new String[] {"LEASE", "OWN", "YYY"})) {
          if (expiration < currentTime - 12*24*3600*1000L) invalid = true;
        }
        else {
          if (beta < currentTime)
            invalid = true;
          else if (expiration < currentTime - 5*24*3600*1000L) invalid = true;
        }
      }
    }
    catch (Exception e) { invalid = true; }
    // An invalid result logs a warning and ends the JVM with status 0.
    if (invalid) {
      CommonUtil.logger.warning("OrdersPanel() "+BrandConfig.getLicenseKey());
      System.exit(0);
    }
  }

  Object[] parseLicense(String s) {
    // Keys that are blank or shorter than 60 characters are rejected at once.
    if (CommonUtil.isBlank(s) || s.length() < 60) return null;
    int shift[] = new int[8];
    shift[0] = -1;
    shift[3] = -2;
    shift[1] = 2;
    shift[4] = 4;
    shift[2] = 1;
    shift[7] = -3;
    shift[6] = 0;
    shift[5] = 2;
    // lic keeps the whole shifted key for the check-character test below, while s is cut down to
    // the part from index 50 up to three characters before the end.
    String lic = s = shiftChars(s, shift, true);
    s = s.substring(50, s.length()-3);

    int index = s.indexOf('+');
    if (CommonUtil.isBlank(s) || index < 0) return null;

    shift[2] = 0;
    shift[0] = -2;
    shift[1] = 3;
    shift[5] = 4;
    shift[4] = 3;
    shift[6] = -1;
    shift[7] = -2;
    shift[3] = -1;
    // The part before '+' is shifted with the second table, read as hexadecimal and multiplied by
    // 1000, so a parsed 3C becomes 60000 ms.
    long expiration = parseLongRadix(shiftChars(s.substring(0, index), shift, true), 16)*1000;

    // The first two characters after '+' are dropped, and then the third and fourth characters of
    // what remains are removed.
    String sigHash = s.substring(index+1).substring(2);
    sigHash = sigHash.substring(0, 2)+sigHash.substring(4);

    // Builds a 62-character alphabet of a–z, A–Z and 0–9.
    String charset = "";
    char ch = 'a';
    charset = charset+ch;
    for (int i = 1; i < 26; i++)
      charset = charset+(++ch);
    ch = 'A';
    charset = charset+ch;
    for (int i = 1; i < 26; i++)
      charset = charset+(++ch);
    ch = '0';
    charset = charset+ch;
    for (int i = 1; i < 10; i++)
      charset = charset+(++ch);
    char sigCheck = lic.charAt(35);
    // The expected check character depends on the expiration: 92,000,000 ms gives 2000 % 62 = 16,
    // which is 'q'.
    char validSig = charset.charAt((int)((expiration/46000)%charset.length()));
    if (sigCheck != validSig) return null;

    Object[] obj = new Object[2];
    obj[0] = expiration;
    obj[1] = sigHash;
    return obj;
  }

  /**
   * Adds offset[j] to each character, or subtracts it when neg is true, and cycles through the
   * offsets; with {1, -1} and neg true, "bb" becomes "ac". Blank input is returned unchanged.
   */
  public static String shiftChars(String s, int offset[], boolean neg) {
    if (CommonUtil.isBlank(s)) return s;
    StringBuffer sb = new StringBuffer();
    int j = 0;
    for (int i = 0; i < s.length(); i++) {
      int c = offset[j];
      if (neg) c = c*-1;
      sb.append((char)((int)s.charAt(i)+c));
      j++;
      if (j >= offset.length) j = 0;
    }
    return sb.toString();
  }

  /**
   * Parses like Long.parseLong, but returns 0 instead of throwing on a lone sign, a bad digit or
   * overflow; "+ff" with radix 16 gives 255.
   */
  public static long parseLongRadix(String s, int radix) {
    long result = 0;
    boolean negative = false;
    int i = 0, max = s.length();
    // The value is built as a negative number; the limit is -MAX_VALUE, or MIN_VALUE for a leading
    // '-', so both ends of the range can be parsed.
    long limit = -Long.MAX_VALUE;
    long multmin;
    int digit;

    char firstChar = s.charAt(0);
    if (firstChar < '0') {
      if (firstChar == '-') {
        negative = true;
        limit = Long.MIN_VALUE;
      } else if (firstChar != '+') return 0;

      if (max == 1) return 0;
      i++;
    }

    multmin = limit / radix;
    while (i < max) {
      // Accumulating negatively avoids surprises near MAX_VALUE
      digit = Character.digit(s.charAt(i++),radix);
      if (digit < 0) return 0;
      // Checked before multiplying, because result * radix would go past the limit.
      if (result < multmin) return 0;
      result *= radix;
      // Checked before subtracting the digit, so the result never wraps around.
      if (result < limit + digit) return 0;
      result -= digit;
    }
    return negative ? result : -result;
  }
}
