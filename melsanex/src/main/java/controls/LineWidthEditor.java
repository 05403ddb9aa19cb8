/*
 * Spinner for a line width that also reads and writes it as a float: the float getter and setters
 * convert to and from the spinner's Double value, and lineWidthProperty hands out the value
 * factory's own property for binding.
 */
package controls;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

/**
 * A spinner for a line width in pixels, from 0 to 20 in steps of half a pixel.
 */
public class LineWidthEditor extends Spinner<Double> {
  public LineWidthEditor() {
    // Starts at 1 pixel; each arrow press moves by 0.5, so 1 becomes 1.5, then 2.
    super(new SpinnerValueFactory.DoubleSpinnerValueFactory(0, 20, 1, 0.5));
    setEditable(true);
    setPrefWidth(75);
  }

  public float getLineWidth() {
    // A null spinner value reads as 0 rather than failing on unboxing.
    return getValue() == null ? 0f : getValue().floatValue();
  }

  public void setLineWidth(float width) {
    getValueFactory().setValue((double)width);
  }

  public void setLineWidth(Float width) {
    // A null Float sets the width to 0.
    setLineWidth(width == null ? 0f : width.floatValue());
  }

  public ObjectProperty<Double> lineWidthProperty() {
    return getValueFactory().valueProperty();
  }
}
