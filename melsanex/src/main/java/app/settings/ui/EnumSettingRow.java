/*
 * Edits one enum-valued setting as a combo box of the descriptor's constants plus an optional
 * enabled check box. The constructor reads the stored EnumInfo to pick the starting selection and
 * check state. save() writes the selected constant and the check state back as a new EnumInfo.
 * enableFields() greys the combo whenever the row is disabled or the box is unchecked.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.LabeledValue;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.types.EnumDescriptor;
import app.settings.types.EnumInfo;
import app.settings.types.EnumParser;

import java.util.List;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;

public class EnumSettingRow extends SettingRow {
  private ComboBox combo;
  private CheckBox enabledBox;

  private Settings settings;
  private EnumDescriptor descriptor;

  public EnumSettingRow(EnumDescriptor descriptor, Settings settings, boolean disabled) {
    this.settings = settings;
    this.descriptor = descriptor;
    EnumInfo info = (EnumInfo)settings.get(descriptor.getId());
    EnumParser parser = descriptor.getParser();
    List<LabeledValue> items = CommonUtil.toList();
    LabeledValue selItem = null;
    for(Enum constant : descriptor.getConstants()) {
      LabeledValue item = new LabeledValue(parser.toDisplayString(constant), constant);
      items.add(item);
      // The first constant is selected as a fallback, then replaced by the one equal to the stored
      // value; for constants A, B, C with B stored, A is picked first and then B.
      if ((info != null && constant == info.getValue()) || selItem == null)
        selItem = item;
    }
    combo = createComboBox(items, selItem);

    if (disabled)
      combo.setDisable(true);

    // With no stored info the box starts unchecked, unless the descriptor cannot be disabled.
    enabledBox = createCheckBox("LBL_ENABLED", info == null ? !descriptor.isSupportsDisable() : info.isEnabled());

    getChildren().add(combo);
    if (descriptor.isSupportsDisable())
      getChildren().add(enabledBox);

    // Re-runs enableFields whenever the row's disabled state changes, so the combo and box follow
    // it.
    disabledProperty().addListener(o -> enableFields());
    if (disabled)
      setDisable(true);
    enableFields();
  }

  public ComboBox getCombo() {
    return combo;
  }

  @Override
  public void save() {
    LabeledValue<Enum> item = (LabeledValue<Enum>)combo.getValue();
    if (item == null || !(item instanceof LabeledValue))
      return;

    settings.set(descriptor.getId(), new EnumInfo(item.getValue(), enabledBox.isSelected()));
  }

  @Override
  public void enableFields() {
    enabledBox.setDisable(isDisable());
    combo.setDisable(isDisable() || !enabledBox.isSelected());
  }

}
