package com.melsanex.platform.common;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.ChartSettings;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.OptionChainSettings;
import com.melsanex.platform.databean.OrderBookSettings;
import com.melsanex.platform.databean.ReplaySettings;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.StrategyPanelSettings;
import com.melsanex.platform.databean.StudyInfo;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums$BarSizeType;
import com.melsanex.platform.sdk.common.Enums$IntervalType;
import com.melsanex.platform.service.AppServices;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Dimension2D;

import javax.imageio.ImageIO;

/** Various configuration settings for the application */
public class AppConfig implements SettingsProvider {

  // Config keys
  static public final String CONNECTION = "connection", MID = "mid", TRIAL_EXPIRES = "trialExpires", TRIAL_EXPIRED = "trialExpired", LEASE_EXPIRES = "leaseExpires";

  private static String lastPackImport, lastPackExport, lastPageExport, lastPageImport;
  private static File lastDir, cacheDirectory, importExportDir, saveImageDir, backupDir, soundDir;
  private static Map<MWInstrument, File> dataDirByInstrument = new HashMap<>(), chartTemplateDir = new HashMap<>();
  private static List<File> recentFiles = new ArrayList<>();
  private static List<String> recentEmails = new ArrayList<>();
  private static List<StudyInfo> recentIndicators = new ArrayList<>(), recentStrategies = new ArrayList<>();
  private static List bottomToolbarActions, excludedStudies, currentDrawingToolbarActions, connections;
  private static List accountColumns = new ArrayList();
  private static List<LiveTicker> hiddenSymbols;
  private static ChartSettings chartSettings = new ChartSettings();
  private static List<BarSize> barSizeSelector = new ArrayList<BarSize>();
  private static List favoriteStudies = new ArrayList();
  private static boolean tradeHistoryHover = true, tradeHistoryLabels = true, tradeHistoryIndicators = true, iqOddLotTicks = false;
  private static boolean linkStackedCharts = true, confirmExit = false, compactLayout = false, showToolbar = true, shLabel = false, shDefStrat = false, alertsEnabled = true;
  private static boolean autoReconnect = true, autoConnect = false, compactStatusBar = false, showTimestamps = false, soundEnabled = false;
  /**
   * Wrapped with Collections.synchronizedMap, unlike the other maps here, which are plain
   * HashMaps.
   */
  private static Map rollSettings = Collections.synchronizedMap(new HashMap());

  public static List getFavoriteStudies() {
    return favoriteStudies;
  }

  public static void updateRecentIndicator(StudyInfo info) {
    if (info == null) return;
    // Removing first means a re-used indicator moves to the front instead of appearing twice.
    // Strategies and unsupported entries are only removed, never added.
    recentIndicators.remove(info);
    if (!info.isStrategy() && info.isSupported())
      recentIndicators.add(0, info);
    // This keeps the newest maxRecentInstruments entries (15) in a new list. References obtained
    // earlier from getRecentIndicators do not see the trim.
    if (recentIndicators.size() > maxRecentInstruments) {
      List<StudyInfo> list = new ArrayList<StudyInfo>();
      for (int i = 0; i < maxRecentInstruments; i++)
        list.add(recentIndicators.get(i));
      recentIndicators = list;
    }
  }

  public static List<StudyInfo> getRecentIndicators() {
    return recentIndicators;
  }

  public static void updateRecentStrategy(StudyInfo info) {
    if (info == null) return;
    // Removing first moves a re-used strategy to the front without duplicating it. Indicators and
    // unsupported entries are only removed.
    recentStrategies.remove(info);
    if (info.isStrategy() && info.isSupported())
      recentStrategies.add(0, info);
    // This keeps the newest hoverPopupDelay entries (15) in a new list instance.
    if (recentStrategies.size() > hoverPopupDelay) {
      List<StudyInfo> list = new ArrayList<StudyInfo>();
      for (int i = 0; i < hoverPopupDelay; i++)
        list.add(recentStrategies.get(i));
      recentStrategies = list;
    }
  }

  public static List<StudyInfo> getRecentStrategies() {
    return recentStrategies;
  }

  public static List<File> getRecentFiles() {
    return recentFiles;
  }

