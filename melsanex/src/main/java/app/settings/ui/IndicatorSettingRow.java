/*
 * Edits one indicator's display in a settings row: label and text color editors, a line box, an
 * optional display box, and an edit button that opens IndicatorPropertiesDialog for the full
 * property set. The current IndicatorInfo lives in indicatorProperty, and both the edit button and
 * save() replace it with a new value. When the row is built from a descriptor, a listener writes
 * each replacement to the settings. The starting value is kept so that isChanged() can report
 * edits.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums;
import com.melsanex.platform.databean.IndicatorHome;
import com.melsanex.platform.sdk.common.IndicatorInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.IndicatorDescriptor;

import controls.ColorEditor;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;

public class IndicatorSettingRow extends SettingRow {
  private ColorEditor labelColorField, textColorField;
  private CheckBox showLineBox, enabledBox;
  private Button editButton;

  /**
   * Set while the row copies a dialog result into its controls, so save() and enableFields()
   * return early during that span.
   */
  private boolean updating = false;
  /**
   * The starting value that isChanged() compares against; it is assigned only in initialize.
   */
  private IndicatorInfo indicator;
  private ObjectProperty<IndicatorInfo> indicatorProperty = new SimpleObjectProperty<>();

  public IndicatorSettingRow(IndicatorDescriptor descriptor, Settings settings, boolean disabled) {
    IndicatorInfo indicator = settings.getIndicator(descriptor.getId());
    if(indicator == null)
      indicator = descriptor.getDefaultValue();

    initialize(indicator, descriptor.getLabel(), descriptor.isSupportsDisable(), disabled);
    // The listener is attached after initialize, so the initial value is not written back and only
    // later replacements reach the settings.
    indicatorProperty.addListener((o, ov, nv) -> { settings.setIndicator(descriptor.getId(), nv); });
  }

  /**
   * Without a descriptor there is no settings listener, the display box is always shown, and the
   * label comes from IndicatorHome.
   */
  public IndicatorSettingRow(IndicatorInfo indicator, boolean disabled) {
    initialize(indicator, IndicatorHome.getFormLabel(indicator.getId()), true, disabled);
  }

  private void initialize(IndicatorInfo indicator, String label, boolean supportsDisable, boolean disabled) {
    this.indicator = indicator;
    indicatorProperty.set(indicator);
    labelColorField = createColorEditor(IndicatorHome.getLabelColor(indicator));
    textColorField = createColorEditor(IndicatorHome.getTextColor(indicator));
    showLineBox = createCheckBox("LBL_LINE", indicator.isShowLine());
    enabledBox = createCheckBox("LBL_DISPLAY", indicator.isEnabled());
    editButton = createIconButton(Enums.Icon.PENCIL, event -> {
      // The dialog starts from the current value, including edits this row has already saved.
      IndicatorPropertiesDialog dlg = new IndicatorPropertiesDialog(getIndicator(), label);
      dlg.showAndWait();
      if(dlg.isCancelled())
        return;
      indicatorProperty.set(dlg.getIndicator());

      // The new value is already in the property; these lines only bring the row's own controls in
      // line with it.
      updating = true;
      IndicatorInfo ii = indicatorProperty.get();
      labelColorField.setColor(IndicatorHome.getLabelColor(ii));
      textColorField.setColor(IndicatorHome.getTextColor(ii));
      showLineBox.setSelected(ii.isShowLine());
      enabledBox.setSelected(ii.isEnabled());
      updating = false;

      enableFields();
    });

    addControls(labelColorField, textColorField, showLineBox, editButton);
    if(supportsDisable)
      addControls(enabledBox);
    disabledProperty().addListener(o -> enableFields());
    if (disabled)
      setDisable(true);
    enableFields();
  }

  @Override
  public void save() {
    if(updating)
      return;
    IndicatorInfo ii = indicatorProperty.get();
    if(ii == null)
      return;

    // The color fields and the two boxes come from the row, and every other attribute is copied
    // from the current value, with the font set to null when the default font is used.
    indicatorProperty.set(new IndicatorInfo(ii.getId(), labelColorField.getColor(), textColorField.getColor(), ii.getOutlineColor(), ii.isOutlineEnabled(),
        ii.isUseDefaultFont() ? null : ii.getFont(), ii.isTop(), ii.isShowLabel(), ii.getLineColor(), ii.getLineWidth(), ii.getLineDash(), showLineBox.isSelected(),
        ii.isShowTag(), ii.getTag(), ii.getTagTextColor(), ii.getTagBgColor(), enabledBox.isSelected()));
  }

  @Override
  public void enableFields() {
    if(updating)
      return;
    labelColorField.setDisable(isDisable() || !enabledBox.isSelected());
    textColorField.setDisable(isDisable() || !enabledBox.isSelected());
    showLineBox.setDisable(isDisable() || !enabledBox.isSelected());

    editButton.setDisable(isDisable() || !enabledBox.isSelected());
    enabledBox.setDisable(isDisable());
  }

  public IndicatorInfo getIndicator() {
    return indicatorProperty.get();
  }

  public ObjectProperty<IndicatorInfo> indicatorProperty() {
    return indicatorProperty;
  }

  public boolean isChanged() {
    return !CommonUtil.isEqual(indicator, getIndicator());
  }
}
