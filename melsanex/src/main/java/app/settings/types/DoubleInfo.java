/*
 * Wraps a double with an enabled flag for JSON: enabled values go out as numbers, disabled ones as
 * text prefixed N, and a disabled value equal to the default collapses to N. parse accepts numbers
 * or such strings and falls back to the previous value for empty or unknown input.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.BaseInfo;

public class DoubleInfo extends BaseInfo {
  private double value;

  public DoubleInfo(double value) {
    this(value, true);
  }

  public DoubleInfo(double value, boolean enabled) {
    super(value+"|"+enabled, enabled);
    this.value = value;
  }

  public double getValue() {
    return value;
  }

  @Override
  public Object toJson(BaseInfo def) {
    if(equals(def)) return null;
    if(!isEnabled() && def != null && ((DoubleInfo)def).value == value) return "N";
    // Whole values become a long, so 3.0 is written as 3 while 2.5 stays 2.5.
    double val = (Math.round(value) == value ? Math.round(value) : value);
    if(isEnabled()) return val;
    else return "N,"+com.melsanex.common.CommonUtil.formatDecimal(val, 10);
  }

  public static DoubleInfo parse(Object json, DoubleInfo oldValue) {
    if (json == null) json = "";
    if (com.melsanex.common.CommonUtil.isEqual(json, "")) return oldValue;
    if (json instanceof Number) {
      return new DoubleInfo(((Number)json).doubleValue(), true);
    }
    else if (json instanceof String) {
      String s = (String)json;
      if (s.equals("N")) {
        return new DoubleInfo(oldValue == null ? 0 : oldValue.value, false);
      }

      boolean enabled = !s.startsWith("N,");
      if (!enabled) s = s.substring(2);
      return new DoubleInfo(com.melsanex.common.CommonUtil.parseDouble(s), enabled);
    }
    else {
      return oldValue == null ? new DoubleInfo(0, true) : oldValue;
    }
  }
}
