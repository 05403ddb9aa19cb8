/*
 * Registers a dark bar theme with id pastel: up bars are teal 46,196,182 outlined in 92,255,255,
 * and down bars are 255,51,102 outlined in 255,102,207. Flat, inside and outside bars use gray
 * fills at alpha 210 with white outlines.
 */
package telmera;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.BarTheme;

public class PastelBarTheme
  extends BarTheme
{
  public PastelBarTheme()
  {
    dark = true;
    setName(getString("THEME_BARS_PASTEL", new Object[0]));
    setId("pastel");
    
    setBarUp(UIUtil.rgb(46, 196, 182));
    priceUpBarFill = UIUtil.rgba(46, 196, 182, 210);
    priceUpBar = UIUtil.rgb(92, 255, 255);
    
    setBarDown(UIUtil.rgb(255, 51, 102));
    priceDownBarFill = UIUtil.rgba(255, 51, 102, 210);
    priceDownBar = UIUtil.rgb(255, 102, 207);
    
    setBarNeutral(UIUtil.rgb(192, 192, 192));
    priceFlatBarFill = UIUtil.rgba(192, 192, 192, 210);
    priceFlatBar = UIUtil.rgb(255, 255, 255);
    
    setBarInside(UIUtil.rgb(192, 192, 192));
    priceInsideBarFill = UIUtil.rgba(192, 192, 192, 210);
    priceInsideBar = UIUtil.rgb(255, 255, 255);
    
    // The outside bar color is white while its fill stays gray, unlike the flat and inside groups,
    // where bar and fill share one gray.
    setBarOutside(UIUtil.rgb(255, 255, 255));
    priceOutsideBarFill = UIUtil.rgba(192, 192, 192, 210);
    priceOutsideBar = UIUtil.rgb(255, 255, 255);
    
    setTopFill(UIUtil.rgb(192, 192, 192));
    setBottomFill(UIUtil.rgb(192, 192, 192));
    setPriceLine(UIUtil.rgb(192, 192, 192));
  }
}
