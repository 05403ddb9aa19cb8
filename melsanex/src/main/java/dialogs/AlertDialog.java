/*
 * The constructor builds either an instrument chooser or a fixed label, adds the conditions pane,
 * and routes OK to save. A refresh action keeps OK disabled while the chooser holds no instrument.
 * save first checks the conditions. It then writes the instrument and the conditions into the
 * alert and refreshes the alert's last value and name. Only after that does it hand the alert to
 * the directory. destroy passes on to the conditions pane.
 */
package dialogs;

import alerts.AlertConditionsPane;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertDirectory;
import com.melsanex.platform.databean.MWInstrument;

import controls.BaseDialog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.GridPane;

/**
 * Edits an alert: its instrument, while it is new or opened where the instrument may change and
 * it is not drawn on a chart, and its conditions (AlertConditionsPane). OK writes the edits to the
 * alert, names it again and saves it in the AlertDirectory, which adds a new alert and tells the
 * panels and charts of a changed one; Cancel leaves the alert as it was.
 */
public class AlertDialog extends BaseDialog {
  private final Alert alert;
  private final AlertConditionsPane conditionsPane;
  private ComboBox<MWInstrument> instrumentBox;

  /**
   * @param newAlert true for an alert that is not in the directory yet
   * @param instrumentEditable true when opened from a list of alerts, where the instrument of a
   *        global alert may be changed
   */
  public AlertDialog(Alert alert, boolean newAlert, boolean instrumentEditable) {
    super(false);
    this.alert = alert;
    setTitle(getString(newAlert ? "TITLE_CREATE_ALERT" : "TITLE_EDIT_ALERT"));
    Node instrumentNode;
    // Only a global alert gets a chooser, and only when it is new or opened from a list; otherwise
    // the instrument is a label, blank when there is none.
    if ((newAlert || instrumentEditable) && alert.isGlobal()) {
      List<MWInstrument> list = new ArrayList<>(MWInstrument.getAll());
      // String.valueOf keeps a null symbol from breaking the sort; such an instrument is ordered
      // as the text "null".
      list.sort(Comparator.comparing(i -> String.valueOf(i.getSymbolDisplay())));
      // An instrument missing from MWInstrument.getAll is put first, so the chooser can still show
      // the alert's current value.
      if (alert.getInstrument() != null && !list.contains(alert.getInstrument())) list.add(0, alert.getInstrument());
      instrumentBox = createComboBox(list);
      instrumentBox.setValue(alert.getInstrument());
      instrumentBox.setCellFactory(l -> instrumentCell());
      instrumentBox.setButtonCell(instrumentCell());
      instrumentNode = instrumentBox;
    }
    else instrumentNode = new Label(alert.getInstrument() == null ? "" : alert.getInstrument().getSymbolDisplay());
    conditionsPane = new AlertConditionsPane(alert);

    GridPane grid = createGridPane();
    grid.addRow(0, createLabel("LBL_INSTRUMENT"), instrumentNode);
    grid.add(conditionsPane, 0, 1, 2, 1);
    setContent(grid);
    setButtons(createOkButton(e -> save()), createCancelButton());
    // instrumentBox is null when a label is shown, and then this check never disables OK.
    addRefreshAction(() -> okButton.setDisable(instrumentBox != null && instrumentBox.getValue() == null));
  }

  private static ListCell<MWInstrument> instrumentCell() {
    return new ListCell<MWInstrument>() {
      @Override
      protected void updateItem(MWInstrument item, boolean empty) {
        super.updateItem(item, empty);
        setText(empty || item == null ? null : item.getSymbolDisplay());
      }
    };
  }

  /** Writes the edits to the alert and saves it; a blank or unreadable value keeps the dialog open. */
  private void save() {
    // collectConditions is read here only to see that at least one condition has a value;
    // applyToAlert writes them afterwards.
    if (conditionsPane.collectConditions().isEmpty()) {
      showError(getTitle(), "MSG_ALERT_NO_VALUE");
      return;
    }
    // The instrument is set only when it differs by CommonUtil.isEqual, so an unchanged choice
    // leaves the alert's instrument untouched.
    if (instrumentBox != null && !CommonUtil.isEqual(instrumentBox.getValue(), alert.getInstrument())) alert.setInstrument(instrumentBox.getValue());
    conditionsPane.applyToAlert();
    // The side of the target the alert waits to cross is taken from the current value.
    alert.updateLastValue();
    // Runs after every edit is written, just before the directory receives the alert.
    alert.updateName();
    AlertDirectory.update(alert);
    // Reached only after the directory has the alert; a failed check above returns first and keeps
    // the dialog open.
    close(false);
  }

  @Override
  public void destroy() {
    conditionsPane.destroy();
  }
}
