/*
 * Registers a dark bar theme with id caribbean: up bars in green 6,214,160, down bars in red
 * 239,71,111, and flat, inside and outside bars in gray with white outlines. Each group sets the
 * bar color through its setter, then assigns the fill and outline fields directly.
 */
package telmera;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.BarTheme;

public class CaribbeanBarTheme
  extends BarTheme
{
  public CaribbeanBarTheme()
  {
    dark = true;
    setName(getString("THEME_BARS_CARIBBEAN", new Object[0]));
    setId("caribbean");
    
    setBarUp(UIUtil.rgb(6, 214, 160));
    priceUpBarFill = UIUtil.rgb(6, 214, 160);
    priceUpBar = UIUtil.rgb(6, 214, 160);
    
    setBarDown(UIUtil.rgb(239, 71, 111));
    priceDownBarFill = UIUtil.rgb(239, 71, 111);
    priceDownBar = UIUtil.rgb(239, 71, 111);
    
    setBarNeutral(UIUtil.rgb(192, 192, 192));
    // Alpha 210 of 255 makes the gray fill slightly see-through, while the up and down fills are
    // opaque.
    priceFlatBarFill = UIUtil.rgba(192, 192, 192, 210);
    priceFlatBar = UIUtil.rgb(255, 255, 255);
    
    setBarInside(UIUtil.rgb(192, 192, 192));
    priceInsideBarFill = UIUtil.rgba(192, 192, 192, 210);
    priceInsideBar = UIUtil.rgb(255, 255, 255);
    
    setBarOutside(UIUtil.rgb(255, 255, 255));
    priceOutsideBarFill = UIUtil.rgba(192, 192, 192, 210);
    priceOutsideBar = UIUtil.rgb(255, 255, 255);
    
    setTopFill(UIUtil.rgb(192, 192, 192));
    setBottomFill(UIUtil.rgb(192, 192, 192));
    setPriceLine(UIUtil.rgb(192, 192, 192));
  }
}
