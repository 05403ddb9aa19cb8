/*
 * Order-quantity field built around one float property. The spinner's value factory and that
 * property mirror each other through two listeners, and with panel properties the same value is
 * also bound both ways to the panel's quantity. setInstrument takes the factory's step and minimum
 * from the instrument and can load its default quantity. The panel constructor must apply the
 * instrument and settle the quantity before it binds. destroy removes the listener and the
 * bindings that constructor added.
 */
package controls;

import com.melsanex.platform.databean.MWInstrument;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.FloatProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleFloatProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;

/**
 * An order quantity: a spinner that steps by the instrument's quantity increment and starts at its
 * default quantity. Made with the properties of a panel it follows the panel's instrument and keeps
 * the quantity and the reduce-only flag in step with them both ways.
 */
public class QuantityEditor extends HBox {
  private final FloatProperty value = new SimpleFloatProperty();
  private final Spinner<Double> spinner = new Spinner<>();
  /**
   * Until an instrument is applied, the range is 0 up to Double.MAX_VALUE, the start value 1 and
   * the step 1.
   */
  private final SpinnerValueFactory.DoubleSpinnerValueFactory factory = new SpinnerValueFactory.DoubleSpinnerValueFactory(0, Double.MAX_VALUE, 1, 1);
  private ObjectProperty instrumentProperty;
  private FloatProperty quantityProperty;
  private BooleanProperty reduceOnlyProperty;
  private CheckBox reduceOnlyBox;
  /**
   * Kept in a field so destroy can remove this same listener; a new instrument loads its default
   * quantity, which reaches the panel's quantity through the binding.
   */
  private final ChangeListener<Object> instrumentListener = (o, old, i) -> setInstrument((MWInstrument)i, true);

  /** A quantity for orders in the instrument. */
  public QuantityEditor(MWInstrument instrument) {
    build();
    setInstrument(instrument, true);
  }

  /** A quantity that follows the panel's instrument, quantity and reduce-only flag. */
  @SuppressWarnings("unchecked")
  public QuantityEditor(ObjectProperty instrumentProperty, FloatProperty quantityProperty, BooleanProperty reduceOnlyProperty) {
    build();
    this.instrumentProperty = instrumentProperty;
    this.quantityProperty = quantityProperty;
    this.reduceOnlyProperty = reduceOnlyProperty;
    // The panel's quantity wins; without one the instrument's default becomes the panel's.
    setInstrument((MWInstrument)instrumentProperty.get(), true);
    // A panel quantity of 5 overrides an instrument default of 10; a panel quantity of 0 is
    // replaced by that 10 instead.
    if (quantityProperty.get() > 0) setValue(quantityProperty.get());
    else quantityProperty.set(value.get());
    // Binding comes last because bindBidirectional copies the panel's quantity into value at once;
    // by now both already hold the same number.
    value.bindBidirectional(quantityProperty);
    instrumentProperty.addListener(instrumentListener);
    reduceOnlyBox = new CheckBox(BaseDialog.getString("LBL_REDUCE_ONLY"));
    // The check box and the panel's reduce-only flag change together in both directions.
    reduceOnlyBox.selectedProperty().bindBidirectional(reduceOnlyProperty);
    getChildren().add(reduceOnlyBox);
  }

  private void build() {
    spinner.setValueFactory(factory);
    spinner.setEditable(true);
    spinner.setPrefWidth(100);
    factory.setConverter(new javafx.util.StringConverter<Double>() {
      @Override
      public String toString(Double d) {
        if (d == null) return "";
        // Whole numbers show without a decimal part: 5.0 as "5", while 2.5 stays "2.5".
        return d == Math.rint(d) ? Long.toString(d.longValue()) : Double.toString(d);
      }

      @Override
      public Double fromString(String s) {
        try {
          // Commas are dropped first, so "1,000" reads as 1000.
          double d = Double.parseDouble(s.trim().replace(",", ""));
          // A negative number keeps the current value, so the field falls back to it.
          return d < 0 ? factory.getValue() : d;
        }
        catch (RuntimeException e) {
          // Unparseable text, or null text (where trim throws), also keeps the current value
          // instead of failing.
          return factory.getValue();
        }
      }
    });
    // The value follows the spinner and the spinner the value.
    factory.valueProperty().addListener((o, old, d) -> {
      // The equality checks here and in the next listener stop the two from setting each other
      // back and forth.
      if (d != null && d.floatValue() != value.get()) value.set(d.floatValue());
    });
    value.addListener((o, old, v) -> {
      if (factory.getValue() == null || factory.getValue().floatValue() != v.floatValue()) factory.setValue(v.doubleValue());
    });
    // Typed text counts once the field loses the focus or Enter is pressed.
    spinner.getEditor().focusedProperty().addListener((o, old, focused) -> {
      // commitValue runs the typed text through the converter into the factory's value when the
      // editor loses the focus.
      if (!focused) spinner.commitValue();
    });
    setAlignment(Pos.CENTER_LEFT);
    setSpacing(4);
    getChildren().add(spinner);
  }

  /** Steps by the instrument's increment; the instrument's default quantity is shown when asked. */
  private void setInstrument(MWInstrument i, boolean useDefault) {
    // Without an instrument the step is 1 and the minimum 0.
    float step = i == null ? 1 : i.getQuantityInc();
    // An increment of 0 or less falls back to 1; an increment of 0.01 steps 1.00 to 1.01.
    factory.setAmountToStepBy(step > 0 ? step : 1);
    // A minimum quantity of 0 or less leaves the floor at 0.
    factory.setMin(i == null || i.getMinQuantity() <= 0 ? 0 : i.getMinQuantity());
    // Every call made here passes true, so the default replaces the quantity whenever the
    // instrument has a positive one.
    if (useDefault && i != null && i.getDefaultQuantity() > 0) setValue(i.getDefaultQuantity());
  }

  public FloatProperty valueProperty() {
    return value;
  }

  public float getValue() {
    return value.get();
  }

  public void setValue(float v) {
    // Goes through the listeners to the spinner and, while bound, on to the panel's quantity.
    value.set(v);
  }

  /** The quantity to order. */
  public float getQuantity() {
    return getValue();
  }

  /** The text field of the spinner. */
  public TextField getEditor() {
    return spinner.getEditor();
  }

  public ReadOnlyBooleanProperty editorFocusedProperty() {
    return spinner.getEditor().focusedProperty();
  }

  public boolean isEditorFocused() {
    return spinner.getEditor().isFocused();
  }

  /** Puts the focus in the text, selected, so a quantity can be typed at once. */
  public void focus() {
    spinner.getEditor().requestFocus();
    // Selecting the text lets a typed number replace it rather than add to it.
    spinner.getEditor().selectAll();
  }

  /** Stops following the panel's properties. */
  public void destroy() {
    // The null checks let destroy run on an editor made with the instrument alone, where these
    // fields were never set.
    if (instrumentProperty != null) instrumentProperty.removeListener(instrumentListener);
    if (quantityProperty != null) value.unbindBidirectional(quantityProperty);
    if (reduceOnlyBox != null) reduceOnlyBox.selectedProperty().unbindBidirectional(reduceOnlyProperty);
    instrumentProperty = null;
    quantityProperty = null;
  }
}
