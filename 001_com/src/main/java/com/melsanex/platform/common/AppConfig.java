package com.melsanex.platform.common;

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
import com.melsanex.platform.databean.QuoteSettings;
import com.melsanex.platform.databean.RatioPreset;
import com.melsanex.platform.databean.ReplaySettings;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.TSSettings;
import colors.ColorEditor;
import copytrade.CopyTradeAccount;
import guides.ChartPreferenceStore;
import ordersettings.OrderSettings;
import support.BrandConfig;
import support.PasswordCodec;
import tradepanel.SessionState;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import javafx.geometry.Dimension2D;

import org.json.JSONObject;

/**
 * Holds application-wide preferences as static fields, so every instance shares one copy; getNVPs
 * turns the current values into the name/value entries that are persisted.
 */
@SuppressWarnings("unchecked")
public class AppConfig implements SettingsProvider
{
  private static String lastPackExport;
  private static String lastPackImport;
  private static String lastPageExport;
  private static String lastPageImport;
  private static File lastDir;
  private static File cacheDirectory;
  private static File importExportDir;
  /**
   * Keys depend on MWInstrument's equals and hashCode. HashMap accepts a null key, but getNVPs
   * drops entries whose instrument or directory is null.
   */
  private static Map<MWInstrument, File> dataDirByInstrument = new HashMap<MWInstrument, File>();
  private static File saveImageDir;
  private static Map<MWInstrument, File> chartTemplates = new HashMap<MWInstrument, File>();
  private static Map<String, String> saveImageNames = new HashMap<String, String>();
  private static File backupDir;
  
  private static File soundDir;
  private static List recentFiles = new ArrayList();
  /**
   * All three history caps start at 2000. Only maxAlertHistory is written with that value as its
   * default.
   */
  private static int maxJournalEntries = 2000;
  private static int maxTradeHistory = 2000;
  private static int maxAlertHistory = 2000;
  private static Enums$WheelAction wheelAction = Enums$WheelAction.TIME_SHIFT;
  private static Enums$WheelAction altWheelAction = Enums$WheelAction.BAR_WIDTH;
  private static Enums$WheelAction shiftWheelAction = Enums$WheelAction.VERTICAL_SPACE;
  private static boolean mouseEnabled = true;
  private static boolean autoSave2 = false;
  private static boolean invertAltWheel = false;
  private static boolean invertShiftWheel = false;
  private static Enums$QuoteBoardColorMode quoteBoardColorMode = Enums$QuoteBoardColorMode.LAST_PRICE;
  private static DockSettings dockSettings = new DockSettings();
  private static OrderSettings orderSettings;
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
  private static QuoteSettings quoteSettings = new QuoteSettings();

