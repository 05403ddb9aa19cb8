package com.melsanex.platform.common;

import alerts.AlertSettings2;
import prefs.ChartPreferenceStore;
import studies.AppDirectory;
import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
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
import com.melsanex.platform.databean.RollSettings;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.StrategyPanelSettings;
import com.melsanex.platform.databean.StudyInfo;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.Enums$BarData;
import strategy.StrategyFilter;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import session.SessionState;
import ordersettings.OrderSettings;
import org.w3c.dom.Element;

/**
 * All settings live in static fields shared across the process. Apart from the map created for
 * rollSettings, none of these accessors synchronize.
 */
public class AppConfig implements SettingsProvider
{
  public static final String MID = "mid";
  public static final String TRIAL_EXPIRED = "trialExpired";
  public static final String TRIAL_EXPIRES = "trialExpires";
  public static final String LEASE_EXPIRES = "leaseExpires";
  public static final String CONNECTION_KEY = "connection";

  // --------------- General Settings ---------------

  private static int maxJournalEntries = 2000;
  private static int maxTradeHistory = 2000;
  private static int maxAlertHistory = 2000;
  private static Enums$WheelAction wheelAction = Enums$WheelAction.TIME_SHIFT;
  private static Enums$WheelAction altWheelAction = Enums$WheelAction.BAR_WIDTH;
  private static Enums$WheelAction shiftWheelAction = Enums$WheelAction.VERTICAL_SPACE;
  private static boolean mouseEnabled = true;
  private static boolean showTradeLabels = false;
  private static boolean autoSave2 = false;
  private static boolean invertShiftWheel = false;
  private static DockSettings dockSettings = new DockSettings();
  private static boolean autoSaveEnabled = true;
  private static String defaultCurrency = "USD";

  private static boolean confirmExit2 = true;
  private static int googlePollInterval = 30;
  private static boolean iqOddLotTicks = false;
  private static boolean autoLogin2 = false;
  private static int fxcmPollInterval = 500;
  private static boolean debugLogging = false;
  private static boolean ibTickDataEnabled = true;
  private static boolean useForwardContracts = true;
  private static int tickHistoryLimit = 2000;
  private static int domHistoryLimit = 5000;
  private static int domSnapshotInterval = 500;
  private static int maxRecentInstruments = 15;
  private static int hoverPopupDelay = 15;
  private static boolean autoScaleEnabled = true;
  private static boolean linkStackedCharts = true;
  private static boolean compactLayout = false;
  private static boolean plLastPrice = true;
  private static boolean changeUseSettle = true;
  private static int uiUpdateInterval = 200;
  private static boolean useCommonMapping = false;

  private static GeneralSettings generalSettings = new GeneralSettings();
  private static HistDataSettings histDataSettings = new HistDataSettings();

  /**
   * Keyed by MWInstrument.getCommonBase(), so all contracts sharing a common base share one entry.
   * setRollSettingsByInstrument replaces this map with whatever map is passed in.
   */
  private static Map<String, RollSettings> rollSettings = Collections.synchronizedMap(new HashMap<String, RollSettings>());

  private static ChartSettings chartSettings = new ChartSettings();
  private static AlertSettings alertSettings = new AlertSettings();

  public static int getLinearBarLimit()
  {
    return maxJournalEntries;
  }

  public static void setLinearBarLimit(int limit)
  {
    maxJournalEntries = limit;
  }

  public static int getNonLinearBarLimit()
  {
    return maxTradeHistory;
  }

  public static void setNonLinearBarLimit(int limit)
  {
    maxTradeHistory = limit;
  }

  public static int getIntradayBarLimit()
  {
    return maxAlertHistory;
  }

  public static void setIntradayBarLimit(int limit)
  {
    maxAlertHistory = limit;
  }

  public static List getRecentInstruments()
  {
    return customTools;
  }

  public static void setRecentInstruments(List keys)
  {
    customTools = keys;
  }

