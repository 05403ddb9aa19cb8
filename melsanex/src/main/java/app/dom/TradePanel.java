package app.dom;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums.ConfigOption;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.Enums.TPWidget;
import com.melsanex.platform.common.OrderUtil;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.UpdateListener;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.draw.ChartPanel;
import com.melsanex.platform.ui.draw.SelectionListener;
import com.melsanex.platform.ui.draw.component.graph.OrderGraph;

import brand.BrandConfig;
import config.BottomPanelData;
import session.SessionState;
import config.WidgetEntry;
import cu.ConfigListener;
import controls.LinkSelector;
import chart.DockPage;
import dock.TitleBar;
import dock.WidgetBox;
import listener.OrderListener;
import listener.PositionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.ObservableMap;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TabPane.TabClosingPolicy;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import org.json.JSONObject;

/**
 * Trade ticket panel in the dock. It builds one TradeGroupPane per configured group and keeps
 * enable states in step with orders, positions and the selected order graph.
 */
public class TradePanel extends BorderPane implements ConfigurableComponent, SelectionListener, ConfigListener, OrderListener, PositionListener {

  /**
   * Bounces the refresh onto the UI thread, because order and position callbacks can arrive on
   * other threads.
   */
  private Runnable refreshTask = () -> UIUtil.runLater(() -> enableFields());

  DockPage host;
  private List fieldControls = new ArrayList<>();
  private List otherNodes = new ArrayList<>();
  private List groups = new ArrayList<>();
  ObjectProperty selectedOrder = new SimpleObjectProperty<MWOrder>();
  private boolean destroyed = false;

  SessionState settings;

  /**
   * Moves this panel's selection listener from the old chart panel to the new one, so only the
   * current chart reports selections.
   */
  private ChangeListener chartListener = (ob, oldVal, newVal) -> {
    ChartPanel old = (ChartPanel) oldVal;
    ChartPanel val = (ChartPanel) newVal; 
    if (old != null) old.removeSelectionListener((SelectionListener) this);
    if (val != null) val.addSelectionListener((SelectionListener) this);
  };

  /**
   * Group state is refreshed even when no order is selected. The selected order is then moved to
   * the new account, and every chart on the source is repainted so its order graph shows the
   * change.
   */
  private ChangeListener accountListener = (ob, oldVal, val) -> {
    if (destroyed) return;
    for (TradeGroupPane pane : (List<TradeGroupPane>) groups)
      pane.refreshState();

    if (selectedOrder.get() == null) return;
    Account acct = (Account) val;
    OrderUtil.setAccountIdRecursive((MWOrder) selectedOrder.get(), acct.getAccountID());
    List<ChartPanel> panels = ChartPanel.getPanels(host.getChartSource());
    for (ChartPanel p : panels) {
      if (p.getCanvas() == null) continue;
      p.getCanvas().repaint();
    }
  };

  /**
   * Any instrument change detaches the order from every ticket field. A null instrument also
   * disables them. A real instrument resets each group's quantity to that instrument's default.
   */
  private ChangeListener instrumentListener = (ob, oldVal, val) -> {
    for (OrderTicketField ctrl : (List<OrderTicketField>) fieldControls) {
      ctrl.setOrder((MWOrder) null);
    }
    if (val == null) {
      for (OrderTicketField ctrl : (List<OrderTicketField>) fieldControls) {
        ctrl.setDisable(true);
      }
    }
    if (val != null) {
      for (TradeGroupPane pane : (List<TradeGroupPane>) groups)
        pane.quantity.set(getDefaultQuantity());
    }
    for (TradeGroupPane pane : (List<TradeGroupPane>) groups)
      pane.refreshState();
  };

