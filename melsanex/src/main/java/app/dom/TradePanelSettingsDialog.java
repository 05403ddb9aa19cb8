/*
 * Opens a dialog over a TradePanel's SessionState, with controls filled from the current settings;
 * nothing is written outside the OK handler. For every group, the name field and the per-widget
 * check boxes are kept in maps keyed by the group. The OK handler reads these maps to rename each
 * group and rebuild its widget list. After all groups are written, panel.buildGroups is called and
 * the dialog closes.
 */
package app.dom;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.Enums.TPWidget;

import config.BottomPanelData;
import config.WidgetEntry;
import controls.BaseDialog;
import session.SessionState;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

/**
 * Settings of a dock trade panel: where it docks, whether a selected order brings the order
 * ticket forward, and the name and widgets of each trade group. OK writes them into the panel's
 * settings and builds the groups again.
 */
public class TradePanelSettingsDialog extends BaseDialog {

  public TradePanelSettingsDialog(TradePanel panel) {
    super(false);
    setTitle(getString("TITLE_TRADE_PANEL_SETTINGS"));
    setIcon(Icon.PREFERENCES);
    SessionState settings = panel.getSettings();

    ComboBox<Align> locCombo = new ComboBox<>();
    // Only the left and right alignments are offered.
    locCombo.getItems().setAll(Align.leftRight());
    locCombo.setValue((Align) settings.get("loc"));
    CheckBox ticketBox = createCheckBox("LBL_SHOW_ORDER_TICKET", settings.is("showOrderTicket"));

    GridPane grid = createGridPane();
    int r = 0;
    grid.addRow(r++, createLabel("LBL_LOCATION"), locCombo);
    grid.add(ticketBox, 1, r++);

    // One name field and one box per widget type for each group.
    List<BottomPanelData> groups = settings.getGroups();
    // Insertion-ordered maps keep the groups in the order of settings.getGroups and each group's
    // boxes in the order of TPWidget.values.
    Map<BottomPanelData, TextField> names = new LinkedHashMap<>();
    Map<BottomPanelData, Map<TPWidget, CheckBox>> widgets = new LinkedHashMap<>();
    for (BottomPanelData group : groups) {
      TextField name = createTextField((String) group.get("name"), 150, true);
      Map<TPWidget, CheckBox> boxes = new LinkedHashMap<>();
      VBox column = new VBox(4);
      for (TPWidget w : TPWidget.values()) {
        // A box starts ticked when the group already has an entry of that widget type.
        CheckBox box = createCheckBox("WIDGET_" + w.name(), BottomPanelPage.contains(group, w));
        boxes.put(w, box);
        column.getChildren().add(box);
      }
      names.put(group, name);
      widgets.put(group, boxes);
      grid.addRow(r++, createLabel("LBL_GROUP"), name);
      grid.add(column, 1, r++);
    }
    setContent(grid);

    setButtons(createOkButton(e -> {
      // An invalid form leaves the dialog open and changes nothing.
      if (isInvalid()) return;
      settings.set("loc", locCombo.getValue());
      settings.set("showOrderTicket", ticketBox.isSelected());
      for (BottomPanelData group : groups) {
        // Names are stored trimmed.
        group.set("name", names.get(group).getText().trim());
        List<WidgetEntry> entries = new ArrayList<>();
        // Widgets that stay ticked keep their entries; newly ticked ones are added at the end.
        for (WidgetEntry entry : (List<WidgetEntry>) group.getWidgets()) {
          // Example: a group with entries of types A and B, with B and C ticked, ends with B's old
          // entry followed by a new entry of type C, and A's entry is dropped.
          for (Map.Entry<TPWidget, CheckBox> b : widgets.get(group).entrySet()) {
            if (b.getValue().isSelected() && entry.hasType(b.getKey())) {
              entries.add(entry);
              break;
            }
          }
        }
        // This check still reads the group's old widget list, so it must stay before the clear
        // below.
        for (Map.Entry<TPWidget, CheckBox> b : widgets.get(group).entrySet()) {
          if (b.getValue().isSelected() && !BottomPanelPage.contains(group, b.getKey())) entries.add(new WidgetEntry(b.getKey()));
        }
        // The list is emptied and refilled in place rather than replaced by entries.
        group.getWidgets().clear();
        group.getWidgets().addAll(entries);
      }
      // The groups are rebuilt only once every group has been written.
      panel.buildGroups();
      close(false);
    }), createCancelButton());
  }
}
