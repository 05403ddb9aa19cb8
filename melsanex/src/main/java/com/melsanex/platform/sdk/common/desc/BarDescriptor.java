/*
 * Builds the JavaFX row for a BarInfo setting: a color picker, an optional enabled box and an edit
 * button. Every change in the picker or box writes a new BarInfo back into the Settings and keeps
 * the stored fixed width. After the bar properties dialog closes, the row copies the stored result
 * into its controls. fromJson and the two color converters link the stored form with the FX
 * controls.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.sdk.common.BarInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.BarPropertiesDialog;
import app.settings.ui.ConnectionListener;

import java.awt.Color;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.layout.HBox;

/**
 * Bars drawn by a study, edited as a color and, when the setting can be switched off, an enabled
 * box, with a button that opens the bar properties dialog on the colour, width and enabled flag.
 */
public class BarDescriptor extends SettingDescriptor {

  public BarDescriptor(String id, String label, BarInfo defaultValue, boolean disable) {
    super(id, label, defaultValue, disable);
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    BarInfo info = settings.getBars(getId());
    // A null stored bar falls back to the default; with no default, the picker shows white and the
    // box starts checked.
    if (info == null) info = (BarInfo)getDefaultValue();
    ColorPicker picker = new ColorPicker(toFx(info == null ? null : info.getColor()));
    CheckBox enabled = new CheckBox();
    enabled.setSelected(info == null || info.isEnabled());
    Runnable save = () -> {
      BarInfo current = settings.getBars(getId());
      // The width is read from the currently stored bar on each save, so a width set in the dialog
      // survives later color or enabled edits; with no stored bar it becomes 0.
      settings.setBars(getId(), new BarInfo(toAwt(picker.getValue()), current == null ? 0 : current.getFixedWidth(), enabled.isSelected()));
    };
    picker.valueProperty().addListener(o -> save.run());
    enabled.selectedProperty().addListener(o -> {
      // Switching the bar off greys out the picker but keeps its color, which is still saved.
      picker.setDisable(!enabled.isSelected());
      save.run();
    });
    // Sets the initial state, since the listener above only covers later changes.
    picker.setDisable(!enabled.isSelected());
    // The bar properties dialog edits the width too; the row shows what it wrote.
    Button edit = new Button();
    edit.setGraphic(Icon.PENCIL.get(16));
    edit.setOnAction(e -> {
      BarPropertiesDialog dlg = new BarPropertiesDialog(new ConnectionListener(this, settings));
      dlg.showAndWait();
      BarInfo edited = settings.getBars(getId());
      if (dlg.isCancelled() || edited == null) return;
      picker.setValue(toFx(edited.getColor()));
      // Setting the controls fires their listeners, which save again with the stored width, so the
      // stored bar and the row agree.
      enabled.setSelected(edited.isEnabled());
    });
    HBox box = new HBox(5, picker);
    // Without disable support the box is left out of the row but still exists, so saves always
    // write its initial state.
    if (isSupportsDisable()) box.getChildren().add(enabled);
    box.getChildren().add(edit);
    box.setDisable(readOnly);
    return box;
  }

  @Override
  public Object fromJson(Object json) {
    return BarInfo.parse(json, (BarInfo)getDefaultValue());
  }

  /** The JavaFX form of an AWT color; white when there is none. */
  static javafx.scene.paint.Color toFx(Color c) {
    if (c == null) return javafx.scene.paint.Color.WHITE;
    // JavaFX opacity runs from 0 to 1, so the AWT alpha of 0 to 255 is divided; for example, 128
    // gives about 0.5.
    return javafx.scene.paint.Color.rgb(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0);
  }

  /** The AWT form of a JavaFX color. */
  static Color toAwt(javafx.scene.paint.Color c) {
    if (c == null) return null;
    // The float constructor takes components from 0 to 1, matching the JavaFX ranges directly.
    return new Color((float)c.getRed(), (float)c.getGreen(), (float)c.getBlue(), (float)c.getOpacity());
  }
}