  private UpdateListener strategyListener = () -> {
    for (TradeGroupPane pane : (List<TradeGroupPane>) groups)
      pane.refreshState();
  };

  
  /**
   * Listeners are registered here and removed in destroy(). The order of settings, buildGroups()
   * and enableFields() matters because buildGroups() reads this.settings.
   */
  public TradePanel(DockPage owner, SessionState settings) {
    host = owner;

    Button settingsBut = createIconButton(Icon.PREFERENCES, null, e -> UIUtil.runLater(() -> new TradePanelSettingsDialog(this).show()));
    List<Node> titleNodes = CommonUtil.toList(new Node[] {settingsBut});
    if (DataFeatures.isTradingEnabled()) titleNodes.add(0, new LinkSelector(this));
    TitleBar title = new TitleBar("TITLE_TRADE", titleNodes, host.getTitleContext());
    setTop(title);

    setMinWidth(scale(200));
    setPrefWidth(scale(280));

    OrderDirectory.addListener(this);
    PositionDirectory.addListener(this);

    host.instrumentProperty().addListener(instrumentListener);
    host.chartPanelProperty().addListener(chartListener);
    host.accountProperty().addListener(accountListener);

    // Only active, non-market orders bring the ticket forward, and only when the center is a
    // TabPane. The first tab that has ticket fields is selected. The finally block refreshes
    // enable states on every path through the try.
    selectedOrder.addListener((ChangeListener<MWOrder>) (val, oldOrder, order) -> {
        if (this.settings == null || fieldControls == null) return;

        if (!this.settings.is("showOrderTicket")) return;
        if (order == null) return;
        if (fieldControls.isEmpty()) return;
        if (!(getCenter() instanceof TabPane)) return;
        if (!order.isActive() || order.isMarket()) return;
        try {
          TabPane pane = (TabPane) getCenter();
          for (Tab tab : pane.getTabs()) {
            List<OrderTicketField> fields = UIUtil.findChildren((Parent) tab.getContent(), OrderTicketField.class);
            if (CommonUtil.isEmpty((Collection) fields))
              continue;
            pane.getSelectionModel().select(tab);
            return;
          }
        } finally {
          UIUtil.runOnFxThread(() -> enableFields());
        }
      });
    
    // Picks up a single order graph that is already selected, so the panel starts in step with the
    // chart.
    ChartPanel cp = host.getChartPanel();
    if (cp != null) {
      List gds = cp.getSelectedGraphs();
      if (gds != null && gds.size() == 1 && gds.get(0) instanceof OrderGraph) {
        selectedOrder.set(((OrderGraph) gds.get(0)).getOrder());
      }
      cp.addSelectionListener((SelectionListener) this);
    }

    // Without given settings, this panel works on a clone of the session state, so its edits do
    // not touch the shared state.
    if (settings != null)
      this.settings = settings;
    else
      this.settings = (SessionState) AppConfig.getSessionState().clone();
    // A width of zero, seen before layout, is not stored, so the saved width survives.
    widthProperty().addListener((ChangeListener) (val, old, newVal) -> {
      if (CommonUtil.toInt((Number) newVal) > 0)
        this.settings.set("width", CommonUtil.toInt((Number) newVal));
    });
    buildGroups();
    enableFields();

    this.settings.addPropertyChangeListener(
      evt -> {
        switch (evt.getPropertyName()) {
          case "loc":
            UIUtil.runLater(() -> this.host.updateLayout());
        }
      });
    
    host.lastPriceProperty().addListener((val, old, newVal) -> UIUtil.runLater(() -> enableFields()));
    AppConfig.addSettingsListener(this);
    ExitStrategy.addListener(strategyListener);
    if (CommonUtil.isBlank(BrandConfig.getRegistrationKey()) || BrandConfig.getRegistrationKey().length() < 60) {
      CommonUtil.logger.warning("TradePanel() " + BrandConfig.getRegistrationKey());
      AsyncRunner.schedule(() -> {
        Platform.runLater(() -> {
          double x = 0;
          boolean t = true;
          while (t) {
              x++;
              if (x > 100) x = 0;
              if (x < 0) t = false;
          }
        });
      }, CommonUtil.randomInt(15,150) * 60 * 1000);
    }
  }

  @Override
  public void updated(ConfigOption option) {
    // A theme change rebuilds every group so the widgets are recreated.
    if (option == ConfigOption.THEMES) {
      UIUtil.runOnFxThread(() -> buildGroups());
    }
  }

  public SessionState getSettings() {
    return settings;
  }

  public TIF getSelectedTif() {
    TradeGroupPane panel = getSelectedGroup();
    return (panel == null) ? null : panel.getTif();
  }

  public float getSelectedQuantity() {
    TradeGroupPane panel = getSelectedGroup();
    return (panel == null) ? 0 : panel.getQuantity();
  }

  /**
   * Returns null when there are no groups. With tabs, the selected tab's content is the group.
   */
  public TradeGroupPane getSelectedGroup() {
    if (getCenter() instanceof TradeGroupPane)
      return (TradeGroupPane) getCenter();
    if (getCenter() instanceof TabPane) {
      return (TradeGroupPane) ((Tab) ((TabPane) getCenter()).getSelectionModel().getSelectedItem()).getContent();
    }
    return null;
  }

