/*
 * Shows a combo box of the inputs a descriptor offers as one settings row, with an enabled check
 * box when the descriptor supports disabling. The constructor seeds both controls from the stored
 * InputInfo. enableFields keeps the combo locked whenever the row is disabled or the box is
 * cleared. saveValue writes the current selection and flag back under the descriptor's id.
 */
package app.settings.ui;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.InputInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.InputDesc;

import javafx.beans.InvalidationListener;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;

public class InputSelectorPane extends SettingRow
{
  private ComboBox inputCombo;
  private CheckBox enabledCheck;
  private Settings settings;
  private InputDesc inputDesc;

  public InputSelectorPane(InputDesc inputDesc, Settings settings, boolean disabled)
  {
    this.settings = settings;
    this.inputDesc = inputDesc;
    Object[] inputs = inputDesc.getInputs();
    inputCombo = createComboBox(inputs);
    inputCombo.setMaxWidth(UIUtil.a(200));
    // The entry for this id is cast to InputInfo, so it must hold that type or be absent.
    InputInfo info = (InputInfo)settings.get(inputDesc.getId());
    Object val = null;
    if (info != null) val = info.getValue();
    if (val != null) inputCombo.setValue(val);
    // With no stored info the box starts cleared, which also locks the combo, unless the descriptor
    // cannot be disabled.
    enabledCheck = createCheckBox("LBL_ENABLED", info == null ? !inputDesc.isSupportsDisable() : info.isEnabled());

    getChildren().add(inputCombo);
    if (inputDesc.isSupportsDisable()) getChildren().add(enabledCheck);
    disabledProperty().addListener((InvalidationListener)o -> enableFields());

    if (disabled) setDisable(true);
    enableFields();
  }

  @Override
  public void saveValue()
  {
    // Writes the value even while the combo is locked, pairing it with the box state in a new
    // InputInfo.
    settings.set(inputDesc.getId(), new InputInfo(inputCombo.getValue(), enabledCheck.isSelected()));
  }

  @Override
  public void enableFields()
  {
    enabledCheck.setDisable((isDisable()));
    inputCombo.setDisable((isDisable()) || (!enabledCheck.isSelected()));
  }

  public ComboBox getInputCombo() { return inputCombo; }
}
