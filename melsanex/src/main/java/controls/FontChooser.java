/*
 * Edits a FontInfo through a family combo box, a size spinner, a style combo box and an optional
 * colour editor. Any control change runs store, which builds a new AWT font and FontInfo and
 * carries over the previous background colour and enabled flag. Setting the FontInfo from outside
 * runs show, which copies it into the controls. The updating flag keeps these two paths from
 * setting each other off.
 */
package controls;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.FontInfo;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;
import javafx.scene.layout.HBox;

/**
 * Chooses a font: family, size and style, and optionally (setStyleEnabled) the text colour. The
 * choice is a FontInfo; getSelectedFont gives its AWT font.
 */
public class FontChooser extends HBox {
  private static final List<String> STYLES = Arrays.asList("Plain", "Bold", "Italic", "Bold Italic");

  private final ComboBox<String> family = new ComboBox<>();
  private final Spinner<Integer> size = new Spinner<>(new SpinnerValueFactory.IntegerSpinnerValueFactory(6, 72, 12));
  private final ComboBox<String> style = new ComboBox<>(FXCollections.observableArrayList(STYLES));
  private final ColorEditor color = new ColorEditor();
  private final ObjectProperty<FontInfo> fontInfo = new SimpleObjectProperty<>();
  private boolean updating;

  public FontChooser() {
    super(6);
    setAlignment(Pos.CENTER_LEFT);
    family.setItems(FXCollections.observableArrayList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
    family.setPrefWidth(160);
    size.setPrefWidth(70);
    size.setEditable(true);
    // The colour editor starts hidden and takes no layout space until setStyleEnabled(true) is
    // called.
    color.setVisible(false);
    color.setManaged(false);
    getChildren().addAll(family, size, style, color);
    family.valueProperty().addListener((o, a, b) -> store());
    size.valueProperty().addListener((o, a, b) -> store());
    style.valueProperty().addListener((o, a, b) -> store());
    color.valueProperty().addListener((o, a, b) -> store());
    fontInfo.addListener((o, a, b) -> {
      if (!updating) show(b);
    });
  }

  private void show(FontInfo info) {
    updating = true;
    Font f = info == null ? null : info.getFont();
    // A FontInfo without a font leaves the family, size and style controls as they were; only the
    // colour is reset.
    if (f != null) {
      family.setValue(f.getFamily());
      size.getValueFactory().setValue(f.getSize());
      // AWT style bits are PLAIN 0, BOLD 1 and ITALIC 2, so masking with 3 indexes STYLES
      // directly; BOLD|ITALIC, which is 3, gives "Bold Italic".
      style.setValue(STYLES.get(f.getStyle() & 3));
    }
    color.setColor(info == null ? null : info.getColor());
    updating = false;
  }

  private void store() {
    // Nothing is stored until a family is chosen, so earlier size or style changes produce no
    // FontInfo.
    if (updating || family.getValue() == null) return;
    updating = true;
    // An unset or unknown style gives an indexOf of -1, which becomes 0, plain.
    int st = Math.max(0, STYLES.indexOf(style.getValue()));
    Font f = UIUtil.createFont(family.getValue(), st, size.getValue() == null ? 12 : size.getValue());
    FontInfo old = fontInfo.get();
    // Without a previous value the background is null and the font counts as enabled.
    fontInfo.set(new FontInfo(f, color.getColor(), old == null ? null : old.getBgColor(), old == null || old.isEnabled()));
    updating = false;
  }

  /** Shows or hides the colour editor. */
  public void setStyleEnabled(boolean enabled) {
    color.setVisible(enabled);
    color.setManaged(enabled);
  }

  public void setSizeEnabled(boolean enabled) {
    size.setDisable(!enabled);
  }

  public Font getSelectedFont() {
    return fontInfo.get() == null ? null : fontInfo.get().getFont();
  }

  public void setSelectedFont(Font font) {
    FontInfo old = fontInfo.get();
    setFontInfo(new FontInfo(font, old == null ? null : old.getColor()));
  }

  public FontInfo getFontInfo() {
    return fontInfo.get();
  }

  public void setFontInfo(FontInfo info) {
    fontInfo.set(info);
    show(info);
  }

  public ObjectProperty<FontInfo> fontInfoProperty() {
    return fontInfo;
  }
}
