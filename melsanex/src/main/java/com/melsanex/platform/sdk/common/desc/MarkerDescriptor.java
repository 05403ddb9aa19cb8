/*
 * Edits a marker setting with two combo boxes, two color pickers and an optional enabled box.
 * Every change builds a whole new MarkerInfo from all five controls and writes it to the settings.
 * fromJson passes the stored form to MarkerInfo.parse with the default.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.MarkerInfo;
import com.melsanex.platform.sdk.common.Settings;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;

/**
 * A marker setting, edited as its shape, size, fill and outline colors and, when the setting can
 * be switched off, an enabled box.
 */
public class MarkerDescriptor extends SettingDescriptor {

  public MarkerDescriptor(String id, String label, MarkerInfo defaultValue, boolean disable) {
    super(id, label, defaultValue, disable);
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    MarkerInfo info = (MarkerInfo)settings.get(getId());
    // When there is neither a stored nor a default marker, the boxes start at TRIANGLE and SMALL
    // and the enabled box starts checked.
    if (info == null) info = (MarkerInfo)getDefaultValue();
    ComboBox<Enums.MarkerType> type = new ComboBox<>();
    type.getItems().setAll(Enums.MarkerType.values());
    type.setValue(info == null || info.getType() == null ? Enums.MarkerType.TRIANGLE : info.getType());
    ComboBox<Enums.Size> size = new ComboBox<>();
    size.getItems().setAll(Enums.Size.values());
    size.setValue(info == null || info.getSize() == null ? Enums.Size.SMALL : info.getSize());
    ColorPicker fill = new ColorPicker(BarDescriptor.toFx(info == null ? null : info.getFillColor()));
    ColorPicker outline = new ColorPicker(BarDescriptor.toFx(info == null ? null : info.getOutlineColor()));
    CheckBox enabled = new CheckBox();
    enabled.setSelected(info == null || info.isEnabled());
    // Each save reads the current state of every control, passing the picker colors through
    // BarDescriptor.toAwt, so one change never drops the others.
    Runnable save = () -> settings.set(getId(), new MarkerInfo(type.getValue(), size.getValue(), BarDescriptor.toAwt(fill.getValue()),
        BarDescriptor.toAwt(outline.getValue()), enabled.isSelected()));
    type.valueProperty().addListener(o -> save.run());
    size.valueProperty().addListener(o -> save.run());
    fill.valueProperty().addListener(o -> save.run());
    outline.valueProperty().addListener(o -> save.run());
    HBox fields = new HBox(5, type, size, fill, outline);
    // The shape, size and color controls are greyed while the marker is switched off. The box's
    // listener keeps this in step and then saves.
    fields.setDisable(!enabled.isSelected());
    enabled.selectedProperty().addListener(o -> {
      fields.setDisable(!enabled.isSelected());
      save.run();
    });
    HBox box = new HBox(5, fields);
    // The enabled box joins the row only when the setting supports disabling. Otherwise its
    // starting state is what every save records.
    if (isSupportsDisable()) box.getChildren().add(enabled);
    box.setDisable(readOnly);
    return box;
  }

  @Override
  public Object fromJson(Object json) {
    return MarkerInfo.parse(json, (MarkerInfo)getDefaultValue());
  }
}
