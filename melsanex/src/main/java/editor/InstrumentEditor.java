/*
 * The constructor fills each control from the instrument and wires OK to save, then close. A
 * refresh action, rerun whenever a double spinner changes, keeps OK disabled while the tick is not
 * positive. save writes every field before its single MWInstrument.update call, so listeners see
 * the whole edit at once. Cancel changes nothing, since only save touches the instrument.
 */
package editor;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.databean.MWInstrument;

import controls.BaseDialog;

import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Edits the details of an instrument that the user may set: its title, currency, point value,
 * minimum tick, contract size and notes. OK writes them into the instrument and registers it
 * again, so that the instrument directory and its listeners follow.
 */
public class InstrumentEditor extends BaseDialog {
  private final MWInstrument instrument;
  private final TextField titleField;
  private final TextField currencyField;
  private final Spinner<Double> pointValueSpinner;
  private final Spinner<Double> minTickSpinner;
  private final Spinner<Integer> contractSizeSpinner;
  private final TextArea notesArea;

  public InstrumentEditor(MWInstrument instrument) {
    super(false);
    this.instrument = instrument;
    setIcon(Icon.PENCIL);
    setTitle(getString("TITLE_EDIT_INSTRUMENT", instrument.getSymbolDisplay()));

    titleField = createInputField(instrument.getTitle(), false);
    currencyField = createTextField(instrument.getCurrency(), 80, false);
    pointValueSpinner = createDoubleSpinner(instrument.getPointValue());
    minTickSpinner = createDoubleSpinner(instrument.getMinTick());
    // Contract size is a whole number from 0 up.
    contractSizeSpinner = createSpinner(instrument.getContractSize(), 0, Integer.MAX_VALUE, 1);
    notesArea = new TextArea(instrument.getNotes());
    notesArea.setPrefRowCount(4);
    notesArea.setWrapText(true);

    GridPane grid = createGridPane();
    int r = 0;
    grid.addRow(r++, createLabel("LBL_SYMBOL"), new Label(instrument.getSymbolDisplay()));
    grid.addRow(r++, createLabel("LBL_TITLE"), titleField);
    grid.addRow(r++, createLabel("LBL_CURRENCY"), currencyField);
    grid.addRow(r++, createLabel("LBL_POINT_VALUE"), pointValueSpinner);
    grid.addRow(r++, createLabel("LBL_MIN_TICK"), minTickSpinner);
    grid.addRow(r++, createLabel("LBL_CONTRACT_SIZE"), contractSizeSpinner);
    grid.addRow(r++, createLabel("LBL_NOTES"), notesArea);
    setContent(grid);

    // A tick of zero or less would make prices impossible to round.
    addRefreshAction(() -> {
      // The spinner's floor is 0, so 0 can be reached, and this check is what blocks it.
      if (okButton != null) okButton.setDisable(minTickSpinner.getValue() == null || minTickSpinner.getValue() <= 0);
    });
    setButtons(createOkButton(e -> {
      save();
      close(false);
    }), createCancelButton());
    enableFields();
  }

  private Spinner<Double> createDoubleSpinner(double value) {
    // The range is 0 to Double.MAX_VALUE with a step of 1.0, so a tick of 0.25 steps up to 1.25,
    // and stepping down stops at 0, which disables OK.
    Spinner<Double> s = new Spinner<>(0, Double.MAX_VALUE, value, 1.0);
    s.setEditable(true);
    // Each value change calls enableFields, so OK follows the tick as it changes.
    s.valueProperty().addListener((o, a, b) -> enableFields());
    return s;
  }

  /** Writes the fields into the instrument and registers it again. */
  private void save() {
    String title = titleField.getText() == null ? "" : titleField.getText().trim();
    // A blank title or currency is stored as null; notes are stored as typed, even when empty.
    instrument.setTitle(title.isEmpty() ? null : title);
    String currency = currencyField.getText() == null ? "" : currencyField.getText().trim();
    instrument.setCurrency(currency.isEmpty() ? null : currency);
    instrument.setPointValue(pointValueSpinner.getValue());
    instrument.setMinTick(minTickSpinner.getValue());
    instrument.setContractSize(contractSizeSpinner.getValue());
    instrument.setNotes(notesArea.getText());
    MWInstrument.update(instrument);
  }
}