  public static List getRecentStudies()
  {
    return toolGroups;
  }

  public static void setRecentStudies(List infos)
  {
    toolGroups = infos;
  }

  public static DockSettings getDockSettings()
  {
    return dockSettings;
  }

  public static Enums$WheelAction getTimeWheelAction()
  {
    return wheelAction;
  }

  public static void setTimeWheelAction(Enums$WheelAction timeWheel)
  {
    wheelAction = timeWheel;
  }

  public static boolean isAutoSaveEnabled2()
  {
    return mouseEnabled;
  }

  public static void setAutoSaveEnabled2(boolean autoLogin)
  {
    AppConfig.mouseEnabled = autoLogin;
  }

  public static boolean isShowTradeLabels()
  {
    return showTradeLabels;
  }

  public static void setShowTradeLabels(boolean showTrades)
  {
    AppConfig.showTradeLabels = showTrades;
  }

  public static boolean isShowOrderLines()
  {
    return autoSave2;
  }

  public static void setShowOrderLines(boolean showOrders)
  {
    AppConfig.autoSave2 = showOrders;
  }

  public static boolean isConfirmOrders()
  {
    return invertShiftWheel;
  }

  public static void setConfirmOrders(boolean confirm)
  {
    AppConfig.invertShiftWheel = confirm;
  }

  public static Enums$WheelAction getBarWidthWheelAction()
  {
    return altWheelAction;
  }

  public static void setBarWidthWheelAction(Enums$WheelAction altWheel)
  {
    altWheelAction = altWheel;
  }

  public static Enums$WheelAction getVerticalSpaceWheelAction()
  {
    return shiftWheelAction;
  }

  public static void setVerticalSpaceWheelAction(Enums$WheelAction shiftWheel)
  {
    shiftWheelAction = shiftWheel;
  }

  // --------------- Trading Settings ---------------

  private static OrderSettings orderSettings;

  public static OrderSettings getChartAlertHandler()
  {
    return orderSettings;
  }

  public static AlertSettings getAlertSettings()
  {
    return alertSettings;
  }

  // --------------- Account Settings ---------------

  private static Enums$TradeHistoryDisplay tradeHistoryDisplay = Enums$TradeHistoryDisplay.ENTRY_EXIT;
  private static Enums$Size panelSize = Enums$Size.SMALL;
  private static boolean tradeHistoryQuantity = true;
  private static boolean tradeHistoryPrice = false;
  private static boolean tradeHistoryPips = true;
  private static boolean tradeHistoryPl = true;
  private static boolean tradeHistoryHover = true;
  private static boolean tradeHistoryLabels = true;
  private static boolean tradeHistoryLines = true;
  private static boolean tradeHistoryIndicators = true;

  public static Enums$TradeHistoryDisplay getTradeHistoryDisplay()
  {
    return tradeHistoryDisplay;
  }

  public static void setTradeHistoryDisplay(Enums$TradeHistoryDisplay display)
  {
    tradeHistoryDisplay = display;
  }

  public static Enums$Size getPanelSize()
  {
    return panelSize;
  }

  public static void setPanelSize(Enums$Size panelSize)
  {
    AppConfig.panelSize = panelSize;
  }

  // --------------- Quote Settings ---------------
  private static QuoteSettings quoteSettings = new QuoteSettings();

  // --------------- General Settings ---------------
  private static boolean clock24 = true;
  private static boolean autoSave3 = false;
  private static int autoSaveInterval = 300;

  public static boolean isShowOrderBook()
  {
    return confirmExit2;
  }

  public static void setShowOrderBook(boolean confirmExit)
  {
    AppConfig.confirmExit2 = confirmExit;
  }

  public static boolean isShowBid()
  {
    return clock24;
  }

  public static void setShowBid(boolean clock24)
  {
    AppConfig.clock24 = clock24;
  }

  public static boolean isConnected()
  {
    return autoSave3;
  }