  public static void addRecentFile(File f) {
    // Files that no longer exist are not recorded.
    if (!f.exists()) return;
    // The loop runs over a copy so entries can be removed while iterating. Comparing canonical
    // paths drops an older entry for the same file reached through a different path. An entry
    // whose path cannot be resolved is kept.
    for (File rf : new ArrayList<File>(recentFiles))
      try {
        if (CommonUtil.isEqual(rf.getCanonicalPath(), f.getCanonicalPath()))
          recentFiles.remove(rf);
      }
      catch (Exception ex) {}
    // The newest file goes first, and the list is cut to 20 entries.
    recentFiles.add(0, f);
    if (recentFiles.size() > 20)
      recentFiles = CommonUtil.subList(recentFiles, 0, 20);
  }

  public static List<String> getRecentSearches() {
    return recentEmails;
  }

  public static void addRecentSearch(String s) {
    // Text is trimmed before the blank check, so whitespace-only input is ignored.
    s = CommonUtil.trim(s);
    if (!CommonUtil.isNotBlank(s)) return;
    // An older entry that matches under isSameText is removed so the new text moves to the front.
    // The list is capped at 20.
    for (String rf : new ArrayList<String>(recentEmails))
      try {
        if (CommonUtil.isSameText(rf, s))
          recentEmails.remove(rf);
      }
      catch (Exception ex) {}
    recentEmails.add(0, s);
    if (recentEmails.size() > 20)
      recentEmails = CommonUtil.subList(recentEmails, 0, 20);
  }

  private static boolean autoSaveEnabled = true, hintsEnabled = false;
  private static String defaultCurrency = "USD";

  public static String getCurrencyCode() { return defaultCurrency; }

  public static void setCurrencyCode(String code) {
    defaultCurrency = code;
  }

  public static void setAutoSaveEnabled(boolean val) {
    autoSaveEnabled = val;
  }

  public static boolean isAutoSaveEnabled() {
    return autoSaveEnabled;
  }

  public static File getDataDir() {
    return importExportDir;
  }

  public static void setDataDir(File f) {
    importExportDir = f;
  }

  public static File getDataDirForInstrument(MWInstrument instr) {
    // Falls back to the general data directory when the instrument has no entry or maps to null.
    File f = dataDirByInstrument.get(instr);
    return f == null ? importExportDir : f;
  }

  public static void setDataDirForInstrument(MWInstrument instr, File f) {
    dataDirByInstrument.put(instr, f);
  }

  public static File getTemplateDir() {
    return saveImageDir;
  }

  public static void setTemplateDir(File f) {
    saveImageDir = f;
  }

  public static File getIndicatorDir() {
    return cacheDirectory;
  }

  public static void setIndicatorDir(File f) {
    cacheDirectory = f;
  }

  public static File getBackupDir() {
    return soundDir;
  }

  public static void setBackupDir(File f) {
    soundDir = f;
  }

  public static File getTemplateDirForInstrument(MWInstrument instr) {
    // Falls back to the general directory when the instrument has no entry or maps to null.
    File f = chartTemplateDir.get(instr);
    return f == null ? saveImageDir : f;
  }

  public static void setTemplateDirForInstrument(MWInstrument instr, File f) {
    chartTemplateDir.put(instr, f);
  }

  private static Map stringSettings = new HashMap();
  public static String getStringSetting(String key) {
    return (String) stringSettings.get(key);
  }

  public static void setStringSetting(String key, String val) {
    stringSettings.put(key, val);
  }

  public static File getExportDir() {
    return backupDir;
  }

  public static void setExportDir(File f) {
    backupDir = f;
  }

  public static boolean isHintsEnabled() {
    return hintsEnabled;
  }

  public static void setHintsEnabled(boolean hintsEnabled) {
    AppConfig.hintsEnabled = hintsEnabled;
  }

  public static void setChartLabels(List<String> labels) {
    // A list equal to the default labels is stored as null, so no separate copy of the defaults is
    // kept.
    if (CommonUtil.listsEqual(labels, (List) chartSettings.get("defaultChartLabels")))
      labels = null;
    chartSettings.set("chartLabels", labels);
  }

  @SuppressWarnings("unchecked")
  public static List<String> getChartLabels() {
    return chartSettings.has("chartLabels") ? (List<String>) chartSettings.get("chartLabels") : (List<String>) chartSettings.get("defaultChartLabels");
  }

  private static Font chartFont = null;
  public static Font getChartFont() {
    return chartFont == null ? FontProvider.getFont14Plain() : chartFont;
  }

  public static void setChartFont(Font font) {
    // The default 14pt plain font is stored as null, so getChartFont keeps following
    // FontProvider's default.
    chartFont = CommonUtil.isEqual(font, FontProvider.getFont14Plain()) ? null : font;
  }

