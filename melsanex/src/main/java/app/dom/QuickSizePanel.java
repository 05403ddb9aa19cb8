/*
 * Keeps a row of size buttons and a size field in step with three properties it is given: the
 * instrument, the order quantity and the reduce-only flag. A change of instrument rebuilds the
 * buttons from the instrument's quantity step, and a change of quantity rewrites the field's text.
 * The buttons and the field write the quantity property, and the check box is bound both ways to
 * the reduce-only property. destroy removes the listeners and the binding, so it must be called
 * when the panel is dropped.
 */
package app.dom;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.common.TimeFormatter;
import com.melsanex.platform.databean.MWInstrument;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * A row of quick order sizes (multiples of the instrument's quantity step) beside the order size
 * field, with a reduce-only box. Choosing a size or typing one writes the quantity property.
 */
public class QuickSizePanel extends HBox {
  /**
   * Each button's size is the step times one of these. With a step of 0.5 the sizes are 0.5, 1,
   * 1.5, 2.5, 5 and 12.5.
   */
  private static final int[] MULTIPLES = { 1, 2, 3, 5, 10, 25 };

  private final ObjectProperty instrumentProperty;
  private final FloatProperty quantityProperty;
  private final BooleanProperty reduceOnlyProperty;
  private final TextField sizeField = new TextField();
  private final CheckBox reduceOnlyBox = new CheckBox(LogMessages.get("LBL_REDUCE_ONLY"));
  /**
   * Instrument changes reach rebuild through UIUtil.runLater, while quantity changes update the
   * field at once.
   */
  private final ChangeListener instrumentListener = (ob, oldVal, newVal) -> UIUtil.runLater(() -> rebuild());
  private final ChangeListener quantityListener = (ob, oldVal, newVal) -> showQuantity();

  public QuickSizePanel(ObjectProperty instrumentProperty, FloatProperty quantityProperty, BooleanProperty reduceOnlyProperty) {
    this.instrumentProperty = instrumentProperty;
    this.quantityProperty = quantityProperty;
    this.reduceOnlyProperty = reduceOnlyProperty;
    setAlignment(Pos.CENTER_LEFT);
    setSpacing(3);
    sizeField.setPrefColumnCount(6);
    // The typed size is taken on Enter or when the field loses focus; text that is not a positive
    // number restores the current quantity.
    sizeField.setOnAction(e -> commitSize());
    sizeField.focusedProperty().addListener((ob, oldVal, focused) -> { if (!focused) commitSize(); });
    reduceOnlyBox.selectedProperty().bindBidirectional(reduceOnlyProperty);
    instrumentProperty.addListener(instrumentListener);
    quantityProperty.addListener(quantityListener);
    rebuild();
  }

  private float step() {
    MWInstrument instr = (MWInstrument) instrumentProperty.get();
    float step = instr == null ? 1 : instr.getQuantityInc();
    // No instrument, or a step of 0 or below, gives a step of 1.
    return step > 0 ? step : 1;
  }

  private void rebuild() {
    // All children are removed and added again, so the size field and the check box always stay
    // after the buttons.
    getChildren().clear();
    float step = step();
    MWInstrument instr = (MWInstrument) instrumentProperty.get();
    for (int m : MULTIPLES) {
      float qty = step * m;
      Button b = new Button(TimeFormatter.formatQuantity(qty, instr));
      // qty is a new local on each pass of the loop, so each button keeps its own size.
      b.setOnAction(e -> quantityProperty.set(qty));
      getChildren().add(b);
    }
    getChildren().addAll(sizeField, reduceOnlyBox);
    showQuantity();
  }

  private void showQuantity() {
    sizeField.setText(TimeFormatter.formatQuantity(quantityProperty.get(), (MWInstrument) instrumentProperty.get()));
  }

  private void commitSize() {
    try {
      // Commas are removed before parsing, so "1,000" reads as 1000.
      float qty = Float.parseFloat(sizeField.getText().trim().replace(",", ""));
      // Zero and negative sizes are ignored and leave the quantity as it was.
      if (qty > 0) quantityProperty.set(qty);
    } catch (NumberFormatException e) {
      // Falls through to show the quantity that is still in force.
    }
    // The field is always rewritten in the instrument's format, whether the typed text was taken
    // or not.
    showQuantity();
  }

  /** Focuses the size field, so a size can be typed right away. */
  @Override
  public void requestFocus() {
    sizeField.requestFocus();
    // Selecting the text lets a new size replace it as soon as typing starts.
    sizeField.selectAll();
  }

  public void destroy() {
    instrumentProperty.removeListener(instrumentListener);
    quantityProperty.removeListener(quantityListener);
    reduceOnlyBox.selectedProperty().unbindBidirectional(reduceOnlyProperty);
  }
}
