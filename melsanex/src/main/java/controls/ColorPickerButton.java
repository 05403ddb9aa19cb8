/*
 * The colour editor, changed only by adding the button style class in its constructor.
 */
package controls;

/**
 * A colour picker shown as a plain button, for rows where a combo box would be too wide.
 */
public class ColorPickerButton extends ColorEditor {
  public ColorPickerButton() {
    getStyleClass().add(STYLE_CLASS_BUTTON);
  }
}
