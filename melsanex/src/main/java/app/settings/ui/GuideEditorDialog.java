package app.settings.ui;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.sdk.common.desc.GuideDescriptor;

import app.controls.DashField;
import controls.BaseDialog;
import controls.ColorEditor;
import controls.LineWidthEditor;

import javafx.scene.control.CheckBox;
import javafx.scene.layout.GridPane;

/**
 * Edits the style of a guide line: line, label and text colours, width, dash and whether the line
 * and its value marker show. OK hands the values to the row, which writes them when it is saved.
 */
public class GuideEditorDialog extends BaseDialog {

  public GuideEditorDialog(GuideSettingRow row, GuideDescriptor descriptor) {
    super(true);
    setTitle(getString("TITLE_EDIT_GUIDE", descriptor.getLabel()));
    setIcon(Icon.PENCIL);

    ColorEditor lineColor = createColorEditor(row.getLineColor());
    ColorEditor labelColor = createColorEditor(row.getLabelColor());
    ColorEditor textColor = createColorEditor(row.getTextColor());
    LineWidthEditor width = createLineWidthEditor(row.getLineWidth());
    DashField dash = createDashField(row.getDash());
    CheckBox showLine = createCheckBox("LBL_SHOW_LINE", row.isShowLine2());
    CheckBox showIndicator = createCheckBox("LBL_SHOW_INDICATOR", row.isShowIndicator2());

    GridPane grid = createGridPane();
    int r = 0;
    grid.addRow(r++, createLabel("LBL_LINE"), createRow(lineColor, width, dash, showLine));
    grid.addRow(r++, createLabel("LBL_INDICATOR"), createRow(labelColor, textColor, showIndicator));
    setContent(grid);

    // The line's style is only editable while the line shows, the marker's while the marker shows.
    addRefreshAction(() -> {
      lineColor.setDisable(!showLine.isSelected());
      width.setDisable(!showLine.isSelected());
      dash.setDisable(!showLine.isSelected());
      labelColor.setDisable(!showIndicator.isSelected());
      textColor.setDisable(!showIndicator.isSelected());
    });

    setButtons(createOkButton(e -> {
      row.setLineColor(lineColor.getColor());
      row.setLabelColor(labelColor.getColor());
      row.setTextColor(textColor.getColor());
      row.setLineWidth(width.getLineWidth());
      row.setDash(dash.getDash());
      row.setShowLine(showLine.isSelected());
      row.setShowIndicator(showIndicator.isSelected());
      row.save();
      close(false);
    }), createCancelButton());
  }
}
