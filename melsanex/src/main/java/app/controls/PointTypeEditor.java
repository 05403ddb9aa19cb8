/*
 * A combo box that lists every PointType and starts at the one passed in; the chosen point type is
 * simply the combo's value.
 */
package app.controls;

import com.melsanex.platform.sdk.common.Enums.PointType;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ComboBox;

/**
 * Picks the shape that a path's points are drawn with.
 */
public class PointTypeEditor extends ComboBox<PointType> {
  public PointTypeEditor(PointType pointType) {
    // setAll replaces the item list, so a new editor never shows duplicates.
    getItems().setAll(PointType.values());
    setValue(pointType);
  }

  public PointType getPointType() { return getValue(); }

  public ObjectProperty<PointType> pointTypeProperty() { return valueProperty(); }
}
