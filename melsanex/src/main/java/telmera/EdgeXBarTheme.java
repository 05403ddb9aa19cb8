/*
 * Registers a dark bar theme with id edgex in which each bar group has a body color, a fill of
 * that color at alpha 210, and a separate outline. For example, up bars are blue 0,182,255
 * outlined in cyan, and down bars are 217,61,0 outlined in orange 255,124,0. The top and bottom
 * fills are pale green and pale pink.
 */
package telmera;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.BarTheme;

public class EdgeXBarTheme
  extends BarTheme
{
  public EdgeXBarTheme()
  {
    dark = true;
    setName(getString("THEME_BARS_EDGEX", new Object[0]));
    setId("edgex");
    
    setBarUp(UIUtil.rgb(0, 182, 255));
    priceUpBarFill = UIUtil.rgba(0, 182, 255, 210);
    priceUpBar = UIUtil.rgb(0, 255, 255);
    
    setBarDown(UIUtil.rgb(217, 61, 0));
    priceDownBarFill = UIUtil.rgba(217, 61, 0, 210);
    priceDownBar = UIUtil.rgb(255, 124, 0);
    
    setBarNeutral(UIUtil.rgb(200, 200, 170));
    priceFlatBarFill = UIUtil.rgba(200, 200, 170, 210);
    priceFlatBar = UIUtil.rgb(255, 255, 255);
    
    setBarInside(UIUtil.rgb(255, 255, 255));
    priceInsideBarFill = UIUtil.rgba(255, 255, 255, 210);
    priceInsideBar = UIUtil.rgb(255, 255, 255);
    
    setBarOutside(UIUtil.rgb(150, 190, 255));
    priceOutsideBarFill = UIUtil.rgba(150, 190, 255, 210);
    priceOutsideBar = UIUtil.rgb(255, 255, 255);
    
    setTopFill(UIUtil.rgb(210, 255, 200));
    setBottomFill(UIUtil.rgb(255, 200, 210));
    setPriceLine(UIUtil.rgb(200, 200, 200));
  }
}
