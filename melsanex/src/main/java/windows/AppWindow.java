/*
 * A JavaFX Stage that the platform's windows extend. The constructor builds a scene whose
 * StackPane puts a mouse-transparent canvas over the root box, keeps the connection dot coloured
 * from service events, binds linkInstrument to the window's instrument and destroys the window
 * once it is hidden. Subclasses call initialize, which registers actions in the inner Actions
 * class before rebuildLayout arranges the root box. Settings are saved as JSON name-value strings
 * by getNVPs and read back by fromJSON, or from XML by readXML, and restoreWindows recreates saved
 * windows by type. Texts come from a class-level properties table, with LogMessages as the
 * fallback.
 */
package windows;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.ImageLoader;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.util.Persistable;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.ServiceListener;
import com.melsanex.platform.service.ServiceManager;
import com.melsanex.platform.ui.component.ProgressPopupPane;
import com.melsanex.platform.ui.console.Console;
import com.melsanex.platform.ui.console.dock.WatchListPanel;
import com.melsanex.platform.ui.draw.ChartPanel;
import com.melsanex.platform.ui.watchlist.TabbedStationPanel;
import com.melsanex.platform.ui.watchlist.WatchListView;

import app.dom.DOMPanel;
import app.dom.DomPanelState;
import app.dom.DomWindow;
import app.dom.OrderBookPanel;
import app.dom.OrderBookWindow;
import app.dom.TimeSalesPanel;

import chart.DockPage;
import chart.PageInfo;
import cu.ChartContext;
import cu.ConfigListener;
import frame.MainWindow;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Orientation;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Separator;
import javafx.scene.image.Image;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * The base of the platform's windows (the console, DOM, order book and pop-out station windows).
 * The scene holds a root box over a transparent canvas; by default the root box shows the content
 * pane, and subclasses lay out their menu bar, content and status bar in rebuildLayout. The window
 * keeps the show flags of its bars, its instrument and chart link, its actions, and saves them as
 * name-value pairs. Texts come from strings.properties beside this class.
 */
public class AppWindow extends Stage implements MainWindow, ConfigurableComponent {
  /**
   * Loaded once when the class is initialised and shared by every window. When the resource is
   * missing or fails to load, the table stays empty or partial, and getString takes the missing
   * keys from LogMessages.
   */
  private static final Properties texts = loadTexts();

  /** False for the console, which is saved as the workspace's layout rather than as a window. */
  protected boolean standalone = true;
  /**
   * The window's own instrument; the new-tab actions read it when they run, and linkInstrument
   * mirrors it through a binding.
   */
  protected final ObjectProperty<MWInstrument> instrumentProperty = new SimpleObjectProperty<>();
  /** The actions of this window's menus, toolbars and keys. */
  protected final Actions actions = new Actions();
  /** The connection indicator of the status bar; its text is the window's status message. */
  protected final Label statusIndicator = new Label();

  /**
   * Starts unset (null) until setChartLink is called.
   */
  private final ObjectProperty<Enums.ChartLink> chartLink = new SimpleObjectProperty<>();
  /**
   * Bound to instrumentProperty from construction until destroy, so calling set on it meanwhile
   * throws; listeners on it see every instrument change.
   */
  private final ObjectProperty<MWInstrument> linkInstrument = new SimpleObjectProperty<>();
  /**
   * Default shown state of each bar: the menu bar, the status bar and the first top tool bar are
   * shown, the rest hidden. fromJSON keeps the current value for a missing key, so these defaults
   * survive saves that lack it.
   */
  private final BooleanProperty showMenuBar = new SimpleBooleanProperty(true);
  private final BooleanProperty showStatusBar = new SimpleBooleanProperty(true);
  private final BooleanProperty showTopToolBar = new SimpleBooleanProperty(true);
  private final BooleanProperty showTopToolBar2 = new SimpleBooleanProperty(false);
  private final BooleanProperty showLeftToolBar = new SimpleBooleanProperty(false);
  private final BooleanProperty showRightToolBar = new SimpleBooleanProperty(false);
  private final BooleanProperty showBottomToolBar = new SimpleBooleanProperty(false);
  private final BooleanProperty showTickerTape = new SimpleBooleanProperty(false);
  private final BooleanProperty showComponents = new SimpleBooleanProperty(false);