  public static void setConnected(boolean autoSave)
  {
    AppConfig.autoSave3 = autoSave;
  }

  public static int getRefreshIntervalSeconds()
  {
    return autoSaveInterval;
  }

  public static void setRefreshIntervalSeconds(int secs)
  {
    autoSaveInterval = secs;
  }
  
  public static boolean isUseSystemTime()
  {
    return useCommonMapping;
  }

  public static void setUseSystemTime(boolean useSystemTime)
  {
    // This returns early when the value is unchanged. A real change clears the analysis directory
    // map on every instrument, which is more costly as more instruments are loaded.
    if (useSystemTime == AppConfig.useCommonMapping)
      return;

    AppConfig.useCommonMapping = useSystemTime;
    // The map clearing happens after the field is assigned, so anything rebuilding a map already
    // sees the new value.
    for(MWInstrument mi : (List<MWInstrument>) MWInstrument.getAll())
      mi.clearAnalysisDirMap();
  }

  public static boolean isCompactMode2()
  {
    return iqOddLotTicks;
  }

  public static void setCompactMode2(boolean compactMode)
  {
    AppConfig.iqOddLotTicks = compactMode;
  }

  public static int getHeartbeatSeconds()
  {
    return googlePollInterval;
  }

  public static void setHeartbeatSeconds(int heartbeat)
  {
    // Values below 2, including zero and negatives, are raised to 2, so the stored heartbeat is
    // never less than 2.
    if (heartbeat < 2)
      heartbeat = 2;

    AppConfig.googlePollInterval = heartbeat;
  }

  public static boolean isAutoLogin()
  {
    return autoLogin2;
  }

  public static void setAutoLogin(boolean autoLogin)
  {
    AppConfig.autoLogin2 = autoLogin;
  }

  public static boolean isDebugLogging()
  {
    return debugLogging;
  }

  public static void setDebugLogging(boolean debugLogging)
  {
    AppConfig.debugLogging = debugLogging;
  }

  public static boolean isShowNews2()
  {
    return ibTickDataEnabled;
  }

  public static void setShowNews2(boolean showNews)
  {
    AppConfig.ibTickDataEnabled = showNews;
  }

  public static int getPopupDelay()
  {
    return fxcmPollInterval;
  }

  public static void setPopupDelay(int popupDelay)
  {
    AppConfig.fxcmPollInterval = popupDelay;
  }

  public static boolean isShowTemplates()
  {
    return autoScaleEnabled;
  }

  public static void setShowTemplates(boolean showTickers)
  {
    AppConfig.autoScaleEnabled = showTickers;
  }

  public static boolean isShowAlerts()
  {
    return useForwardContracts;
  }

  public static void setShowAlerts(boolean showAlerts)
  {
    AppConfig.useForwardContracts = showAlerts;
  }

  public static boolean isShowLegend()
  {
    return tradeHistoryPips;
  }

  public static void setShowLegend(boolean showLegend)
  {
    AppConfig.tradeHistoryPips = showLegend;
  }

  public static boolean isShowWatermark()
  {
    return tradeHistoryPl;
  }

  public static void setShowWatermark(boolean showWatermark)
  {
    AppConfig.tradeHistoryPl = showWatermark;
  }

  public static boolean isShowGrid()
  {
    return tradeHistoryQuantity;
  }

  public static void setShowGrid(boolean showGrid)
  {
    AppConfig.tradeHistoryQuantity = showGrid;
  }

  public static boolean isShowVolume3()
  {
    return tradeHistoryPrice;
  }

  public static void setShowVolume3(boolean showVolume)
  {
    AppConfig.tradeHistoryPrice = showVolume;
  }

  public static boolean isShowCrosshair2()
  {
    return tradeHistoryHover;
  }

  public static void setShowCrosshair2(boolean showCrosshair)
  {
    AppConfig.tradeHistoryHover = showCrosshair;
  }

  public static boolean isShowTooltip()
  {
    return tradeHistoryLabels;
  }

