/*
 * Registers a dark bar theme with id light_green by assigning the BarTheme color fields directly
 * instead of through setters. This lets it also set the Flat variants and the marker, study,
 * instrument and indicator colors, which the other themes here do not assign directly.
 */
package telmera;

import com.melsanex.common.Colors2;
import com.melsanex.common.ui.UIColor;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.Colors;

public class LightGreenBarTheme extends BarTheme
{
  public LightGreenBarTheme()
  {
    dark = true;
    setName(getString("THEME_BARS_GREEN", new Object[0]));
    setId("light_green");
    
    priceUpBar = new UIColor(40, 220, 40);
    // The four-argument UIColor adds alpha 220 to the up, down and flat fills; the inside and
    // outside fills use the three-argument form.
    priceUpBarFill = new UIColor(80, 255, 80, 220);
    priceUpBarFlat = new UIColor(60, 225, 60);
    
    priceDownBar = new UIColor(255, 40, 40);
    priceDownBarFill = new UIColor(255, 90, 90, 220);
    priceDownBarFlat = new UIColor(255, 90, 90);
    
    priceFlatBar = new UIColor(200, 200, 170);
    priceFlatBarFill = new UIColor(200, 200, 170, 220);
    priceFlatBarFlat = new UIColor(200, 200, 170);
    
    priceInsideBar = new UIColor(230, 230, 230);
    priceInsideBarFill = new UIColor(255, 255, 255);
    priceInsideBarFlat = new UIColor(255, 255, 255);
    
    priceOutsideBar = new UIColor(130, 170, 255);
    priceOutsideBarFill = new UIColor(160, 200, 255);
    priceOutsideBarFlat = new UIColor(150, 190, 255);
    
    // Named constants from Colors2 and the shared light marker line from Colors are used for the
    // markers instead of literal values.
    priceMarkerFill = Colors2.BLACK;
    
    markerFill = Colors2.ROYAL_BLUE;
    upMarkerFill = Colors2.LIGHT_GREEN;
    downMarkerFill = Colors2.RED;
    markerLine = Colors.getMarkerLineLight();
    
    topFill = new UIColor(210, 255, 200);
    bottomFill = new UIColor(255, 200, 210);
    
    studyLine = new UIColor(200, 200, 175);
    studyLine2 = new UIColor(255, 50, 50);
    studyLine3 = new UIColor(30, 220, 30);
    studyBar = Colors2.SKY_BLUE;
    instrumentLine = new UIColor(200, 200, 180);
    
    indicatorUp = new UIColor(100, 240, 100);
    indicatorDown = new UIColor(255, 100, 150);
    indicatorOutline = new UIColor(180, 180, 180);
        
    priceLine = UIUtil.rgb(200, 200, 175);
    priceUnselected = UIUtil.rgb(150, 150, 130);
  }
}
