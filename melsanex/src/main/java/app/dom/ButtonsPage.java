/*
 * Builds the buttons tab. Every known button appears in one reorderable list with a check box, and
 * the saved ones come first and ticked. The change check and the apply action both use
 * checkedNames, the ticked names in list order, against the "buttons" setting. The spread, P/L and
 * exit-strategy boxes are bound straight to their settings.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.OrderBookSettings;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.ListView;
import javafx.scene.control.ToolBar;
import javafx.scene.control.cell.CheckBoxListCell;
import javafx.util.StringConverter;

/**
 * Order book preferences page for the trade buttons under the book: which of them show, in which
 * order, and whether the spread, the P/L and the exit strategies show beside them. The buttons are
 * kept in the settings as the list of names that OrderBookPanel.getButtonByName knows.
 */
class ButtonsPage extends cv.SettingsTab {
  /** Button names with the key of their text, in the default order. */
  private static final String[][] BUTTONS = {
    { "buyMkt", "BTN_BUY_MKT" }, { "sellMkt", "BTN_SELL_MKT" }, { "buyBid", "BTN_BUY_BID" },
    { "sellAsk", "BTN_SELL_ASK" }, { "cancelAll", "BTN_CANCEL_ALL" }, { "flatten", "BTN_FLATTEN" },
    { "flattenAll", "BTN_FLATTEN_ALL" }, { "reverse", "BTN_REVERSE" }, { "breakEven", "BTN_BREAK_EVEN" }
  };

  private final OrderBookSettings settings;
  /**
   * Ticked state per button name, filled in createContent; each list cell's check box is bound to
   * the property of its name.
   */
  private final Map<String, BooleanProperty> shown = new LinkedHashMap<>();

  ButtonsPage(OrderBookPreferences preferences, OrderBookSettings settings) {
    super(preferences, "TAB_BUTTONS");
    this.settings = settings;
  }

  @Override
  protected void createContent() {
    Map<String, String> keys = new LinkedHashMap<>();
    for (String[] b : BUTTONS) keys.put(b[0], b[1]);
    // The saved buttons come first in their order, then the others.
    List<String> saved = savedNames();
    List<String> names = new ArrayList<>(saved);
    // Saved buttons first, then the rest in default order: saved [sellMkt, buyMkt] lists sellMkt,
    // buyMkt, buyBid, sellAsk, and so on, with only the first two ticked.
    for (String name : keys.keySet()) if (!names.contains(name)) names.add(name);

    ListView<String> list = new ListView<>();
    list.setPrefHeight(250);
    list.getItems().setAll(names);
    for (String name : names) {
      BooleanProperty p = new SimpleBooleanProperty(saved.contains(name));
      // Ticking or unticking a box marks the page changed.
      p.addListener(o -> markChanged());
      shown.put(name, p);
    }
    list.setCellFactory(CheckBoxListCell.forListView(shown::get, new StringConverter<String>() {
      @Override
      public String toString(String name) { return getString(keys.get(name)); }

      @Override
      public String fromString(String text) { return null; }
    }));
    // Moving rows up or down changes the items, which also marks the page changed.
    list.getItems().addListener((javafx.collections.ListChangeListener<String>) c -> markChanged());

    var showButtons = createCheckBox(settings, "showButtons", "LBL_SHOW_BUTTONS");
    var up = createButton(Icon.ARROW_UP, "TIP_MOVE_SELECTED_UP", e -> UIUtil.moveSelectedUp(list));
    var down = createButton(Icon.ARROW_DOWN, "TIP_MOVE_SELECTED_DOWN", e -> UIUtil.moveSelectedDown(list));
    addRow("LBL_BUTTONS", showButtons);
    addNode(new ToolBar(up, down));
    addNode(list);
    addCheckBoxGroup(CommonUtil.toList(createCheckBox(settings, "showSpread", "LBL_SHOW_SPREAD"),
        createCheckBox(settings, "showPl", "LBL_SHOW_PL"), createCheckBox(settings, "showExitStrategies", "LBL_SHOW_EXIT_STRATEGIES")));

    addRefreshAction(() -> {
      list.setDisable(!showButtons.isSelected());
      // Moving needs the buttons to be shown and a row to be selected.
      up.setDisable(!showButtons.isSelected() || list.getSelectionModel().isEmpty());
      down.setDisable(!showButtons.isSelected() || list.getSelectionModel().isEmpty());
    });
    // Selection changes rerun the enabling, so the arrows follow the selection.
    list.getSelectionModel().selectedItemProperty().addListener(o -> enableFields());

    // Only ticked names in list order are compared, so moving unticked buttons alone counts as no
    // change by this check.
    setChangeCheck(() -> !CommonUtil.isSameList(checkedNames(list), savedNames()));
    // The saved list holds only ticked names, in the order shown.
    addApplyAction(() -> settings.set("buttons", checkedNames(list)));
  }

  private List<String> savedNames() {
    Object v = settings.get("buttons");
    // A new list each time, so editing it leaves the stored value alone; a value that is not a
    // List counts as no buttons.
    return v instanceof List ? new ArrayList<>((List<String>) v) : new ArrayList<>();
  }

  /** The ticked buttons in the order of the list. */
  private List<String> checkedNames(ListView<String> list) {
    List<String> names = new ArrayList<>();
    for (String name : list.getItems()) if (shown.get(name).get()) names.add(name);
    return names;
  }
}
