/*
 * Keeps process-wide brand state in static fields: the edition the launcher picked, brand texts
 * read lazily from brands.properties, the window theme, the font size, named fonts, and checks on
 * the saved licence key. Launchers set the edition flags first, because every brand lookup keys on
 * the edition at the time of the call. After that, init or prepareInit loads the properties, and
 * finishInit or refresh build fonts and apply the theme. A brand value falls back from an
 * edition-prefixed key to the plain key and then to an empty string, so callers never get null.
 */
package brand;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.FontProvider;

import java.awt.Font;
import java.awt.Toolkit;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javafx.collections.ListChangeListener;
import javafx.stage.Window;

/**
 * The brand the platform runs as, and what depends on it: the edition flags the launchers set,
 * the brand's names and defaults (from brands.properties beside this class), the window theme,
 * the fonts the configuration loads, and the licence key the user saved.
 */
public class BrandConfig {

  /** Font sizes the user interface can be scaled to; FontProvider adds points per step. */
  public enum FontSize { SMALL, NORMAL, MEDIUM, MED_LARGE, LARGE, EXTRA_LARGE }

  /**
   * The edition flags. checkEdition allows at most one of the three, and brandKey tests them in
   * this order.
   */
  private static boolean depthOfMarket;
  private static boolean edgeProX;
  private static boolean sigma360;
  private static boolean devMode;
  /**
   * Captured when the class initialises; setSystemLocale overwrites it.
   */
  private static Locale systemLocale = Locale.getDefault();
  /**
   * Null until first loaded; brand() loads it on demand and init reads it again.
   */
  private static Properties brands;
  private static Enums.WindowTheme windowTheme = Enums.WindowTheme.DARK;
  private static boolean themeFollowsWindows;
  private static FontSize fontSize = FontSize.NORMAL;
  /**
   * Pixel size of font icons; init scales it to the screen.
   */
  private static int fontIconSize = 16;
  private static Font systemFont;
  /**
   * Fonts keyed by role name; each setter below replaces the font of its role.
   */
  private static final Map<String, Font> fonts = new HashMap<>();

  // The editions. Each launcher brand is one edition, known by two names in the code.

  public static void setDepthOfMarket(boolean b) { depthOfMarket = b; }
  public static void setEdgeProX(boolean b) { edgeProX = b; }
  public static void setSigma360(boolean b) { sigma360 = b; }

  public static boolean isDomEdition() { return depthOfMarket; }
  public static boolean isExecutionEdition() { return edgeProX; }
  public static boolean isTraderEdition() { return sigma360; }
  /**
   * The second names only forward to the first, so both always agree.
   */
  public static boolean isAlderfieldEdition() { return isDomEdition(); }
  public static boolean isBrightwaterEdition() { return isExecutionEdition(); }
  public static boolean isCopperlineEdition() { return isTraderEdition(); }

  /** The key of the running brand in brands.properties: melsanex, dom, edgex or sigma. */
  private static String brandKey() {
    // When flags are mixed, dom wins over edgex, which wins over sigma; checkEdition exits on such
    // a mix.
    if (depthOfMarket) return "dom";
    if (edgeProX) return "edgex";
    if (sigma360) return "sigma";
    return "melsanex";
  }

  private static String brand(String name) {
    // The lazy load lets brand lookups work even if init was never called.
    if (brands == null) brands = load();
    // Example: when running as edgex, brand("name") reads edgex.name first and falls back to name,
    // then to an empty string.
    String value = brands.getProperty(brandKey() + "." + name);
    return value != null ? value : brands.getProperty(name, "");
  }

  private static Properties load() {
    Properties p = new Properties();
    // Read from the classpath beside this class; a missing resource leaves the properties empty
    // instead of failing.
    try (InputStream in = BrandConfig.class.getResourceAsStream("brands.properties")) {
      if (in != null) p.load(in);
    }
    catch (Exception e) {
      CommonUtil.logger.warning("BrandConfig: cannot read brands.properties: " + e);
    }
    return p;
  }

  /**
   * Within this class, devMode only adds a log line during init.
   */
  public static void setDevMode(boolean b) { devMode = b; }

  /**
   * Overrides the locale captured at class initialisation.
   */
  public static void setSystemLocale(Locale locale) { systemLocale = locale; }
  public static Locale getSystemLocale() { return systemLocale; }

