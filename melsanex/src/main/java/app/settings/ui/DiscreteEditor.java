/*
 * Lets the user choose one of the descriptor's name-value pairs. The constructor preselects the
 * pair matching the stored StringInfo value, else the pair matching the default, else the first
 * pair. save stores the chosen pair's value with the enabled flag as a new StringInfo.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.sdk.common.NVP;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.StringInfo;
import com.melsanex.platform.sdk.common.desc.DiscreteDesc;

import javafx.beans.Observable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;

public class DiscreteEditor extends SettingRow {
  private ComboBox comboBox;
  private CheckBox enabledCheckBox;
  private Settings settings;
  private DiscreteDesc discreteDescriptor;

  public DiscreteEditor(DiscreteDesc d, Settings s, boolean readOnly) {
    this.settings = s;
    this.discreteDescriptor = d;

    // Both the stored StringInfo and the descriptor default are read without null checks, so both
    // must be present.
    StringInfo si = (StringInfo)s.get(d.getId());
    StringInfo def = (StringInfo)d.getDefaultValue();
    NVP value = null;
    // The first pair matching the default is remembered, but a match on the stored value overrides
    // it and ends the loop: with pairs A, B, C, default B and stored C, the value becomes B and
    // then C.
    for(NVP nvp : d.getValues()) {
      if(value == null && CommonUtil.isEqual(nvp.getValue(), def.getValue())) {
        value = nvp;
      }
      if(CommonUtil.isEqual(nvp.getValue(), si.getValue())) {
        value = nvp;
        break;
      }
    }
    // When neither value matches any pair, the first pair is chosen, which needs a non-empty list.
    if(value == null) value = d.getValues().get(0);
    comboBox = createComboBox(d.getValues(), value);
    enabledCheckBox = createCheckBox("LBL_ENABLED", si.isEnabled());
    getChildren().add(comboBox);
    if(d.isSupportsDisable()) getChildren().add(enabledCheckBox);
    disabledProperty().addListener((Observable o) -> enableFields());
    if(readOnly) setDisable(true);
    enableFields();
  }

  @Override
  public void save() {
    settings.set(discreteDescriptor.getId(), new StringInfo(((NVP)comboBox.getValue()).getValue(), enabledCheckBox.isSelected()));
  }

  @Override
  public void enableFields() {
    enabledCheckBox.setDisable(this.isDisable());
    comboBox.setDisable(this.isDisable() || !enabledCheckBox.isSelected());
  }
}
