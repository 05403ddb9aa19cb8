/*
 * Describes a setting that holds a raw TimeZone. Its editor is a TimeZoneChooser seeded with the
 * current value, whose changes are written straight back into the Settings under this id. Stored
 * text is decoded as a zone ID.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;

import controls.TimeZoneChooser;

import java.util.TimeZone;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;

public class TimeZoneDescriptor extends SettingDescriptor {

  public TimeZoneDescriptor(String id, String name, TimeZone defaultValue) {
    this(id, name, defaultValue, false);
  }

  public TimeZoneDescriptor(String id, String name, TimeZone defaultValue, boolean disable) {
    super(id, name, defaultValue);
    setSupportsDisable(disable);
  }

  @Override
  public Node createInputFX(Settings settings, boolean id_column) {
    TimeZoneChooser chooser = new TimeZoneChooser((TimeZone)settings.get(getId()), isSupportsDisable());
    // Every change, including a cleared selection, is stored as it is.
    chooser.valueProperty().addListener((ChangeListener) (v, o, n) -> {
      TimeZone oldValue = (TimeZone)o;
      TimeZone newValue = (TimeZone)n;
      if (newValue == null)
        settings.set(getId(), newValue);
      else
        settings.set(getId(), newValue);
    });
    return chooser;
  }

  @Override
  public Object fromJson(Object data) {
    // Empty or missing data gives null. Other text goes to TimeZone.getTimeZone, which yields GMT
    // for an unknown ID.
    if(com.melsanex.common.CommonUtil.isEmpty(com.melsanex.common.CommonUtil.asString(data))) return null;
    return TimeZone.getTimeZone(com.melsanex.common.CommonUtil.asString(data));
  }
}
