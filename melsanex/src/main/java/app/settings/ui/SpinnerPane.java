/*
 * Edits a numeric setting with a spinner bounded by the descriptor's minimum, maximum and step,
 * plus an enabled check box when the descriptor supports disabling. The constructor seeds both
 * from the stored DoubleInfo. enableFields locks the spinner while the row is disabled or the box
 * is cleared, and saveValue writes both back.
 */
package app.settings.ui;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.types.DoubleInfo;
import app.settings.types.RangeDescriptor;

import javafx.beans.InvalidationListener;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;

public class SpinnerPane extends SettingRow
{
  private Spinner valueSpinner;
  private CheckBox enabledCheck;
  private Settings settings;
  private RangeDescriptor spinnerDesc;

  public SpinnerPane(RangeDescriptor spinnerDesc, Settings settings, boolean disabled)
  {
    this.settings = settings;
    this.spinnerDesc = spinnerDesc;
    // The stored DoubleInfo is dereferenced at once, so an entry for this id must exist.
    DoubleInfo info = (DoubleInfo)settings.get(spinnerDesc.getId());
    valueSpinner = createSpinner(info.getValue(), spinnerDesc.getMinValue(), spinnerDesc.getMaxValue(), spinnerDesc.getStep());
    valueSpinner.setPrefWidth(UIUtil.a(80));
    if (disabled) valueSpinner.setDisable(true);
    enabledCheck = createCheckBox("LBL_ENABLED", info.isEnabled());

    getChildren().add(valueSpinner);
    if (spinnerDesc.isSupportsDisable()) getChildren().add(enabledCheck);
    disabledProperty().addListener((InvalidationListener)o -> enableFields());
    if (disabled) setDisable(true);
    enableFields();
  }

  @Override
  public void saveValue()
  {
    // The spinner's value is cast to Double, so the spinner must hold Double values.
    settings.setValue(spinnerDesc.getId(), new DoubleInfo(((Double)valueSpinner.getValue()).doubleValue(), enabledCheck.isSelected()));
  }

  @Override
  public void enableFields()
  {
    enabledCheck.setDisable((isDisable()));
    valueSpinner.setDisable((isDisable()) || (!enabledCheck.isSelected()));
  }
}
