/*
 * Modal-style editor for a font and two colours laid out in a grid, with only the colour rows the
 * caller asks for. The controls are filled from the arguments before the layout is built. The
 * getters read the controls afterwards, so a hidden picker returns the colour it was given.
 */
package controls;

import java.awt.Font;

import javafx.scene.control.ColorPicker;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.stage.Window;

/**
 * Edits a text style: its font and, where the caller shows them, its text and background colours.
 * The values are read back after the dialog is closed with OK.
 */
public class TextStyleDialog extends BaseDialog {
  private final FontChooser fontChooser = new FontChooser();
  private final ColorPicker textColorPicker = new ColorPicker();
  private final ColorPicker backgroundPicker = new ColorPicker();

  public TextStyleDialog(Window owner, Font font, Color textColor, boolean showTextColor, Color backgroundColor, boolean showBackground) {
    super(owner, true);
    setTitle(getString("TITLE_TEXT_STYLE"));
    fontChooser.setSelectedFont(font);
    textColorPicker.setValue(textColor);
    backgroundPicker.setValue(backgroundColor);
    GridPane grid = createGridPane();
    // The row counter only grows for rows that are added, so a hidden text-colour row leaves no
    // gap above the background row.
    int row = 0;
    grid.addRow(row++, createLabel("LBL_FONT"), fontChooser);
    if (showTextColor) grid.addRow(row++, createLabel("LBL_TEXT_COLOR"), textColorPicker);
    if (showBackground) grid.addRow(row++, createLabel("LBL_BACKGROUND_COLOR"), backgroundPicker);
    setContent(grid);
    setButtons(createOkButton(), createCancelButton());
  }

  public Font getFont() {
    // The getters do not check how the dialog was closed; the caller decides whether OK was
    // pressed before using them.
    return fontChooser.getSelectedFont();
  }

  public Color getTextColor() {
    return textColorPicker.getValue();
  }

  public Color getBackgroundColor() {
    return backgroundPicker.getValue();
  }
}