  private static boolean clock24 = true;
  private static boolean autoSave3 = false;
  private static int autoSaveInterval = 300;
  /**
   * Package-private so that other classes in this package can reach the scheduled task; it is null
   * until one is assigned.
   */
  static ScheduledFuture refreshTask = null;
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
  private static boolean autoScaleEnabled = true;
  private static boolean linkStackedCharts = true;
  private static boolean compactLayout = false;
  private static boolean plLastPrice = true;
  private static boolean changeUseSettle = true;
  private static int uiUpdateInterval = 200;
  private static boolean useCommonMapping = false;
  private static Enums$VAMethod volumeAnalysisMethod = Enums$VAMethod.STANDARD;
  private static GeneralSettings generalSettings = new GeneralSettings();
  private static HistDataSettings histDataSettings = new HistDataSettings();
  /**
   * Single get and put calls on this map are synchronized by the wrapper.
   */
  private static Map rollSettings = Collections.synchronizedMap(new HashMap());
  private static ChartSettings chartSettings = new ChartSettings();
  private static AlertSettings alertSettings = new AlertSettings();
  private static boolean overwriteStudies = true;
  private static boolean linkTemplates = true;
  private static boolean confirmOverwriteStudies = true;
  private static String defaultTemplate;
  private static boolean useDefaultTemplate = false;
  private static Enums$TemplateTitle templateTitle = Enums$TemplateTitle.NAME_ONLY;
  private static boolean useDefaultScanner = false;
  private static boolean verticalResize = false;
  private static boolean showNotes = true;
  private static boolean toolShowRange = true;
  private static EWSettings elliottWaveSettings = new EWSettings();
  private static HarmonicSettings harmonicSettings = new HarmonicSettings();
  private static boolean dualAxis = false;
  private static boolean animateCharts = true;
  private static boolean confirmExit = false;
  private static boolean bottomEnabled = false;
  private static boolean autoLogin = true;
  private static List favoriteList;
  private static List lockedList;
  private static List defaultList;
  private static List savedList;
  private static List customTools = new ArrayList();
  private static List toolGroups = new ArrayList();
  private static boolean deleteExisting = false;
  private static Font chartFont = null;
  private static List tickerTapeInstruments = new ArrayList();
  private static Enums$Speed tickerTapeSpeed = Enums$Speed.MEDIUM;
  private static boolean tickerTapeChangePer = true;
  private static boolean tickerTapeChange = false;
  private static boolean tickerTapeEnabled = false;
  private static boolean newsInBrowser = false;
  private static boolean watermarkEnabled = false;
  private static float watermarkAlpha = 0.75F;
  private static File watermarkFile;
  private static Enums$Location watermarkLocation = Enums$Location.BOTTOM_LEFT;
  private static Enums$WatermarkDisplay watermarkDisplay = Enums$WatermarkDisplay.ALL;
  /**
   * This single mutable Insets instance is shared through the static field, so changing it in
   * place changes the stored value.
   */
  private static Insets watermarkInsets = new Insets(0, 0, 0, 0);
  private static boolean quickSearchAll = true;
  private static boolean quickSearchAutoComplete = true;
  private static List quickSearchInstruments = new ArrayList();
  private static Enums$EmailMethod emailMethod = Enums$EmailMethod.NONE;
  private static String smtpServer;
  private static int smtpPort = 25;
  private static String smtpUsername;
  private static String smtpPassword;
  private static String smtpFrom;
  private static String smtpTo;
  /**
   * Starts as null, and getNVPs writes it without a default value.
   */
  private static Enums$EmailProtocol emailProtocol = null;
  private static List recentEmails = new ArrayList();
  private static ReplaySettings replaySettings = new ReplaySettings();
  private static DOMSettings domSettings = new DOMSettings();
  private static OrderBookSettings orderBookSettings = new OrderBookSettings();
  private static SessionState sessionState;
  private static TSSettings timeSalesSettings = new TSSettings();
  private static Settings optionChainSettings = new OptionChainSettings();
  private static ChartPreferenceStore guideSettings = new ChartPreferenceStore();
  public static final String CONNECTION = "connection";
  public static final String MID = "mid";
  public static final String TRIAL_EXPIRES = "trialExpires";
  public static final String TRIAL_EXPIRED = "trialExpired";
  public static final String LEASE_EXPIRES = "leaseExpires";
  /**
   * Public and mutable, so any class can set or clear it.
   */
  public static boolean initialized = false;

  // Display name of the product for the active edition
  public static String productName()
  {
    // Checks run in this order and the first match wins. The FeatureFlags editions come before the
    // BrandConfig editions, and the last name is used when none of them match.
    if (FeatureFlags.isChartsEdition())
      return "Northwind Charts Powered by Tidemark";
    if (FeatureFlags.isAnalysisEdition())
      return "Bluefield Analytics Powered by Tidemark";
    if (FeatureFlags.isTradingEdition())
      return "Cedar Markets Powered by Tidemark";
    if (BrandConfig.isDomEdition())
      return "partner-one.example";
    else if (BrandConfig.isExecutionEdition())
      return "partner-two.example";
    else if (BrandConfig.isTraderEdition())
      return "partner-three.example";
    else
      return "tidemark.example";
  }

