/*
 * For a new position the constructor shows an account chooser and an instrument selector; for an
 * existing one it shows fixed labels. Quantity and price spinners follow in both cases. Every
 * input change calls enableFields, so the refresh action can gate OK. save creates or updates the
 * Position and recomputes its unrealized PnL. It then reports the position to PositionDirectory as
 * created or updated, according to how the editor was opened.
 */
package editor;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.service.AppServices;

import controls.BaseDialog;
import controls.InstrumentSelector;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;

/**
 * Adds a position to a simulated (or replay) account, or edits one: its quantity (negative for a
 * short position) and average price. A new position also takes its account and instrument. OK
 * hands the position to the position directory, which updates the summaries, totals and panels.
 */
public class PositionEditor extends BaseDialog {
  private final Position position;
  /**
   * A property so that InstrumentSelector can write the choice into it; for an existing position
   * it is set once and then only read by save.
   */
  private final ObjectProperty<MWInstrument> instrument = new SimpleObjectProperty<>();
  /**
   * Null while an existing position is edited.
   */
  private ComboBox<Account> accountCombo;
  private final Spinner<Double> quantitySpinner;
  private final Spinner<Double> priceSpinner;

  /** Edits the position; null adds a new one. */
  public PositionEditor(Position position) {
    super(false);
    this.position = position;
    setIcon(position == null ? Icon.PLUS : Icon.PENCIL);
    setTitle(getString(position == null ? "TITLE_ADD_POSITION" : "TITLE_EDIT_POSITION"));

    GridPane grid = createGridPane();
    int r = 0;
    if (position == null) {
      List<Account> accounts = new ArrayList<>();
      // Only simulated and replay accounts are offered; no other account appears in the chooser.
      for (Account a : (List<Account>)AppServices.getAllAccounts()) if (a.isSimulatedAccount() || a.isReplay()) accounts.add(a);
      accountCombo = createComboBox(accounts);
      grid.addRow(r++, createLabel("LBL_ACCOUNT"), accountCombo);
      grid.addRow(r++, createLabel("LBL_INSTRUMENT"), new InstrumentSelector(instrument));
      instrument.addListener(o -> enableFields());
    }
    else {
      instrument.set(position.getInstrument());
      grid.addRow(r++, createLabel("LBL_ACCOUNT"), new Label(position.getAccountName()));
      grid.addRow(r++, createLabel("LBL_INSTRUMENT"), new Label(position.getSymbolDisplay()));
    }
    // Quantity has no practical floor, so a short quantity can be entered; price stops at 0.
    quantitySpinner = createNumberSpinner(position == null ? 1 : position.getQuantity(), -Double.MAX_VALUE);
    priceSpinner = createNumberSpinner(position == null ? 0 : position.getAvgPrice(), 0);
    grid.addRow(r++, createLabel("LBL_QUANTITY"), quantitySpinner);
    grid.addRow(r++, createLabel("LBL_AVG_PRICE"), priceSpinner);
    setContent(grid);

    addRefreshAction(() -> {
      // The short-circuit keeps accountCombo, which is null when editing, from being read; a new
      // position needs both an account and an instrument.
      boolean complete = position != null || (accountCombo.getValue() != null && instrument.get() != null);
      // A quantity of zero keeps OK disabled: stepping down by 1 from the starting 1 reaches 0 and
      // disables it.
      if (okButton != null) okButton.setDisable(!complete || quantitySpinner.getValue() == null || quantitySpinner.getValue() == 0);
    });
    setButtons(createOkButton(e -> {
      save();
      close(false);
    }), createCancelButton());
    enableFields();
  }

  private Spinner<Double> createNumberSpinner(double value, double min) {
    Spinner<Double> s = new Spinner<>(min, Double.MAX_VALUE, value, 1.0);
    s.setEditable(true);
    s.valueProperty().addListener((o, a, b) -> enableFields());
    return s;
  }

  /** Writes the fields into the position, a new one when the editor has none, and registers it. */
  private void save() {
    Position p = position;
    if (p == null) {
      Account account = accountCombo.getValue();
      p = new Position(Account.genUniqueID(), account.getAccountID(), null, LiveTicker.get(instrument.get()), true, account.getServiceType());
    }
    // The spinner's double is narrowed to float, so digits beyond float precision are dropped.
    p.setQuantity(quantitySpinner.getValue().floatValue());
    p.setAvgPrice(priceSpinner.getValue().floatValue());
    // Recomputed after quantity and price are set and before the directory is told.
    p.updateUnrealizedPnL();
    if (position == null) PositionDirectory.created(p);
    else PositionDirectory.updated(p);
  }
}
