/*
 * Holds a study's setting values in an insertion-ordered map. When an id has no entry, it falls
 * back to the default of that id's SettingDescriptor, so get is the single read path for every
 * typed getter and for the JSON writer. Writes go through set, which stores the value and, only
 * when the visible value changed, calls onUpdated before firing a property change, so subclasses
 * have refreshed their cached fields by the time listeners run. toJson and fromJson form the
 * storage round trip: toJson writes only values that differ from the defaults, and fromJson clears
 * the map first so that anything absent reads as its default. equals and hashCode are both derived
 * from toJson.
 */
package com.melsanex.platform.sdk.common;

import com.melsanex.platform.sdk.common.desc.DateTimeDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;

import java.awt.Color;
import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;
import org.json.JSONString;

/**
 * Values of settings keyed by id, as declared by a SettingsDescriptor. A setting that was never set
 * reads as the default value of its descriptor. Every change is told to the property change
 * listeners and to onUpdated, which subclasses override to refresh the fields they read from the
 * settings. Values are written to JSON as the difference from the defaults and read back through
 * each descriptor's fromJson.
 */
public class Settings implements Cloneable, JSONString {
  /**
   * May be null; then no setting is declared, so unset ids read as null and values are written and
   * read back unchanged.
   */
  private SettingsDescriptor descriptor;
  /**
   * Only ids that were set or loaded have entries; a key mapped to null is kept and reads as null
   * instead of the default.
   */
  private Map<String, Object> values = new LinkedHashMap<>();
  private transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);

  public Settings(SettingsDescriptor descriptor) {
    this.descriptor = descriptor;
    // Runs during construction, so a subclass override executes before the subclass's own field
    // initializers have run.
    onUpdated();
  }

  public SettingsDescriptor getDescriptor() {
    return descriptor;
  }

  /** Called after the values changed; subclasses reload what they cache. */
  protected void onUpdated() {}

  /** The value of the setting, or the descriptor's default when none was set. */
  public Object get(String id) {
    if (values.containsKey(id)) return values.get(id);
    SettingDescriptor d = descriptor == null ? null : descriptor.getSetting(id);
    return d == null ? null : d.getDefaultValue();
  }

  /** Sets the value and tells the listeners and onUpdated when it changed. */
  public void set(String id, Object value) {
    // The old value comes from get, so replacing an unset id compares against the default; setting
    // an id to its default stores it but fires nothing.
    Object old = get(id);
    values.put(id, value);
    // Util.compare treats two nulls as equal, so setting null over an unset id whose default is
    // null is silent.
    if (Util.compare(old, value)) return;
    onUpdated();
    pcs.firePropertyChange(id, old, value);
  }

  public void setValue(String id, Object value) {
    set(id, value);
  }

  public boolean getBoolean(String id) {
    Object v = get(id);
    if (v instanceof Boolean) return (Boolean)v;
    // Any other value is read from its text, so "1" and "TRUE" give true, while null, "yes" or "0"
    // give false.
    return v != null && Util.parseBoolean(v.toString());
  }

  public int getInteger(String id) {
    Object v = get(id);
    if (v instanceof Number) return ((Number)v).intValue();
    // Text is read as a double and truncated, so "2.9" gives 2; blank text gives 0 and non-numeric
    // text throws NumberFormatException.
    return v == null ? 0 : Util.parseInt(v.toString());
  }

  public Long getLong(String id) {
    Object v = get(id);
    if (v instanceof Number) return ((Number)v).longValue();
    // Blank text gives null; text such as "1.5" or "abc" throws NumberFormatException from
    // Long.valueOf.
    return v == null || Util.isBlank(v.toString()) ? null : Long.valueOf(v.toString());
  }

  public void setLong(String id, Long value) {
    set(id, value);
  }

  /** The enum constant of the setting, held directly or in an EnumInfo. */
  public Enum getEnum(String id) {
    Object v = get(id);
    // Any value that is neither this wrapper nor an enum gives null.
    if (v instanceof app.settings.types.EnumInfo) return ((app.settings.types.EnumInfo)v).getValue();
    return v instanceof Enum ? (Enum)v : null;
  }

  public ColorInfo getColorInfo(String id) { return (ColorInfo)get(id); }
  public void setColor(String id, ColorInfo value) { set(id, value); }

  public PathInfo getPath(String id) { return (PathInfo)get(id); }
  public void setPath(String id, PathInfo value) { set(id, value); }

  public IndicatorInfo getIndicator(String id) { return (IndicatorInfo)get(id); }
  public void setIndicator(String id, IndicatorInfo value) { set(id, value); }

  public BarInfo getBars(String id) { return (BarInfo)get(id); }
  public void setBars(String id, BarInfo value) { set(id, value); }

  public ShadeInfo getShade(String id) { return (ShadeInfo)get(id); }
  public void setShade(String id, ShadeInfo value) { set(id, value); }

  public GuideInfo getGuide(String id) { return (GuideInfo)get(id); }
  public void setGuide(String id, GuideInfo value) { set(id, value); }

  public ExitPoint getExitPoint(String id) { return (ExitPoint)get(id); }
  public void setExitPoint(String id, ExitPoint value) { set(id, value); }

  public TimeFrame getTimeFrame(String id) { return (TimeFrame)get(id); }
  public void setTimeFrame(String id, TimeFrame value) { set(id, value); }

  /** The input of the setting, held directly or in an InputInfo. */
  public Object getInput(String id) {
    Object v = get(id);
    return v instanceof InputInfo ? ((InputInfo)v).getValue() : v;
  }

  /** The ids of the settings shown in the toolbar editor, in their order; empty when none are. */
  public List<String> getTbEditorNames() {
    Object v = get("tbEditorNames");
    List<String> names = new ArrayList<>();
    if (v instanceof List) {
      // Elements become text through String.valueOf, so a null element becomes "null"; a value
      // that is not a list yields an empty list.
      for (Object o : (List)v) names.add(String.valueOf(o));
    }
    return names;
  }

  public void setTbEditorNames(List<String> names) {
    set("tbEditorNames", names == null ? null : new ArrayList<>(names));
  }

  public void addPropertyChangeListener(PropertyChangeListener l) {
    pcs.addPropertyChangeListener(l);
  }

  public void removePropertyChangeListener(PropertyChangeListener l) {
    pcs.removePropertyChangeListener(l);
  }

  /**
   * The values that differ from the defaults: infos in their text form, enums by name, time zones
   * by id, colors and fonts in the text form of Util.encode, nested settings as objects.
   */
  public JSONObject toJson() {
    JSONObject obj = new JSONObject();
    for (Map.Entry<String, Object> e : values.entrySet()) {
      // Keys are visited in the order they were first set or loaded.
      SettingDescriptor d = descriptor == null ? null : descriptor.getSetting(e.getKey());
      Object def = d == null ? null : d.getDefaultValue();
      Object v = e.getValue();
      // An enum set directly is written as the EnumInfo its descriptor reads back.
      if (v instanceof Enum && def instanceof app.settings.types.EnumInfo) v = new app.settings.types.EnumInfo((Enum)v);
      Object json;
      // An info builds its own JSON against the descriptor's default info; when that yields null,
      // the key is left out like any other default.
      if (v instanceof BaseInfo) json = ((BaseInfo)v).toJson(def instanceof BaseInfo ? (BaseInfo)def : null);
      else if (Util.compare(v, def)) json = null;
      else if (v instanceof Settings) json = ((Settings)v).toJson();
      else if (v instanceof TimeZone) json = ((TimeZone)v).getID();
      else if (v instanceof Enum) json = ((Enum)v).name();
      else if (v instanceof Color || v instanceof Font) json = Util.encode(v);
      else json = v;
      // A value equal to its default gives null here and is omitted, so loading the result back
      // restores it from the descriptor.
      if (json != null) obj.put(e.getKey(), json);
      // A switched off date setting is kept as null, so that it is not read back as its default.
      else if (v == null && d instanceof DateTimeDescriptor) obj.put(e.getKey(), JSONObject.NULL);
    }
    return obj;
  }

  /**
   * Replaces the values by those of the map, each read through the fromJson of its descriptor; keys
   * without a descriptor keep the value as it is. A null map resets every setting to its default.
   */
  public void fromJson(Map<String, Object> data) {
    // Clearing first means any id absent from the map reads as its default afterwards, not as its
    // earlier value.
    values.clear();
    if (data != null) {
      for (Map.Entry<String, Object> e : data.entrySet()) {
        SettingDescriptor d = descriptor == null ? null : descriptor.getSetting(e.getKey());
        // Each descriptor turns the stored form back into its live type, for example a ShadeInfo
        // text into a ShadeInfo.
        values.put(e.getKey(), d == null ? e.getValue() : d.fromJson(e.getValue()));
      }
    }
    onUpdated();
    // A null property name signals that any number of properties may have changed; with both
    // values null the event is still delivered.
    pcs.firePropertyChange(null, null, null);
  }

  @Override
  public String toJSONString() {
    return toJson().toString();
  }

  /** A copy with its own values and no listeners. */
  @Override
  public Settings clone() {
    try {
      Settings s = (Settings)super.clone();
      // The map is copied but its values are shared, as is the descriptor reference; putting into
      // the copy's map leaves the original untouched.
      s.values = new LinkedHashMap<>(values);
      // Without a fresh support object, the copy would notify the original's listeners, with the
      // original as event source.
      s.pcs = new PropertyChangeSupport(s);
      return s;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (o == null || o.getClass() != getClass()) return false;
    // Comparing the JSON forms makes two settings equal when they differ only in entries that
    // equal their defaults; similar ignores key order.
    return toJson().similar(((Settings)o).toJson());
  }

  @Override
  public int hashCode() {
    // Hashes the same JSON that equals compares, so stored values equal to their defaults do not
    // change it.
    return toJson().toString().hashCode();
  }
}