  private final VBox rootBox = new VBox();
  private final Pane canvas = new Pane();
  /**
   * The canvas is added after the root box, so the StackPane draws it on top of all content.
   */
  private final StackPane contentRoot = new StackPane(rootBox, canvas);
  private final Pane contentPane;
  private final Circle connectionDot = new Circle(4);
  private final ServiceListener serviceListener;
  /**
   * Non-null only while showProgress is running; closeProgress reads it, possibly from another
   * thread.
   */
  private ProgressPopupPane progress;
  /**
   * Created on the first getComponentsPane call and reused after.
   */
  private VBox componentsPane;
  /**
   * True only for the span of showProgress.
   */
  private boolean locked = false;
  /**
   * Set by destroy so the hidden handler doesn't run destroy a second time.
   */
  private boolean destroyed = false;

  public AppWindow() {
    // Called from the constructor, so an override runs before the subclass's own fields are
    // initialised and must not depend on them.
    contentPane = createContentPane();
    // Lets the content pane take the root box's spare height.
    VBox.setVgrow(contentPane, Priority.ALWAYS);
    rootBox.getChildren().setAll(contentPane);
    // The canvas only carries drag images over the content; it never takes the mouse.
    canvas.setMouseTransparent(true);
    canvas.setPickOnBounds(false);
    setScene(new Scene(contentRoot));
    statusIndicator.setGraphic(connectionDot);
    // Colours the dot from the current service state before any event arrives.
    updateConnection();
    // Both callbacks ignore the connection passed in and only post a re-read of
    // ServiceManager.isConnected through UIUtil.runLater, so the dot reflects the current state
    // rather than the event.
    serviceListener = new ServiceListener() {
      @Override
      public void connected(com.melsanex.platform.service.srvc.ServiceConnection conn) {
        UIUtil.runLater(() -> updateConnection());
      }

      @Override
      public void onServiceDisconnected(com.melsanex.platform.service.srvc.ServiceConnection conn, String account) {
        UIUtil.runLater(() -> updateConnection());
      }
    };
    // Registered with the global AppServices and removed only in destroy; until then the window
    // stays reachable from there.
    AppServices.addServiceListener(serviceListener);
    linkInstrument.bind(instrumentProperty);
    focusedProperty().addListener((p, o, n) -> {
      // Gaining the focus re-enables the fields of the window's panels; losing it does nothing.
      if (n) refresh();
    });
    // The focus request waits for the window to be shown; requestInitialFocus then defers it once
    // more through UIUtil.runLater.
    setOnShown(e -> requestInitialFocus());
    // A window is done with once hidden, however it was closed.
    addEventHandler(WindowEvent.WINDOW_HIDDEN, e -> {
      // A subclass destroy that calls super.destroy sets the flag too, so an explicit destroy
      // before hiding isn't repeated here.
      if (!destroyed) destroy();
    });
  }

  private void updateConnection() {
    connectionDot.setFill(ServiceManager.isConnected() ? Color.LIMEGREEN : Color.RED);
  }

  /** The pane that holds the window's content; the base gives a VBox. */
  protected Pane createContentPane() {
    return new VBox();
  }

  /**
   * Registers the window's actions and lays it out. The DOM and order book windows call it at the
   * end of their constructors.
   */
  protected void initialize() {
    // Actions come first. createItem makes a check item only for an action already bound to a
    // flag, and an action with no registration falls through to ActionDispatcher, so menus built
    // in rebuildLayout before registration would get the wrong items.
    registerActions();
    rebuildLayout();
  }

  /** The show actions of the bars, and the new-window actions. Subclasses add theirs after. */
  protected void registerActions() {
    // The two flags become toggles: perform flips them, and their menu items are check items bound
    // to them.
    actions.bind(Action.SHOW_MENU_BAR, showMenuBar);
    actions.bind(Action.SHOW_STATUS_BAR, showStatusBar);
    addNewTabActions();
    // Registrations into the EnumMaps replace earlier ones for the same action, so a subclass that
    // registers after calling super overrides these.
    chart.ChartActions.register(this, actions);
  }