  private static List<MWInstrument> tickerTapeInstruments = new ArrayList<MWInstrument>();
  public static List<MWInstrument> getWatchedInstruments() {
    // Nothing selected: fall back to the default symbols
    if (CommonUtil.isEmpty(tickerTapeInstruments)) {
      // The default path builds a new list on every call, skips symbols that resolve to no
      // instrument, and drops duplicates. The stored path returns the live list.
      List<MWInstrument> list = new ArrayList<MWInstrument>();
      for (String symbol : (List<String>) AppServices.getDefaultSymbols()) {
        MWInstrument instr = MWInstrument.get(symbol);
        if (instr != null && !list.contains(instr))
          list.add(instr);
      }
      return list;
    }
    if (tickerTapeInstruments == null) return new ArrayList<MWInstrument>();
    return tickerTapeInstruments;
  }

  public static void setWatchedInstruments(List<MWInstrument> list) {
    // This compares against the effective list, including the default-symbol fallback. Passing a
    // list equal to the defaults therefore changes nothing, and the stored list stays empty.
    if (CommonUtil.listsEqual(list, getWatchedInstruments())) return;
    tickerTapeInstruments = list;
    // Clearing the cache makes the next filterHiddenSymbols call rebuild its tickers from the new
    // list.
    hiddenSymbols = null;
  }

  public static List<LiveTicker> filterHiddenSymbols() {
    // The cached list is returned until setWatchedInstruments clears it. Changes to the default
    // symbols alone do not rebuild it.
    if (hiddenSymbols != null) return hiddenSymbols;
    List<LiveTicker> list = new ArrayList<LiveTicker>();
    List<MWInstrument> filter = getWatchedInstruments();
    if (!CommonUtil.isEmpty(filter)) {
      for (MWInstrument instr : filter)
        list.add(LiveTicker.get(instr));
    }
    hiddenSymbols = list;
    return list;
  }

  private static Enums$Speed replaySpeed = Enums$Speed.MEDIUM;
  public static Enums$Speed getReplaySpeed() {
    return replaySpeed;
  }

  public static void setReplaySpeed(Enums$Speed speed) {
    replaySpeed = speed;
  }

  private static boolean tickerTapeChangePer = true, tickerTapeChange = false, tickerTapeEnabled = false, newsInBrowser = false, showDateAxis = true, watermarkEnabled2 = false;
  public static boolean isShowVolume() {
    return tickerTapeChangePer;
  }

  public static void setShowVolume(boolean enabled) {
    tickerTapeChangePer = enabled;
  }

  public static boolean isShowNews() {
    return tickerTapeChange;
  }

  public static void setShowNews(boolean enabled) {
    tickerTapeChange = enabled;
  }

  public static boolean isShowIndicatorNames() {
    return tickerTapeEnabled;
  }

  public static void setShowIndicatorNames(boolean enabled) {
    tickerTapeEnabled = enabled;
  }

  public static boolean isShowSignals() {
    return newsInBrowser;
  }

  public static void setShowSignals(boolean enabled) {
    newsInBrowser = enabled;
  }

  public static boolean isShowPlotLabels() {
    return showDateAxis;
  }

  public static void setShowPlotLabels(boolean enabled) {
    showDateAxis = enabled;
  }

  public static boolean isShowSettingsIcon() {
    return watermarkEnabled2;
  }

  public static void setShowSettingsIcon(boolean enabled) {
    watermarkEnabled2 = enabled;
  }

  private static File watermarkFile;
  // Set when the watermark file could not be read, so it is not retried
  private static boolean showPriceLabels = false;
  private static Image watermarkImage = null;
  private static long lastUpdateTime = 0;
  public static File getWatermarkFile() {
    return watermarkFile;
  }

  public static void setWatermarkFile(File file) {
    // Setting the same file again is a no-op, so the cached image and any read-failure flag are
    // kept. A new file clears both, so its first get triggers a fresh read.
    if (CommonUtil.isEqual(watermarkFile, file)) return;
    watermarkFile = file;
    watermarkImage = null;
    lastUpdateTime = 0;
    showPriceLabels = false;
  }