  /**
   * Loads the running brand's settings once the launcher has set the edition, and sizes the font
   * icons to the screen's resolution (16 pixels at 96 dpi).
   */
  public static void init() {
    // Unlike brand(), this always reads the file again.
    brands = load();
    if (devMode) CommonUtil.logger.info("BrandConfig: dev mode, brand " + getBrandName());
    try {
      // Example: at 144 dpi the size is round(16 × 144 / 96) = 24; at 96 dpi it stays 16.
      fontIconSize = (int) Math.round(16 * Toolkit.getDefaultToolkit().getScreenResolution() / 96.0);
    }
    catch (Throwable headless) {
      fontIconSize = 16;
    }
  }

  /** Runs on the JavaFX launcher thread before the stylesheet is set. */
  public static void prepareInit() {
    // Skips loading when a brand lookup or init has already filled the properties.
    if (brands == null) init();
  }

  /** Runs after the stylesheet is set: the system fonts are made from the current size. */
  public static void finishInit() {
    refreshSystemFonts();
  }

  /** Applies the loaded configuration: the fonts, then the window theme to open windows. */
  public static void refresh() {
    refreshSystemFonts();
    applyThemes();
  }

  /**
   * Reads the standard font again from FontProvider, so it follows the current font size.
   */
  public static void refreshSystemFonts() {
    systemFont = FontProvider.getStandardFont();
  }

  /**
   * Marks each open window's root with the theme's style class, so the stylesheet can follow it,
   * and each window opened later as it shows.
   */
  public static void applyThemes() {
    // A shared flag for other UI code that checks for dark drawing.
    UIUtil.darkTheme = windowTheme == Enums.WindowTheme.DARK;
    for (Window w : Window.getWindows()) applyTheme(w);
    // The listener is added once per process, and later calls only restyle the open windows. The
    // listener reads windowTheme as each window is added, so it follows later theme changes.
    if (!themeFollowsWindows) {
      themeFollowsWindows = true;
      Window.getWindows().addListener((ListChangeListener<Window>) c -> {
        while (c.next()) for (Window w : c.getAddedSubList()) applyTheme(w);
      });
    }
  }

  private static void applyTheme(Window w) {
    // Windows without a scene or root are skipped.
    if (w.getScene() == null || w.getScene().getRoot() == null) return;
    // Both classes are removed first, so a theme switch never leaves a root carrying dark and
    // light together.
    w.getScene().getRoot().getStyleClass().removeAll("dark", "light");
    // The style class is the enum name in lower case, so DARK gives dark.
    w.getScene().getRoot().getStyleClass().add(windowTheme.name().toLowerCase());
  }

  public static Enums.WindowTheme getWindowTheme() { return windowTheme; }
  /**
   * A null theme is ignored and the current one is kept.
   */
  public static void setWindowTheme(Enums.WindowTheme theme) { if (theme != null) windowTheme = theme; }

  public static String getBrandName() { return brand("name"); }
  public static String getProductName() { return brand("product"); }

  /**
   * True only when no edition flag is set.
   */
  public static boolean isDefaultBrand() { return brandKey().equals("melsanex"); }
  /**
   * The kind is compared exactly, so a different case or extra spaces in the property make these
   * false.
   */
  public static boolean isPartnerBrand() { return brand("kind").equals("partner"); }
  public static boolean isBrokerBrand() { return brand("kind").equals("broker"); }
  public static boolean isResellerBrand() { return brand("kind").equals("reseller"); }
  /**
   * Any kind other than vendor counts as branded, so a brand with no kind property counts as
   * branded too.
   */
  public static boolean isBranded() { return !brand("kind").equals("vendor"); }

  /** Whether the brand's own chart defaults apply (AppConfig.applyDefaults). */
  public static boolean isActive() { return Boolean.parseBoolean(brand("active")); }
  public static boolean hasCustomTheme() { return Boolean.parseBoolean(brand("customTheme")); }
  public static boolean isOrderBookEnabled() { return Boolean.parseBoolean(brand("orderBook")); }
  /** The same check as isOrderBookEnabled: it decides whether the order book settings are kept. */
  public static boolean isEnabled() { return isOrderBookEnabled(); }

