/*
 * Tiles one TickerRow per ticker of the watch list, or of one group when group info is given, with
 * 2-pixel gaps. The ticker property holds the selected ticker: rows set it on click and watch it
 * to show their selection. A non-null selection makes the groups pane deselect other groups, or
 * without one refreshes the view's linked ticker. destroy must be called to destroy the rows and
 * drop the settings listener.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.common.util.Destroyable;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.GroupInfo;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.WatchList;
import com.melsanex.platform.ui.watchlist.WatchListView;

import cu.ConfigListener;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.layout.TilePane;

public class WatchListPane extends TilePane implements ConfigurableComponent, ConfigListener {
  /**
   * Null until a row sets it.
   */
  private ObjectProperty<LiveTicker> ticker = new SimpleObjectProperty();
  private WatchListView panel;

  public WatchListPane(WatchListGroupsPane groupsPane, WatchListView panel, GroupInfo grpInfo) {
    super(2, 2);

    this.panel = panel;
    List<LiveTicker> tickers = (grpInfo == null ? panel.getWatchList().getTickers() : grpInfo.getTickers());
    List<TickerRow> activeTickers = new ArrayList<>();
    for (LiveTicker t : tickers) {
      activeTickers.add(new TickerRow(this, t));
    }
    AppConfig.addSettingsListener(this);

    ticker.addListener((observable, oldValue, newValue) -> {
      if (newValue == null) return;
      if (groupsPane != null) groupsPane.deselectOthers(this);
      else panel.refreshLinkedTicker();
    });

    getChildren().setAll(activeTickers);
  }

  public WatchList getWatchList() {
    return panel.getWatchList();
  }

  @Override
  public void destroy() {
    // Rows are destroyed before being removed so each releases its listeners.
    for(Node n : getChildren()) {
      if (n instanceof Destroyable) {
        ((Destroyable)n).destroy();
      }
    }
    getChildren().clear();
    AppConfig.removeSettingsListener(this);
  }

  @Override
  public void updated(Enums.ConfigOption opt) {
    // Only system font changes matter; each row recomputes its label layout.
    if (opt != Enums.ConfigOption.SYSTEM_FONTS) return;
    for(Node n : getChildren()) {
      if (n instanceof TickerRow) ((TickerRow)n).layoutLabels();
    }
  }

  public void setTicker(LiveTicker info) { this.ticker.set(info); }
  public LiveTicker getTicker() { return this.ticker.get(); }
  public ObjectProperty tickerProperty() { return ticker; }
}
