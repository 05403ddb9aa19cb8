/*
 * Shows every display property of one indicator in a grid of editors and, on OK, replaces the held
 * IndicatorInfo with a new one built from them. The starting IndicatorInfo stays in
 * indicatorProperty when the dialog is cancelled, so getIndicator() returns either the edited copy
 * or the original. A refresh action greys editors according to the enabled, show line, show label,
 * show tag, default color, outline and default font boxes.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.databean.IndicatorHome;
import com.melsanex.platform.sdk.common.IndicatorInfo;
import com.melsanex.platform.sdk.common.X11Colors;

import controls.BaseDialog;
import controls.ColorEditor;
import app.controls.DashField;
import controls.FontChooser;
import controls.LineWidthEditor;

import java.awt.Color;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class IndicatorPropertiesDialog extends BaseDialog {
  /**
   * Holds the result: it is set to the input at construction and replaced only by the OK handler.
   */
  private ObjectProperty<IndicatorInfo> indicatorProperty = new SimpleObjectProperty<>();

  public IndicatorPropertiesDialog(IndicatorInfo ii, String label) {
    super(true);
    setIcon(Enums.Icon.PENCIL);
    setTitle(getString("TITLE_INDICATOR_PROPERTIES", label));

    setMessage(getString("MSG_INDICATOR_PROPERTIES", label), 500);

    indicatorProperty.set(ii);

    CheckBox showLineBox = createCheckBox("LBL_ENABLED", ii.isShowLine());
    // The use-default box starts checked when no label color is stored.
    CheckBox defaultColorBox = createCheckBox("LBL_USE_DEFAULT", ii.getLabelColor() == null);

    DashField dashField = createDashField(ii.getLineDash());
    LineWidthEditor lineWidthField = createLineWidthEditor(ii.getLineWidth());
    ColorEditor lineColorField = createColorEditor(IndicatorHome.getLineColor(ii));

    CheckBox showLabelBox = createCheckBox("LBL_SHOW_LABEL", ii.isShowLabel());
    ColorEditor labelColorField = createColorEditor(IndicatorHome.getLabelColor(ii));
    ColorEditor textColorField = createColorEditor(IndicatorHome.getTextColor(ii));
    ColorEditor outlineColorField = createColorEditor(IndicatorHome.getOutlineColor(ii));
    CheckBox outlineEnabledBox = createCheckBox("LBL_ENABLED", ii.isOutlineEnabled());
    CheckBox useDefaultFontBox = createCheckBox("LBL_USE_DEFAULT", ii.isUseDefaultFont());
    FontChooser font = createFontChooser(ii.getFont());
    CheckBox onTopBox = createCheckBox("LBL_ON_TOP", ii.isTop());

    CheckBox enabledBox = createCheckBox("LBL_ENABLED", ii.isEnabled());

    CheckBox showTagBox = createCheckBox("LBL_SHOW_TAG", ii.isShowTag());
    CheckBox useBgColorBox = createCheckBox("LBL_ENABLED", ii.getTagBgColor() != null);
    TextField tagField = createTextField(ii.getTag(), 150, false);
    boolean dark = ChartTheme.getTheme().isDark();
    // Tag colors with no stored value default by theme: white text on a black background for a
    // dark theme, and the reverse for a light one.
    Color c = ii.getTagTextColor();
    if(c == null)
      c = dark ? X11Colors.WHITE : X11Colors.BLACK;
    ColorEditor tagTextColorField = createColorEditor(c);
    c = ii.getTagBgColor();
    if(c == null)
      c = dark ? X11Colors.BLACK : X11Colors.WHITE;
    ColorEditor tagBgColorField = createColorEditor(c);

    // Each addRow call takes the next index, giving rows 0 through 10 in the order shown.
    int row = 0;
    GridPane grid = createGridPane();
    grid.addRow(row++, createLabel("LBL_LINE"), createRow(lineWidthField, dashField, lineColorField, showLineBox));
    grid.addRow(row++, createTextLabel(""), showLabelBox);
    grid.addRow(row++, createLabel("LBL_LABEL_COLOR"), createRow(labelColorField, textColorField, defaultColorBox));
    grid.addRow(row++, createLabel("LBL_OUTLINE_COLOR"), createRow(outlineColorField, outlineEnabledBox));
    grid.addRow(row++, createTextLabel(""), showTagBox);
    grid.addRow(row++, createLabel("LBL_TAG"), tagField);
    grid.addRow(row++, createLabel("LBL_TAG_TEXT_COLOR"), tagTextColorField);
    grid.addRow(row++, createLabel("LBL_TAG_BG_COLOR"), createRow(tagBgColorField, useBgColorBox));
    grid.addRow(row++, createLabel("LBL_FONT"), createRow(font, useDefaultFontBox));
    grid.addRow(row++, createTextLabel(""), onTopBox);
    grid.addRow(row++, createTextLabel(""), enabledBox);

    setContent(grid);

    setButtons(createOkButton(true, event -> {
      // Default boxes turn into null values: the label color is null when default color is
      // checked, the font is null when default font is checked, and the tag background is null
      // when its enable box is unchecked.
      indicatorProperty.set(new IndicatorInfo(ii.getId(), defaultColorBox.isSelected() ? null : labelColorField.getColor(), textColorField.getColor(), outlineColorField.getColor(), outlineEnabledBox.isSelected(),
          useDefaultFontBox.isSelected() ? null : font.getSelectedFont(), onTopBox.isSelected(), showLabelBox.isSelected(), lineColorField.getColor(), lineWidthField.getLineWidth(),
          dashField.getDash(), showLineBox.isSelected(), showTagBox.isSelected(), CommonUtil.trim(tagField.getText()), tagTextColorField.getColor(),
          useBgColorBox.isSelected() ? tagBgColorField.getColor() : null, enabledBox.isSelected()));
      // Clearing the cancelled flag before closing lets callers tell OK from Cancel through
      // isCancelled().
      setCancelled(false);
      close();
    }), createCancelButton());

    addRefreshAction(() -> {
      // nv is true when the indicator as a whole is switched off, and then every editor set below
      // is greyed.
      boolean nv = !enabledBox.isSelected();
      lineColorField.setDisable(nv);
      lineWidthField.setDisable(nv);
      dashField.setDisable(nv);
      showLineBox.setDisable(nv);
      defaultColorBox.setDisable(nv || !showLabelBox.isSelected());
      labelColorField.setDisable(nv || !showLabelBox.isSelected() || defaultColorBox.isSelected());
      textColorField.setDisable(nv || !showLabelBox.isSelected() || defaultColorBox.isSelected());
      outlineColorField.setDisable(nv || !showLabelBox.isSelected() || !outlineEnabledBox.isSelected());
      outlineEnabledBox.setDisable(nv || !showLabelBox.isSelected());
      // Because && binds tighter than ||, this reads as nv or both label and tag off; the last
      // font call below replaces it.
      font.setDisable(nv || !showLabelBox.isSelected() && !showTagBox.isSelected());
      useDefaultFontBox.setDisable(nv);
      showTagBox.setDisable(nv);
      useBgColorBox.setDisable(nv || !showTagBox.isSelected());
      tagField.setDisable(nv || !showTagBox.isSelected());
      tagBgColorField.setDisable(nv || !showTagBox.isSelected() || !useBgColorBox.isSelected());
      tagTextColorField.setDisable(nv || !showTagBox.isSelected());
      // These three calls override the earlier ones for the same line editors, so those editors
      // also depend on the show line box.
      lineColorField.setDisable(nv || !showLineBox.isSelected());
      lineWidthField.setDisable(nv || !showLineBox.isSelected());
      dashField.setDisable(nv || !showLineBox.isSelected());

      // This final call decides the font editor's state: it is greyed when the indicator is off or
      // the default font is used.
      font.setDisable(nv || useDefaultFontBox.isSelected());
    });

    okButton.setDisable(false); // enable ok
  }

  /**
   * Returns the edited IndicatorInfo after OK, or the one passed in otherwise.
   */
  public IndicatorInfo getIndicator() {
    return indicatorProperty.get();
  }

}