  /** Opens the panels of the new-tab actions in their own windows, on the window's instrument. */
  protected void addNewTabActions() {
    // Each handler reads getInstrument or getActiveChart when it runs, not when it is registered,
    // so a later instrument change is followed; getActiveChart gives null when the window has no
    // chart context.
    actions.register(Action.NEW_CHART_TAB, e -> openChart(getInstrument()));
    actions.register(Action.SHOW_DOM_PANEL, e -> ActionDispatcher.openDOM(getInstrument()));
    actions.register(Action.SHOW_ORDER_BOOK, e -> ActionDispatcher.openOrderBook(getInstrument()));
    actions.register(Action.ADD_STUDY, e -> ActionDispatcher.addStudy(getActiveChart()));
    actions.register(Action.STUDY_EDITOR, e -> ActionDispatcher.editStudy(getActiveChart()));
  }

  /** Lays out the root box; the base shows the content pane alone. */
  protected void rebuildLayout() {
    // Replaces all children of the root box, so each rebuild starts from an empty box.
    rootBox.getChildren().setAll(contentPane);
  }

  // ---------------------------------------------------------------------------------------------
  // Layout pieces

  public Pane getRootBox() {
    return rootBox;
  }

  @Override
  public Pane getContentPane() {
    return contentPane;
  }

  /** The pane that hosts the dock pane and its floating stations. */
  public Pane getDockHost() {
    // The same StackPane that getContentRoot returns, holding both the root box and the canvas.
    return contentRoot;
  }

  @Override
  public Pane getCanvas() {
    return canvas;
  }

  @Override
  public Node getContentRoot() {
    return contentRoot;
  }

  /** The pane beside the dock pages that lists the active chart's components. */
  protected Node getComponentsPane() {
    if (componentsPane == null) {
      componentsPane = new VBox();
      componentsPane.getStyleClass().add("components-pane");
      componentsPane.setPrefWidth(200);
    }
    return componentsPane;
  }

  /** A fixed gap of the width in pixels. */
  protected Region spacer(int width) {
    Region r = new Region();
    // Min, preferred and max widths are equal, so the containing bar can neither grow nor shrink
    // the gap.
    r.setMinWidth(width);
    r.setPrefWidth(width);
    r.setMaxWidth(width);
    return r;
  }

  /** A gap that takes the spare width of a bar. */
  public Region filler() {
    Region r = new Region();
    // The grow priority only takes effect when the region's parent is an HBox.
    HBox.setHgrow(r, Priority.ALWAYS);
    return r;
  }

  protected Separator separator() {
    return new Separator(Orientation.VERTICAL);
  }

  /** The status bar's menu: the show toggles of the menu bar and the status bar. */
  protected void showContextMenu(ContextMenuEvent e) {
    ContextMenu menu = new ContextMenu();
    // Disallowed actions are left out by addAction; with the flags bound in registerActions, these
    // come out as check items showing the current state.
    actions.addAction(menu, Action.SHOW_MENU_BAR);
    actions.addAction(menu, Action.SHOW_STATUS_BAR);
    // Shown at the pointer's screen position; consuming the event stops enclosing nodes from
    // opening a menu of their own.
    menu.show(getScene().getWindow(), e.getScreenX(), e.getScreenY());
    e.consume();
  }

  public void setIcon(Icon icon) {
    // The file name is the enum constant in lower case, so a constant FOO_BAR loads
    // images/icons/foo_bar.png.
    setIcon(ImageLoader.getImage("images/icons/" + icon.name().toLowerCase() + ".png"));
  }

  public void setIcon(Image image) {
    // A null image clears the icons; otherwise the image replaces any earlier ones.
    if (image == null) getIcons().clear();
    else getIcons().setAll(image);
  }

  /** The size the window opens with; a restored layout replaces it. */
  public void setDefaultSize(int width, int height) {
    // fromJSON and restoreBounds overwrite this size when the saved layout has bounds.
    setSize(width, height);
  }

  public void setSize(int width, int height) {
    setWidth(width);
    setHeight(height);
  }

  public void setMinSize(int width, int height) {
    setMinWidth(width);
    setMinHeight(height);
  }

  public boolean isFullScreenMode() {
    return isFullScreen();
  }

  // ---------------------------------------------------------------------------------------------
  // Show flags