  public static void setShowTooltip(boolean showTooltip)
  {
    AppConfig.tradeHistoryLabels = showTooltip;
  }

  public static boolean isShowPriceAxis()
  {
    return tradeHistoryLines;
  }

  public static void setShowPriceAxis(boolean showPriceAxis)
  {
    AppConfig.tradeHistoryLines = showPriceAxis;
  }

  public static boolean isShowTimeAxis()
  {
    return tradeHistoryIndicators;
  }

  public static void setShowTimeAxis(boolean showTimeAxis)
  {
    AppConfig.tradeHistoryIndicators = showTimeAxis;
  }

  public static QuoteSettings getQuoteSettings()
  {
    return quoteSettings;
  }

  public static boolean isBSGreen()
  {
    return quoteSettings.isBSGreen();
  }

  // --------------- ChartSettings ---------------

  public static TimeZone getTimeZone()
  {
    return chartSettings.getTimeZone();
  }

  public static boolean isDefaultTimeZone()
  {
    // True only when the chart time zone equals the JVM default time zone, as decided by
    // TimeZone.equals.
    return TimeZone.getDefault().equals(getTimeZone());
  }

  public static boolean isCrossHair()
  {
    return chartSettings.is("crossHair");
  }

  public static boolean isAutoScale()
  {
    return chartSettings.is("autoScale");
  }

  public static Enums$BarType getBarType()
  {
    return (Enums$BarType) chartSettings.get("barType");
  }

  /**
   * A null chartSettings reads as false here and in isStudyUseAccountPosition. The other chart
   * getters dereference chartSettings without this check.
   */
  public static boolean isStudyBarUpdates()
  {
    return chartSettings == null ? false : chartSettings.is("studyBarUpdates");
  }

  public static boolean isStudyUseAccountPosition()
  {
    return chartSettings == null ? false : chartSettings.is("studyUseAccountPosition");
  }

  /**
   * The cast unboxes the stored value, so a stored null throws NullPointerException. The same
   * applies to each Integer getter below.
   */
  public static int getMaxLinearBars()
  {
    return (Integer) chartSettings.get("maxLinearBars", 0);
  }

  public static int getMaxNonLinearBars()
  {
    return (Integer) chartSettings.get("maxNonLinearBars", 0);
  }

  public static Enums$Tool getDefaultTool()
  {
    return (Enums$Tool) chartSettings.get("defaultTool");
  }

  public static boolean isDoubleClickProperties()
  {
    return chartSettings.is("doubleClickProperties");
  }

  /**
   * An instrument without intraday data always gets a daily size of 1440 minutes (24*60), whatever
   * the chart setting says. A null instrument falls through to the chart setting.
   */
  public static int getBarSize(MWInstrument instr)
  {
    if (instr != null && !instr.hasIntradayData())
      return 24*60; // Daily bar size
    // The stored value must be an Integer; a different type throws ClassCastException, and a null
    // throws NullPointerException on intValue().
    return ((Integer) chartSettings.get("barSize", 0)).intValue();
  }

  public static int getStudyMinHeight()
  {
    return (Integer) chartSettings.get("studyMinHeight", 0);
  }

  public static int getStudyPrefHeight()
  {
    return (Integer) chartSettings.get("studyPrefHeight", 0);
  }

  public static int getHoverPopupDelay()
  {
    return (Integer) chartSettings.get("hoverPopupDelay", 0);
  }

  public static Enums$BarData getBarData()
  {
    return (Enums$BarData) chartSettings.get("barData");
  }

  public static int getBottomSpace()
  {
    return (Integer) chartSettings.get("bottomSpace", 0);
  }

  public static int getTopSpace()
  {
    return (Integer) chartSettings.get("topSpace", 0);
  }

  public static int getBarWidth()
  {
    return chartSettings.getBarWidth();
  }

  // --------------- Templates ---------------

