/*
 * Two edition checks from BrandConfig decide every switch. has answers for the private Part
 * switches and isEnabled for the shared Feature enum. Both test the DOM edition first, then the
 * execution edition, and otherwise allow everything. Each public switch tests one Part, so callers
 * never touch the sets. The partner edition checks compare the brand name instead and drive the
 * demo layout group of switches.
 */
package com.melsanex.platform.common;

import java.util.EnumSet;
import java.util.Set;

import com.melsanex.platform.common.Enums.Feature;

import brand.BrandConfig;

/**
 * Which parts of the platform the brand that runs has. MelsaNex and Sigma360 (the trader edition)
 * have the whole platform; DepthOfMarket (the DOM edition) is built around the DOM and trading,
 * with charts in limited mode; EdgeProX (the execution edition) adds the order-flow charts and the
 * multi-page layout to that. The partner editions are told apart by their brand name.
 */
public class DataFeatures {
  /** The parts that a brand may have or leave out. */
  private enum Part {
    /**
     * A part that is in neither edition set is on only in the full editions; ALGOX, NEWS, SCANNER,
     * STRATEGY and POINT_AND_FIGURE are examples.
     */
    TRADING, DOM, TIME_SALES, TABLE, JOURNAL, BALANCES, TRADE_REPORT, ORDER_EDITING, TEMPLATES, CHART_LINKING,
    CUSTOM_COLUMNS, BOTTOM_PANEL, MULTI_PAGE, COMPONENTS, LAYOUT_EDIT, TICK_DATA, TICK_BARS, SECOND_BARS, RANGE_BARS,
    RENKO, POINT_AND_FIGURE, OFA, MBO, ALGOX, ALERTS, NEWS, SCANNER, STRATEGY, OPTIMIZER, OPTIONS, DIAMOND,
    FIBONACCI, ELLIOTT_WAVE, HARMONIC, MARKER, REGRESSION, RATIO, WATERMARK, QUOTE_SHEET, THEO_AVG, PRESET_TEMPLATES
  }

  /** The DOM edition: the DOM, its windows and trading. */
  private static final Set<Part> DOM_PARTS = EnumSet.of(Part.TRADING, Part.DOM, Part.TIME_SALES, Part.TABLE, Part.JOURNAL,
      Part.BALANCES, Part.TRADE_REPORT, Part.ORDER_EDITING, Part.TEMPLATES, Part.CHART_LINKING, Part.BOTTOM_PANEL,
      Part.TICK_DATA, Part.ALERTS, Part.THEO_AVG, Part.PRESET_TEMPLATES);
  /**
   * Features follow the same split by edition as parts, but they come from the shared
   * Enums.Feature. A feature outside the edition's set is off in that edition.
   */
  private static final Set<Feature> DOM_FEATURES = EnumSet.of(Feature.DOM, Feature.ALERTS, Feature.REPLAY, Feature.COPY_TRADE);

  /** The execution edition: the DOM edition with order-flow charts and pages. */
  private static final Set<Part> EXECUTION_PARTS = union(DOM_PARTS, EnumSet.of(Part.CUSTOM_COLUMNS, Part.MULTI_PAGE,
      Part.COMPONENTS, Part.LAYOUT_EDIT, Part.TICK_BARS, Part.SECOND_BARS, Part.RANGE_BARS, Part.RENKO, Part.OFA,
      Part.MBO, Part.MARKER, Part.WATERMARK, Part.QUOTE_SHEET));
  /**
   * DATA_EXPORT is the only feature the execution edition adds to the DOM edition's.
   */
  private static final Set<Feature> EXECUTION_FEATURES = EnumSet.of(Feature.DOM, Feature.ALERTS, Feature.REPLAY,
      Feature.COPY_TRADE, Feature.DATA_EXPORT);

  /**
   * EXECUTION_PARTS is built with this during class initialization, so DOM_PARTS must stay
   * declared above it. Because the result is a copy, DOM_PARTS itself stays unchanged.
   */
  private static Set<Part> union(Set<Part> a, Set<Part> b) {
    Set<Part> s = EnumSet.copyOf(a);
    s.addAll(b);
    return s;
  }

  private static boolean has(Part p) {
    // The DOM edition is tested first, so if both checks were true, the DOM edition's smaller set
    // would apply.
    if (BrandConfig.isDomEdition()) return DOM_PARTS.contains(p);
    if (BrandConfig.isExecutionEdition()) return EXECUTION_PARTS.contains(p);
    return true;
  }

  /** True when the brand has the feature. */
  public static boolean isEnabled(Feature feature) {
    // Uses the same order as has: the DOM edition first, then the execution edition, then
    // everything.
    if (BrandConfig.isDomEdition()) return DOM_FEATURES.contains(feature);
    if (BrandConfig.isExecutionEdition()) return EXECUTION_FEATURES.contains(feature);
    return true;
  }

  private static boolean isEdition(String name) {
    // The comparison ignores case, and a null brand name matches no edition.
    return name.equalsIgnoreCase(BrandConfig.getBrandName());
  }

