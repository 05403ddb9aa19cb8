/*
 * Edits one listener's bar color, bar width and displayed flag in a dialog. The constructor reads
 * the current values from the passed listener and lays out a grid of controls. On OK it writes all
 * three values back to the listener, calls save and closes. A refresh action disables the color
 * picker and auto-width box while display is unticked, and disables the width spinner also while
 * auto width is ticked.
 */
package app.settings.ui;

import com.melsanex.common.Enums.Icon;

import controls.BaseDialog;
import controls.ColorPickerButton;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;

import com.melsanex.common.CommonUtil;

public class BarPropertiesDialog extends BaseDialog {

  public BarPropertiesDialog(ConnectionListener l) {
    super(false);
    int r = 0;
    setIcon(Icon.PENCIL);
    setTitle(getString("TITLE_BAR_PROPERTIES", l.getDescriptor().getLabel()));
    GridPane content = createGridPane();
    setContent(content);

    final ColorPickerButton colorPicker = createColorPicker(l.getColor());
    final CheckBox displayCheckBox = createCheckBox("LBL_DISPLAY", l.isDisplayed());
    Integer width = l.getBarWidth();
    // A null stored width means automatic width, so the spinner starts at 2 within its 1 to 99
    // range and the auto-width box starts ticked.
    if(width == null) width = 2;
    final Spinner widthSpinner = createSpinner(width, 1, 99, 1);

    final CheckBox autoWidthCheckBox = createCheckBox("LBL_AUTO_WIDTH", l.getBarWidth() == null);

    content.addRow(r++, createLabel("LBL_COLOR"), colorPicker);
    content.addRow(r++, createLabel("LBL_BAR_WIDTH_SHORT"), createRow(widthSpinner, autoWidthCheckBox));
    // The display box is only shown when the descriptor supports disabling, but OK still writes
    // its state back; when hidden, that state is the initial l.isDisplayed().
    if(l.getDescriptor().isSupportsDisable()) content.add(displayCheckBox, 1, r++);

    addRefreshAction(() -> {
      colorPicker.setDisable(!displayCheckBox.isSelected());
      autoWidthCheckBox.setDisable(!displayCheckBox.isSelected());
      widthSpinner.setDisable(!displayCheckBox.isSelected()  || autoWidthCheckBox.isSelected());
    });
    setButtons(createOkButton(event -> {
      l.setColor(colorPicker.getColor());
      l.setDisplayed(displayCheckBox.isSelected());
      // Ticked auto width stores null, so the next opening of the dialog ticks the box again;
      // otherwise the spinner value is converted with CommonUtil.toInt.
      l.setBarWidth(autoWidthCheckBox.isSelected() ? null : CommonUtil.toInt(widthSpinner.getValue()));
      l.save();
      close(false);
    }), createCancelButton());
  }
}