  private static boolean overwriteStudies = true;
  private static boolean linkTemplates = true;
  private static boolean confirmOverwriteStudies = true;
  private static String defaultTemplate;
  private static boolean useDefaultTemplate = false;
  private static Enums$TemplateTitle templateTitle = Enums$TemplateTitle.NAME_ONLY;

  public static Enums$TemplateTitle getTemplateTitle()
  {
    return templateTitle;
  }

  public static void setTemplateTitle(Enums$TemplateTitle title)
  {
    templateTitle = title;
  }

  public static boolean isShowFooter()
  {
    return overwriteStudies;
  }

  public static void setShowFooter(boolean showFooter)
  {
    AppConfig.overwriteStudies = showFooter;
  }

  public static boolean isShowHeader()
  {
    return linkTemplates;
  }

  public static void setShowHeader(boolean showHeader)
  {
    AppConfig.linkTemplates = showHeader;
  }

  public static boolean isShowToolbar()
  {
    return confirmOverwriteStudies;
  }

  public static void setShowToolbar2(boolean showToolbar)
  {
    AppConfig.confirmOverwriteStudies = showToolbar;
  }

  public static String getActiveLicenseKey()
  {
    return defaultTemplate;
  }

  public static void setActiveLicenseKey(String defaultTemplate)
  {
    AppConfig.defaultTemplate = defaultTemplate;
  }

  public static boolean isUseProxy()
  {
    return useDefaultTemplate;
  }

  public static void setUseProxy(boolean useDefaultTemplate)
  {
    AppConfig.useDefaultTemplate = useDefaultTemplate;
  }

  public static boolean isUseTls()
  {
    return useDefaultScanner;
  }

  public static void setUseTls(boolean useDefaultScanner)
  {
    AppConfig.useDefaultScanner = useDefaultScanner;
  }

  public static boolean isActiveLicense()
  {
    // Requires all three conditions. Because of short-circuit evaluation, LicenseCheck.isActive()
    // is only called when the flag is set and a non-empty key is stored.
    return useDefaultTemplate && !CommonUtil.isEmpty(getActiveLicenseKey()) && LicenseCheck.isActive();
  }

  private static String readTemplate(String name)
  {
    // Resolves the name against the templates folder under the install directory and joins the two
    // with "/".
    return CommonUtil.readFile(new File(new File(Workspace.getInstallDir(), "templates").getPath() + "/" + name));
  }

  // --------------- Scanner ---------------

  private static boolean useDefaultScanner = false;

  // --------------- Advanced ---------------

  private static boolean verticalResize = false;
  private static boolean showNotes = true;
  private static boolean toolShowRange = true;
  private static EWSettings elliottWaveSettings = new EWSettings();
  private static HarmonicSettings harmonicSettings = new HarmonicSettings();

  public static boolean isShowNotes()
  {
    return showNotes;
  }

  public static void setShowNotes(boolean showNotes)
  {
    AppConfig.showNotes = showNotes;
  }

  public static boolean isShowDrawings()
  {
    return toolShowRange;
  }

  public static void setShowDrawings(boolean showDrawings)
  {
    AppConfig.toolShowRange = showDrawings;
  }

  public static boolean isEnableLogging()
  {
    return verticalResize;
  }

  public static void setEnableLogging(boolean logging)
  {
    AppConfig.verticalResize = logging;
  }

  public static HarmonicSettings getHarmonicSettings()
  {
    return harmonicSettings;
  }

  public static EWSettings getEWSettings()
  {
    return elliottWaveSettings;
  }

  public static HistDataSettings getHistDataSettings()
  {
    return histDataSettings;
  }

  public static GeneralSettings getGeneralSettings()
  {
    return generalSettings;
  }

