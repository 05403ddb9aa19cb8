// Stand-in for ControlsFX's TimePicker, which the served ControlsFX lacks: a time of day edited as
// hours and minutes; not the real control.
package org.controlsfx.control;

import java.time.LocalTime;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.HBox;
import javafx.util.converter.IntegerStringConverter;

/**
 * Picks a time of day with an hour spinner (0-23) and a minute spinner (0-59). Editing either
 * keeps the seconds of the starting time.
 */
public class TimePicker extends HBox {
  private final Spinner<Integer> hours = createSpinner(23);
  private final Spinner<Integer> minutes = createSpinner(59);
  private final ObjectProperty<LocalTime> value = new SimpleObjectProperty<>();

  /**
   * A null time starts at midnight.
   */
  public TimePicker(LocalTime time) {
    super(2);
    value.set(time == null ? LocalTime.MIDNIGHT : time);
    hours.getValueFactory().setValue(getValue().getHour());
    minutes.getValueFactory().setValue(getValue().getMinute());
    hours.valueProperty().addListener((o, old, h) -> { if (h != null) value.set(getValue().withHour(h)); });
    minutes.valueProperty().addListener((o, old, m) -> { if (m != null) value.set(getValue().withMinute(m)); });
    setAlignment(Pos.CENTER_LEFT);
    getChildren().addAll(hours, new Label(":"), minutes);
  }

  public LocalTime getValue() {
    return value.get();
  }

  public ObjectProperty<LocalTime> valueProperty() {
    return value;
  }

  private static Spinner<Integer> createSpinner(int max) {
    SpinnerValueFactory.IntegerSpinnerValueFactory factory = new SpinnerValueFactory.IntegerSpinnerValueFactory(0, max);
    factory.setWrapAround(true);
    // Two digits, as a clock shows them.
    factory.setConverter(new IntegerStringConverter() {
      @Override
      public String toString(Integer v) {
        return v == null ? "" : String.format("%02d", v);
      }
    });
    Spinner<Integer> spinner = new Spinner<>(factory);
    spinner.setEditable(true);
    spinner.setPrefWidth(60);
    return spinner;
  }
}
