/*
 * Holds the editors for one exit step, each tied to a named property of the step. enableFields
 * keeps their enabled state in line with the stop and target checkboxes; it runs once on
 * construction and is also the ConfigListener callback.
 */
package app.dom;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.ExitStep;

import cu.ConfigListener;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;

class ExitStepRow implements ConfigListener {
  ExitStep step;
  Spinner qtySpinner;
  Spinner stopOffsetSpinner;
  Spinner targetOffsetSpinner;
  CheckBox stopEnabledBox;
  CheckBox targetEnabledBox;
  ComboBox stopTypeBox;
  ComboBox targetTypeBox;

  ExitStepRow(ExitStrategyDialog owner, ExitStep step) {
    this.step = step;
    double inc = 1.0, max = 999999.0;
    // The offset range follows the dialog's offset type: percent gives steps of 0.01 up to 100,
    // anything else gives steps of 1 up to 999999. The dialog must therefore create offsetTypeBox
    // before it builds any rows.
    if (owner.offsetTypeBox.getValue() == Enums.ExitOffset.PERCENT) {
      inc = 0.01;
      max = 100.0;
    }
    qtySpinner = createSpinner(step, "qtyPer", 1.0, 100.0, 1.0);
    stopOffsetSpinner = createSpinner(step, "stopOffset", inc, max, inc);
    stopTypeBox = createComboBox(step, "stopType", Enums.ExitStop.values());
    stopEnabledBox = createCheckBox(step, "stopEnabled");
    targetOffsetSpinner = createSpinner(step, "targetOffset", inc, max, inc);
    targetTypeBox = createComboBox(step, "targetType", Enums.ExitTarget.values());
    targetEnabledBox = createCheckBox(step, "targetEnabled");

    enableFields();
  }

  @Override
  public void enableFields() {
    stopOffsetSpinner.setDisable(!stopEnabledBox.isSelected());
    stopTypeBox.setDisable(!stopEnabledBox.isSelected());
    targetOffsetSpinner.setDisable(!targetEnabledBox.isSelected());
    targetTypeBox.setDisable(!targetEnabledBox.isSelected());
    // stop and target cannot both be turned off
    targetEnabledBox.setDisable(!stopEnabledBox.isSelected());
    stopEnabledBox.setDisable(!targetEnabledBox.isSelected());
  }
}