  /**
   * The per-instrument map is consulted only when contract defaults are on and an instrument is
   * given. Otherwise, and when there is no entry for the instrument's common base, the global roll
   * settings from HistDataSettings apply.
   */
  public static RollSettings getRollSettings(MWInstrument instr)
  {
    HistDataSettings settings = getHistDataSettings();
    if (instr == null || !settings.isContractDefaults())
      return settings.getRollSettings();

    RollSettings rs = rollSettings.get(instr.getCommonBase());
    if (rs != null)
      return rs;

    return settings.getRollSettings();
  }

  public static Map getRollSettingsByInstrument()
  {
    return rollSettings;
  }

  public static void setRollSettingsByInstrument(Map settings)
  {
    rollSettings = settings;
  }

  private static boolean animateCharts = true;

  public static boolean isShowAnnotations()
  {
    return animateCharts;
  }

  public static void setShowAnnotations(boolean showAnnotations)
  {
    AppConfig.animateCharts = showAnnotations;
  }

  // --------------- Recent Lists ---------------

  private static List favoriteList;
  private static List activeList;
  private static boolean autoLogin = true;
  private static boolean bottomEnabled = false;
  private static boolean confirmExit = false;
  private static List bottomToolbarActions;
  private static List accountColumns = new ArrayList<String>();
  private static List alertList;
  private static List excludedStudies;
  private static List currentDrawingToolbarActions;
  private static Enums$LinkType linkType = Enums$LinkType.INSTRUMENT;

  private static List defaultList;
  private static List bottomActions;
  private static boolean leftToolbarEnabled = false;

  private static List bsSelectorActions;
  private static List customTools = new ArrayList();
  private static List toolGroups = new ArrayList();

  public static List getFavoriteList()
  {
    return favoriteList;
  }

  public static void setFavoriteList(List favorites)
  {
    favoriteList = favorites;
  }

  /**
   * Assigns the same list reference rather than a copy, so later edits through either field show
   * up in both.
   */
  public static void resetFavoriteList()
  {
    favoriteList = defaultList;
  }

  public static List getRecentList()
  {
    return activeList;
  }

  public static void setRecentList(List recents)
  {
    activeList = recents;
  }

  /**
   * Likewise shares the bottomActions reference rather than copying it.
   */
  public static void resetRecentList()
  {
    activeList = bottomActions;
  }

  public static void setShowFills(boolean autoLogin)
  {
    AppConfig.autoLogin = autoLogin;
  }

  public static boolean isShowFills()
  {
    return autoLogin;
  }

  public static boolean isShowSessions()
  {
    return confirmExit;
  }

  public static void setShowSessions(boolean prompt)
  {
    AppConfig.confirmExit = prompt;
  }

  public static List getPinnedList()
  {
    return alertList;
  }

  public static void setPinnedList(List alerts)
  {
    AppConfig.alertList = alerts;
  }

  public static boolean isShowPivots()
  {
    return bottomEnabled;
  }

  public static void setShowPivots(boolean pivots)
  {
    AppConfig.bottomEnabled = pivots;
  }

  public static List getHiddenList()
  {
    return bottomToolbarActions;
  }

  public static void setHiddenList(List hidden)
  {
    AppConfig.bottomToolbarActions = hidden;
  }

  public static boolean isShowVolumeProfile()
  {
    return leftToolbarEnabled;
  }

  public static void setShowVolumeProfile(boolean leftToolbarEnabled)
  {
    AppConfig.leftToolbarEnabled = leftToolbarEnabled;
  }

  public static List getLockedList()
  {
    return excludedStudies;
  }

  public static void setLockedList(List locked)
  {
    AppConfig.excludedStudies = locked;
  }

  private static boolean sessionsEnabled = false;

  public static boolean isDualAxis()
  {
    return sessionsEnabled;
  }

  public static void setDualAxis(boolean sessions)
  {
    AppConfig.sessionsEnabled = sessions;
  }

  public static List getSharedList()
  {
    return currentDrawingToolbarActions;
  }

  public static void setSharedList(List shared)
  {
    AppConfig.currentDrawingToolbarActions = shared;
  }

  public static List getDefaultList()
  {
    return bottomActions;
  }

