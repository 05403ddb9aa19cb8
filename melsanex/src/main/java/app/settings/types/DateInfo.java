/*
 * Holds an optional date with an enabled flag and converts it to and from compact text: an enabled
 * date becomes its epoch milliseconds in base 36, a disabled one gets an N, prefix, and a disabled
 * date equal to the default shrinks to just N. parse reverses toJson.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.BaseInfo;

import java.util.Date;

public class DateInfo extends BaseInfo {

  private Date date;

  public DateInfo(Date date, boolean enabled) {
    super(date+"|"+enabled, enabled);
    this.date = date;
  }

  public Date getDate() {
    return date;
  }

  @Override
  public Object toJson(BaseInfo def) {
    if(this.equals(def)) return null;
    // For example, a getTime() of 36 is written as 10.
    if(isEnabled()) return (date == null ? "null" :  Long.toString(date.getTime(), 36));

    if(def != null && com.melsanex.common.CommonUtil.isEqual(date, ((DateInfo)def).getDate())) return "N";
    return (date == null ? "N,null" : "N,"+Long.toString(date.getTime(), 36));
  }

  public static DateInfo parse(Object o, DateInfo def) {
    String s =  "";
    if(o != null) s = o.toString();
    if(s.equals("")) return def;
    if(s.equals("N") && def != null) return new DateInfo(def.date, false);

    boolean enabled = !s.startsWith("N,");
    if(!enabled) s = s.substring(2);

    if(s.toUpperCase().equals("NULL")) return new DateInfo(null, enabled);

    long d = Long.parseLong(s, 36); // convert base-36 to long
    return new DateInfo(new Date(d), enabled);
  }
}