  public static boolean isGraniteEdition() { return isEdition("Granite"); }
  public static boolean isFoxglenEdition() { return isEdition("Foxglen"); }
  public static boolean isDuneviewEdition() { return isEdition("Duneview"); }
  public static boolean isElmstoneEdition() { return isEdition("Elmstone"); }
  /**
   * This switch asks BrandConfig directly instead of comparing the brand name.
   */
  public static boolean usesBrightwaterLayout() { return BrandConfig.isBrightwaterEdition(); }

  /** Charts without studies or drawing tools beyond the basic ones. */
  public static boolean isLimitedMode() { return BrandConfig.isDomEdition(); }
  /** The partner editions start from their own demo layout. */
  public static boolean isDemoLayout() { return isGraniteEdition() || isFoxglenEdition() || isDuneviewEdition() || isElmstoneEdition(); }
  /** The partner editions show their logo as the chart watermark. */
  public static boolean hasLogoWatermark() { return isDemoLayout(); }
  /** The partner editions start with the OHLC bar style. */
  public static boolean useOhlcDefaults() { return isDemoLayout(); }
  /** The order book of the partner editions has their own bottom panel. */
  public static boolean isCustomBottomPanel() { return isDemoLayout(); }

  /**
   * Each switch below is a single has lookup, so adding a part to an edition set turns it on in
   * that edition without changing callers.
   */
  public static boolean isTradingEnabled() { return has(Part.TRADING); }
  public static boolean isDOMEnabled() { return has(Part.DOM); }
  public static boolean isTimeSalesEnabled() { return has(Part.TIME_SALES); }
  public static boolean isTableEnabled() { return has(Part.TABLE); }
  public static boolean isJournalEnabled() { return has(Part.JOURNAL); }
  public static boolean isBalancesEnabled() { return has(Part.BALANCES); }
  public static boolean isTradeReportEnabled() { return has(Part.TRADE_REPORT); }
  public static boolean isOrderEditingEnabled() { return has(Part.ORDER_EDITING); }
  public static boolean isTemplateEnabled() { return has(Part.TEMPLATES); }
  public static boolean isChartLinkingEnabled() { return has(Part.CHART_LINKING); }
  public static boolean isCustomColumnsEnabled() { return has(Part.CUSTOM_COLUMNS); }
  public static boolean isBottomPanelEnabled() { return has(Part.BOTTOM_PANEL); }
  public static boolean hasMultiPageLayout() { return has(Part.MULTI_PAGE); }
  public static boolean isComponentsPaneAllowed() { return has(Part.COMPONENTS); }
  public static boolean isLayoutEditable() { return has(Part.LAYOUT_EDIT); }
  public static boolean isTickDataEnabled() { return has(Part.TICK_DATA); }
  public static boolean isTickBarsEnabled() { return has(Part.TICK_BARS); }
  public static boolean isSecondBarsEnabled() { return has(Part.SECOND_BARS); }
  public static boolean isRangeBarsEnabled() { return has(Part.RANGE_BARS); }
  public static boolean isRenkoEnabled() { return has(Part.RENKO); }
  public static boolean isPointAndFigureEnabled() { return has(Part.POINT_AND_FIGURE); }
  public static boolean isOFAEnabled() { return has(Part.OFA); }
  public static boolean isMboAvailable() { return has(Part.MBO); }
  public static boolean isAlgoXEnabled() { return has(Part.ALGOX); }
  /**
   * Alerts need both the ALERTS part and the ALERTS feature. With the current sets, every edition
   * has both, so the result equals has(Part.ALERTS).
   */
  public static boolean isAlertsEnabled() { return has(Part.ALERTS) && isEnabled(Feature.ALERTS); }
  public static boolean isNewsViewerEnabled() { return has(Part.NEWS); }
  public static boolean isScannerEnabled() { return has(Part.SCANNER); }
  /**
   * hasScanning and isScannerEnabled read the same part and always agree.
   */
  public static boolean hasScanning() { return has(Part.SCANNER); }
  public static boolean isStrategyEnabled() { return has(Part.STRATEGY); }
  public static boolean hasOptimizer() { return has(Part.OPTIMIZER); }
  public static boolean hasOptions() { return has(Part.OPTIONS); }
  public static boolean hasDiamond() { return has(Part.DIAMOND); }
  public static boolean isFibonacciEnabled() { return has(Part.FIBONACCI); }
  public static boolean isElliottWaveEnabled() { return has(Part.ELLIOTT_WAVE); }
  public static boolean isHarmonicEnabled() { return has(Part.HARMONIC); }
  public static boolean isMarkerEnabled() { return has(Part.MARKER); }
  public static boolean isRegressionEnabled() { return has(Part.REGRESSION); }
  public static boolean isRatioSupported() { return has(Part.RATIO); }
  public static boolean isWatermarkSupported() { return has(Part.WATERMARK); }
  public static boolean isQuoteSheetSupported() { return has(Part.QUOTE_SHEET); }
  public static boolean isTheoAvgSupported() { return has(Part.THEO_AVG); }
  /**
   * PRESET_TEMPLATES is in the DOM edition set and, through the union, in the execution set, so
   * every edition has it.
   */
  public static boolean hasPresetTemplates() { return has(Part.PRESET_TEMPLATES); }

}