  public static List getSavedList()
  {
    return defaultList;
  }

  public static List getActiveList()
  {
    return bsSelectorActions;
  }

  // Moves the name to the front and keeps at most 14 entries
  public static void addRecentCommand(String name)
  {
    // Null or empty names are ignored and leave the list unchanged.
    if (CommonUtil.isEmpty(name))
      return;

    // Removing the name before inserting it at index 0 keeps the list free of duplicates, as long
    // as entries are only added through this method.
    accountColumns.remove(name);
    accountColumns.add(0, name);
    // With 15 entries after an insert, the first 14 are copied and the oldest entry at the end is
    // dropped. The field is then replaced by a new list, so references held elsewhere keep the old
    // list.
    if (accountColumns.size() > 14)
    {
      List list = new ArrayList();
      for(int i = 0; i < 14; i++)
        list.add(accountColumns.get(i));
      accountColumns = list;
    }
  }

  private static boolean showTickerTape = false;
  private static Font chartFont = null;
  private static List tickerTapeInstruments = new ArrayList();
  private static List hiddenSymbols;
  private static Enums$Speed tickerTapeSpeed = Enums$Speed.MEDIUM;

  // --------------- Watermark ---------------
  private static float watermarkAlpha = 0.75f;
  private static Enums$Location watermarkLocation = Enums$Location.BOTTOM_LEFT;
  private static Enums$WatermarkDisplay watermarkDisplay = Enums$WatermarkDisplay.ALL;
  private static Image watermarkImage = null;
  private static long lastUpdateTime = 0;
  private static Insets watermarkInsets = new Insets(0, 0, 0, 0);

  // --------------- E-Mail ---------------
  private static Enums$EmailMethod emailMethod = Enums$EmailMethod.NONE;
  private static Enums$EmailProtocol emailProtocol = null;

  // --------------- Replay Settings ---------------
  private static ReplaySettings replaySettings = new ReplaySettings();

  // --------------- DOM Settings ---------------
  private static DOMSettings domSettings = new DOMSettings();

  // --------------- Order Book Settings ---------------
  private static OrderBookSettings orderBookSettings = new OrderBookSettings();

  // --------------- Session State ---------------
  private static SessionState sessionState;

  // --------------- Time & Sales Settings ---------------
  private static TSSettings timeSalesSettings = new TSSettings();

  // --------------- Option Chain Settings ---------------
  private static Settings optionChainSettings = new OptionChainSettings();

  // --------------- Guide Data Settings ---------------
  private static ChartPreferenceStore guideSettings = new ChartPreferenceStore();

  // --------------- Strategy Panel Settings ---------------
  private static StrategyPanelSettings strategyPanelSettings = new StrategyPanelSettings();

  // --------------- Export Page Schedule ---------------
  private static String lastPackExport;
  private static String lastPackImport;
  private static String lastPageExport;
  private static String accountId;
  private static PageExportSchedule pageExportSchedule = new PageExportSchedule();

  // --------------- Save Image Values ---------------
  private static File saveImageDir;
  private static Map saveImageNames = new HashMap();
  private static File backupDir;
  private static File soundDir;

  // --------------- Default Settings ---------------
  private static Settings defaultSettings = new AlertSettings2();
  
  /**
   * A null element yields null. A non-empty symbol attribute takes priority, and the id attribute
   * is read only when symbol is missing. Under DOM, getAttribute returns an empty string for an
   * absent attribute.
   */
  private static MWInstrument parseInstrument(Element root)
  {
    if (root == null)
      return null;

    String symbol = root.getAttribute("symbol");
    String exch = root.getAttribute("exchange");

    // An empty symbol counts as absent here, so an element carrying both symbol and id uses the id
    // only when symbol is blank.
    if (!CommonUtil.isEmpty(symbol))
      return MWInstrument.get(symbol, exch);

    int id = CommonUtil.parseInt(root.getAttribute("id"));
    return MWInstrument.get(id);
  }

