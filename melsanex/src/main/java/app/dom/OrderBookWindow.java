/*
 * Top-level window hosting one OrderBookPanel, plus a menu bar and a status row of service status,
 * link buttons and a clock. The constructor binds the panel's instrument to the window's
 * instrument property. It also installs listeners so that toggling the menu or status bar rebuilds
 * the layout, and so that instrument changes update the title and notify linked charts. The
 * restoring flag suppresses those instrument reactions while code sets the instrument itself.
 * State is saved as link, instr and settings pairs and read back from the same keys. The window
 * registers with ChartLinkRegistry when built and unregisters in destroy.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.ChartLinkHandler;
import com.melsanex.platform.common.Enums.ChartLink;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.ui.component.ClockLabel;
import com.melsanex.platform.ui.component.LinkButtonBar;
import com.melsanex.platform.ui.component.ServiceStatusBar;

import windows.AppWindow;
import ui.FeatureFlags;
import ui.StatusBarPane;
import cu.ChartLinkRegistry;
import frame.MainWindow;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.MenuBar;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.json.JSONObject;

public class OrderBookWindow extends AppWindow implements ChartLinkRegistry
{
  private MenuBar menuBar;
  private StatusBarPane bookPane;
  private ServiceStatusBar toolbar;
  private LinkButtonBar statusBar;
  private ClockLabel footer;
  private OrderBookPanel orderBook;
  /**
   * True only while the instrument is set during restore or construction, so the instrument
   * listener skips its title update and chart link notification.
   */
  private boolean restoring = false;
  

  public OrderBookWindow()
  {
    setIcon(Icon.BOOK);
    this.bookPane = new StatusBarPane();
    this.toolbar = new ServiceStatusBar();
    this.footer = new ClockLabel();
    this.statusBar = new LinkButtonBar(chartLinkProperty(), false);
    

    this.bookPane.setOnContextMenuRequested(event -> showContextMenu(event));
    

    this.orderBook = new OrderBookPanel(null);
    // Bidirectional binding: setting the window's instrument property also updates the panel, and
    // the panel's changes flow back to the window.
    this.orderBook.instrumentProperty().bindBidirectional(this.instrumentProperty);
    

    this.menuBar = new OrderBookMenuBar(this, this, this.orderBook);
    

    showStatusBarProperty().addListener((ChangeListener)(observable, oldValue, newValue) -> rebuildLayout());
    showMenuBarProperty().addListener((ChangeListener)(observable, oldValue, newValue) -> rebuildLayout());
    instrumentProperty().addListener((ChangeListener)(observable, oldInstrument, newInstrument) -> 
    {
      // Skipping here keeps restored windows from pushing their instrument to linked charts.
      if (this.restoring) {
        return;
      }
      // Title update is deferred to a later UI pass.
      UIUtil.runLater(() -> updateTitle());
      ChartLinkHandler.notifyInstrumentChanged(this, (MWInstrument)newInstrument);
    });
    chartLinkProperty().addListener((ChangeListener)(observable, oldLink, newLink) -> {
      // With no link the window falls back to the book icon; otherwise it uses the link's icon.
      if (newLink == null) {
        setIcon(Icon.BOOK);
      } else {
        setIcon(((ChartLink)newLink).getFXIcon());
      }
    });
    setDefaultSize(550, 600);
    setMinSize(300, 300);
    initialize();
    ChartLinkRegistry.register(this);
    
    this.orderBook.setDepthEnabled(true);
  }
  


  public OrderBookWindow(MWInstrument instrument)
  {
    this();
    // Flag set so this initial instrument does not notify linked charts; the title is updated
    // directly instead, and the layout is then built once.
    this.restoring = true;
    setInstrument(instrument);
    updateTitle();
    this.restoring = false;
    rebuildLayout();
  }
  

  @Override
  public void refresh()
  {
    this.orderBook.focusInstrumentSelector();
  }
  

  @Override
  protected String getTypeName()
  {
    return "order_book";
  }
  

  @Override
  public DomPanelState getFocusedState()
  {
    return this.orderBook;
  }
  

  @Override
  public Node getFocusedNode()
  {
    return this.orderBook;
  }
  

  @Override
  public void destroy()
  {
    this.orderBook.destroy();
    this.toolbar.destroy();
    ChartLinkRegistry.unregister(this);
    super.destroy();
  }
  
  public OrderBookPanel getOrderBook() {
    return this.orderBook;
  }
  
  @Override
  public List getPanels()
  {
    // Returns an empty list when there is no panel; otherwise a one-element list.
    return this.orderBook == null ? new ArrayList() : CommonUtil.toList(new OrderBookPanel[] { this.orderBook });
  }
  


  @Override
  public List getNVPs()
  {
    // Adds three pairs to the superclass pairs; fromJSON reads back the same "link", "instr" and
    // "settings" keys.
    List nvps = super.getNVPs();
    nvps.add(nvp("link", getChartLink()));
    nvps.add(nvp("instr", this.orderBook.getInstrument()));
    nvps.add(jsonNvp("settings", this.orderBook.toJSON()));
    return nvps;
  }
  

  @Override
  public void fromJSON(JSONObject object)
  {
    // Panel settings are restored before the link and instrument.
    this.orderBook.fromJSON(object.optJSONObject("settings"));
    try {
      setChartLink(ChartLink.fromString(object.optString("link")));
    } catch (Exception e) {
      // an unknown link leaves the current one in place
    }
    this.restoring = true;
    // The saved instrument passes through resolveExpiredContract. It is set under the restoring
    // flag, so linked charts are not notified, and the title is refreshed explicitly.
    this.instrumentProperty.set(MWInstrument.resolveExpiredContract(readInstrument(object, "instr")));
    updateTitle();
    this.restoring = false;
    // Superclass state is restored last.
    super.fromJSON(object);
  }
  

  @Override
  protected void rebuildLayout()
  {
    VBox content = (VBox)((MainWindow)this).getContentPane();
    // The status pane is refilled only when shown, in this order: spacer, service status bar, the
    // status indicator when feature flags allow it, spacer, link bar, separator, clock and spacer.
    if (isShowStatusBar()) {
      List items = CommonUtil.toList(new Node[] { spacer(5), this.toolbar });
      if (FeatureFlags.isEnabled()) {
        items.add(statusIndicator);
      }
      items.add(spacer(5));
      items.add(this.statusBar);
      items.add(separator());
      items.add(this.footer);
      items.add(spacer(5));
      this.bookPane.getChildren().setAll(items);
    }
    // Vertical order is the optional menu bar, then the order book, which takes all spare height,
    // then the optional status pane.
    List children = new ArrayList();
    if (isShowMenuBar()) {
      children.add(this.menuBar);
    }
    VBox.setVgrow(this.orderBook, Priority.ALWAYS);
    children.add(this.orderBook);
    if (isShowStatusBar()) {
      children.add(this.bookPane);
    }
    content.getChildren().setAll(children);
  }
  

  @Override
  public void updateTitle()
  {
    // For example, account "ACC" with symbol "ES" gives "ACC - ES". With no account it gives "ES",
    // and with no instrument it gives just the account or an empty string. The result is formatted
    // into TITLE_ORDER_BOOK.
    String account = this.orderBook.getSelectedAccount() == null ? "" : this.orderBook.getSelectedAccount().toString();
    Object title = "";
    MWInstrument instrument = getInstrument();
    if (instrument == null) {
      title = !CommonUtil.isEmpty(account) ? account : "";
    } else {
      String symbol = instrument.getSymbol();
      if (!CommonUtil.isEmpty(account)) {
        title = account + " - " + symbol;
      } else {
        title = symbol;
      }
    }
    setTitle(getString("TITLE_ORDER_BOOK", new Object[] { title }));
  }
}
