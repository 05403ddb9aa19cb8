package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.BarInfo;
import com.melsanex.platform.sdk.common.Settings;

import java.awt.Color;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.layout.HBox;

/**
 * Bars drawn by a study, edited as a color and, when the setting can be switched off, an enabled
 * box. The fixed width of the bars is kept as it is.
 */
public class BarDescriptor extends SettingDescriptor {

  public BarDescriptor(String id, String label, BarInfo defaultValue, boolean disable) {
    super(id, label, defaultValue, disable);
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    BarInfo info = settings.getBars(getId());
    if (info == null) info = (BarInfo)getDefaultValue();
    final int fixedWidth = info == null ? 0 : info.getFixedWidth();
    ColorPicker picker = new ColorPicker(toFx(info == null ? null : info.getColor()));
    CheckBox enabled = new CheckBox();
    enabled.setSelected(info == null || info.isEnabled());
    Runnable save = () -> settings.setBars(getId(), new BarInfo(toAwt(picker.getValue()), fixedWidth, enabled.isSelected()));
    picker.valueProperty().addListener(o -> save.run());
    enabled.selectedProperty().addListener(o -> {
      picker.setDisable(!enabled.isSelected());
      save.run();
    });
    picker.setDisable(!enabled.isSelected());
    HBox box = new HBox(5, picker);
    if (isSupportsDisable()) box.getChildren().add(enabled);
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
    return javafx.scene.paint.Color.rgb(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0);
  }

  /** The AWT form of a JavaFX color. */
  static Color toAwt(javafx.scene.paint.Color c) {
    if (c == null) return null;
    return new Color((float)c.getRed(), (float)c.getGreen(), (float)c.getBlue(), (float)c.getOpacity());
  }
}