  public static String getWarningTitle() { return brand("warningTitle"); }
  public static String getWarningMessage() { return brand("warningMessage"); }
  /**
   * Depends on the message only; a title without a message shows no confirm warning.
   */
  public static boolean hasConfirmWarning() { return !CommonUtil.isEmpty(getConfirmWarningMessage()); }
  public static String getConfirmWarningTitle() { return brand("confirmWarningTitle"); }
  public static String getConfirmWarningMessage() { return brand("confirmWarningMessage"); }
  public static String getCqgFeeTitle() { return brand("cqgFeeTitle"); }
  public static String getCqgFeeMessage() { return brand("cqgFeeMessage"); }

  // Fonts

  public static FontSize getFontSize() { return fontSize; }
  /**
   * Only stores the size; systemFont keeps its old size until refreshSystemFonts runs again.
   */
  public static void setFontSize(FontSize size) { fontSize = size; }
  /**
   * Set by init from the screen resolution; 16 until then.
   */
  public static int getFontIconSize() { return fontIconSize; }

  public static Font getSystemFont() {
    // Built on first use if finishInit or refresh has not run yet.
    if (systemFont == null) refreshSystemFonts();
    return systemFont;
  }

  public static Font getDefaultFont() { return FontProvider.getDefaultFont13(); }
  public static Font getLabelFont() { return FontProvider.getFont12(); }
  public static Font getButtonFont() { return FontProvider.getDefaultButtonFont(); }

  public static void setWatchListFont(Font f) { fonts.put("watchList", f); }
  public static void setTableNewsFont(Font f) { fonts.put("tableNews", f); }
  public static void setTableCellFont(Font f) { fonts.put("tableCell", f); }
  public static void setGroupFont(Font f) { fonts.put("group", f); }
  public static void setVerticalAxisFont(Font f) { fonts.put("verticalAxis", f); }
  public static void setTimeAxisFont(Font f) { fonts.put("timeAxis", f); }
  public static void setIndicatorFont(Font f) { fonts.put("indicator", f); }
  public static void setRatioLabelFont(Font f) { fonts.put("ratioLabel", f); }
  public static void setCommentFont(Font f) { fonts.put("comment", f); }
  public static void setInfoLabelFont(Font f) { fonts.put("infoLabel", f); }
  public static void setStudyLabelFont(Font f) { fonts.put("studyLabel", f); }
  public static void setLegendFont(Font f) { fonts.put("legend", f); }
  public static void setHistLabelFont(Font f) { fonts.put("histLabel", f); }
  public static void setHistInfoFont(Font f) { fonts.put("histInfo", f); }
  public static void setHistArrowFont(Font f) { fonts.put("histArrow", f); }
  public static void setChartTitleFont(Font f) { fonts.put("chartTitle", f); }
  public static void setChartLabelFont(Font f) { fonts.put("chartLabel", f); }
  public static void setChartLabel2Font(Font f) { fonts.put("chartLabel2", f); }
  public static void setBirdsEyeFont(Font f) { fonts.put("birdsEye", f); }
  public static void setTimeSalesFont(Font f) { fonts.put("timeSales", f); }
  public static void setDOMFont(Font f) { fonts.put("dom", f); }

  // The licence. The key is what the user saved (AppConfig.setLicenseKey); each panel that
  // depends on it checks it in its own way.

  public static String getLicenseKey() { return AppConfig.getLicenseKey(); }
  /**
   * All three licence getters return the same saved key.
   */
  public static String getLicense() { return getLicenseKey(); }
  public static String getRegistrationKey() { return getLicenseKey(); }

  /** Whether a licence key of full length is saved. */
  public static boolean isLicensed() {
    String key = getLicenseKey();
    // Example: a key of 59 characters is not licensed, while a non-blank key of 60 or more is.
    return !CommonUtil.isBlank(key) && key.length() >= 60;
  }

  /** Exits when no licence key of full length is saved. */
  public static void checkLicense() {
    if (!isLicensed()) {
      CommonUtil.logger.warning("checkLicense() " + getLicenseKey());
      // Ends the process with status 0.
      System.exit(0);
    }
  }

  /** Exits when more than one edition is set: a launch runs as one brand. */
  public static void checkEdition() {
    // Counts the set flags; one or none passes, so the default brand runs with none.
    int editions = (depthOfMarket ? 1 : 0) + (edgeProX ? 1 : 0) + (sigma360 ? 1 : 0);
    if (editions > 1) {
      CommonUtil.logger.warning("checkEdition() " + editions + " editions set");
      System.exit(0);
    }
  }

  /** The launch verification of release builds is never skipped: no setting, start option or file turns it off. */
  public static boolean isVerificationSkipped() { return false; }
}
