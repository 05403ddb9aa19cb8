/*
 * Registers a dark bar theme with id standard: up bars green 100,255,100 and down bars red
 * 255,100,100, each with an opaque fill matching its outline. Flat, inside and outside fills use
 * alpha 210 under white outlines.
 */
package telmera;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.BarTheme;

public class StandardBarTheme
  extends BarTheme
{
  public StandardBarTheme()
  {
    dark = true;
    setName(getString("THEME_BARS_STANDARD", new Object[0]));
    setId("standard");
    
    setBarUp(UIUtil.rgb(100, 255, 100));
    priceUpBarFill = UIUtil.rgb(100, 255, 100);
    priceUpBar = UIUtil.rgb(100, 255, 100);
    
    setBarDown(UIUtil.rgb(255, 100, 100));
    priceDownBarFill = UIUtil.rgb(255, 100, 100);
    priceDownBar = UIUtil.rgb(255, 100, 100);
    
    setBarNeutral(UIUtil.rgb(200, 200, 200));
    priceFlatBarFill = UIUtil.rgba(200, 200, 200, 210);
    priceFlatBar = UIUtil.rgb(255, 255, 255);
    
    setBarInside(UIUtil.rgb(255, 255, 255));
    priceInsideBarFill = UIUtil.rgba(255, 255, 255, 210);
    priceInsideBar = UIUtil.rgb(255, 255, 255);
    
    setBarOutside(UIUtil.rgb(150, 190, 255));
    priceOutsideBarFill = UIUtil.rgba(150, 190, 255, 210);
    priceOutsideBar = UIUtil.rgb(255, 255, 255);
    
    // Top fill is pale green and bottom fill pale pink, with a light gray price line.
    setTopFill(UIUtil.rgb(210, 255, 200));
    setBottomFill(UIUtil.rgb(255, 200, 210));
    setPriceLine(UIUtil.rgb(200, 200, 200));
  }
}
