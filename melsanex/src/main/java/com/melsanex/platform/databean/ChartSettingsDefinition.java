package com.melsanex.platform.databean;

import com.melsanex.common.Colors2;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.Marker;
import com.melsanex.platform.common.Enums.AxisStyle;
import com.melsanex.platform.common.Enums.BarScheme;
import com.melsanex.platform.common.Enums.BarType;
import com.melsanex.platform.common.Enums.ChartShade;
import com.melsanex.platform.common.Enums.ChartSymbol;
import com.melsanex.platform.common.Enums.ClickShortcut;
import com.melsanex.platform.common.Enums.Layout;
import com.melsanex.platform.common.Enums.LineChartLabel;
import com.melsanex.platform.common.Enums.Location;
import com.melsanex.platform.common.Enums.RollAdjustMethod;
import com.melsanex.platform.common.Enums.TimeMethod;
import com.melsanex.platform.common.Enums.Tool;
import com.melsanex.platform.common.FontProvider;
import com.melsanex.platform.databean.Settings.Definition;
import com.melsanex.platform.sdk.common.Enums.BarData;
import com.melsanex.platform.sdk.common.FontInfo;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Point;
import java.util.List;
import java.util.TimeZone;

import brand.BrandConfig;
import labels.ChartLabelSettings;