  /**
   * Returns a resource key, not display text. The charts edition is checked first, and
   * LBL_COPYRIGHT is the fallback when no other edition matches.
   */
  public static String copyrightLabelKey()
  {
    if (FeatureFlags.isChartsEdition())
      return "LBL_COPYRIGHT_ITG";
    else if (BrandConfig.isDomEdition())
      return "LBL_COPYRIGHT_DOM";
    else if (BrandConfig.isExecutionEdition())
      return "LBL_COPYRIGHT_EDGEX";
    else if (BrandConfig.isTraderEdition())
      return "LBL_COPYRIGHT_SIGMA";
    else
      return "LBL_COPYRIGHT";
  }

  // Collects all persisted settings as name/value pairs
  @Override
  public List getNVPs()
  {
    // An empty string in this array marks a skipped setting. useCommonMapping is written only when
    // the order book is enabled, and vaMethod only when it is not STANDARD.
    List list = CommonUtil.toList(
        new String[] { nvp("filterBadTicks", compactLayout), nvp("confirmExit", confirmExit2), nvp("newsInBrowser", newsInBrowser, false),
        nvp("linkStackedCharts", linkStackedCharts), nvp("clock24", clock24), nvp("quoteBoardMode", quoteBoardColorMode, Enums$QuoteBoardColorMode.LAST_PRICE),
        nvp("autoSave", autoSave3, false), nvp("autoSaveInterval", autoSaveInterval, 300), nvp("autoBackup", showTooltips),
        nvp("backupOnShutdown", antialiasing), nvp("backupInterval", defaultTabIndex, -1), nvp("backupFolder", backupDirectory),
        nvp("autoBackupMax", historyLimit, 20), BrandConfig.isOrderBookEnabled() ? nvp("useCommonMapping", useCommonMapping) : "", nvp("tickHistoryLimit", tickHistoryLimit, 2000),
        nvp("domHistoryLimit", domHistoryLimit, 5000), nvp("domSnapshotInterval", domSnapshotInterval, 500),
        nvp("soundDir", soundDir), nvp("backupDir", backupDir), nvp("lastDir", lastDir), nvpGroup("lastPackExport", lastPackExport),
        nvpGroup("lastPackImport", lastPackImport), nvpGroup("lastPageExport", lastPageExport), nvpGroup("lastPageImport", lastPageImport),
        nvp("pageExportSchedule", pageExportSchedule), nvp("maxJournalEntries", maxJournalEntries), nvp("maxTradeHistory", maxTradeHistory),
        nvp("maxAlertHistory", maxAlertHistory, 2000), nvp("plLastPrice", plLastPrice), nvp("changeUseSettle", changeUseSettle),
        (volumeAnalysisMethod == Enums$VAMethod.STANDARD ? "" : nvp("vaMethod", volumeAnalysisMethod)), nvp("uiUpdateInterval", uiUpdateInterval, 200),
        nvp("tableEvenRowColor", backgroundColor), nvp("tableOddRowColor", panelColor), nvp("useDefaultTableColors", showAxes),
        nvp("dockActiveChartColor", axisColor), nvp("useDefaultDockColors", showVolume), nvp("dockActiveColor", borderColor),
        nvp("useDefaultActiveColor", showGridLines), nvp("dockSize", defaultWindowSize, new Dimension2D(800.0D, 600.0D)),
        nvp("rithmicMBO", snapToGrid), nvp("cqgMBO", updatesEnabled)
    });
    // These settings are appended after the main block. Each one that has a third argument is
    // paired with that default.
    CommonUtil.addAll(list,
        new String[] { nvp("googlePollInterval", googlePollInterval, 5), nvp("iqOddLotTicks", iqOddLotTicks, false),
        nvp("iqFilterNTRF", autoLogin2, false), nvp("ibGoogleExtData", debugLogging), nvp("ibTickDataEnabled", ibTickDataEnabled),
        nvp("FXCMPollInterval", fxcmPollInterval, 500), nvp("oathBrowserLogin", autoScaleEnabled), nvp("useForwardContracts", useForwardContracts)
    });
    list.add(nvp("general", generalSettings));
    list.add(nvp("histData", histDataSettings));
    // Roll settings are written only when they differ from what buildRollSettings() produces, so a
    // configuration that matches the built set leaves no "rollSettings" entry at all.
    if (!CommonUtil.mapsEqual(rollSettings, buildRollSettings()))
    {
      JSONObject obj = new JSONObject();
      Iterator iter = rollSettings.keySet().iterator();
      while (iter.hasNext())
      {
        // Every key in rollSettings must be a String, because each one is cast before it is put
        // into the JSON object.
        String key = (String) iter.next();
        obj.put(key, rollSettings.get(key));
      }
      list.add(nvp("rollSettings", obj));
    }
    list.add(nvp("dock", dockSettings));
    // The backup group currently holds only the deleteExisting flag, paired with a default of
    // false.
    list.add(nvpGroup("backup", nvp(new String[] { nvp("deleteExisting", deleteExisting, false) })));

    // This one list is reused for the link map, the import/export map, the save-image map and the
    // ratio presets. Each nvp call returns a String, so the list's contents are already captured
    // when it is cleared further down.
    List _list = CommonUtil.toList(new String[0]);
    for (Enums$ChartLink l : (Set<Enums$ChartLink>) chartLinks.keySet())
    {
      // Links whose type is null are left out of the "map" list.
      if (chartLinks.get(l) != null)
        _list.add(nvp(new String[] { nvp("link", l), nvp("type", chartLinks.get(l)) }));
    }
    list.add(nvpGroup("link",
            nvp(new String[] { nvp("defaultType", linkType, Enums$LinkType.INSTRUMENT), nvp("useDefault", showPriceLabels2), nvp("map", _list) })));

    list.add(nvpGroup("mouse",
            nvp(new String[] { nvp("enabled", mouseEnabled), nvp("invert", autoSave2, false), nvp("invertAlt", invertAltWheel, false),
          nvp("invertShift", invertShiftWheel, false), nvp("wheelAction", wheelAction, Enums$WheelAction.TIME_SHIFT),
          nvp("altWheelAction", altWheelAction, Enums$WheelAction.BAR_WIDTH),
                    nvp("shiftWheelAction", shiftWheelAction, Enums$WheelAction.VERTICAL_SPACE) })));
    // orderSettings has no initializer here, and toJson is called on it directly, so it must be
    // assigned before this method runs.
    list.add(nvp("order", orderSettings.toJson()));
    list.add(nvpGroup("tradeHistory",
            nvp(new String[] { nvp("displayMode", tradeHistoryDisplay, Enums$TradeHistoryDisplay.ENTRY_EXIT),
          nvp("size", panelSize, Enums$Size.SMALL), nvp("quantity", tradeHistoryQuantity), nvp("price", tradeHistoryPrice, false),
          nvp("pl", tradeHistoryPl), nvp("pips", tradeHistoryPips), nvp("hover", tradeHistoryHover), nvp("lines", tradeHistoryLines),
                    nvp("indicators", tradeHistoryIndicators), nvp("labels", tradeHistoryLabels) })));
    // The importExport group is written only when a directory is set or at least one
    // per-instrument directory exists. With only the map filled, "dir" is written as null.
    if ((importExportDir != null) || (!CommonUtil.isEmpty(dataDirByInstrument)))
    {
      _list.clear();
      for (MWInstrument inst : dataDirByInstrument.keySet())
      {
        if ((inst != null) && (dataDirByInstrument.get(inst) != null))
          _list.add(nvp(new String[] { nvp("instr", inst), nvp("dir", dataDirByInstrument.get(inst)) }));
      }
      list.add(nvpGroup("importExport", nvp(new String[] { nvp("dir", importExportDir), nvp("map", _list) })));
    }
    // Follows the same rule as importExport: the group appears only when a directory or a template
    // entry exists. Null instruments and null files are skipped.
    if ((saveImageDir != null) || (!CommonUtil.isEmpty(chartTemplates)))
    {
      _list.clear();
      for (MWInstrument inst : chartTemplates.keySet())
      {
        if ((inst != null) && (chartTemplates.get(inst) != null))
          _list.add(nvp(new String[] { nvp("instr", inst), nvp("dir", chartTemplates.get(inst)) }));
      }
      list.add(nvpGroup("saveImage", nvp(new String[] { nvp("dir", saveImageDir), nvp("map", _list) })));
    }
    // Written on every call, even when no image names are stored.
    list.add(mapNvp("saveImageName", saveImageNames));

    list.add(nvpGroup("fonts", nvp(new String[] { nvp("tickerTapeFont", chartFont, UIUtil.getFont14Plain()) })));
    list.add(nvpGroup("templates",
            nvp(new String[] { stringNvp("default", defaultTemplate), nvp("useDefault", useDefaultTemplate, false), nvp("useDefaultScanner", useDefaultScanner, false),
          nvp("overwriteStudies", overwriteStudies), nvp("link", linkTemplates), nvp("confirmOverwriteStudies", confirmOverwriteStudies),
                    nvp("title", templateTitle, Enums$TemplateTitle.NAME_ONLY) })));
    list.add(nvp("chart", chartSettings));
    list.add(nvp("guide", guideSettings));

    list.add(nvpGroup("watermark",
            nvp(new String[] { nvp("enabled", watermarkEnabled, false), nvp("file", watermarkFile), nvp("alpha", watermarkAlpha, 0.75F),
          nvp("location", watermarkLocation, Enums$Location.BOTTOM_LEFT), nvp("insets", watermarkInsets),
                    nvp("display", watermarkDisplay, Enums$WatermarkDisplay.ALL) })));
    List _list2 = CommonUtil.toList(new String[] { nvp("toolShowSrcLine", showNotes),
        nvp("toolShowRange", toolShowRange), nvp("verticalResize", verticalResize, false) });
    _list.clear();
    // Only component types with a non-empty preset id are kept, so clearing a default drops its
    // entry instead of writing an empty one.
    for (Enums$RatioComponent type : (Set<Enums$RatioComponent>) RatioPreset.getDefaults().keySet())
    {
      String presetId = (String) RatioPreset.getDefaults().get(type);
      if (CommonUtil.isNullOrEmpty(presetId))
        continue;
      _list.add(nvp(new String[] { nvp("type", type), stringNvp("preset", presetId) }));
    }
    _list2.add(nvp("defaultPresets", _list));
    _list2.add(nvp("ratioPresets", RatioPreset.getUserDefined()));
    // The ratios group nests the tool flags, the default preset per component, and the
    // user-defined presets under a single name.
    list.add(nvpGroup("ratios", nvp(_list2)));
    list.add(nvp("elliottWave", elliottWaveSettings));
    list.add(nvp("harmonic", harmonicSettings));
    list.add(nvp("quote", quoteSettings));

    List _l2 = CommonUtil.toList(new String[0]);
    // Each toolbar entry records its name, whether it is enabled, and its actions built from two
    // lists. The names TOP through BS_SELECTOR identify the toolbars when they are read back.
    _l2.add(nvp(new String[] { nvpGroup("name", "TOP"), nvp("enabled", isShowAnnotations()), nvp("actions", getFavoriteList(), getSavedList()) }));
    _l2.add(nvp(new String[] { nvpGroup("name", "TOP2"), nvp("enabled", isShowSessions()), nvp("actions", getPinnedList(), getActiveList()) }));
    _l2.add(nvp(new String[] { nvpGroup("name", "BOTTOM"), nvp("enabled", isShowPivots()), nvp("actions", getHiddenList(), getSavedList()) }));
    _l2.add(nvp(new String[] { nvpGroup("name", "LEFT"), nvp("enabled", isShowVolumeProfile()), nvp("actions", getLockedList(), getActiveList()) }));
    _l2.add(nvp(new String[] { nvpGroup("name", "RIGHT"), nvp("enabled", isRightToolbarEnabled()), nvp("actions", getSharedList(), getActiveList()) }));
    _l2.add(nvp(new String[] { nvpGroup("name", "BS_SELECTOR"), nvp("enabled", isShowFills()), nvp("actions", getRecentList(), getDefaultList()) }));
    list.add(nvp("toolbars", _l2));

    list.add(nvp("sounds", SoundManager.getSounds()));
    list.add(nvp("recentColors", ColorEditor.getRecentColors()));
    list.add(nvp("recentStudies", this.quoteColumns));
    list.add(nvp("recentStrategies", this.recentStrategies));
    list.add(nvp("recentSounds", this.recentFiles));
    list.add(nvp("recentEmails", this.recentEmails));
    list.add(nvp("recentFlags", this.accountColumns));
    list.add(nvpGroup("quickSearch", nvp(new String[] { nvp("all", quickSearchAll), nvp("autoComplete", quickSearchAutoComplete), nvp("instruments", quickSearchInstruments) })));
    list.add(nvpGroup("tickerTape",
            nvp(new String[] { nvp("speed", tickerTapeSpeed, Enums$Speed.MEDIUM), nvp("enabled", tickerTapeEnabled, false), nvp("changePer", tickerTapeChangePer),
          nvp("change", tickerTapeChange, false), nvp("instruments", tickerTapeInstruments) })));

    // The password is written only in the form returned by PasswordCodec.encode, so whatever reads
    // it back has to decode it with the same codec.
    list.add(nvpGroup("smtp",
            nvp(new String[] { nvp("method", emailMethod), nvpGroup("server", smtpServer), nvp("protocol", emailProtocol), nvp("port", smtpPort, 25),
          nvpGroup("username", smtpUsername), nvpGroup("password", PasswordCodec.encode(smtpPassword)), nvpGroup("from", smtpFrom), nvpGroup("to", smtpTo) })));
    list.add(nvp("alert", alertSettings));
    list.add(nvp("replay", replaySettings));
    list.add(nvp("strategyPanel", strategyPanelSettings));
    list.add(nvp("dom", domSettings));
    // The order book entry depends on the same BrandConfig check that controls useCommonMapping
    // above.
    if (BrandConfig.isOrderBookEnabled())
      list.add(nvp("orderBook", orderBookSettings));
    // sessionState is stored only when the trade panel feature is on; otherwise it is not written
    // at all.
    if (FeatureFlags.isTradePanelEnabled())
      list.add(nvp("tradePanel", sessionState));
    list.add(nvp("timeSales", timeSalesSettings));
    list.add(nvp("optionChain", optionChainSettings));
    list.add(nvp("alertHist", defaultSettings));
    // Bar sizes are written only when they differ from the defaults, so an unchanged list keeps
    // following defaultBarSizes.
    if (!CommonUtil.listsEqual(defaultBarSizes, barSizes))
      list.add(nvp("linearBarSizes", barSizes));
    list.add(nvp("barSizeSelector", barSizeSelector));
    list.add(nvpGroup("sdk", nvp(new String[] { nvp("logMaxEntries", logMaxEntries, 4000), nvp("logLevel", displayRows, 15) })));
    list.add(nvpGroup("warnings", nvp(new String[] { nvp("cqgTrial", autoSave) })));
    list.add(nvp("defaultWLColumns", defaultColumns));
    list.add(nvpGroup("compactMode",
            nvp(new String[] { nvp("tabs", autoConnect, false), nvp("pages", autoReconnect, false),
          nvp("toolbar", alertsEnabled, false), nvp("menubar", compactMenubar, false), nvp("statusBar", compactStatusBar, false) })));
    list.add(listNvp("customTools", customTools));
    list.add(listNvp("toolGroups", toolGroups));
    // Copy-trade accounts are written only when the list has entries. Every element must be a
    // CopyTradeAccount, or the cast throws.
    if (!pinnedColumns.isEmpty())
    {
      ArrayList _l = new ArrayList();
      for (CopyTradeAccount ta : (List<CopyTradeAccount>) pinnedColumns)
        _l.add(mapNvp((Map) ta.toMap()));
      list.add(nvp("copyTradeAccounts", _l));
    }
    return list;
  }

}