  public BooleanProperty showMenuBarProperty() { return showMenuBar; }
  public BooleanProperty showStatusBarProperty() { return showStatusBar; }
  public BooleanProperty showTopToolBarProperty() { return showTopToolBar; }
  public BooleanProperty showTopToolBar2Property() { return showTopToolBar2; }
  public BooleanProperty showLeftToolBarProperty() { return showLeftToolBar; }
  public BooleanProperty showRightToolBarProperty() { return showRightToolBar; }
  public BooleanProperty showBottomToolBarProperty() { return showBottomToolBar; }
  public BooleanProperty showTickerTapeProperty() { return showTickerTape; }
  public BooleanProperty showComponentsProperty() { return showComponents; }

  public boolean isShowMenuBar() { return showMenuBar.get(); }
  public boolean isShowStatusBar() { return showStatusBar.get(); }
  public boolean isShowTopToolBar() { return showTopToolBar.get(); }
  public boolean isShowTopToolBar2() { return showTopToolBar2.get(); }
  public boolean isShowLeftToolBar() { return showLeftToolBar.get(); }
  public boolean isShowRightToolBar() { return showRightToolBar.get(); }
  public boolean isShowBottomToolBar() { return showBottomToolBar.get(); }
  public boolean isShowTickerTape() { return showTickerTape.get(); }

  // ---------------------------------------------------------------------------------------------
  // Instrument and chart link

  public ObjectProperty<MWInstrument> instrumentProperty() {
    return instrumentProperty;
  }

  public MWInstrument getInstrument() {
    return instrumentProperty.get();
  }

  public void setInstrument(MWInstrument instrument) {
    instrumentProperty.set(instrument);
  }

  /** Follows the window's instrument; a change is what the window's link group receives. */
  public ObjectProperty<MWInstrument> linkInstrumentProperty() {
    return linkInstrument;
  }

  public ObjectProperty<Enums.ChartLink> chartLinkProperty() {
    return chartLink;
  }

  public Enums.ChartLink getChartLink() {
    return chartLink.get();
  }

  public void setChartLink(Enums.ChartLink link) {
    chartLink.set(link);
  }

  // ---------------------------------------------------------------------------------------------
  // Content; the console and the DOM and order book windows override these

  /** The state (account, instrument, exit strategy) that order actions of this window use. */
  public DomPanelState getFocusedState() {
    return null;
  }

  /** The node that takes the focus when the window opens. */
  public Node getFocusedNode() {
    return null;
  }

  /** The panels the window holds. */
  public List getPanels() {
    // The base holds no panels, so the lookups below return empty lists or null, and refresh and
    // updated do nothing, until a subclass overrides this.
    return new ArrayList();
  }

  public ChartContext getChartContext() {
    return null;
  }

  public DockPage getActiveChart() {
    ChartContext ctx = getChartContext();
    // Null when there's no chart context or no active chart; an active chart that isn't a DockPage
    // throws ClassCastException.
    return ctx == null ? null : (DockPage)ctx.activeChartProperty().get();
  }

  public DOMPanel getActiveDOMPanel() {
    // The first DOMPanel in getPanels order.
    for (Object p : getPanels())
      if (p instanceof DOMPanel) return (DOMPanel)p;
    return null;
  }

  public List getCharts() {
    return panelsOf(DockPage.class);
  }

  public List getVisibleCharts() {
    // Same result as getCharts here: every DockPage, with no visibility test.
    return panelsOf(DockPage.class);
  }

  public List getDOMPanels() {
    return panelsOf(DOMPanel.class);
  }

  public List getOrderBookPanels() {
    return panelsOf(OrderBookPanel.class);
  }

  public List getTimeSalesPanels() {
    return panelsOf(TimeSalesPanel.class);
  }

  private List panelsOf(Class<?> type) {
    // isInstance keeps subclasses of the type too, in getPanels order; a fresh list is made at
    // each call.
    List list = new ArrayList();
    for (Object p : getPanels())
      if (type.isInstance(p)) list.add(p);
    return list;
  }

  public boolean isMainWindow() {
    return false;
  }

  public boolean isPageReady() {
    return true;
  }

  public PageInfo getPageInfo() {
    return null;
  }

  /** Opens the chart in the console. */
  public void openChart(MWInstrument instrument) {
    ActionDispatcher.openChart(instrument);
  }

  /** Opens the watch list in a window of its own. */
  public void openWatchList(WatchList wl) {
    // The watch list is wrapped in a view, a watch-list panel and a station window, which
    // openStation places and shows.
    openStation(new TabbedStationPanel(new WatchListPanel(new WatchListView(wl))));
  }

