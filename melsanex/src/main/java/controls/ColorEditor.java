package controls;

import com.melsanex.common.ui.UIUtil;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ColorPicker;
import javafx.scene.paint.Color;

/**
 * A colour picker. The colours picked last are shared by every editor as its custom colours and
 * saved with the configuration (getRecentColors/setRecentColors). The value is a JavaFX colour;
 * getColor and setColor take the AWT colours the settings keep.
 */
public class ColorEditor extends ColorPicker {
  private static final int MAX_RECENT = 16;
  private static final ObservableList<Color> recentColors = FXCollections.observableArrayList();

  private boolean noneAllowed;

  public ColorEditor() {
    getCustomColors().setAll(recentColors);
    setOnShowing(e -> getCustomColors().setAll(recentColors));
    // A colour the user picks moves to the front of the recent colours.
    setOnAction(e -> addRecentColor(getValue()));
  }

  public static List<Color> getRecentColors() {
    return new ArrayList<>(recentColors);
  }

  public static void setRecentColors(List<Color> colors) {
    recentColors.setAll(colors == null ? List.of() : colors);
  }

  public static void addRecentColor(Color c) {
    if (c == null) return;
    recentColors.remove(c);
    recentColors.add(0, c);
    if (recentColors.size() > MAX_RECENT) recentColors.remove(MAX_RECENT, recentColors.size());
  }

  /** Lets the editor hold no colour: setColor(null) then clears it instead of keeping the last. */
  public void allowNone() {
    noneAllowed = true;
  }

  public java.awt.Color getColor() {
    return getValue() == null ? null : UIUtil.toAwtColor(getValue());
  }

  public void setColor(java.awt.Color c) {
    if (c == null && !noneAllowed && getValue() != null) return;
    setValue(c == null ? null : UIUtil.toFxColor(c));
  }
}
