/*
 * Builds a form from an OrderPreset by copying each preset value into a combo box, spinner, check
 * box or text field when it is constructed. The values go back into the preset only when getPreset
 * is called, so the preset object stays unchanged while the user edits. getError checks the typed
 * text of the editable number spinners, and getPreset then commits that text into their values.
 * Rows run top to bottom in one grid, with an instrument row first only when an instrument is
 * given.
 */
package app.dom;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.OrderPreset;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Edits one order preset: order type, TIF, expiry, quantity and its step, the offsets in ticks,
 * trigger outside trading hours and the trade route. getPreset writes the fields into the preset.
 */
public class OrderPresetPane extends GridPane {
  /**
   * Held and returned by getPreset, which writes the edited values into this same object rather
   * than into a copy.
   */
  private final OrderPreset preset;
  private final ComboBox<Enums.OrderType> orderTypeBox = new ComboBox<>();
  private final ComboBox<Enums.TIF> tifBox = new ComboBox<>();
  private final ComboBox<Enums.OrderExpiry> expiryBox = new ComboBox<>();
  private final Spinner<Double> quantitySpinner, quantityIncSpinner;
  private final Spinner<Integer> offsetSpinner, limitOffsetSpinner, stopOffsetSpinner, trailOffsetSpinner;
  private final CheckBox triggerOTHBox = new CheckBox(LogMessages.get("LBL_TRIGGER_OTH"));
  private final TextField tradeRouteField = new TextField();

  /**
   * @param instrument the instrument of an instrument's preset, or null for a type default
   */
  public OrderPresetPane(OrderPreset preset, MWInstrument instrument) {
    this.preset = preset;
    setHgap(8);
    setVgap(5);
    setPadding(new Insets(10));
    orderTypeBox.getItems().setAll(Enums.OrderType.values());
    orderTypeBox.setValue(preset.getOrderType());
    tifBox.getItems().setAll(Enums.TIF.values());
    tifBox.setValue(preset.getTif());
    expiryBox.getItems().setAll(Enums.OrderExpiry.values());
    expiryBox.setValue(preset.getOrderExpiry());
    // A step of 0 or below falls back to 1. The quantity starts at no less than one step, so a
    // preset with quantity 0 and step 0.5 shows 0.5.
    double inc = preset.getQuantityInc() > 0 ? preset.getQuantityInc() : 1;
    quantitySpinner = new Spinner<>(inc, 99999999.0, Math.max(inc, preset.getQuantity()), inc);
    quantitySpinner.setEditable(true);
    // The step spinner moves by the step it starts with, for example 0.5 at a time. It is not made
    // editable, so getError and the commit loop in getPreset pass over it.
    quantityIncSpinner = new Spinner<>(0.00000001, 99999999.0, inc, inc);
    offsetSpinner = intSpinner(preset.getOffset());
    limitOffsetSpinner = intSpinner(preset.getLimitOffset());
    stopOffsetSpinner = intSpinner(preset.getStopOffset());
    trailOffsetSpinner = intSpinner(preset.getTrailOffset());
    triggerOTHBox.setSelected(preset.isTriggerOTH());
    // A null route shows as an empty field, and getPreset turns an empty field back into null.
    tradeRouteField.setText(preset.getTradeRoute() == null ? "" : preset.getTradeRoute());

    // Row numbers are counted rather than fixed, so every row moves down by one when the
    // instrument row is present.
    int row = 0;
    if (instrument != null) addRow(row++, label("LBL_INSTRUMENT"), new Label(instrument.getTitle()));
    addRow(row++, label("LBL_ORDER_TYPE"), orderTypeBox);
    addRow(row++, label("LBL_TIF"), tifBox);
    addRow(row++, label("LBL_EXPIRES"), expiryBox);
    addRow(row++, label("LBL_QUANTITY"), quantitySpinner);
    addRow(row++, label("LBL_QUANTITY_INC"), quantityIncSpinner);
    addRow(row++, label("LBL_OFFSET"), offsetSpinner);
    addRow(row++, label("LBL_LIMIT_OFFSET"), limitOffsetSpinner);
    addRow(row++, label("LBL_STOP_OFFSET"), stopOffsetSpinner);
    addRow(row++, label("LBL_TRAIL_OFFSET"), trailOffsetSpinner);
    addRow(row++, label("LBL_TRADE_ROUTE"), tradeRouteField);
    // The empty label keeps the check box in the value column, under the other fields.
    addRow(row++, new Label(""), triggerOTHBox);
  }

  private static Spinner<Integer> intSpinner(int value) {
    // Offsets in ticks run from 0 to 99999 in steps of 1, and they can be typed as well as
    // stepped.
    Spinner<Integer> s = new Spinner<>(0, 99999, value, 1);
    s.setEditable(true);
    return s;
  }

  private static Label label(String key) {
    return new Label(LogMessages.get(key));
  }

  /**
   * The text key of what keeps the fields from making a preset: a number field left empty or not
   * a number, as the quantity must be given. Null when they are all right.
   */
  public String getError() {
    for (Spinner<?> s : numberFields()) {
      try {
        // Parses the editor text with the spinner's own converter without committing it. The
        // toString call makes a null result, as from an empty field, throw as well, so it is
        // caught like a parse error.
        if (s.isEditable()) s.getValueFactory().getConverter().fromString(s.getEditor().getText().trim()).toString();
      }
      catch (RuntimeException e) {
        return "MSG_ENTER_VALID_NUMBER";
      }
    }
    return null;
  }

  private java.util.List<Spinner<?>> numberFields() {
    return java.util.List.of(quantitySpinner, quantityIncSpinner, offsetSpinner, limitOffsetSpinner, stopOffsetSpinner, trailOffsetSpinner);
  }

  /** The preset with the values of the fields, as typed in them. */
  public OrderPreset getPreset() {
    // Typed text reaches a spinner's value only when it is committed, so this runs before any
    // value is read. It parses with the same converters that getError tries, so call getError
    // first and go on only when it returns null.
    for (Spinner<?> s : numberFields()) if (s.isEditable()) s.commitValue();
    preset.setOrderType(orderTypeBox.getValue());
    preset.setTif(tifBox.getValue());
    preset.setOrderExpiry(expiryBox.getValue());
    // Spinner values are doubles and are stored in the preset as floats.
    preset.setQuantity(quantitySpinner.getValue().floatValue());
    preset.setQuantityInc(quantityIncSpinner.getValue().floatValue());
    preset.setOffset(offsetSpinner.getValue());
    preset.setLimitOffset(limitOffsetSpinner.getValue());
    preset.setStopOffset(stopOffsetSpinner.getValue());
    preset.setTrailOffset(trailOffsetSpinner.getValue());
    preset.setTriggerOTH(triggerOTHBox.isSelected());
    String route = tradeRouteField.getText().trim();
    preset.setTradeRoute(route.isEmpty() ? null : route);
    return preset;
  }
}
