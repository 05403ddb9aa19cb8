/*
 * Holds an optional 2D point with an enabled flag and writes it as x,y text. A disabled point gets
 * an N, prefix, and a disabled point equal to the default becomes just N. parse reverses this and
 * keeps the default point for malformed input.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.BaseInfo;

import java.awt.geom.Point2D;

public class PointInfo extends BaseInfo {

  private Point2D point;

  public PointInfo(Point2D point, boolean enabled) {
    super((point == null ? "null" : point.getX()+","+point.getY())+"|"+enabled, enabled);
    this.point = point;
  }

  public Point2D getPoint() { return point; }

  @Override
  public Object toJson(BaseInfo def) {
    if(this.equals(def)) return null;
    if(!isEnabled() && def != null && com.melsanex.common.CommonUtil.isEqual(((PointInfo)def).point, point)) return "N";
    String s = (point == null ?  "null" : com.melsanex.common.CommonUtil.formatDecimal(point.getX(), 4)+","+com.melsanex.common.CommonUtil.formatDecimal(point.getY(), 4));
    return (isEnabled() ?  s : "N,"+s);
  }

  public static PointInfo parse(Object o, PointInfo def) {
    String s =  "";
    if(o != null) s = o.toString();
    if(s.equals("")) return def;
    if(s.equals("N") && def != null) return new PointInfo(def.point, false);

    boolean enabled = !s.startsWith("N,");
    if(!enabled) s = s.substring(2);

    if(s.toUpperCase().equals("NULL")) return new PointInfo(null, enabled);

    String[] parts = s.split(",");
    // Only exactly two comma-separated parts form a point: 1.5,2 gives (1.5, 2.0), while 1,2,3
    // keeps the default point with the parsed enabled flag.
    if(parts.length == 2) {
      return new PointInfo(new Point2D.Double(com.melsanex.common.CommonUtil.parseDouble(parts[0]),
                                  com.melsanex.common.CommonUtil.parseDouble(parts[1])) , enabled);
    }
    return new PointInfo(def == null ? null : def.point, enabled);
  }
}
