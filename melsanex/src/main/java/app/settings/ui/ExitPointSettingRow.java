/*
 * Edits one exit point setting as a pips spinner, a lots spinner and an optional enabled check
 * box. Starting values come from the descriptor and are replaced as a group by the stored
 * ExitPoint when one exists. save() writes the two spinner values and the check state back as a
 * new ExitPoint.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.sdk.common.ExitPoint;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.ExitPointDescriptor;

import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;

public class ExitPointSettingRow extends SettingRow {
  private Spinner pipsSpinner, lotsSpinner;
  private CheckBox enabledBox;

  private Settings settings;
  private ExitPointDescriptor descriptor;

  public ExitPointSettingRow(ExitPointDescriptor descriptor, Settings settings, boolean disabled) {
    this.settings = settings;
    this.descriptor = descriptor;
    ExitPoint val = settings.getExitPoint(descriptor.getId());

    boolean enabled = descriptor.isEnabled();
    int pips = descriptor.getPips();
    int lots = descriptor.getLots();
    if (val != null) {
      enabled = val.isEnabled();
      pips = val.getPips();
      lots = val.getLots();
    }

    enabledBox = createCheckBox("LBL_ENABLED", enabled);

    // Both spinners accept whole numbers from 1 to 9999 in steps of 1.
    pipsSpinner = createIntSpinner(pips, 1, 9999, 1);
    lotsSpinner = createIntSpinner(lots, 1, 9999, 1);
    addControls(createLabel("LBL_PIPS"), pipsSpinner, createSpacer(3), createLabel("LBL_LOTS"), lotsSpinner);
    if (descriptor.isSupportsDisable())
      addControls(enabledBox);

    disabledProperty().addListener(o -> enableFields());

    if (disabled)
      setDisable(true);
  }

  @Override
  public void save() {
    settings.setExitPoint(descriptor.getId(), new ExitPoint(CommonUtil.toInt(pipsSpinner.getValue()), CommonUtil.toInt(lotsSpinner.getValue()), enabledBox.isSelected()));
  }

  @Override
  public void enableFields() {
    // The spinners are greyed when the row is disabled or the enabled box is unchecked; the box
    // itself follows only the row state.
    pipsSpinner.setDisable(isDisable() || !enabledBox.isSelected());
    lotsSpinner.setDisable(isDisable() || !enabledBox.isSelected());
    enabledBox.setDisable(isDisable());
  }
}