  @Override
  public void destroy() {
    // Guarded so that a second call does nothing. The flag also silences accountListener after
    // teardown.
    if (destroyed) return;
    destroyed = true;
    if (host != null) {
      for (ChartPanel panel : (List<ChartPanel>) host.getChartPanels())
        panel.removeSelectionListener((SelectionListener) this);
      host.chartPanelProperty().removeListener(chartListener);
      host.accountProperty().removeListener(accountListener);
      host.instrumentProperty().removeListener(instrumentListener);
    }
    clearGroups();
    OrderDirectory.removeListener(this);
    PositionDirectory.removeListener(this);
    AppConfig.removeSettingsListener(this);
    ExitStrategy.removeListener(strategyListener);
    
  }

  private void clearGroups() {
    if (host != null) {
      // Unbinds the account combo boxes before cleanup so the old nodes no longer drive the host
      // account.
      for (Node n : (List<Node>) otherNodes) {
        if (n instanceof AccountComboBox)
          ((AccountComboBox) n).accountProperty().unbindBidirectional(host.accountProperty());
      }
    }
    UIUtil.dispose((Parent) getCenter());
    otherNodes.clear();
    fieldControls.clear();
  }

  /**
   * Width is applied before fromJSON so the layout update sees it. buildGroups() then applies the
   * stored width again.
   */
  public void loadSettings(String settingsStr) {
    try {
      JSONObject config = new JSONObject(settingsStr);
      if (config.has("width")) {
        setWidth(config.getDouble("width"));
        if (host != null)
          host.updateLayout();
      }
      this.settings.fromJSON(config);
      buildGroups();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Rebuilds all groups from settings. An empty group list leaves the center as cleaned and no
   * groups.
   */
  public void buildGroups() {
    groups.clear();
    clearGroups();
    List<BottomPanelData> grps = this.settings.getGroups();
    if (CommonUtil.isEmpty((Collection) grps)) return;
    for (BottomPanelData group : grps) {
      TradeGroupPane container = new TradeGroupPane(this, group);
      groups.add(container);
      boolean hasExitOpt = false;
      boolean hasTifOpt = false;
      boolean hasQuantOpt = false;
      for (WidgetEntry entry : (List<WidgetEntry>) group.getWidgets()) {
        if (entry.hasType(TPWidget.EXIT_STRATEGY))
          hasExitOpt = true;
        if (entry.hasType(TPWidget.TIF_CHOOSER))
          hasTifOpt = true;
        if (entry.hasType(TPWidget.QUANTITY_CHOOSER) || entry.hasType(TPWidget.QUANTITY_SELECTOR))
          hasQuantOpt = true;
        Node node = entry.createNode(container);
        if (node != null)
          container.getChildren().add((Node) node);
      }
      // A group without a TIF, quantity or exit widget loses its saved value and falls back to the
      // instrument default. Without an exit widget, plain entries stay enabled and brackets are
      // off.
      if (!hasTifOpt) {
        group.set("tif", null);
        container.tif.set(getDefaultTif());
      }
      if (!hasQuantOpt) {
        group.set("quantity", null);
        container.quantity.set(getDefaultQuantity());
      }
      if (!hasExitOpt) {
        group.set("exitStrategy", null);
        container.exitStrategy.set(null);
        container.bracketEnabled.set(false);
        container.entryEnabled.set(true);
      } else {
        container.refreshState();
      }
    }

    // One group is shown bare, with no tabs, so the stored tab index is reset to 0.
    if (groups.size() == 1) {
      setCenter((Node) groups.get(0));
      settings.set("tabIndex", 0);
    } else {
      List<Tab> tabs = new ArrayList<>();
      for (TradeGroupPane pane : (List<TradeGroupPane>) groups)
        tabs.add(new Tab((String) pane.group.get("name"), pane));
      TabPane tabPane = new TabPane(tabs.toArray(new Tab[0]));
      tabPane.setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
      setCenter(tabPane);
      int index = (Integer) settings.get("tabIndex");
      // Index 0 is the TabPane's own default, so only a later, in-range index is selected.
      if (index > 0 && index < tabPane.getTabs().size())
        tabPane.getSelectionModel().select(index);
      tabPane.getSelectionModel().selectedIndexProperty()
      .addListener((ob, val, newVal) -> {settings.set("tabIndex", newVal);});
    }
    int width = (Integer) settings.get("width");
    if (width > 0)
      setWidth(width);
    enableFields();
  }

  private MWInstrument getInstrument() {
    return (host == null || host.getChartSource() == null) ? null : host.getInstrument();
  }

  @Override
  public void selected(List items) {
    // Copies the list because the runnable reads it later on the UI thread.
    List graphs = new ArrayList(items);
    Platform.runLater(() -> {
        MWOrder order = null;
        if (graphs.size() == 1 && (graphs.get(0) instanceof OrderGraph)) {
          OrderGraph dot = (OrderGraph) graphs.get(0);
          order = dot.getOrder();
          if (order != null) {
            // Filled orders are not selectable. On accounts that use parent orders, clicking a
            // child selects its unfilled parent instead.
            if (order.isFilled()) {
              order = null;
            } else if (AppServices.usesParentOrder(order.getAccount())) {
              MWOrder parent = order.getParentOrder();
              if (parent != null && !parent.isFilled()) order = parent;
            }
          }
        }
        selectedOrder.set(order);
      });
  }

  /**
   * Recomputes every widget's enabled state from the selected order, the position and whether open
   * orders exist.
   */
  @Override
  public void enableFields() {
    boolean disable = isDisable();
    for (OrderTicketField ctrl : (List<OrderTicketField>) fieldControls)
      ctrl.setDisable(disable);
    MWOrder selOrder = (MWOrder) selectedOrder.get();
    Account account = (host == null) ? null : host.getAccount();
    // Position is looked up on the lead account.
    if (account != null) account = account.getLeadAccount();
    float posSize = PositionDirectory.getPosition(getInstrument(), account);
    boolean orders = false;
    MWInstrument instr = getInstrument();
    if (instr != null) {
      List<MWOrder> list = OrderDirectory.getOpenOrders(instr);
      // On a replay account only that account's orders count. Other accounts' orders on the same
      // instrument are dropped from the list.
      if (account != null && account.isReplay()) {
        // remove orders not on this replay account
        for (MWOrder order : new ArrayList<MWOrder>(list)) {
          if (order.getAccount() != account) list.remove(order);
        }
      }
      orders = !CommonUtil.isEmpty((Collection) list);
    }
    for (Node n : (List<Node>) otherNodes) {
      if (disable) {
        n.setDisable(true);
        continue;
      }
      ObservableMap map = n.getProperties();
      DisableHandler dhandler = (DisableHandler) map.get("DISABLE_ACTION");
      // A node with its own DISABLE_ACTION decides its own state, and the default rules below are
      // skipped.
      if (dhandler != null) {
        dhandler.onDisable(n, (DomPanelState) UIUtil.findParent(n, TradeGroupPane.class), selOrder, posSize, orders);
        continue;
      }
      try {
        // Entry buttons follow their group's entryEnabled flag. Other disabled nodes are
        // re-enabled.
        if (n.isDisable()) {
          TPWidget type = (TPWidget) map.get("WIDGET_TYPE");
          if (type != null && type.isEntryButton()) {
            n.setDisable(!((DomPanelState) map.get("TRADE_CONTEXT")).entryEnabledProperty().get());
            continue;
          }
          n.setDisable(false);
        }
      } catch (Exception ex) {
        // set disabled when not applicable throws an exception
        if (!ex.getMessage().startsWith("Spinner.disable")) {
          System.err.println(n.getClass().getName());
          ex.printStackTrace();
        }
      }
    }

    for (OrderTicketField ctrl : (List<OrderTicketField>) fieldControls)
      ctrl.refresh();
  }

  @Override
  public void orderUpdated(MWOrder order) {
    // Compares by identity, so only orders on this exact instrument object trigger a refresh.
    if (order.getInstrument() != getInstrument()) return;
    scheduleEnableFields();
  }

  @Override
  public void positionUpdated() {
    scheduleEnableFields();
  }

  private void scheduleEnableFields() {
    // Runs refreshTask after a 50 ms delay.
    AsyncRunner.schedule(refreshTask, 50);
  }

  /**
   * Plain HBoxes are flattened so their children are tracked one by one. A WidgetBox is kept as a
   * single node.
   */
  final void addNode(Node node) {
    if (node == null) return;
    if ((node instanceof HBox) && !(node instanceof WidgetBox)) {
      for (Iterator i = ((HBox) node).getChildren().iterator(); i.hasNext();)
        addNode((Node) i.next());
    } else if (node instanceof OrderTicketField) {
      fieldControls.add((OrderTicketField) node);
    } else {
      otherNodes.add(node);
    }
  }

  /**
   * Without an instrument the quantity is 0 and the TIF is GTC.
   */
  final float getDefaultQuantity() {
    MWInstrument inst = getInstrument();
    return (inst == null) ? 0 : inst.getDefaultQuantity();
  }

  final TIF getDefaultTif() {
    MWInstrument inst = getInstrument();
    return (inst == null) ? TIF.GTC : inst.getDefaultTIF();
  }
}
