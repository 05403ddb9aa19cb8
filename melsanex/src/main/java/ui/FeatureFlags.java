/*
 * Tells the editions apart by comparing BrandConfig's brand name with fixed names, ignoring case.
 * It combines that with DataFeatures' trading switch to decide on the trade panel and the
 * connection indicator.
 */
package ui;

import com.melsanex.platform.common.DataFeatures;

import brand.BrandConfig;

/**
 * The editions that partners sell under their own names, told apart by the brand name, and the
 * parts of the window chrome that depend on the edition.
 */
public class FeatureFlags {
  private static boolean isEdition(String name) {
    // A null brand name matches no edition, since equalsIgnoreCase returns false for null.
    return name.equalsIgnoreCase(BrandConfig.getBrandName());
  }

  public static boolean isChartsEdition() {
    return isEdition("Northwind");
  }

  public static boolean isAnalysisEdition() {
    return isEdition("Bluefield");
  }

  public static boolean isTradingEdition() {
    return isEdition("Cedar");
  }

  /** The trade panel comes with trading; the charts and analysis editions don't trade. */
  public static boolean isTradePanelEnabled() {
    return DataFeatures.isTradingEnabled() && !isChartsEdition() && !isAnalysisEdition();
  }

  /**
   * True when the status bars show the connection indicator: every edition that trades through a
   * service.
   */
  public static boolean isEnabled() {
    // Unlike the trade panel, the analysis edition keeps this when trading is enabled.
    return DataFeatures.isTradingEnabled() && !isChartsEdition();
  }
}
