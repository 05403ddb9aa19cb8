/*
 * Edits a border's line width, color and enabled flag. The constructor seeds the controls from a
 * BorderInfo, or from defaults when it is null, and keeps that BorderInfo in an observable
 * property. save builds a new BorderInfo from the controls and puts it into the same property,
 * which getValue and valueProperty expose. setValue only replaces the property value and leaves
 * the controls unchanged.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Colors2;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.BorderInfo;

import controls.ColorPickerButton;
import controls.LineWidthEditor;

import java.awt.Color;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.CheckBox;

public class BorderEditor extends SettingRow {
  private ColorPickerButton colorPicker;
  private LineWidthEditor widthSpinner;
  private CheckBox enabledCheckBox;
  private Color defaultColor;

  public BorderEditor(BorderInfo borderInfo) {
    borderProperty.set(borderInfo);
    java.awt.Color color = borderInfo == null ? null : borderInfo.getColor();
    if(color == null) {
      color = UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK;
      // defaultColor is only set when no color was stored; it is white on the dark theme and black
      // otherwise.
      defaultColor = color;
    }
    colorPicker = createColorPicker(color);
    // A null border starts at width 1 with the enabled box unticked.
    widthSpinner = createLineWidthEditor(borderInfo == null ? 1 : borderInfo.getWidth());
    enabledCheckBox = createCheckBox("LBL_ENABLED", borderInfo == null ? false : borderInfo.isEnabled());
    getChildren().setAll(widthSpinner, colorPicker, enabledCheckBox);
    enableFields();
  }

  public java.awt.Color getColor() {
    return colorPicker.getColor();
  }

  public void setColor(java.awt.Color c) {
    colorPicker.setColor(c);
  }

  public float getLineWidth() {
    return widthSpinner.getLineWidth();
  }

  public void setLineWidth(float w) {
    widthSpinner.setLineWidth(w);
  }

  public boolean isEnabled() {
    return enabledCheckBox.isSelected();
  }

  public void setEnabled(boolean b) {
    enabledCheckBox.setSelected(b);
  }

  public void setValue(BorderInfo b) {
    borderProperty.set(b);
  }
  public BorderInfo getValue() {
    return (BorderInfo)borderProperty.get();
  }
  public ObjectProperty valueProperty() {
    return borderProperty;
  }

  @Override
  public void save() {
    java.awt.Color color = colorPicker.getColor();
    // A color equal to the theme default picked in the constructor is stored as null, so an unset
    // color stays unset after saving.
    if(CommonUtil.isEqual(color, defaultColor)) color = null;
    borderProperty.set(new BorderInfo(widthSpinner.getLineWidth(), color, enabledCheckBox.isSelected()));
  }

  @Override
  public void enableFields() {
    // Width and color are editable only while the box is ticked and the row is enabled; the box
    // itself follows only the row's state.
    boolean on = enabledCheckBox.isSelected() && !this.isDisable();
    widthSpinner.setDisable(!on);
    colorPicker.setDisable(!on);
    enabledCheckBox.setDisable(this.isDisable());
  }

  /**
   * Field initializers run before the constructor body, so this property already exists when the
   * constructor sets it.
   */
  private ObjectProperty borderProperty = new SimpleObjectProperty();
}