  /**
   * Returns null for an empty name, for a name that is not a constant (valueOf throws and the
   * exception is swallowed), and for a constant whose isSupported() is false.
   */
  private static Enums$ClickShortcut parseClickShortcut(String name)
  {
    if (CommonUtil.isEmpty(name)) return null;
    try
    {
      Enums$ClickShortcut shortcut = Enums$ClickShortcut.valueOf(name);
      if (shortcut.isSupported())
        return shortcut;
      return null;
    }
    catch (Exception notFound) { }
    return null;
  }

  static ScheduledFuture refreshTask = null;

  /**
   * Cancels any pending refresh before scheduling, so at most one refresh task is ever
   * outstanding. The cancel runs even when nothing new gets scheduled, so turning the interval to
   * zero or disconnecting also stops the pending refresh. cancel(true) may interrupt a refresh
   * that is already running.
   */
  public static void scheduleRefresh()
  {
    if (refreshTask != null) {
      refreshTask.cancel(true);
      refreshTask = null;
    }
    // The 1000L literal widens to long before multiplying, so large second counts cannot overflow
    // int. For example, 300 seconds becomes 300000 ms.
    long millis = getRefreshIntervalSeconds() * 1000L; 
    // A zero or negative interval, or isConnected() being false, leaves refreshTask null with no
    // task scheduled.
    if (millis <= 0 || !isConnected()) return;
    refreshTask = AsyncRunner.schedule(new RefreshTask(), millis);
  }

  static boolean loadingInProgress = false;

  /**
   * A null or empty key list gives an empty list, never null. Keys that are not found or are
   * unsupported are skipped. An exception on one key is printed and skipped so the remaining keys
   * still load. The result keeps key order.
   */
  private static List loadStudies(List keys)
  {
    List list = new ArrayList();
    if (CommonUtil.isNullOrEmpty((Collection) keys)) return list;
    for(Iterator itr = keys.iterator(); itr.hasNext();) {
      String amri = ((String)itr.next());
      try {
        StudyInfo si = AppDirectory.findStudy(amri);
        if (si == null || !si.isSupported()) continue;
        list.add(si);
      }
      catch(Exception exc) { exc.printStackTrace(); }
    }
    return list;
  }

  /**
   * The list must be non-null because trim() is called before any check. A blank string yields
   * null rather than an empty list, so callers must handle both.
   */
  private static List parseActions(String list)
  {
    list = list.trim();
    if (CommonUtil.isEmpty(list))
      return null;

    List actions = new ArrayList();
    for(String name : (List<String>) CommonUtil.split(list, ','))
    {
      // Each name is looked up as an Enums$Action first and only then as an Enums$Tool, so if a
      // name exists in both, the action wins.
      Enum action = Enums$Action.find(name);
      if (action == null)
        action = Enums$Tool.find(name);
      // Unknown names are logged and dropped instead of failing the whole list. The result keeps
      // the input order without the unknown entries.
      if (action == null)
        CommonUtil.logger.warning("Config::readActions() action/tool not found: "+name);
      if (action != null)
        actions.add(action);
    }
    return actions;
  }

  /**
   * Falls back to defaultValue both when no keys are given and when no key maps to an allowed
   * filter. An empty list is returned only if defaultValue itself is empty.
   */
  private static List loadAllowedStrategies(List keys, List defaultValue)
  {
    if (CommonUtil.isNullOrEmpty((Collection) keys)) return defaultValue;
    List filters = new ArrayList();
    for(Iterator itr = keys.iterator(); itr.hasNext();) {
      // Filters that are unknown (null) or not allowed are skipped silently.
      StrategyFilter filter = StrategyRegistry.find((String)itr.next());
      if (filter == null || !filter.isAllowed()) continue;
      filters.add(filter);
    }
    if (CommonUtil.isNullOrEmpty((Collection) filters)) return defaultValue;
    return filters;
  }
}