/** Store the chart's properties. */
class ChartSettingsDefinition extends Definition
{
  /**
   * Literals keep their Java types when passed to map: 0.85 is a double, 1f and 0f are floats and
   * 15 is an int, so writing 1 instead of 1f would pass an int.
   */
  @Override
  protected void doMapping() {
    map("axisStyle", AxisStyle.INSIDE);
    map("minBars", 0);
    map("defaultTool", Tool.DRAG_TOOL);
    map("revertTool", true);
    map("shade", ChartShade.NONE);
    map("calendarDays", false);

    map("grid", false);
    map("gridDash", true);
    map("tradeVisible", false);
    map("showOrders", true);
    map("showTrades", false);
    map("DOMVisible", false);
    map("orderBookVisible", false);
    map("groupStudies", false);

    map("rangeOutline", true);
    map("chartSymbol", ChartSymbol.SYMBOL);
    map("showWM", false);
    map("overlayVolume", true);
    map("showVolume", true);
    map("wmSymbolFont", FontProvider.getHugeFont40());
    map("wmDescFont", FontProvider.getBoldFont22());
    // The cast gives the null a Color static type, so the call compiles against a specific map
    // signature while still storing no colour as the default.
    map("wmColor", (Color)null);
    map("wmUseDefColor", true);
    map("wmShowDesc", false);
    map("wmShowSymbol", true);
    map("wmOpacity", 35);
    map("wmLoc", Location.CENTER);

    map("untitled", true);
    map("hidePrimaryName", false);

    // Copyright settings
    map("crEnabled", false);
    FontInfo ftext = new FontInfo(FontProvider.getBoldFont12Alt4(), Colors2.BLACK);
    map("crFont", ftext);
    // The same bracketed date pattern is appended to whichever brand prefix is chosen below; the
    // brand checks run in order, so a build that passes more than one test takes the first match,
    // partner before broker before reseller.
    String dateFmt = "[MMM] [DD] [YYYY]";
    if (BrandConfig.isPartnerBrand())
      map("crText", "(c)Example Brand A " + dateFmt);
    else if (BrandConfig.isBrokerBrand())
      map("crText", "(c)Example Brand B " + dateFmt);
    else if (BrandConfig.isResellerBrand())
      map("crText", "(c)Example Brand C " + dateFmt);
    else map("crText", "(c)Example Vendor " + dateFmt);
    map("crLoc", Location.BOTTOM_LEFT);
    map("crInsets", new Insets(0, 0, 0, 0));

    map("barLineWidth", 1f);
    map("barScheme", BarScheme.NORMAL);
    BarType defBarType = BarType.CANDLESTICK;
    // Only partner and broker brands switch the default to FLATSTICK; reseller and every other
    // build keep CANDLESTICK.
    if (BrandConfig.isPartnerBrand() || BrandConfig.isBrokerBrand()) defBarType = BarType.FLATSTICK;
    map("barType", defBarType);
    map("barData", BarData.MIDPOINT);
    map("buttons", true);
    map("plLadder", false);

    // Title and bar size
    map("showExchange", false);
    map("showSymbol", true);
    map("showBarSize", true);
    map("showAnalysisName", true);

    map("crossHair", false);
    map("autoScale", true);
    map("autoScalePriceOnly", false);  // Auto scale using price bars only not studies
    map("lockStudies", false);
    map("lockBarSize", false);
    map("barSize", 15);
    map("studyPrefHeight", 90);
    map("studyMinHeight", 50);
    map("extendedData", true);
    map("infoOnSelect", true);
    map("middleLine", false);
    map("info", false);
    map("fillArea", false);
    map("wedgeUseAngle", false);
    map("confirmExit", true);
    map("autoBidAskInd", true);
    map("topSpace", 10);
    map("bottomSpace", 10);
    map("barWidth", 6);
    map("displayBars", 0.85);
    map("snapOpenClose", true);
    map("globalCrossHair", false);

    map("doubleCrossHair", true);
    map("solidCrossHair", false);
    map("lockScroll", false);
    map("semiLog", false);
    map("studyBarUpdates", false);
    map("studyDockLongNames", true);
    map("studyUseAccountPosition", false);
    map("studyLegendValues", false);
    map("barSizeSelector", true);
    map("birdsEyeView", false);
    map("birdsEyeLines", true);

    map("hoverPopupEnabled", true);
    map("hoverPopupDelay", 2000);
    map("drawCandleOutline", true);
    map("maxLinearBars", 25000);
    map("maxNonLinearBars", 15000);
    map("maxTickDays", 10);
    map("maxTickDaysEnabled", true);
    map("resolveTrendLines", false);
    map("ctrlClick", ClickShortcut.PRICE_GUIDE);
    map("ctrlAltClick", ClickShortcut.TIME_GUIDE);
    map("shiftClick", ClickShortcut.TEXT);

    // TimeZone.getDefault() is read each time doMapping runs, so this default follows the JVM zone
    // at that moment rather than a fixed zone.
    map("timeZone", TimeZone.getDefault());
    // chartLabels starts as null, while defaultChartLabels below starts as an empty list built
    // from an empty Marker array; both rebuild entries by passing the whole stored object to
    // ChartLabelSettings.
    map("chartLabels", (List)null, (obj, v) -> new ChartLabelSettings(obj));
    map("defaultChartLabels", CommonUtil.toList(new Marker[0]), (obj, v) -> new ChartLabelSettings(obj));
    map("priceBarSpacing", 2);

    map("doubleClickProperties", true);
    map("studyLabels", true);
    map("studyLayout", Layout.HORIZONTAL);
    map("studyTitleSimple", true);
    map("priceAxisSpacing", 25);
    map("linkMinRestore", true);
    map("autoLoadStudies", true);

    map("rollAllWindows", false);
    map("rollWatchlists", false);
    map("rollInstrSettings", false);
    map("rollAdjustMethod", RollAdjustMethod.LAST_CLOSE);
    map("rollAdjustAmount", 0f);

    map("imageFormat", "png");
    map("useLastImageName", false);

    // The default window size is given as a Point with x 800 and y 600.
    map("windowSize", new Point(800, 600));
    map("showQuickEdit", true);
    map("eraseRuler", true);
    map("autoMoveBar", true);

    map("lineChartLabel", LineChartLabel.SYMBOL);
    map("timeMethod", TimeMethod.TRADING);

    // The default is a fresh TimeAxisSettings; when loading, the lambda reads the nested object
    // under key v with optJSONObject, which yields null if the key is absent or not an object, and
    // that null is what the constructor then receives.
    map("timeAxis", new TimeAxisSettings(), (obj, v) -> new TimeAxisSettings(obj.optJSONObject(v)) );
    // Loaded the same way as timeAxis: the nested object under v goes to the IndicatorSettings
    // constructor, or null if it is missing.
    map("indicators", new IndicatorSettings(), (obj, v) -> new IndicatorSettings(obj.optJSONObject(v)) );
    map("zoomBarSize", true);

    // Mappings from old settings to new different names for same setting
    mapOldNames("studyTitleSimple", "studySimpleTitle");
    // Each call names the current key first and the legacy key second, as in the studyTitleSimple
    // and studySimpleTitle pair above.
    mapOldNames("showExchange", "exchange");
    mapOldNames("showSymbol", "symbol");
    mapOldNames("showAnalysisName", "analysisName");
  }

}