  /** Shows the chart panel where it is docked, in the console. */
  public void selectChartPanel(ChartPanel panel) {
    Console console = Console.getTickerTapePanel();
    // Does nothing when there is no console or this window is the console itself; otherwise the
    // console selects the panel and comes to the front.
    if (console != null && console != this) {
      console.selectChartPanel(panel);
      console.toFront();
    }
  }

  /** Opens a station window over this one, offset from its corner, and shows it. */
  @Override
  public void openStation(AppWindow window) {
    // Offset 40 pixels right and down from this window, so a window at (100, 50) opens the station
    // at (140, 90).
    window.setX(getX() + 40);
    window.setY(getY() + 40);
    window.show();
    window.toFront();
  }

  /** Opens an editor window owned by this one. */
  public void openEditor(Stage editor) {
    // An owner the caller set already is kept; otherwise this window becomes the owner.
    if (editor.getOwner() == null) editor.initOwner(this);
    editor.show();
  }

  /** Moves the focus to the main node once the window shows. */
  protected void requestInitialFocus() {
    Node node = getFocusedNode();
    // Runs later through UIUtil.runLater so the request follows the show; no focused node means
    // nothing is requested.
    if (node != null) UIUtil.runLater(() -> node.requestFocus());
  }

  /** Brings the window's panels up to date; called when the window gets the focus. */
  public void refresh() {
    for (Object p : getPanels())
      if (p instanceof ConfigListener) ((ConfigListener)p).enableFields();
  }

  /** Passes a settings change on to the panels that follow the settings. */
  @Override
  public void updated(Enums.ConfigOption option) {
    for (Object p : getPanels())
      if (p instanceof ConfigurableComponent) ((ConfigurableComponent)p).updated(option);
  }

  /** Shows the time in the window's clock; windows without a clock label keep it in the status. */
  public void updateClock(String str) {
    // Goes to setStatus, so the time replaces whatever status message was shown.
    setStatus(str);
  }

  /** Sets the title from the window's type; subclasses add their instrument and account. */
  public void updateTitle() {
    // The key is built from the type name in upper case: the type news_viewer gives
    // TITLE_NEWS_VIEWER.
    setTitle(getString("TITLE_" + getTypeName().toUpperCase()));
  }

  /** The type under which the window's layout is saved. */
  protected String getTypeName() {
    return "window";
  }

  // ---------------------------------------------------------------------------------------------
  // Messages and progress

  /** The text of the key in strings.properties filled with the arguments; else the key itself. */
  public String getString(String key, Object... args) {
    // Keys the window's own texts lack are the platform's shared texts.
    String text = texts.containsKey(key) ? texts.getProperty(key) : com.melsanex.platform.common.LogMessages.get(key);
    // Without arguments the text is returned as found, single quotes and braces included.
    if (args == null || args.length == 0) return text;
    // Single quotes are doubled so MessageFormat prints them rather than treating them as quoting:
    // the text Can't open {0} with the argument X gives Can't open X. Locale.US fixes how numbers
    // and dates in the pattern are formatted.
    return new MessageFormat(text.replace("'", "''"), Locale.US).format(args);
  }

  private static Properties loadTexts() {
    Properties p = new Properties();
    // Looked up relative to the windows package, beside this class; try-with-resources closes the
    // stream.
    try (InputStream in = AppWindow.class.getResourceAsStream("strings.properties")) {
      if (in != null) p.load(in);
    }
    catch (Exception e) {
      // Any failure is printed and the properties read so far are returned, so a bad file never
      // stops the class from loading.
      e.printStackTrace();
    }
    return p;
  }

  private Alert alert(Alert.AlertType type, String titleKey, String msg) {
    Alert a = new Alert(type);
    a.initOwner(this);
    a.setTitle(getString(titleKey));
    // A null header removes the header area, leaving the title and the content text.
    a.setHeaderText(null);
    // The message goes through getString like the title, so it is looked up as a key.
    a.setContentText(getString(msg));
    return a;
  }

  /** Asks the question of the keys; true when the user answers OK. */
  public boolean confirm(String titleKey, String msgKey) {
    // Blocks until the dialog closes; closing it without a button counts as CANCEL, so only an
    // explicit OK returns true.
    return alert(Alert.AlertType.CONFIRMATION, titleKey, msgKey).showAndWait().orElse(ButtonType.CANCEL) == ButtonType.OK;
  }

