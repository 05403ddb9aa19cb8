/*
 * Edits one guide setting: an optional value spinner, an edit button that opens GuideEditorDialog
 * on this row, and an optional display check box. The styling (colors, width, dash and show flags)
 * lives in fields on the row. These fields are seeded from the stored GuideInfo or the descriptor
 * defaults and can be changed through the setters. save() gathers the spinner value, the styling
 * fields and the check state into a new GuideInfo. applyTheme fills in a missing line color.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.sdk.common.GuideInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.X11Colors;
import com.melsanex.platform.sdk.common.desc.GuideDescriptor;

import java.awt.Color;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;

public class GuideSettingRow extends SettingRow {
  private Spinner spinner;
  private CheckBox displayBox;
  private Button editButton;

  private GuideDescriptor descriptor;
  private Settings settings;

  // Guide settings
  private Color lineColor, labelColor, textColor;
  private float lineWidth;
  private float[] dash;
  private boolean showIndicator;
  private boolean showLine;

  public GuideSettingRow(GuideDescriptor descriptor, Settings settings, boolean disabled) {
    this.settings = settings;
    this.descriptor = descriptor;
    GuideInfo val = settings.getGuide(descriptor.getId());

    // Each attribute comes from the stored GuideInfo when one exists, otherwise from the
    // descriptor, so a stored value replaces all the defaults together.
    double value = val == null ? descriptor.getDefaultValue().getValue() : val.getValue();
    boolean enabled = val == null ? descriptor.isEnabled() : val.isEnabled();
    lineColor = val == null ? descriptor.getLineColor() : val.getLineColor();
    labelColor = val == null ? descriptor.getLabelColor() : val.getLabelColor();
    textColor = val == null ? descriptor.getTextColor() : val.getTextColor();
    lineWidth = val == null ? descriptor.getWidth() : val.getWidth();
    dash = val == null ? descriptor.getDash() : val.getDash();
    showIndicator = val == null ? descriptor.getDefaultValue().isShowIndicator() : val.isShowIndicator();
    showLine = val == null ? descriptor.getDefaultValue().isShowLine() : val.isShowLine();
    // Label and text colors are kept as a pair: if either is missing, both fall back to a white
    // label with black text.
    if (labelColor == null || textColor == null) {
      labelColor = X11Colors.WHITE;
      textColor = X11Colors.BLACK;
    }

    spinner = createNumberSpinner(value, descriptor.getMinValue(), descriptor.getMaxValue(), descriptor.getStep());
    editButton = createIconButton(Enums.Icon.PENCIL, event -> new GuideEditorDialog(this, descriptor).show());
    displayBox = createCheckBox("LBL_DISPLAY", enabled);
    // The spinner is always created, so save() can read a value even when it is not shown; in that
    // case it holds the starting value.
    if (descriptor.supportsEditValue())
      addControls(spinner);
    addControls(editButton);
    if (descriptor.isSupportsDisable())
      addControls(displayBox);

    disabledProperty().addListener(o -> enableFields());
    if (disabled)
      setDisable(true);
    enableFields();
  }

  @Override
  public void applyTheme(ChartTheme theme) {
    super.applyTheme(theme);
    // A null line color becomes white on a dark theme and black on a light one; a color that is
    // already set is left alone.
    if (this.lineColor == null)
      this.lineColor = theme.isDark() ? X11Colors.WHITE : X11Colors.BLACK;
  }

  public Color getLineColor() {
    return lineColor;
  }

  public void setLineColor(Color lineColor) {
    this.lineColor = lineColor;
  }

  public Color getLabelColor() {
    return labelColor;
  }

  public void setLabelColor(Color labelColor) {
    this.labelColor = labelColor;
  }

  public Color getTextColor() {
    return textColor;
  }

  public void setTextColor(Color textColor) {
    this.textColor = textColor;
  }

  public float getLineWidth() {
    return lineWidth;
  }

  public void setLineWidth(float lineWidth) {
    this.lineWidth = lineWidth;
  }

  public float[] getDash() {
    return dash;
  }

  public void setDash(float[] dash) {
    this.dash = dash;
  }

  public boolean isShowIndicator2() {
    return showIndicator;
  }

  public void setShowIndicator(boolean showIndicator) {
    this.showIndicator = showIndicator;
  }

  public boolean isShowLine2() {
    return showLine;
  }

  public void setShowLine(boolean showLine) {
    this.showLine = showLine;
  }

  @Override
  public void save() {
    // The styling fields are written as they stand, so changes made through the setters are
    // included.
    GuideInfo info = new GuideInfo(CommonUtil.toDouble(spinner.getValue()), lineColor, labelColor, textColor, lineWidth, dash, showLine, showIndicator, displayBox.isSelected());
    settings.setGuide(descriptor.getId(), info);
  }

  @Override
  public void enableFields() {
    // The spinner and edit button are greyed when the row is disabled or the display box is
    // unchecked.
    spinner.setDisable(isDisable() || !displayBox.isSelected());
    editButton.setDisable(isDisable() || !displayBox.isSelected());
    displayBox.setDisable(isDisable());
  }
}
