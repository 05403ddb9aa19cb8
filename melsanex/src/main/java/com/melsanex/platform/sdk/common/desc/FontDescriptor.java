/*
 * Edits and restores an AWT font setting. createInputFX seeds a family box and a size spinner from
 * the stored font and writes a new font back on every change. fromJson rebuilds a font from its
 * family,style,size text.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Settings;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.layout.HBox;

/**
 * A font setting, edited with a font family box and a size spinner; the style of the font is kept.
 * It is stored as family,style,size.
 */
public class FontDescriptor extends SettingDescriptor {

  public FontDescriptor(String id, String label, Font defaultValue) {
    super(id, label, defaultValue);
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    Font font = (Font)settings.get(getId());
    if (font == null) font = new Font(Font.DIALOG, Font.PLAIN, 12);
    ComboBox<String> family = new ComboBox<>();
    family.getItems().setAll(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
    family.setValue(font.getFamily());
    Spinner<Double> size = new Spinner<>(4.0, 96.0, font.getSize2D(), 0.5);
    size.setEditable(true);
    // The style is captured once from the starting font, so picking another family or size keeps
    // the font bold or italic as before.
    final int style = font.getStyle();
    Runnable save = () -> {
      if (family.getValue() == null || size.getValue() == null) return;
      // The font is made at size 1 and then derived to the spinner's float size, because the
      // constructor takes only whole sizes; 10.5 stays 10.5. Nothing is saved while either control
      // has no value.
      settings.set(getId(), new Font(family.getValue(), style, 1).deriveFont(size.getValue().floatValue()));
    };
    family.valueProperty().addListener(o -> save.run());
    size.valueProperty().addListener(o -> save.run());
    HBox box = new HBox(5, family, size);
    box.setDisable(readOnly);
    return box;
  }

  @Override
  public Object fromJson(Object json) {
    if (json == null || json.toString().isEmpty()) return getDefaultValue();
    String[] p = json.toString().split(",");
    // "SansSerif,0,10.5" gives a plain SansSerif font of 10.5 points. A style or size that is not
    // a number throws NumberFormatException.
    return new Font(p[0], Integer.parseInt(p[1]), 1).deriveFont(Float.parseFloat(p[2]));
  }
}