  public void showError(String titleKey, String msg) {
    // Shown without waiting, so the caller continues at once.
    UIUtil.runOnFxThread(() -> alert(Alert.AlertType.ERROR, titleKey, msg).show());
  }

  /** An error with a second button that runs the action, such as reloading after a timeout. */
  public void showErrorWithAction(String titleKey, String msg, EventHandler<ActionEvent> action) {
    UIUtil.runOnFxThread(() -> {
      Alert a = alert(Alert.AlertType.ERROR, titleKey, msg);
      // The action runs only when the retry button is chosen, and it gets a new ActionEvent with
      // no source; the alert waits for an answer inside the posted task.
      ButtonType run = new ButtonType(getString("BTN_RETRY"), ButtonBar.ButtonData.OTHER);
      a.getButtonTypes().setAll(run, ButtonType.CLOSE);
      a.showAndWait().ifPresent(b -> {
        if (b == run) action.handle(new ActionEvent());
      });
    });
  }

  public void showMessage(String titleKey, String msgKey) {
    UIUtil.runOnFxThread(() -> alert(Alert.AlertType.INFORMATION, titleKey, msgKey).show());
  }

  /** Shows the message in the window's status. */
  public void showMessage(String msg) {
    setStatus(msg);
  }

  /** The status message shown beside the connection indicator. */
  public void setStatus(String msg) {
    // A null message clears the status text; the change is posted through UIUtil.runOnFxThread.
    UIUtil.runOnFxThread(() -> statusIndicator.setText(msg == null ? "" : msg));
  }

  /** The window's actions, which the menus of its panels add items for. */
  @Override
  public Actions getMenuBuilder() {
    return actions;
  }

  /** Shows a wait cursor over the window while busy. */
  @Override
  public void setBusy(boolean busy) {
    // Sets the scene's cursor, which stays the wait cursor until setBusy(false).
    UIUtil.runOnFxThread(() -> getScene().setCursor(busy ? Cursor.WAIT : Cursor.DEFAULT));
  }

  /**
   * Shows the progress pane over this window and returns once closeProgress (from any thread) or
   * the user closes it. The window is locked meanwhile.
   */
  public void showProgress(ProgressPopupPane pane) {
    progress = pane;
    // locked and progress are set before show blocks, and the finally block resets them even if
    // show throws.
    locked = true;
    try {
      pane.show(this);
    }
    finally {
      locked = false;
      progress = null;
    }
  }

  public void closeProgress() {
    // Read once into a local, so showProgress clearing the field between the check and the call
    // can't leave a null.
    ProgressPopupPane pane = progress;
    if (pane != null) pane.close();
  }

  /** True while a progress pane holds the window. */
  public boolean isLocked() {
    return locked;
  }

  // ---------------------------------------------------------------------------------------------
  // Closing

  /** Closes the window, after asking when told to. */
  public void closeWindow(boolean ask) {
    // Declining the confirmation leaves the window open and not destroyed.
    if (ask && !confirm("TITLE_CONFIRM_CLOSE", "MSG_CONFIRM_CLOSE")) return;
    // Hiding destroys the window.
    super.close();
  }

  @Override
  public void close() {
    // close always skips the question; closeWindow calls super.close, since calling close there
    // would come straight back here.
    closeWindow(false);
  }

  /** Releases the listeners; runs once, when the window is hidden. */
  @Override
  public void destroy() {
    destroyed = true;
    // Unbinding releases linkInstrument from instrumentProperty; removing the service listener
    // stops AppServices from calling into the closed window.
    linkInstrument.unbind();
    AppServices.removeServiceListener(serviceListener);
  }

  // ---------------------------------------------------------------------------------------------
  // Saving and restoring

  /** A name-value pair of the saved layout: the name, quoted, and the value as JSON. */
  protected String nvp(String name, Object value) {
    Object v = value;
    // A Persistable is nested as an object built from its own pairs, joined by commas inside
    // braces.
    if (value instanceof Persistable) return jsonNvp(name, "{" + String.join(",", (List<String>)((Persistable)value).getNVPs()) + "}");
    // An instrument is saved by its key, which readInstrument resolves again, and an enum by its
    // name; nvp("type", "dom") gives "type":"dom".
    if (value instanceof MWInstrument) v = ((MWInstrument)value).getKey();
    else if (value instanceof Enum) v = ((Enum)value).name();
    // A window not placed on the screen yet has no bounds (NaN), which JSON can't hold.
    else if (value instanceof Double && ((Double)value).isNaN()) v = null;
    // JSONObject.quote escapes the name, and valueToString writes null for a null value and true
    // or false for flags.
    return JSONObject.quote(name) + ":" + JSONObject.valueToString(v);
  }

