/*
 * The preferences window for one order book panel. It is a tab host with a general tab, either the
 * bottom panel page or the buttons page, a market makers tab when the instrument supports it, and
 * the bid/ask and exit strategy tabs. A defaults menu saves, applies or resets the stored order
 * book settings. onClose reapplies the panel's grid style and layout.
 */
package app.dom;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.databean.OrderBookSettings;
import com.melsanex.platform.service.AppServices;

import cv.TabHost;

import javafx.scene.control.MenuButton;

public class OrderBookPreferences extends TabHost {
  OrderBookPanel bookPanel;

  public OrderBookPreferences(OrderBookPanel bookPanel) {
    setTitle(getString("TITLE_ORDER_BOOK_PREFERENCES"));
    setIcon(Icon.PREFERENCES);
    this.bookPanel = bookPanel;
    
    addTab(new GeneralSettingsTab(this, this));
    // Which of the two pages is shown depends on DataFeatures.
    if (DataFeatures.isBottomPanelEnabled())
      addTab(new BottomPanelPage(this, bookPanel.getOrderBookSettings()));
    else
      addTab(new ButtonsPage(this, bookPanel.getOrderBookSettings()));
    if (AppServices.supportsMarketMakers(bookPanel.getInstrument()))
      addTab(new MarketMakersTab(this, this));
    addTab(new BidAskTab(this, this));
    addTab(new ExitStrategyTab(this));

    var layoutBtn = new MenuButton(getString("BTN_DEFAULTS"));
    addMenuItem(layoutBtn.getItems(), "BTN_SAVE_DEFAULTS", e -> {
      // onClose runs first, so the panel's style and layout are refreshed before its tables are
      // saved. A clone of its settings is then stored as the default and the config is saved.
      onClose();
      bookPanel.saveTables();
      AppConfig.setOrderBookSettings((OrderBookSettings)bookPanel.getOrderBookSettings().clone());
      AppConfig.saveConfig();
    });
    addMenuItem(layoutBtn.getItems(), "BTN_APPLY_DEFAULTS", e -> {
      // The stored default is loaded into the panel through a JSON round trip of its toJSON
      // output.
      bookPanel.fromJSON(new org.json.JSONObject(AppConfig.getOrderBookSettings().toJSON()));
      close(false);
    });
    addMenuItem(layoutBtn.getItems(), "BTN_RESET_DEFAULTS", e -> {
      // Reset replaces the stored default with a fresh OrderBookSettings, then loads it into the
      // panel, so both end up with the same values.
      AppConfig.setOrderBookSettings(new OrderBookSettings());
      bookPanel.fromJSON(new org.json.JSONObject(AppConfig.getOrderBookSettings().toJSON()));
      close(false);
    });

    setButtons(okButton, cancelButton, layoutBtn, helpButton);
  }

  @Override
  public int getPreferredWidth() { return 750; }
  @Override
  public int getPreferredHeight() { return 600; }

  @Override
  protected void onClose() {
    super.onClose();
    bookPanel.applyGridStyle();
    bookPanel.refreshLayout();
  }
}
