/*
 * A dock station whose context menu offers a fixed list of new-tab actions. initialize must run
 * once after construction to build that menu. Each menu item calls openNewTab, which picks an
 * instrument from the selected tab or the window's active chart, builds the matching panel, adds
 * it and selects it. Actions with no panel of their own are handed to the window's menu builder or
 * to the action dispatcher.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.ui.dock.DockItem;
import com.melsanex.common.ui.dock.DockStation;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.ui.console.DockableWindow;

import app.dom.DOMPanel;
import app.dom.DomPanelState;
import app.dom.OrderBookPanel;
import app.dom.TimeSalesPanel;
import chart.DockPage;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.stage.Window;

/**
 * A dock station that opens new tabs on its new-tab actions (a chart, a DOM, an order book, time
 * and sales, orders, positions, ...), offered in its context menu. New panels show the instrument
 * of the selected panel, else of the window's active chart.
 */
public class TabbedStation extends DockStation
{
  /**
   * Fixed at construction; null entries mark separators.
   */
  private final Action[] newTabActions;

  public TabbedStation(Action[] newTabActions)
  {
    this.newTabActions = newTabActions;
  }

  /** Offers the allowed new-tab actions in the station's context menu; a null action separates. */
  public void initialize()
  {
    ContextMenu menu = new ContextMenu();
    for (Action a : newTabActions) {
      if (a == null) {
        // A separator is added only once some item is in the menu, so nulls that come before any
        // allowed action add nothing.
        if (!menu.getItems().isEmpty()) menu.getItems().add(new SeparatorMenuItem());
        continue;
      }
      // Actions that are not allowed are left out of the menu entirely.
      if (!a.isAllowed()) continue;
      // The action's enum name is also the text key for the item's label.
      MenuItem mi = new MenuItem(BasePanel.getText(a.name()));
      mi.setOnAction(e -> openNewTab(a));
      menu.getItems().add(mi);
    }
    setContextMenu(menu);
  }

  private void setContextMenu(ContextMenu menu)
  {
    setOnContextMenuRequested(e -> {
      // If a handler deeper in the scene already consumed the request, this menu does not show.
      if (e.isConsumed()) return;
      menu.show(this, e.getScreenX(), e.getScreenY());
      // Consuming the event keeps outer stations from showing their own menu for the same click.
      e.consume();
    });
  }

  /** Opens the panel of the action as a new tab and selects it. */
  public void openNewTab(Action action)
  {
    // Read before the switch, so the new panel shows what the station shows now and not what the
    // new tab would show.
    MWInstrument instr = getInstrument();
    DockItem item = null;
    switch (action) {
      case NEW_CHART_TAB:
        Window w = getScene() == null ? null : getScene().getWindow();
        // A chart needs the window's chart context; outside a DockableWindow the item stays null
        // and nothing is added.
        if (w instanceof DockableWindow) item = new ChartDockable(DockPage.forInstrument(((DockableWindow)w).getChartContext(), instr));
        break;
      case SHOW_DOM_PANEL: item = new DomDockable(new DOMPanel(instr)); break;
      case SHOW_ORDER_BOOK: item = new OrderBookDockable(new OrderBookPanel(instr)); break;
      case SHOW_TS_PANEL: item = new TimeSalesDockable(new TimeSalesPanel(instr)); break;
      case SHOW_ORDERS: item = new OrdersPanel(); break;
      case SHOW_POSITIONS: item = new PositionsPanel(); break;
      default:
        // The other actions (a watch list, the trade panel) are the console's own; elsewhere they
        // open their own windows.
        Window win = getScene() == null ? null : getScene().getWindow();
        if (win instanceof DockableWindow) ((DockableWindow)win).getMenuBuilder().perform(action);
        else ActionDispatcher.perform(action);
        return;
    }
    // Only the chart case can leave item null at this point.
    if (item == null) return;
    addPanel(item);
    select(item);
  }

  private MWInstrument getInstrument()
  {
    DockItem site = getSelectedSite();
    // Order of preference: the selected chart's instrument, then the instrument of a selected
    // panel whose content is a DomPanelState, then the window's active chart, else null.
    if (site instanceof ChartDockable && ((ChartDockable)site).getChart() != null) return ((ChartDockable)site).getChart().getInstrument();
    if (site != null && site.getContent() instanceof DomPanelState) return ((DomPanelState)site.getContent()).getInstrument();
    Window w = getScene() == null ? null : getScene().getWindow();
    if (w instanceof DockableWindow && ((DockableWindow)w).getActiveChart() != null) return ((DockableWindow)w).getActiveChart().getInstrument();
    return null;
  }
}
