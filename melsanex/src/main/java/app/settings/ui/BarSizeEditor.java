/*
 * Edits one bar-size setting held in Settings under the descriptor id. The constructor reads a
 * BarSizeInfo, shows a combo of the configured choices and an enabled check box. save writes a new
 * BarSizeInfo with the combo value and the box state back under the same id. enableFields
 * recomputes which controls are disabled and runs again on every change of the row's disabled
 * state.
 */
package app.settings.ui;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.BarSizeInfo;
import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.BarSizeDesc;

import javafx.beans.Observable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;

public class BarSizeEditor extends SettingRow {
  private ComboBox sizeCombo;
  private CheckBox enabledCheckBox;
  private Settings settings;
  private BarSizeDesc barSizeDescriptor;

  public BarSizeEditor(BarSizeDesc d, Settings s, boolean readOnly) {
    this.settings = s;
    this.barSizeDescriptor = d;
    BarSizeInfo bi = (BarSizeInfo)s.get(d.getId());
    BarSize bs = bi == null ? null : bi.getValue();
    // With no stored value the combo starts at a linear size of 15.
    if(bs == null) bs = BarSize.getBarSize(Enums.BarSizeType.LINEAR, 15);
    sizeCombo = createComboBox(AppConfig.getBarSizeChoices(), bs);
    // The check box starts unticked when nothing is stored, unless the descriptor cannot be disabled.
    enabledCheckBox = createCheckBox("LBL_ENABLED", bi == null ? !d.isSupportsDisable() : bi.isEnabled());
    getChildren().add(sizeCombo);
    if(d.isSupportsDisable()) getChildren().add(enabledCheckBox);
    // The listener keeps both controls in step whenever the row is disabled later, including by
    // the read-only call just below.
    disabledProperty().addListener((Observable o) -> enableFields());
    if(readOnly) setDisable(true);
    enableFields();
  }

  @Override
  public void save() {
    // The box state is saved even when the box is hidden because the descriptor cannot be
    // disabled; it then keeps its initial value.
    settings.set(barSizeDescriptor.getId(), new BarSizeInfo((BarSize)sizeCombo.getValue(), enabledCheckBox.isSelected()));
  }

  @Override
  public void enableFields() {
    enabledCheckBox.setDisable(this.isDisable());
    // The combo is editable only while the row is enabled and the box is ticked.
    sizeCombo.setDisable(this.isDisable() || !enabledCheckBox.isSelected());
  }
}