  /** A pair whose value is JSON text already. */
  protected String jsonNvp(String name, String json) {
    // A null value is written as the JSON literal null.
    return JSONObject.quote(name) + ":" + (json == null ? "null" : json);
  }

  /** A flag's pair; fromJSON reads a missing flag as the default given here. */
  protected String flagNvp(String name, boolean value, boolean def) {
    return nvp(name, value);
  }

  /** The instrument saved under the key by nvp, or null. */
  protected MWInstrument readInstrument(JSONObject obj, String key) {
    // optString gives null for a missing key, and an empty key is treated as missing too.
    String k = obj.optString(key, null);
    return CommonUtil.isEmpty(k) ? null : MWInstrument.resolve(k);
  }

  /** The window's type, bounds and bar flags. */
  public List getNVPs() {
    List list = new ArrayList();
    // Each string is one JSON member; joined by commas inside braces they form the object fromJSON
    // reads, as nvp does for Persistable values.
    CommonUtil.addAll(list, nvp("type", getTypeName()), nvp("x", getX()), nvp("y", getY()), nvp("w", getWidth()),
        nvp("h", getHeight()), nvp("max", isMaximized()), nvp("menuBar", isShowMenuBar()), nvp("statusBar", isShowStatusBar()),
        nvp("topTB", isShowTopToolBar()), nvp("topTB2", isShowTopToolBar2()), nvp("leftTB", isShowLeftToolBar()),
        nvp("rightTB", isShowRightToolBar()), nvp("bottomTB", isShowBottomToolBar()), nvp("tickerTape", isShowTickerTape()));
    return list;
  }

  public void fromJSON(JSONObject obj) {
    // optDouble gives NaN for a missing or null value, and NaN > 0 is false, so a window saved
    // before it was placed keeps its default size and position.
    if (obj.optDouble("w") > 0 && obj.optDouble("h") > 0) {
      // A missing x or y keeps the current coordinate.
      setX(obj.optDouble("x", getX()));
      setY(obj.optDouble("y", getY()));
      setWidth(obj.optDouble("w"));
      setHeight(obj.optDouble("h"));
    }
    // A missing max reads as false, so restoring always sets the maximised state explicitly.
    setMaximized(obj.optBoolean("max", false));
    // A missing flag keeps its current value.
    showMenuBar.set(obj.optBoolean("menuBar", isShowMenuBar()));
    showStatusBar.set(obj.optBoolean("statusBar", isShowStatusBar()));
    showTopToolBar.set(obj.optBoolean("topTB", isShowTopToolBar()));
    showTopToolBar2.set(obj.optBoolean("topTB2", isShowTopToolBar2()));
    showLeftToolBar.set(obj.optBoolean("leftTB", isShowLeftToolBar()));
    showRightToolBar.set(obj.optBoolean("rightTB", isShowRightToolBar()));
    showBottomToolBar.set(obj.optBoolean("bottomTB", isShowBottomToolBar()));
    showTickerTape.set(obj.optBoolean("tickerTape", isShowTickerTape()));
  }

  /** Reads a window saved as XML: its bounds element and its bar attributes. */
  protected void readXML(Element e) {
    // restoreBounds returns without change when there's no bounds element.
    restoreBounds(XmlUtil.getChild("bounds", e));
    // An empty or missing attribute leaves the flag unchanged.
    if (!CommonUtil.isEmpty(e.getAttribute("menuBar"))) showMenuBar.set(CommonUtil.toBoolean(e.getAttribute("menuBar")));
    if (!CommonUtil.isEmpty(e.getAttribute("statusBar"))) showStatusBar.set(CommonUtil.toBoolean(e.getAttribute("statusBar")));
    // Maximised is only ever set to true here, never cleared.
    if (CommonUtil.toBoolean(e.getAttribute("maximized"))) setMaximized(true);
  }

