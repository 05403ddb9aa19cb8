/*
 * Holds an enum value, possibly null, with an enabled flag and writes it as text. The text is the
 * constant's shortCode property when it has one, or else its name. A disabled value gets an N,
 * prefix, and a missing value is written as null. parse strips the prefix and passes the rest to
 * the supplied EnumParser.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.BaseInfo;

public class EnumInfo extends BaseInfo {

  private Enum value;

  public EnumInfo(Enum value) {
    this(value, true);
  }

  public EnumInfo(Enum value, boolean enabled) {
    super((value == null ? "" : value.name()+"|"+enabled), enabled);
    this.value = value;
  }

  public Enum getValue() {
    return value;
  }

  @Override
  public Object toJson(BaseInfo def) {
    if(this.equals(def)) return null;
    if(value == null) {
      return isEnabled()?"null":"N,null";
    }
    String s = value.name();
    try {
      Object sc = com.melsanex.common.CommonUtil.getProperty(value, "shortCode");
      if (sc != null) s = sc.toString();
    }
    catch (Exception e) {
      // Ignore
    }
    return (isEnabled()? s : "N,"+s);
  }

  public static EnumInfo parse(Object o, EnumInfo def, EnumParser parser) {
    String s =  "";
    if(o == null) s = "";
    else s = o.toString();
    // Empty or null input keeps the default unchanged.
    if(s.equals("")) return def;

    boolean enabled = !s.startsWith("N,");
    String val = (!enabled ? s.substring(2) : s);
    if(com.melsanex.common.CommonUtil.isEqualIgnoreCase(val, "NULL")) return new EnumInfo(null,enabled);

    return new EnumInfo(parser.from(val), enabled);
  }
}