  public static Image getWatermarkImage() {
    if (watermarkFile == null || !watermarkFile.exists() || showPriceLabels) return null;
    // Reload only when the file's modification time is newer than the last successful load. A
    // lastUpdateTime of 0 forces the first read. When nothing has changed, the cached image is
    // returned without taking the lock.
    if (watermarkFile.lastModified() <= lastUpdateTime) return watermarkImage;
    synchronized (AppConfig.class) {
      try {
        watermarkImage = ImageIO.read(watermarkFile);
        lastUpdateTime = watermarkFile.lastModified();
      }
      catch (IOException e) {
        CommonUtil.log.severe("getWatermarkImage() Unable to read image: " + watermarkFile.getAbsolutePath());
        e.printStackTrace();
        // After a failed read, getWatermarkImage returns null without retrying. Only
        // setWatermarkFile with a different file clears this flag.
        showPriceLabels = true;
      }
    }
    return watermarkImage;
  }

  private static float watermarkAlpha = 0.75f;
  public static float getWatermarkOpacity() {
    return watermarkAlpha;
  }

  public static void setWatermarkOpacity(float alpha) {
    watermarkAlpha = alpha;
  }

  private static Enums$Location watermarkLocation = Enums$Location.BOTTOM_LEFT;
  public static Enums$Location getWatermarkLocation() {
    return watermarkLocation;
  }

  public static void setWatermarkLocation(Enums$Location loc) {
    watermarkLocation = loc;
  }

  private static Enums$WatermarkDisplay watermarkDisplay = Enums$WatermarkDisplay.ALL;
  public static Enums$WatermarkDisplay getWatermarkDisplay() {
    return watermarkDisplay;
  }

  public static void setWatermarkDisplay(Enums$WatermarkDisplay display) {
    watermarkDisplay = display;
  }

  private static Insets watermarkInsets = new Insets(0, 0, 0, 0);
  public static Insets getWatermarkInsets() {
    return watermarkInsets;
  }

  public static void setWatermarkInsets(Insets insets) {
    watermarkInsets = insets;
  }

  private static boolean quickSearchAll = true, quickSearchAutoComplete = true;
  public static boolean isShowCrosshair() {
    return quickSearchAll;
  }

  public static void setShowCrosshair(boolean enabled) {
    quickSearchAll = enabled;
  }

  public static boolean isShowLegendBorder() {
    return quickSearchAutoComplete;
  }

  public static void setShowLegendBorder(boolean enabled) {
    quickSearchAutoComplete = enabled;
  }

  private static List<String> quickSearchInstruments = new ArrayList<String>();
  public static List<String> getExcludedFeeds() {
    return quickSearchInstruments;
  }

  public static void setExcludedFeeds(List<String> list) {
    quickSearchInstruments = list;
  }

  private static Enums$EmailMethod emailMethod = Enums$EmailMethod.NONE;
  private static String smtpServer, smtpUsername, smtpPassword, smtpFrom, smtpTo;
  private static int smtpPort = 25;
  private static Enums$EmailProtocol emailProtocol = null;

  public static Enums$EmailMethod getEmailMethod() {
    return emailMethod;
  }

  public static void setEmailMethod(Enums$EmailMethod emailMethod) {
    AppConfig.emailMethod = emailMethod;
  }

  public static String getEmailAddress() {
    return smtpServer;
  }

  public static void setEmailAddress(String smtpServer) {
    AppConfig.smtpServer = smtpServer;
  }

  public static Enums$EmailProtocol getEmailProtocol() {
    return emailProtocol;
  }

  public static void setEmailProtocol(Enums$EmailProtocol emailProtocol) {
    AppConfig.emailProtocol = emailProtocol;
  }

  public static int getEmailPort() {
    return smtpPort;
  }

  public static void setEmailPort(int emailPort) {
    AppConfig.smtpPort = emailPort;
  }

  public static String getEmailUser() {
    return smtpUsername;
  }

  public static void setEmailUser(String emailUser) {
    AppConfig.smtpUsername = emailUser;
  }

  // The password is kept encrypted in memory
  public static String getEmailPassword() {
    // The stored value is the encrypted form. This returns whatever CipherHolder.decrypt yields
    // for it.
    return CipherHolder.decrypt(smtpPassword);
  }