  /** Places the window at the x, y, width and height attributes of the element, when given. */
  public void restoreBounds(Element bounds) {
    // The width attribute alone decides whether bounds are present; x, y and height are then
    // converted without their own checks.
    if (bounds == null || CommonUtil.isEmpty(bounds.getAttribute("width"))) return;
    setX(CommonUtil.toDouble(bounds.getAttribute("x")));
    setY(CommonUtil.toDouble(bounds.getAttribute("y")));
    setWidth(CommonUtil.toDouble(bounds.getAttribute("width")));
    setHeight(CommonUtil.toDouble(bounds.getAttribute("height")));
  }

  /** Reopens the DOM, order book and station windows saved as window elements of the layout. */
  protected void restoreWindows(Element root) {
    for (Element e : XmlUtil.getChildren("window", root)) {
      // No JSON object is passed, so saved chart entries give null and are skipped.
      AppWindow w = createWindow(e.getAttribute("type"), null);
      if (w == null) continue;
      w.readXML(e);
      w.show();
    }
  }

  /**
   * Reopens the DOM, order book, station and chart windows saved by getNVPs in the layout's array,
   * each where it was.
   */
  protected void restoreWindows(JSONArray windows) {
    // A null array restores nothing.
    for (int i = 0; windows != null && i < windows.length(); i++) {
      JSONObject obj = windows.getJSONObject(i);
      AppWindow w = createWindow(obj.optString("type"), obj);
      if (w == null) continue;
      // The bounds and flags are applied before show, so the window opens where it was saved.
      w.fromJSON(obj);
      w.show();
    }
  }

  /** A new window of the saved type, or null for a type not reopened; only JSON saves charts. */
  private AppWindow createWindow(String type, JSONObject obj) {
    // A switch on a String throws NullPointerException for null; getAttribute and optString both
    // give an empty string for a missing type, which falls to default.
    switch (type) {
      case "dom": return new DomWindow();
      case "order_book": return new OrderBookWindow();
      case "single_station": return new TabbedStationPanel();
      // The instrument read from instr goes through MWInstrument.resolveExpiredContract before the
      // chart window is built.
      case "chart": return obj == null ? null : new chart.ChartFrame(MWInstrument.resolveExpiredContract(readInstrument(obj, "instr")));
      default: return null;
    }
  }

  /**
   * The actions of the window: a handler or a bound flag for each, and the menu items that run
   * them. An action the window doesn't handle goes to the ActionDispatcher.
   */
  public class Actions {
    /**
     * EnumMaps keyed by Action; when an action is in both maps, perform and createItem treat it as
     * a flag.
     */
    private final Map<Action, EventHandler<ActionEvent>> handlers = new EnumMap<>(Action.class);
    private final Map<Action, BooleanProperty> flags = new EnumMap<>(Action.class);

    public void register(Action action, EventHandler<ActionEvent> handler) {
      handlers.put(action, handler);
    }

    /** The action toggles the flag; its menu item is a check item. */
    public void bind(Action action, BooleanProperty flag) {
      flags.put(action, flag);
    }

    public void perform(Action action) {
      // A bound flag is toggled, so SHOW_STATUS_BAR flips showStatusBar from true to false;
      // otherwise a registered handler gets a new ActionEvent, and anything else goes to
      // ActionDispatcher.
      if (flags.containsKey(action)) flags.get(action).set(!flags.get(action).get());
      else if (handlers.containsKey(action)) handlers.get(action).handle(new ActionEvent());
      else ActionDispatcher.perform(action);
    }

    /** The menu item of the action, named by its text key. */
    public MenuItem createItem(Action action) {
      // The item text is looked up by the action's constant name through getString.
      String text = getString(action.name());
      if (flags.containsKey(action)) {
        CheckMenuItem item = new CheckMenuItem(text);
        // Bound both ways, so toggling the flag elsewhere updates the check mark and clicking the
        // item sets the flag; each call makes a new item with its own binding.
        item.selectedProperty().bindBidirectional(flags.get(action));
        return item;
      }
      MenuItem item = new MenuItem(text);
      item.setOnAction(e -> perform(action));
      return item;
    }

    public void addAction(ContextMenu menu, Action action) {
      // Actions whose isAllowed is false get no item.
      if (action.isAllowed()) menu.getItems().add(createItem(action));
    }

    public void addAction(Menu menu, Action action) {
      if (action.isAllowed()) menu.getItems().add(createItem(action));
    }
  }
}
