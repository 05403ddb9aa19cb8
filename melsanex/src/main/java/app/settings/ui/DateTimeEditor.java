/*
 * Edits a setting stored as epoch milliseconds. It uses a plain date picker, or a DateTimePicker
 * when the descriptor is not date-only. The start value comes from Settings, then from the
 * descriptor default, then from the current time. Each change in the picker calls save at once,
 * which stores the milliseconds, or null while the enabled box is unticked.
 */
package app.settings.ui;

import com.melsanex.common.ui.fx.DateTimePicker;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.DateTimeDescriptor;
import com.melsanex.platform.service.AppServices;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import javafx.beans.Observable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DatePicker;

public class DateTimeEditor extends SettingRow {
  private DatePicker datePicker;
  private CheckBox enabledCheckBox;
  private Settings settings;
  private DateTimeDescriptor dateTimeDescriptor;

  public DateTimeEditor(DateTimeDescriptor desc, Settings settings, boolean readOnly) {
    this.settings = settings;
    this.dateTimeDescriptor = desc;
    Long l = settings.getLong(desc.getId());
    if(l == null) l = dateTimeDescriptor.getDefaultValue();
    if(l == null) l = AppServices.currentTimeMillis();
    if(desc.isDateOnly()) {
      // Conversion to a LocalDate in the system zone drops the time of day, and getEpochMillis
      // later returns the start of that day, so 14:30 on a day saves back as 00:00.
      datePicker = createDatePicker(new Date(l).toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
      datePicker.valueProperty().addListener((o)-> save());
    } else {
      datePicker = new DateTimePicker(l);
      ((DateTimePicker)datePicker).dateTimeProperty().addListener((o)-> save());
    }
    // selected unless the stored value marks the setting as disabled
    enabledCheckBox = createCheckBox("LBL_ENABLED", true);
    if(desc.isSupportsDisable()) {
      // This rereads the raw stored value, not the fallback, so a missing value or -1 starts
      // unticked even though the picker shows the default or the current time.
      Long t = settings.getLong(desc.getId());
      if(t == null || t == -1) enabledCheckBox.setSelected(false);
    }
    getChildren().add(datePicker);
    if(desc.isSupportsDisable()) getChildren().add(enabledCheckBox);
    disabledProperty().addListener((Observable o) -> enableFields());
    enableFields();
    // enableFields already ran while the row was still enabled, so the disabled listener
    // registered above is what updates the controls here.
    if(readOnly) setDisable(true);
  }

  @Override
  public void save() {
    // An unticked box stores null, which the next load reads as missing and shows unticked again.
    settings.setLong(dateTimeDescriptor.getId(), enabledCheckBox.isSelected() ? getEpochMillis(): null);
  }

  @Override
  public void enableFields() {
    boolean e = isDisable();
    enabledCheckBox.setDisable(e);
    datePicker.setDisable(e || !enabledCheckBox.isSelected());
  }

  private long getEpochMillis() {
    if(datePicker instanceof DateTimePicker)
      return ((DateTimePicker)datePicker).getTimeMillis();
    else
      return ((LocalDate)datePicker.getValue()).atStartOfDay().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
  }
}
