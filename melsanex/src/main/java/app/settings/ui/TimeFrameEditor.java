/*
 * Edits a daily time window with a start time, an end time and an enabled flag. The constructor
 * seeds two time pickers and the box from the stored TimeFrame, or from the descriptor when
 * nothing is stored. save converts both picker times to milliseconds since midnight and stores a
 * new TimeFrame under the descriptor id.
 */
package app.settings.ui;

import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.TimeFrame;
import com.melsanex.platform.sdk.common.desc.TimeFrameDescriptor;

import java.time.LocalTime;

import javafx.scene.control.CheckBox;

import org.controlsfx.control.TimePicker;

public class TimeFrameEditor extends SettingRow {
  private TimePicker startPicker;
  private TimePicker endPicker;
  private CheckBox enabledCheckBox;
  private Settings settings;
  private TimeFrameDescriptor timeFrameDescriptor;

  public TimeFrameEditor(TimeFrameDescriptor tfd, Settings settings, boolean readOnly) {
    this.settings = settings;
    this.timeFrameDescriptor = tfd;

    TimeFrame tf = settings.getTimeFrame(tfd.getId());
    enabledCheckBox = createCheckBox("LBL_ENABLED", tf == null ? tfd.isEnabled() : tf.isEnabled());
    startPicker = createTimePicker(tf == null ? tfd.getStartTime() : tf.getStartTime());
    endPicker = createTimePicker(tf == null ? tfd.getEndTime() : tf.getEndTime());
    addNodes(createLabel("LBL_START_TIME"), startPicker, createSpacer(5), createLabel("LBL_END_TIME"), endPicker);
    if(tfd.isSupportsDisable()) addNodes(enabledCheckBox);
    // setDisable runs before enableFields, so a read-only row starts with all three controls
    // disabled.
    if(readOnly) setDisable(true);
    enableFields();
  }

  @Override
  public void save() {
    // Both pickers must hold a value. toSecondOfDay drops fractions of a second, so 09:30 becomes
    // 34200 s and then 34,200,000 ms.
    TimeFrame tf = new TimeFrame(((LocalTime)startPicker.getValue()).toSecondOfDay() * 1000, ((LocalTime)endPicker.getValue()).toSecondOfDay() * 1000,
        enabledCheckBox.isSelected());
    settings.setTimeFrame(timeFrameDescriptor.getId(), tf);
  }

  @Override
  public void enableFields() {
    startPicker.setDisable(this.isDisable() || !enabledCheckBox.isSelected());
    endPicker.setDisable(this.isDisable() || !enabledCheckBox.isSelected());
    // The box follows only the row's disabled state, while the pickers also need it ticked.
    enabledCheckBox.setDisable(this.isDisable());
  }
}
