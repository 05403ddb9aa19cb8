/*
 * Edits a shade setting with a color picker and a display check box, both filled from the saved
 * ShadeInfo or, when none is saved, from the descriptor. save writes a new ShadeInfo back from the
 * two controls.
 */
package app.settings.ui;

import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.ShadeInfo;
import com.melsanex.platform.sdk.common.desc.ShadeDescriptor;

import controls.ColorEditor;

import javafx.scene.control.CheckBox;

public class ShadeSettingsPane extends SettingRow {

  public ShadeSettingsPane(ShadeDescriptor linePair, Settings settings, boolean indicatorMode) {
    this.settings = settings;
    this.shadeDescriptor = linePair;

    ShadeInfo shadeInfo = settings.getShade(linePair.getId());
    colorPicker = createColorPicker(shadeInfo == null ? linePair.getColor() : shadeInfo.getColor());
    displayCheckBox = createCheckBox("LBL_DISPLAY", shadeInfo == null ? linePair.isEnabled() : shadeInfo.isEnabled());

    addControl(colorPicker);
    // The check box is shown only when disabling is supported, yet save and enableFields still
    // read it, keeping its initial value.
    if (linePair.isSupportsDisable()) addControl(displayCheckBox);
    // In indicator mode the whole row is disabled.
    if (indicatorMode) setDisable(true);

    enableFields();
  }

  @Override
  public void save() {
    // A descriptor with line pairs is saved in that form; otherwise its two line keys and shade
    // type are used.
    if (shadeDescriptor.getLinePairs() != null) {
      settings.setShade(shadeDescriptor.getId(), new ShadeInfo(shadeDescriptor.getLinePairs(), colorPicker.getColor(), displayCheckBox.isSelected()));
    } else {
      settings.setShade(shadeDescriptor.getId(), new ShadeInfo(shadeDescriptor.getLineKey1(), shadeDescriptor.getLineKey2(), shadeDescriptor.getShadeType(), colorPicker.getColor(), displayCheckBox.isSelected()));
    }
  }

  @Override
  public void applyTheme(BarTheme theme) {
    super.applyTheme(theme);
    // The theme only fills a missing color and never replaces a chosen one.
    if (colorPicker.getColor() == null) colorPicker.setColor(theme.getStudyBar());
  }

  @Override
  public void enableFields() {
    displayCheckBox.setDisable(isDisable());
    // The color stays locked while the row is disabled or the shade is not displayed.
    colorPicker.setDisable(isDisable() || !displayCheckBox.isSelected());
  }

  private ShadeDescriptor shadeDescriptor;
  private ColorEditor colorPicker;
  private CheckBox displayCheckBox;
  private Settings settings;
}
