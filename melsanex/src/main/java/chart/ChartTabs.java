/*
 * Builds one tab for each bar size the configuration offers for the page's instrument and selects
 * the tab of the page's current size. When the user picks a tab, the page's bar size is set to it.
 * The building flag marks changes the code makes itself, so clearing, refilling or reselecting
 * tabs never writes back to the page. The tabs listen to configuration changes and rebuild when
 * the bar selector changes, until destroy removes the listener.
 */
package chart;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.sdk.common.BarSize;

import cu.ConfigListener;

import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TabPane;

/**
 * The bar size tabs above a chart page: a tab for each bar size of the configuration's selector,
 * and choosing one shows the page's charts at that size. The tabs follow changes of the selector.
 */
public class ChartTabs extends TabPane implements ConfigListener, ConfigurableComponent {
  /** The page whose bar size the tabs set. */
  final DockPage chartPane;
  /** Set while the tabs are built again, when the selection moves without the user choosing. */
  private boolean building = false;

  /**
   * Tabs are built before the selection listener is added, so the first build cannot set the
   * page's bar size.
   */
  public ChartTabs(DockPage chartPane) {
    this.chartPane = chartPane;
    getStyleClass().add("chart-tabs");
    setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
    buildTabs();
    getSelectionModel().selectedItemProperty().addListener((p, o, n) -> {
      // Selections made while building is set, such as the automatic selection of the first tab
      // added after a clear, are ignored.
      if (!building && n instanceof BarSizeTab) chartPane.setBarSize(((BarSizeTab)n).barSize);
    });
    AppConfig.addSettingsListener(this);
  }

  private void buildTabs() {
    building = true;
    try {
      // Clearing the tabs changes the selection; building keeps that change from reaching the
      // page.
      getTabs().clear();
      for (BarSize size : AppConfig.getBarSizes(chartPane.getInstrument())) {
        BarSizeTab tab = new BarSizeTab(this, size);
        getTabs().add(tab);
        // If no offered size equals the page's current size, no tab is explicitly selected by this
        // loop.
        if (size.equals(chartPane.getBarSize())) getSelectionModel().select(tab);
      }
    }
    finally {
      building = false;
    }
  }

  /** Selects the tab of the bar size, when the selector has one. */
  void select(BarSize size) {
    // Marks this selection as coming from the page, so the listener does not call setBarSize back
    // with the same size.
    building = true;
    try {
      for (Object t : getTabs()) if (((BarSizeTab)t).barSize.equals(size)) getSelectionModel().select((BarSizeTab)t);
    }
    finally {
      building = false;
    }
  }

  /** Adds an item of the key's text that runs the handler. */
  void addItem(ContextMenu menu, String key, EventHandler handler) {
    // With no notifier, the key itself is shown as the item's text.
    MenuItem item = new MenuItem(getNotifier() == null ? key : getNotifier().getString(key));
    item.setOnAction(handler);
    menu.getItems().add(item);
  }

  @Override
  public void updated(Enums.ConfigOption option) {
    // Only a change of the bar selector rebuilds the tabs, and the rebuild goes through runLater
    // rather than running inside the notification.
    if (option == Enums.ConfigOption.BAR_SELECTOR) runLater(() -> buildTabs());
  }

  @Override
  public void destroy() {
    AppConfig.removeSettingsListener(this);
  }
}
