/*
 * Builds the order tab of the DOM preferences dialog as a grid of labeled combo boxes and check
 * boxes, each bound by property name either to the dialog context's DOM settings or to the
 * application-wide general settings. The TIF and expiry rows are added only when the services
 * report support for them, and the shared rowIndex counter keeps the later rows contiguous either
 * way. Each of the four modifier rows pairs two combo boxes drawn from one shared list of order
 * combos. A second grid lays out five DOM check boxes in columns, and both grids are stacked as
 * the tab's center.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.GeneralSettings;
import com.melsanex.platform.service.AppServices;

import cv.SettingsTab;
import cv.TabHost;

import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;

class OrderTabSettings extends SettingsTab {

  public OrderTabSettings(DomPreferencesDialog panel, TabHost tabHost) {
    // panel is assigned before the super call, so the field is already set when the superclass
    // constructor runs any code of its own.
    this.panel = panel;
    super(tabHost, "TAB_ORDER");
  }

  @Override
  protected void createContent() {
    DOMSettings ds = panel.context.getDomSettings();
    GridPane p = createGridPane();
    p.setAlignment(Pos.CENTER_LEFT);
    // rowIndex is reset so a rebuilt tab starts at the top row; each added row post-increments it,
    // so a skipped optional row leaves no gap.
    rowIndex = 0;
    if (AppServices.supportsTif((Account) null)) p.addRow(rowIndex++, createLabel("LBL_TIF"), createComboBox(ds, "tif", AppServices.getTifs(panel.context.getInstrument(), panel.context.getAccount(), null)));
    if (AppServices.supportsExpiry((Account) null)) p.addRow(rowIndex++, createLabel("LBL_EXPIRES"), createComboBox(ds, "orderExpiry", AppServices.getExpiryValues(panel.context.getInstrument(), panel.context.getAccount())));
    p.addRow(rowIndex++, createLabel("LBL_EXIT_ATTACH_METHOD"), createComboBox(ds, "attachMethod", Enums.ExitAttach.values()));


    // The rows below bind to the global general settings rather than to ds, so these choices are
    // not kept per DOM.
    GeneralSettings settings = AppConfig.getGeneralSettings();
    Enums.OrderCombo[] combos = Enums.OrderCombo.getOrderCombos(null, null);
    p.addRow(rowIndex++, createTextLabel(""), createCheckBox(settings, "buyBidSellAsk", "LBL_BUY_BID_SELL_ASK"));
    p.addRow(rowIndex++, createLabel("LBL_NO_MODIFIER"), createRow(createComboBox(settings, "domOrderNoMod", combos), createComboBox(settings, "domOrderNoMod2", combos)));
    p.addRow(rowIndex++, createLabel("LBL_SHIFT_MODIFIER"), createRow(createComboBox(settings, "domOrderShiftMod", combos), createComboBox(settings, "domOrderShiftMod2", combos)));
    p.addRow(rowIndex++, createLabel("LBL_CTRL_MODIFIER"), createRow(createComboBox(settings, "domOrderCtrlMod", combos), createComboBox(settings, "domOrderCtrlMod2", combos)));
    p.addRow(rowIndex++, createLabel("LBL_CTRL_SHIFT_MODIFIER"), createRow(createComboBox(settings, "domOrderCtrlShiftMod", combos), createComboBox(settings, "domOrderCtrlShiftMod2", combos)));

    List<CheckBox> boxes = CommonUtil.toList(
        createCheckBox(ds, "orderTicket", "LBL_ORDER_TICKET"),
        createCheckBox(ds, "doubleClickOrder", "LBL_DOM_DOUBLE_CLICK"),
        createCheckBox(ds, "singleOrderColumn", "LBL_SINGLE_ORDER_COLUMN"),
        createCheckBox(ds, "showFilledOrders", "LBL_DOM_SHOW_FILLED_ORDERS"),
        createCheckBox(ds, "showOrderBrackets", "LBL_DOM_SHOW_ORDER_BRACKETS")
    );

    GridPane grid = createGridPane();
    addColumns(grid, 0, boxes, 10);
    grid.setPadding(insets(8, 50, 5, 20));
    setCenter(createStack(p, grid));
  }
  final DomPreferencesDialog panel;
}
