/*
 * Builds the bottom-panel tab from the saved BottomPanelData: one check box per TPWidget, ticked
 * when the data already has an entry of that type. A refresh action keeps the boxes enabled only
 * while the panel is shown. The apply action rewrites the data's widget list in place and stores
 * it back under "bottomPanel".
 */
package app.dom;

import com.melsanex.platform.common.Enums.TPWidget;
import com.melsanex.platform.databean.OrderBookSettings;

import config.BottomPanelData;
import config.WidgetEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.CheckBox;

/**
 * Order book preferences page for the custom bottom panel: whether it shows, and which trade
 * widgets it holds. Widgets already in the panel keep their place and their own settings; widgets
 * ticked anew are added at the end.
 */
class BottomPanelPage extends cv.SettingsTab {
  private final OrderBookSettings settings;

  BottomPanelPage(OrderBookPreferences preferences, OrderBookSettings settings) {
    super(preferences, "TAB_BOTTOM_PANEL");
    this.settings = settings;
  }

  @Override
  protected void createContent() {
    // With no saved data every widget box is unticked and disabled, and apply changes nothing.
    BottomPanelData data = (BottomPanelData) settings.get("bottomPanel");
    CheckBox enabled = createCheckBox(settings, "bottomPanelEnabled", "LBL_SHOW_BOTTOM_PANEL");
    addRow("LBL_BOTTOM_PANEL", enabled);

    // A LinkedHashMap keeps the boxes in TPWidget order, and new entries are appended in that
    // order.
    Map<TPWidget, CheckBox> boxes = new LinkedHashMap<>();
    for (TPWidget w : TPWidget.values())
      boxes.put(w, createCheckBox("WIDGET_" + w.name(), data != null && contains(data, w)));
    addCheckBoxGroup(new ArrayList<>(boxes.values()));

    addRefreshAction(() -> {
      for (CheckBox box : boxes.values()) box.setDisable(!enabled.isSelected() || data == null);
    });

    addApplyAction(() -> {
      if (data == null) return;
      List<WidgetEntry> entries = new ArrayList<>();
      // Entries whose widget stays ticked are kept; an entry is dropped with its widget.
      for (WidgetEntry entry : (List<WidgetEntry>) data.getWidgets()) {
        for (Map.Entry<TPWidget, CheckBox> b : boxes.entrySet()) {
          // The break adds an entry only once, even when several ticked widgets match it.
          if (b.getValue().isSelected() && entry.hasType(b.getKey())) {
            entries.add(entry);
            break;
          }
        }
      }
      for (Map.Entry<TPWidget, CheckBox> b : boxes.entrySet()) {
        // New widgets are checked against the data before it is cleared, so only widgets with no
        // entry get a fresh one; entries A and B, with A unticked and C ticked, become B and C.
        if (b.getValue().isSelected() && !contains(data, b.getKey())) entries.add(new WidgetEntry(b.getKey()));
      }
      // The same list object is emptied and refilled, then the data is set back under
      // "bottomPanel".
      data.getWidgets().clear();
      data.getWidgets().addAll(entries);
      settings.set("bottomPanel", data);
    });
  }

  static boolean contains(BottomPanelData data, TPWidget w) {
    // A linear scan of the entries, true on the first entry of that type.
    for (WidgetEntry entry : (List<WidgetEntry>) data.getWidgets()) if (entry.hasType(w)) return true;
    return false;
  }
}