  public static void setEmailPassword(String password) {
    String pwd = CommonUtil.trim(password);
    // A blank or whitespace-only password clears the stored value.
    if (CommonUtil.isBlank(pwd)) {
      smtpPassword = null;
    }
    else {
      // If encryption throws, the error is printed and the previously stored password stays
      // unchanged.
      try {
        AppConfig.smtpPassword = CipherHolder.encrypt(pwd);
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  public static String getSmtpHost() {
    return smtpFrom;
  }

  public static void setSmtpHost(String host) {
    AppConfig.smtpFrom = host;
  }

  public static String getSmtpSender() {
    return smtpTo;
  }

  public static void setSmtpSender(String recipients) {
    AppConfig.smtpTo = recipients;
  }

  private static int tickHistoryLimit = 2000;
  public static int getMaxLoadedBars() {
    return tickHistoryLimit;
  }

  public static void setMaxLoadedBars(int limit) {
    tickHistoryLimit = limit;
  }

  private static int domHistoryLimit = 5000;
  public static int getMaxReplayBars() {
    return domHistoryLimit;
  }

  public static void setMaxReplayBars(int limit) {
    domHistoryLimit = limit;
  }

  private static int domSnapshotInterval = 500;
  public static int getTradeHistorySize() {
    return domSnapshotInterval;
  }

  public static void setTradeHistorySize(int size) {
    domSnapshotInterval = size;
  }

  private static ReplaySettings replaySettings = new ReplaySettings();
  public static ReplaySettings getReplaySettings() {
    return replaySettings;
  }

  public void setReplaySettings(ReplaySettings settings) {
    replaySettings = settings;
  }

  private static int maxRecentInstruments = 15;
  private static int hoverPopupDelay = 15;
  private static StrategyPanelSettings strategyPanelSettings = new StrategyPanelSettings();

  public static StrategyPanelSettings getStrategyPanelSettings() {
    return strategyPanelSettings;
  }

  public void setStrategyPanelSettings(StrategyPanelSettings settings) {
    strategyPanelSettings = settings;
  }

  private static boolean autoLoadLastFile = true, showDebugInfo = false, animateCharts = true, tickerChangeEnabled = true;
  public static boolean isShowDebugInfo() {
    return showDebugInfo;
  }

  public static void setShowDebugInfo(boolean enabled) {
    showDebugInfo = enabled;
  }

  public static boolean isAnimateCharts() {
    return animateCharts;
  }

  public static void setAnimateCharts(boolean b) {
    animateCharts = b;
  }

  public static boolean isTickerChangeEnabled() {
    return tickerChangeEnabled;
  }

  public static void setTickerChangeEnabled(boolean tickerChangeEnabled) {
    // The change is computed before assigning. Loaded tickers are recalculated only when the value
    // actually flips.
    boolean changed = AppConfig.tickerChangeEnabled != tickerChangeEnabled;
    AppConfig.tickerChangeEnabled = tickerChangeEnabled;
    if (changed) {
      for (LiveTicker ticker : (List<LiveTicker>) LiveTicker.getAllLoaded())
        ticker.updateChange();
    }
  }

  private static Enums$VAMethod volumeAnalysisMethod = Enums$VAMethod.STANDARD;
  public static Enums$VAMethod getVolumeAnalysisMethod() {
    return volumeAnalysisMethod;
  }

  public static void setVolumeAnalysisMethod(Enums$VAMethod volumeAnalysisMethod) {
    AppConfig.volumeAnalysisMethod = volumeAnalysisMethod;
  }

  public static boolean autoLoadLastFile() {
    return autoLoadLastFile;
  }

  public static void setAutoLoadLastFile(boolean enabled) {
    autoLoadLastFile = enabled;
  }

  private static DOMSettings domSettings = new DOMSettings();
  private static OrderBookSettings orderBookSettings = new OrderBookSettings();
  private static SessionState sessionState;
  private static TSSettings timeSalesSettings = new TSSettings();
  private static Settings optionChainSettings = new OptionChainSettings();

  public static DOMSettings getDomSettings() {
    return domSettings;
  }

  public static OrderBookSettings getOrderBookSettings() {
    return orderBookSettings;
  }

  public static void setDomSettings(DOMSettings domSettings) {
    AppConfig.domSettings = domSettings;
  }

  public static void setOrderBookSettings(OrderBookSettings orderBookSettings) {
    AppConfig.orderBookSettings = orderBookSettings;
  }

  public static SessionState getSessionState() {
    // Created on first use. After setSessionState(null), the next call creates a fresh instance.
    if (sessionState == null)
      sessionState = new SessionState();
    return sessionState;
  }

  public static void setSessionState(SessionState sessionState) {
    AppConfig.sessionState = sessionState;
  }

  public static TSSettings getTimeSalesSettings() {
    return timeSalesSettings;
  }

  public static void setTimeSalesSettings(TSSettings settings) {
    timeSalesSettings = settings;
  }

  public static ChartSettings getChartSettings() {
    return chartSettings;
  }

  public static Settings getOptionChainSettings() {
    return optionChainSettings;
  }

  public static void setOptionChainSettings(Settings settings) {
    optionChainSettings = settings;
  }

  private static Settings defaultSettings = new AlertSettings();
  public static Settings getDefaultSettings() {
    return defaultSettings;
  }

  public static void setDefaultSettings(Settings settings) {
    defaultSettings = settings;
  }

  /** Keeps only the bar sizes that are available for the given instrument (or for any instrument if null) */
  private static List filterBarSizesFor(List barSizes, MWInstrument instr) {
    List barSizes2 = new ArrayList();
    if (CommonUtil.isEmpty(barSizes)) return barSizes2;
    // A null instrument counts as having intraday data, so only the feature flags limit the list.
    boolean intradayData = instr == null || instr.hasIntradayData();
    for (BarSize bs : (List<BarSize>) barSizes) {
      // The first matching bar-type test decides inclusion, so a bar size that matches several
      // tests is judged by the earliest one. Every non-linear type also requires intraday data.
      boolean inc = bs.isPointAndFigure() ? intradayData && DataFeatures.isPointAndFigureEnabled()
          : bs.isReversal() ? intradayData && DataFeatures.isPointAndFigureEnabled() : bs.isRenko() || bs.isHybridRenko() || bs.getType() == Enums$BarSizeType.NT_RENKO ? intradayData && DataFeatures.isRenkoEnabled() : bs.isOFAProbe() || bs.isOFALinear() ? intradayData && DataFeatures.isOFAEnabled() : bs.isRange() ? intradayData && DataFeatures.isRangeBarsEnabled() : CommonUtil.isOneOf(bs.getIntervalType(), new Object[]{Enums$IntervalType.SECOND, Enums$IntervalType.MILLISECOND}) ? intradayData && DataFeatures.isSecondBarsEnabled() : bs.isConstantVolume() ? intradayData && DataFeatures.isTickDataEnabled() && AppServices.supportsConstantVolume(instr) : bs.isLinear() ? true : intradayData && DataFeatures.isTickDataEnabled() && AppServices.supportsTickBars(instr);
      if (inc) {
        // For instruments without intraday data, linear bars shorter than a day (1440 = 24 * 60
        // minutes) are dropped, even though linear bars pass the feature test above.
        if (!intradayData && bs.isLinear() && bs.getIntervalMinutes() < 1440) continue;
        barSizes2.add(bs);
      }
    }
    return barSizes2;
  }

  public static List<BarSize> getBarSizes(MWInstrument instr) {
    return filterBarSizesFor(barSizeSelector, instr);
  }

  public static void setChartBarSizes(List barSizes) {
    // The list is filtered before comparing, so the selector only ever holds bar sizes that pass
    // the feature checks. BAR_SELECTOR fires only when the filtered result actually differs.
    barSizes = filterBarSizesFor(barSizes, null);
    if (CommonUtil.listsEqual(barSizes, AppConfig.barSizeSelector)) return;
    AppConfig.barSizeSelector = barSizes;
    fireConfigUpdated(Enums$ConfigOption.BAR_SELECTOR);
  }

  private static List<BarSize> barSizes = new ArrayList<BarSize>(), editableBarSizes = new ArrayList<BarSize>();
  public static List<BarSize> getBarSizeChoices() {
    // Always returns a copy. When no explicit choices are set, the editable defaults are used
    // instead.
    return CommonUtil.isEmpty(barSizes) ? new ArrayList<BarSize>(editableBarSizes) : new ArrayList<BarSize>(barSizes);
  }

  public static List<BarSize> getDefaultBarSizes() {
    return new ArrayList<BarSize>(editableBarSizes);
  }

  private static List<BarSize> positionColumns = new ArrayList<BarSize>();
  public static List<BarSize> getReplayBarSizes() {
    return new ArrayList<BarSize>(positionColumns);
  }

  private static Map<String, List<String>> chartLinks = new HashMap<String, List<String>>();

  private static int historyLimit = 20;

  private static Color backgroundColor, panelColor, axisColor, borderColor;
  private static Dimension2D defaultWindowSize = new Dimension2D(800.0, 600.0);
}
