/*
 * Keeps a ColorInfo in step with a colour editor and a check box that enables it. A change in
 * either control runs store, which puts a new ColorInfo into the value property. A value set from
 * outside runs show, which copies it into the controls. The updating flag stops each of these
 * paths from setting off the other.
 */
package controls;

import com.melsanex.platform.sdk.common.ColorInfo;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.HBox;

/**
 * A colour that can be switched on and off: a colour editor with an enabled check box, holding a
 * ColorInfo.
 */
public class ColorOption extends HBox {
  private final ColorEditor editor = new ColorEditor();
  private final CheckBox enabledBox = new CheckBox(BaseDialog.getString("LBL_ENABLED"));
  private final ObjectProperty<ColorInfo> value = new SimpleObjectProperty<>();
  /**
   * Set while show or store runs, so the control listeners and the value listener do not feed back
   * into each other.
   */
  private boolean updating;

  public ColorOption(ColorInfo info) {
    super(6);
    setAlignment(Pos.CENTER_LEFT);
    getChildren().addAll(editor, enabledBox);
    // Runs before any listener is added, so the first value is shown as given rather than replaced
    // by a ColorInfo that store builds.
    setValue(info);
    editor.valueProperty().addListener((o, a, b) -> store());
    enabledBox.selectedProperty().addListener((o, a, b) -> {
      // Unticking only greys the editor: store still records its colour, so a disabled colour
      // keeps its value.
      editor.setDisable(!b);
      store();
    });
    value.addListener((o, a, b) -> {
      if (!updating) show(b);
    });
  }

  private void show(ColorInfo info) {
    updating = true;
    editor.setColor(info == null ? null : info.getColor());
    enabledBox.setSelected(info != null && info.isEnabled());
    editor.setDisable(!enabledBox.isSelected());
    updating = false;
  }

  private void store() {
    if (updating) return;
    updating = true;
    value.set(new ColorInfo(editor.getColor(), enabledBox.isSelected()));
    updating = false;
  }

  public boolean isEnabled() {
    return enabledBox.isSelected();
  }

  public ColorInfo getValue() {
    return value.get();
  }

  public void setValue(ColorInfo info) {
    value.set(info);
    show(info);
  }

  public ObjectProperty<ColorInfo> valueProperty() {
    return value;
  }
}
