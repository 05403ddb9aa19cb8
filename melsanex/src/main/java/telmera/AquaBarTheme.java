/*
 * Registers a dark bar theme with id aqua, whose name comes from the THEME_BARS_AQUA resource.
 * Every bar, fill, outline, top and bottom fill and the price line are set to the same cyan
 * 0,255,255, so up, down, flat, inside and outside bars all draw in one color.
 */
package telmera;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.BarTheme;

public class AquaBarTheme
  extends BarTheme
{
  public AquaBarTheme()
  {
    dark = true;
    setName(getString("THEME_BARS_AQUA", new Object[0]));
    setId("aqua");
    
    setBarUp(UIUtil.rgb(0, 255, 255));
    priceUpBarFill = UIUtil.rgb(0, 255, 255);
    priceUpBar = UIUtil.rgb(0, 255, 255);
    
    setBarDown(UIUtil.rgb(0, 255, 255));
    priceDownBarFill = UIUtil.rgb(0, 255, 255);
    priceDownBar = UIUtil.rgb(0, 255, 255);
    
    setBarNeutral(UIUtil.rgb(0, 255, 255));
    priceFlatBarFill = UIUtil.rgb(0, 255, 255);
    priceFlatBar = UIUtil.rgb(0, 255, 255);
    
    setBarInside(UIUtil.rgb(0, 255, 255));
    priceInsideBarFill = UIUtil.rgb(0, 255, 255);
    priceInsideBar = UIUtil.rgb(0, 255, 255);
    
    setBarOutside(UIUtil.rgb(0, 255, 255));
    priceOutsideBarFill = UIUtil.rgb(0, 255, 255);
    priceOutsideBar = UIUtil.rgb(0, 255, 255);
    
    setTopFill(UIUtil.rgb(0, 255, 255));
    setBottomFill(UIUtil.rgb(0, 255, 255));
    setPriceLine(UIUtil.rgb(0, 255, 255));
  }
}
