package com.melsanex.platform.common;

import brand.BrandConfig;
import chart.ChartPreferenceStore;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.AlertSettings;
import com.melsanex.platform.databean.ChartSettings;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.DockSettings;
import com.melsanex.platform.databean.EWSettings;
import com.melsanex.platform.databean.GeneralSettings;
import com.melsanex.platform.databean.HarmonicSettings;
import com.melsanex.platform.databean.HistDataSettings;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.OptionChainSettings;
import com.melsanex.platform.databean.OrderBookSettings;
import com.melsanex.platform.databean.PageExportSchedule;
import com.melsanex.platform.databean.QuoteSettings;
import com.melsanex.platform.databean.ReplaySettings;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.StrategyPanelSettings;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums$BarSizeType;
import com.melsanex.platform.service.AppServices;
import currency.CurrencySettings;
import ordersettings.OrderSettings;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javafx.geometry.Dimension2D;

/**
 * The global application configuration, held in static members.
 */
public class AppConfig implements SettingsProvider {
 public static final String CONNECTION_KEY = "connection", MID = "mid", TRIAL_EXPIRES = "trialExpires",
   TRIAL_EXPIRED = "trialExpired", LEASE_EXPIRES = "leaseExpires";

 /**
  * Builds the bar sizes offered for an instrument, in display order: order-flow, the Renko family,
  * range, point-and-figure, tick-based types, then linear sizes. Each non-linear entry appears
  * only when its DataFeatures flag is on, and most also need intraday data.
  */
 public static List getAvailableBarSizes(MWInstrument instrument) {
  List list = new ArrayList<>();
  // A null instrument counts as realtime, so with no instrument the list holds every enabled
  // intraday type plus the intraday sizes below.
  boolean realtime = (instrument == null || instrument.hasIntradayData());


  if (DataFeatures.isOfaEnabled() && realtime)
   list.add(BarSize.getBarSize(Enums$BarSizeType.OFA, -1));
  if (DataFeatures.isRenkoEnabled() && realtime)
   list.add(BarSize.getBarSize(Enums$BarSizeType.RENKO, -1));

  if (DataFeatures.isRenkoEnabled() && realtime)
   list.add(BarSize.getBarSize(Enums$BarSizeType.HYBRID_RENKO, -1, -1));
  if (DataFeatures.isRenkoEnabled() && realtime)
   list.add(BarSize.getBarSize(Enums$BarSizeType.NT_RENKO, -1));
  if (DataFeatures.isRangeEnabled() && realtime)
   list.add(BarSize.getBarSize(Enums$BarSizeType.RANGE, -1));

  // Point-and-figure and reversal do not depend on realtime, so they are offered even for
  // instruments without intraday data.
  if (DataFeatures.isPointAndFigureEnabled()) {
   list.add(BarSize.getBarSize(Enums$BarSizeType.POINT_AND_FIGURE, -1, -1));
   list.add(BarSize.getBarSize(Enums$BarSizeType.REVERSAL, -1, -1));
  }

  // Each tick-based type also needs the matching AppServices check for this instrument, so an
  // enabled feature alone does not add it.
  if (DataFeatures.isTickBarsEnabled() && realtime) {
   if (AppServices.hasConstantVolume(instrument))
    list.add(BarSize.getBarSize(Enums$BarSizeType.CONSTANT_VOLUME, -1));
   if (AppServices.hasBidAsk(instrument))
    list.add(BarSize.getBarSize(Enums$BarSizeType.BID_ASK, 1));
   if (AppServices.hasTick(instrument))
    list.add(BarSize.getBarSize(Enums$BarSizeType.TICK, -1));

  }
  // Realtime instruments get the custom sizes when any are set and the default sizes otherwise,
  // never both. Non-realtime instruments get only the fixed linear list below, and custom sizes
  // are ignored.
  if (realtime) {
   if (!CommonUtil.isEmpty(barSizes))
    list.addAll(barSizes);
   else
    list.addAll(defaultBarSizes);
  }
  else {
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 1440));
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 2880));
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 4320));
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 10080));
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 20160));
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 43200));
  }
  return list;
 }

 /**
  * Same linear section as getAvailableBarSizes, but with no feature-gated types except BID_ASK.
  * BID_ASK depends only on hasBidAsk, so it can come before the fixed linear list of a
  * non-realtime instrument.
  */
 public static List getDefaultBarSizes(MWInstrument instrument) {
  List list = new ArrayList<>();
  boolean realtime = (instrument == null || instrument.hasIntradayData());
  if (AppServices.hasBidAsk(instrument))
   list.add(BarSize.getBarSize(Enums$BarSizeType.BID_ASK, 1));
  if (realtime) {
   if (!CommonUtil.isEmpty(barSizes))
    list.addAll(barSizes);
   else
    list.addAll(defaultBarSizes);
  }
  else {
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 1440));
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 2880));
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 4320));
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 10080));
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 20160));
   list.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, 43200));
  }
  return list;
 }

 /**
  * Lists bar size types rather than sizes, and should stay in step with getAvailableBarSizes.
  * LINEAR is always first, so the array is never empty.
  */
 public static Enums$BarSizeType[] getBarSizeTypes(MWInstrument instrument) {
  boolean realtime = (instrument == null || instrument.hasIntradayData());
  List list = new ArrayList<>();
  list.add(Enums$BarSizeType.LINEAR);
  if (DataFeatures.isOfaEnabled() && realtime) {
   list.add(Enums$BarSizeType.OFA);
   list.add(Enums$BarSizeType.OFA_LINEAR);
  }

  if (DataFeatures.isTickBarsEnabled() && realtime) {
   if (AppServices.hasBidAsk(instrument))
    list.add(Enums$BarSizeType.BID_ASK);
   if (AppServices.hasTick(instrument))
    list.add(Enums$BarSizeType.TICK);
   if (AppServices.hasConstantVolume(instrument))
    list.add(Enums$BarSizeType.CONSTANT_VOLUME);
  }
  // Here RANGE follows the Renko flag. getAvailableBarSizes gates RANGE on isRangeEnabled instead.
  if (DataFeatures.isRenkoEnabled() && realtime) {
   list.add(Enums$BarSizeType.RANGE);
   list.add(Enums$BarSizeType.RENKO);
   list.add(Enums$BarSizeType.HYBRID_RENKO);
   list.add(Enums$BarSizeType.NT_RENKO);
  }
  if (DataFeatures.isPointAndFigureEnabled()) {
   list.add(Enums$BarSizeType.POINT_AND_FIGURE);
   list.add(Enums$BarSizeType.REVERSAL);

  }
  // Passing a zero-length array lets toArray allocate an array of the right type and size.
  return (Enums$BarSizeType[]) list.toArray(new Enums$BarSizeType[0]);
 }

 /**
  * When this custom list is non-empty it replaces defaultBarSizes for realtime instruments. It is
  * the same instance throughout and is only cleared and refilled.
  */
 private static List barSizes = new ArrayList<>();

 /**
  * The old entries are cleared before the new ones are added. A null list makes addAll throw and
  * leaves the custom sizes empty, which brings the defaults back.
  */
 public static void setCustomBarSizes(List list) {
  barSizes.clear();
  barSizes.addAll(list);
 }

 public static void clearCustomBarSizes() {
  barSizes.clear();
 }

 private static ChartPreferenceStore guideSettings = new ChartPreferenceStore();

 public static ChartPreferenceStore getPrimaryStore() {
  return guideSettings;
 }

 public static int getMaxDataPoints() {
  return logMaxEntries;
 }

 public static void setMaxDataPoints(int max) {
  logMaxEntries = max;
 }

 public static int getDisplayRows() {
  return displayRows;
 }

 public static void setDisplayRows(int rows) {
  displayRows = rows;
 }

 public static boolean isAutoSave() {
  return autoSave;
 }

 public static void setAutoSave(boolean b) {
  autoSave = b;
 }

 /**
  * Falls back to the AppServices defaults whenever the stored list is unset or empty, so clearing
  * the columns restores the defaults.
  */
 public static List getTableColumns() {
  if (CommonUtil.isEmpty(defaultColumns))
   return AppServices.getDefaultColumns();
  return defaultColumns;
 }

 /**
  * Gives each caller its own cloned columns so that edits do not change the shared configuration.
  * An empty result is returned as it is, without copying.
  */
 public static List copyTableColumns() {
  List<TableColumnInfo> list = getTableColumns();
  if (CommonUtil.isEmpty(list))
   return list;
  List<TableColumnInfo> retList = new ArrayList<>();
  for (TableColumnInfo i : list)
   retList.add(i.clone());
  return retList;
 }

 /**
  * Stores a copy, so later changes to the caller's list are not seen. Null clears the stored list
  * and brings back the defaults in getTableColumns.
  */
 public static void setTableColumns(List list) {
  if (list == null)
   defaultColumns = null;
  else
   defaultColumns = new ArrayList<>(list);
 }

 public static int getHistoryLimit() {
  return uiUpdateInterval;
 }

 public static void setHistoryLimit(int limit) {
  uiUpdateInterval = limit;
 }

 /**
  * Returns the home directory when no directory is set or the stored one no longer exists. The
  * stored value is kept, so it is used again once it exists.
  */
 public static File getDataDirectory() {
  return (lastDir == null || !lastDir.exists()) ? CommonUtil.getHomeDirectory() : lastDir;
 }

 public static void setDataDirectory(File dir) {
  lastDir = dir;
 }

 public static boolean isVerboseLogging() {
  return autoConnect;
 }

 public static void setVerboseLogging(boolean b) {
  autoConnect = b;
 }

 public static boolean isCompactMode() {
  return autoReconnect;
 }

 public static void setCompactMode(boolean b) {
  autoReconnect = b;
 }

 public static boolean isAlertsEnabled() {
  return alertsEnabled;
 }

 public static void setAlertsEnabled(boolean b) {
  alertsEnabled = b;
 }

 public static boolean isLockLayout() {
  return compactStatusBar;
 }

 public static void setLockLayout(boolean b) {
  compactStatusBar = b;
 }

 public static boolean isFullScreen() {
  return compactMenubar;
 }

 public static void setFullScreen(boolean b) {
  compactMenubar = b;
 }

 private static Map chartLinks = new HashMap<>();

 /**
  * Returns the live map, so changes made by callers change the configuration directly.
  */
 public static Map getInstrumentLinks() {
  return chartLinks;
 }

 public static Enums$LinkType getLinkType() {
  return linkType;
 }

 public static void setLinkType(Enums$LinkType type) {
  linkType = type;
 }

 private static boolean showPriceLabels2 = true;

 public static boolean isShowPriceLabels() {
  return showPriceLabels2;
 }

 public static void setShowPriceLabels(boolean b) {
  showPriceLabels2 = b;
 }

 /**
  * Listeners registered here are called by fireConfigUpdated for every configuration change.
  */
 private static com.melsanex.common.util.ListenerList listeners = new com.melsanex.common.util.ListenerList();

 public static void addSettingsListener(ConfigurableComponent listener) {
  listeners.add(listener);
 }

 public static void removeSettingsListener(ConfigurableComponent listener) {
  listeners.remove(listener);
 }

 /**
  * System fonts are refreshed before any listener runs so that listeners read the new fonts. An
  * exception from one listener is printed and does not stop the others.
  */
 public static void fireConfigUpdated(Enums$ConfigOption option) {
  if (option == Enums$ConfigOption.SYSTEM_FONTS)
   BrandConfig.refreshSystemFonts();
  for (ConfigurableComponent l : (List<ConfigurableComponent>) listeners.getListeners()) {
   try {
    l.updated(option);
   }
   catch (Exception ex) {
    ex.printStackTrace();
   }
  }

 }

 private static boolean showTooltips = true;

 public static boolean isShowTooltips() {
  return showTooltips;
 }

 public static void setShowTooltips(boolean b) {
  showTooltips = b;
 }

 private static boolean antialiasing = true;

 public static boolean isAntialiasing() {
  return antialiasing;
 }

 public static void setAntialiasing(boolean b) {
  antialiasing = b;
 }

 private static int defaultTabIndex = -1;

 public static int getDefaultTabIndex() {
  return defaultTabIndex;
 }

 public static void setDefaultTabIndex(int i) {
  defaultTabIndex = i;
 }

 private static File backupDirectory;

 /**
  * Without an explicit directory, the path is rebuilt on every call from the home directory and
  * the product name, plus " Backup". It is created when missing, but the result of mkdir is not
  * checked, so the returned directory may not exist.
  */
 public static File getBackupDirectory() {
  if (backupDirectory == null) {
   File dir = new File(CommonUtil.getHomeDirectory(), BrandConfig.getProductName() + " Backup");
   if (!dir.exists())
    dir.mkdir();
   return dir;
  }
  return backupDirectory;
 }

 public static void setBackupDirectory(File file) {
  backupDirectory = file;
 }

 private static int historyLimit = 20;

 public static int getUndoDepth() {
  return historyLimit;
 }

 public static void setUndoDepth(int i) {
  historyLimit = i;
 }

 private static String lastPackExport;

 public static String getUserName() {
  return lastPackExport;
 }

 public static void setUserName(String name) {
  lastPackExport = name;
 }

 private static String lastPackImport;

 public static String getServerUrl() {
  return lastPackImport;
 }

 public static void setServerUrl(String url) {
  lastPackImport = url;
 }

 private static String lastPageExport;

 public static String getLicenseKey() {
  return lastPageExport;
 }

 public static void setLicenseKey(String key) {
  lastPageExport = key;
 }

 private static PageExportSchedule pageExportSchedule = new PageExportSchedule();

 /**
  * Every caller shares this single schedule instance, so edits to it are global.
  */
 public static PageExportSchedule getPageExportSchedule() {
  return pageExportSchedule;
 }

 private static String accountId;

 public static String getAccountId() {
  return accountId;
 }

 public static void setAccountId(String s) {
  accountId = s;
 }

 private static Settings defaultSettings = new alerts.AlertSettings2();

 private static Color backgroundColor;

 /**
  * A custom theme overrides the stored color: light gray for the light theme and dark gray
  * otherwise. The setter still stores its value, but it only takes effect when no custom theme is
  * active. This may return null if the color was never set.
  */
 public static Color getBackgroundColor() {
  if (BrandConfig.hasCustomTheme()) {
   if (BrandConfig.getWindowTheme() == Enums$WindowTheme.LIGHT)
    return UIUtil.getColor(245, 245, 245);
   return UIUtil.getColor(40, 40, 40);
  }
  return backgroundColor;
 }

 public static void setBackgroundColor(Color c) {
  backgroundColor = c;
 }

 private static Color panelColor;

 /**
  * Follows the same override as getBackgroundColor. The panel shades are 10 units darker per
  * channel than the background, for example 235 against 245 in the light theme.
  */
 public static Color getPanelColor() {
  if (BrandConfig.hasCustomTheme()) {
   if (BrandConfig.getWindowTheme() == Enums$WindowTheme.LIGHT)
    return UIUtil.getColor(235, 235, 235);
   return UIUtil.getColor(30, 30, 30);
  }
  return panelColor;
 }

 public static void setPanelColor(Color c) {
  panelColor = c;
 }

 private static Color axisColor;

 public static Color getGridColor() {
  return axisColor;
 }

 public static void setGridColor(Color c) {
  axisColor = c;
 }

 private static boolean showVolume = true;

 public static boolean isShowVolume2() {
  return showVolume;
 }

 public static void setShowVolume2(boolean b) {
  showVolume = b;
 }

 private static Color borderColor;

 public static Color getTextColor() {
  return borderColor;
 }

 public static void setTextColor(Color c) {
  borderColor = c;
 }

 private static boolean showGridLines = true;

 public static boolean isShowGridLines() {
  return showGridLines;
 }

 public static void setShowGridLines(boolean b) {
  showGridLines = b;
 }

 private static Dimension2D defaultWindowSize = new Dimension2D(800.0, 600.0);

 public static Dimension2D getDefaultWindowSize() {
  return defaultWindowSize;
 }

 public static void setDefaultWindowSize(Dimension2D d) {
  defaultWindowSize = d;
 }

 private static boolean snapToGrid = true;

 public static boolean isSnapToGrid() {
  return snapToGrid;
 }

 public static void setSnapToGrid(boolean b) {
  snapToGrid = b;
 }

 private static boolean showStartupTips = true;

 public static boolean isShowStartupTips() {
  return showStartupTips;
 }

 public static void setShowStartupTips(boolean b) {
  showStartupTips = b;
 }

 private static boolean updatesEnabled = true;

 /**
  * Both the user flag and the license are required. Setting true has no effect while the product
  * is unlicensed.
  */
 public static boolean isUpdatesEnabled() {
  return updatesEnabled && BrandConfig.isLicensed();
 }

 public static void setUpdatesEnabled(boolean b) {
  updatesEnabled = b;
 }

 private static boolean showHiddenBars = false;

 public static boolean isShowHiddenBars() {
  return showHiddenBars;
 }

 public static void setShowHiddenBars(boolean b) {
  showHiddenBars = b;
 }

 private static Enums$QuoteBoardColorMode quoteBoardColorMode = Enums$QuoteBoardColorMode.LAST_PRICE;

 public static Enums$QuoteBoardColorMode getQuoteBoardColorMode() {
  return quoteBoardColorMode;
 }

 public static void setQuoteBoardColorMode(Enums$QuoteBoardColorMode mode) {
  quoteBoardColorMode = mode;
 }

 /**
  * Derived from the color mode, so it has no setter of its own. It is true only for DELTA.
  */
 public static boolean isDeltaQuoteColoring() {
  return quoteBoardColorMode == Enums$QuoteBoardColorMode.DELTA;
 }

 private static List pinnedColumns = Collections.emptyList();

 public static List getPinnedColumns() {
  return pinnedColumns;
 }

 /**
  * Null is stored as an empty list, so getPinnedColumns never returns null. The unmodifiable
  * wrapper stops callers from editing the list through the getter, but it is a view, so later
  * changes to the argument list still show through.
  */
 public static void setPinnedColumns(List newPinnedColumns) {
  pinnedColumns = (newPinnedColumns == null) ? Collections.emptyList() : Collections.unmodifiableList(newPinnedColumns);
 }

 private static File lastDir;
 private static File importDir;
 private static File exportDir;
 private static Map recentFileMap = new HashMap<>();
 private static File workspaceDir;
 private static Map directoryMap = new HashMap<>();
 private static Map extensionMap = new HashMap<>();
 private static File studyDir;
 private static File templateDir;
 private static List recentWorkspaces = new ArrayList<>();
 private static int primaryDelay = 2000;
 private static int secondaryDelay = 2000;
 private static int tertiaryDelay = 2000;
 private static Enums$WheelAction wheelAction = Enums$WheelAction.TIME_SHIFT;
 private static Enums$WheelAction ctrlWheelAction = Enums$WheelAction.BAR_WIDTH;
 private static Enums$WheelAction shiftWheelAction = Enums$WheelAction.VERTICAL_SPACE;
 private static boolean confirmExit = true;
 private static boolean startMinimized = false;
 private static boolean alwaysOnTop = false;
 private static boolean minimizeToTray = false;
 private static DockSettings dockSettings = new DockSettings();
 private static boolean showStatusBar = true;
 private static String currency = "USD";
 private static CurrencySettings currencySettings;
 private static Enums$TradeHistoryDisplay tradeHistoryDisplay = Enums$TradeHistoryDisplay.ENTRY_EXIT;
 private static Enums$Size iconSize = Enums$Size.SMALL;
 private static boolean showToolbar = true;
 private static boolean largeIcons = false;
 private static boolean showTabs = true;
 private static boolean showCloseButtons = true;
 private static boolean confirmClose = true;
 private static boolean confirmDelete = true;
 private static boolean confirmOrders = true;
 private static boolean showOrderTicket = true;
 private static QuoteSettings quoteSettings = new QuoteSettings();
 private static boolean autoScroll = true;
 private static boolean autoRefresh = false;
 private static int refreshDelay = 300;
 static ScheduledFuture scheduledTask = null;
 static long lastScheduleTime = 0L;
 static boolean scheduled = false;
 private static boolean autoBackup = true;
 private static int backupDays = 30;
 private static boolean debugMode = false;
 private static boolean traceMode = false;
 private static int maxRecentItems = 500;
 private static boolean showSeconds = false;
 private static boolean showDate = true;
 private static boolean showTime = true;
 private static int cacheSize = 2000;
 private static int maxCacheSize = 5000;
 private static int minCacheSize = 500;
 private static int maxTabs = 15;
 private static int maxWindows = 15;
 private static boolean showLegend = true;
 private static boolean showCrosshair = true;
 private static boolean syncCrosshair = false;
 private static boolean showCursorData = true;
 private static boolean showBarInfo = true;
 private static int uiUpdateInterval = 200;
 private static boolean showVolumeProfile = false;
 private static Enums$VAMethod vaMethod = Enums$VAMethod.STANDARD;
 private static GeneralSettings generalSettings = new GeneralSettings();
 private static HistDataSettings histDataSettings = new HistDataSettings();
 /**
  * Wrapped as a synchronized map, so that single calls are safe across threads. Iterating over it
  * still needs a lock on the map itself.
  */
 private static Map instrumentSettingsMap = Collections.synchronizedMap(new HashMap<>());
 private static ChartSettings chartSettings = new ChartSettings();
 private static AlertSettings alertSettings = new AlertSettings();
 private static boolean playSounds = true;
 private static boolean showPopups = true;
 private static boolean flashAlerts = true;
 private static String alertSound;
 private static boolean emailAlerts = false;
 private static Enums$TemplateTitle templateTitle = Enums$TemplateTitle.NAME_ONLY;
 private static boolean hideTemplates = false;
 private static boolean showSystemTemplates = false;
 private static boolean confirmTemplateSave = true;
 private static boolean autoLoadTemplates = true;
 private static EWSettings ewSettings = new EWSettings();
 private static HarmonicSettings harmonicSettings = new HarmonicSettings();
 private static boolean showWaveLabels = false;
 private static boolean showWaveDegrees = false;
 private static boolean showRules = true;
 private static boolean showGuidelines = false;
 private static boolean showProjections = false;
 private static boolean showRatios = true;
 private static List studyList;
 private static List drawingList;
 private static List templateList;
 private static List workspaceList;
 private static List instrumentList;
 private static List watchList;
 private static List accountList;
 private static List orderList;
 private static List positionList;
 private static List favoriteStudies = new ArrayList<>();
 private static List favoriteDrawings = new ArrayList<>();
 private static boolean useCustomFont = false;
 private static Font customFont = null;
 private static List recentInstruments = new ArrayList<>();
 private static List recentSymbols;
 private static Enums$Speed animationSpeed = Enums$Speed.MEDIUM;
 private static boolean animate = true;
 private static boolean fadeWindows = false;
 private static boolean transparentWindows = false;
 private static boolean roundedCorners = false;
 private static boolean showShadows = true;
 private static boolean showWatermark = false;
 private static float watermarkOpacity = 0.75F;
 private static File watermarkImageFile;
 private static boolean showWatermarkImage = false;
 private static Enums$Location watermarkLocation = Enums$Location.BOTTOM_LEFT;
 private static Enums$WatermarkDisplay watermarkDisplay = Enums$WatermarkDisplay.ALL;
 private static Image watermarkImage = null;
 private static long watermarkTimestamp = 0L;
 private static Insets watermarkInsets = new Insets(0, 0, 0, 0);
 private static boolean showLogo = true;
 private static boolean showProductName = true;
 private static List emailRecipients = new ArrayList<>();
 private static Enums$EmailMethod emailMethod = Enums$EmailMethod.NONE;
 private static String emailHost;
 private static int emailPort = 25;
 private static String emailUser;
 private static String emailPassword;
 private static String emailFrom;
 private static String emailTo;
 private static Enums$EmailProtocol emailProtocol = null;
 private static List emailAttachments = new ArrayList<>();
 private static ReplaySettings replaySettings = new ReplaySettings();
 private static DOMSettings domSettings = new DOMSettings();
 private static OrderBookSettings orderBookSettings = new OrderBookSettings();
 private static OrderSettings orderSettings;
 private static TSSettings tsSettings = new TSSettings();
 private static Settings optionChainSettings = new OptionChainSettings();
 private static int logMaxEntries = 4000;
 private static int displayRows = 15;
 private static boolean autoSave = true;
 private static boolean autoConnect = false;
 private static boolean autoReconnect = false;
 private static boolean alertsEnabled = false;
 private static boolean compactStatusBar = false;
 private static boolean compactMenubar = false;
 private static StrategyPanelSettings strategyPanelSettings = new StrategyPanelSettings();
 private static List strategyList = new ArrayList<>();
 private static List strategyFavorites = new ArrayList<>();
 /**
  * Used by the bar size lists when no custom sizes are set. It starts empty, so realtime
  * instruments get no linear sizes until it is filled.
  */
 private static List defaultBarSizes = new ArrayList<>();
 private static List recentBarSizes = new ArrayList<>();
 private static List favoriteBarSizes = new ArrayList<>();
 private static List hiddenBarSizes = new ArrayList<>();
 private static Enums$LinkType linkType = Enums$LinkType.INSTRUMENT;
 private static List defaultColumns;

}
