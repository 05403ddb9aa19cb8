/*
 * Holds an optional time zone with an enabled flag and writes it as its zone ID. A disabled zone
 * gets an N, prefix, an absent zone is written as null, and a disabled zone equal to the default
 * becomes just N. parse reverses this.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.BaseInfo;

import java.util.TimeZone;

public class TimeZoneInfo extends BaseInfo {
  private TimeZone zone;

  public TimeZoneInfo(TimeZone zone) {
    this(zone, true);
  }

  public TimeZoneInfo(TimeZone zone, boolean enabled) {
    super((zone == null ?  "" : zone.getID()+"|"+enabled), enabled);
    this.zone = zone;
  }

  public TimeZone getZone() {
    return zone;
  }

  @Override
  public Object toJson(BaseInfo def) {
    if(this.equals(def)) return null;
    if(!isEnabled() && def != null && com.melsanex.common.CommonUtil.isEqual(((TimeZoneInfo)def).zone, zone)) return "N";
    String s = (zone == null ? "null" : zone.getID());
    return (isEnabled() ? s : "N,"+s);
  }

  public static TimeZoneInfo parse(Object o, TimeZoneInfo def) {
    String s =  "";
    if(o != null) s = o.toString();
    if(s.equals("")) return def;
    if(s.equals("N") && def != null) return new TimeZoneInfo(def.zone, false);

    boolean enabled = !s.startsWith("N,");
    if(!enabled) s = s.substring(2);

    if(s.toUpperCase().equals("NULL")) return new TimeZoneInfo(null, enabled);

    // Unknown IDs are not rejected, since TimeZone.getTimeZone returns GMT for them.
    return new TimeZoneInfo(TimeZone.getTimeZone(s), enabled);
  }
}
