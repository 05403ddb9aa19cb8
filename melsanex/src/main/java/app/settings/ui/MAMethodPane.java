/*
 * Offers the Enums.MAMethod values in a combo box as one settings row, with an optional enabled
 * check box. The constructor seeds the combo and box from the stored MAMethodInfo. enableFields
 * locks the combo while the row is disabled or the box is cleared, and saveValue writes both back.
 */
package app.settings.ui;

import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.MAMethodInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.MAMethodDesc;
import com.melsanex.platform.service.VolumeSupport;

import java.util.ArrayList;

import javafx.beans.InvalidationListener;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;

public class MAMethodPane extends SettingRow
{
  private ComboBox methodCombo;
  private CheckBox enabledCheck;
  private Settings settings;
  private MAMethodDesc methodDesc;

  public MAMethodPane(MAMethodDesc methodDesc, Settings settings, boolean disabled)
  {
    this.settings = settings;
    this.methodDesc = methodDesc;
    MAMethodInfo info = (MAMethodInfo)settings.get(methodDesc.getId());

    // The choices follow the enum's declaration order.
    ArrayList methods = new ArrayList();

    for (Enums.MAMethod method : Enums.MAMethod.values())
    {
      methods.add(method);
    }
    // VWMA is removed from the choices unless VolumeSupport.hasVolume(null) returns true.
    if (!VolumeSupport.hasVolume(null)) methods.remove(Enums.MAMethod.VWMA);
    // With no stored method the combo falls back to SMA. The same holds when no info is stored
    // at all.
    methodCombo = createComboBoxFromList(methods, info == null || info.getValue() == null ? Enums.MAMethod.SMA : info.getValue());

    // This lock is superseded once enableFields runs below with the row disabled, which gives the
    // same result.
    if (disabled) methodCombo.setDisable(true);
    // Without stored info, the box starts checked only when the descriptor cannot be disabled, so
    // a hidden box never locks the combo.
    enabledCheck = createCheckBox("LBL_ENABLED", info == null ? !methodDesc.isSupportsDisable() : info.isEnabled());
    getChildren().add(methodCombo);
    if (methodDesc.isSupportsDisable()) getChildren().add(enabledCheck);
    disabledProperty().addListener((InvalidationListener)o -> enableFields());
    if (disabled) setDisable(true);
    enableFields();
  }

  @Override
  public void saveValue()
  {
    // The combo holds Enums.MAMethod values, so the cast matches what the constructor put in.
    settings.set(methodDesc.getId(), new MAMethodInfo((Enums.MAMethod)methodCombo.getValue(), enabledCheck.isSelected()));
  }

  @Override
  public void enableFields()
  {
    enabledCheck.setDisable((isDisable()));
    methodCombo.setDisable((isDisable()) || (!enabledCheck.isSelected()));
  }
}
