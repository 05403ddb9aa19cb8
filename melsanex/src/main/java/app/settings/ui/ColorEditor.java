/*
 * Edits one color setting stored in Settings. The constructor reads the stored ColorInfo, falling
 * back to the descriptor default, and shows a color picker. When the descriptor supports disabling
 * it also shows an enabled check box. save writes a new ColorInfo under the descriptor id.
 * enableFields runs at the end of the constructor and on each change of the row's disabled state.
 */
package app.settings.ui;

import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.ColorDescriptor;

import controls.ColorPickerButton;

import javafx.beans.Observable;
import javafx.scene.control.CheckBox;

public class ColorEditor extends SettingRow {
  private ColorPickerButton colorPicker;
  private CheckBox enabledCheckBox;
  private Settings settings;
  private ColorDescriptor colorDescriptor;

  public ColorEditor(ColorDescriptor cd, Settings s, boolean readOnly) {
    this.settings = s;
    this.colorDescriptor = cd;

    ColorInfo ci = s.getColorInfo(cd.getId());
    // The descriptor default is used when nothing is stored; if that is null too, the picker
    // starts empty and the check box unticked, unless the descriptor cannot be disabled.
    if(ci == null) ci = cd.getDefaultValue();
    colorPicker = createColorPicker(ci == null ? null : ci.getColor());
    enabledCheckBox = createCheckBox("LBL_ENABLED", ci == null ? !cd.isSupportsDisable() : ci.isEnabled());
    getChildren().add(colorPicker);
    if(cd.isSupportsDisable()) getChildren().add(enabledCheckBox);
    disabledProperty().addListener((Observable o) -> enableFields());
    if(readOnly) setDisable(true);
    enableFields();
  }

  @Override
  public void save() {
    // The enabled flag is saved even when the box is hidden; it then keeps its initial value.
    settings.setColor(colorDescriptor.getId(), new ColorInfo(colorPicker.getColor(), enabledCheckBox.isSelected()));
  }

  @Override
  public void enableFields() {
    enabledCheckBox.setDisable(this.isDisable());
    // The picker is editable only while the row is enabled and the box is ticked.
    colorPicker.setDisable(this.isDisable() || !enabledCheckBox.isSelected());
  }
}
