/*
 * Keeps the application's user preferences in static fields of one class, so every caller shares
 * one set of values and an instance exists only to serve the SettingsProvider methods. loadConfig
 * runs reset first, then applyDefaults for the active product and connection. It then feeds the
 * saved text to fromJSON, or to read when the text is not JSON (the older XML layout), and finally
 * refreshes BrandConfig. getNVPs turns the same fields back into name/value pairs for saving, and
 * fromJSON must read every key back into the field it was written from. The getters and setters
 * expose these fields, and fireConfigUpdated tells registered listeners which option changed.
 */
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
import controls.ColorEditor;
import copytrade.CopyTradeAccount;
import chart.ChartPreferenceStore;
import ordersettings.OrderSettings;
import brand.BrandConfig;
import session.SessionState;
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
import alerts.AlertSettings2;
import app.settings.types.EnumInfo;
import labels.ChartLabelSettings;
import com.melsanex.common.AsyncRunner;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.common.util.JsonUtil;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.common.themes.CustomBarTheme;
import com.melsanex.platform.common.themes.CustomChartTheme;
import com.melsanex.platform.databean.BorderInfo;
import com.melsanex.platform.databean.ChartTemplate;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.CustomTool;
import com.melsanex.platform.databean.DegreeDescriptor;
import com.melsanex.platform.databean.IndicatorHome;
import com.melsanex.platform.databean.IndicatorSettings;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.PageExportSchedule;
import com.melsanex.platform.databean.RollSettings;
import com.melsanex.platform.databean.StrategyPanelSettings;
import com.melsanex.platform.databean.StudyInfo;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.ToolGroup;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;
import com.melsanex.platform.sdk.common.Enums.IntervalType;
import com.melsanex.platform.sdk.common.FontInfo;
import com.melsanex.platform.service.AppServices;
import currency.CurrencySettings;
import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import javax.imageio.ImageIO;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import actions.StrategyFilter;
import studies.AppDirectory;
import ui.FeatureFlags;

/**
 * Every setting lives in a static field, so all instances read and write the same values;
 * saveConfig and loadConfig create a throwaway instance only to reach getNVPs, fromJSON and the
 * SettingsProvider methods. The effect of each accessor is decided by the field it reads or
 * writes. Several accessors share a field with a saved key of a different name, so check the field
 * before changing any of them.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AppConfig implements SettingsProvider
{
  // These four strings are written as plain groups by getNVPs and read back with optString, so
  // after a JSON load a missing key leaves an empty string rather than null. getUserName,
  // getServerUrl and getLicenseKey read and write the first three; reset sets only the first two
  // back to null.
  private static String lastPackExport;
  private static String lastPackImport;
  private static String lastPageExport;
  private static String lastPageImport;
  // Saved under lastDir. getDataDirectory falls back to the home directory when this is null or no
  // longer exists. read accepts a lastDir attribute only when the path is an existing directory,
  // so a stale path from an XML file is ignored rather than stored.
  private static File lastDir;
  // Reached only through getIndicatorDir and setIndicatorDir. It is not among the keys getNVPs
  // writes and reset leaves it alone, so it holds its value for the running session only.
  private static File cacheDirectory;
  // The general data directory and the fallback for getDataDirForInstrument. It is written
  // together with the per-instrument map in the importExport group, and that group is saved only
  // when this directory or the map holds something.
  private static File importExportDir;
  // Keys are instruments resolved from saved instrument keys. fromJSON removes the null key that
  // an unrecognised instrument key produces. getNVPs skips entries whose instrument or directory
  // is null, so a null entry added through a setter is never saved.
  private static Map<MWInstrument, File> dataDirByInstrument = new HashMap<MWInstrument, File>();
  // The general image directory, returned by getTemplateDir and used as the fallback by
  // getTemplateDirForInstrument. It is saved with the chartTemplates map under the saveImage
  // group.
  private static File saveImageDir;
  // Per-instrument image directories, filled by setSaveImageDir(instrument, dir) from the XML
  // format and by the saveImage group in fromJSON. They are saved back as that group's map.
  // getTemplateDirForInstrument reads chartTemplateDir, a different map.
  private static Map<MWInstrument, File> chartTemplates = new HashMap<MWInstrument, File>();
  // Saved by mapNvp as saveImageName. fromJSON replaces this map with a new one rather than
  // clearing it, so any reference taken before a load keeps the old names.
  private static Map<String, String> saveImageNames = new HashMap<String, String>();
  // Saved under backupDir and exposed through getExportDir and setExportDir.
  private static File backupDir;
  
  // Saved under soundDir. getBackupDir and setBackupDir also read and write this same field, and
  // so does setBackupDir when read applies the XML backupDir attribute.
  private static File soundDir;
  // The three history limits share the default 2000 here, in reset and as the fallback in
  // fromJSON. They are exposed as the linear, non-linear and intraday bar limits, so changing one
  // of those limits changes the value saved under these names.
  private static int maxJournalEntries = 2000;
  private static int maxTradeHistory = 2000;
  private static int maxAlertHistory = 2000;
  // The plain, Alt and Shift wheel actions default to time shift, bar width and vertical space.
  // reset and fromJSON fall back to the same three when a value is missing, and getNVPs passes
  // them as defaults, so the three places must agree.
  private static Enums.WheelAction wheelAction = Enums.WheelAction.TIME_SHIFT;
  private static Enums.WheelAction altWheelAction = Enums.WheelAction.BAR_WIDTH;
  private static Enums.WheelAction shiftWheelAction = Enums.WheelAction.VERTICAL_SPACE;
  // Saved as mouse.enabled. isAutoSaveEnabled2 and setAutoSaveEnabled2 read and write this same
  // flag. fromJSON turns the mouse off when a mouse group lacks the enabled key.
  private static boolean mouseEnabled = true;
  // Backs isShowOrderLines and setShowOrderLines. getNVPs does not write it, so only reset and
  // that setter change it.
  private static boolean autoSave2 = false;
  // Saved as mouse.invertShift with default false, and also the value behind isConfirmOrders and
  // setConfirmOrders.
  private static boolean invertAltWheel = false;
  private static boolean invertShiftWheel = false;
  // isDeltaQuoteColoring compares this mode with DELTA. fromJSON resets it to LAST_PRICE when the
  // key is missing, but keeps the current value when the saved name is not a constant.
  private static Enums.QuoteBoardColorMode quoteBoardColorMode = Enums.QuoteBoardColorMode.LAST_PRICE;
  // Replaced, not edited, by reset and by a dock group in fromJSON; read edits it in place for the
  // XML misc attributes. Code that caches it should fetch it again through getDockSettings after a
  // load.
  private static DockSettings dockSettings = new DockSettings();
  // Null until reset creates it. getNVPs calls toJson on it and fromJSON calls fromJson or set on
  // it, so reset must run before either one; loadConfig calls reset first.
  private static OrderSettings orderSettings;
  // The display mode and panel size are saved in the tradeHistory group with defaults ENTRY_EXIT
  // and SMALL. fromJSON uses the same two defaults when a key is absent.
  private static Enums.TradeHistoryDisplay tradeHistoryDisplay = Enums.TradeHistoryDisplay.ENTRY_EXIT;
  private static Enums.Size panelSize = Enums.Size.SMALL;
  // The eight trade-history flags are saved together in the tradeHistory group. In fromJSON only
  // price has an explicit default (false). The other seven use optBoolean without a default, so a
  // group lacking one of them sets it to false, although they start true here and in reset.
  private static boolean tradeHistoryQuantity = true;
  private static boolean tradeHistoryPrice = false;
  private static boolean tradeHistoryPips = true;
  private static boolean tradeHistoryPl = true;
  private static boolean tradeHistoryHover = true;
  private static boolean tradeHistoryLabels = true;
  private static boolean tradeHistoryLines = true;
  private static boolean tradeHistoryIndicators = true;
  // Replaced by a new QuoteSettings when a quote group is loaded. That replacement discards
  // whatever the earlier buySellBox group set on the previous object.
  private static QuoteSettings quoteSettings = new QuoteSettings();

  // Saved under clock24. It is also the field behind isShowBid and setShowBid, and the XML
  // setClock24 writes it too.
  private static boolean clock24 = true;
  // Saved under autoSave and read by isConnected. scheduleRefresh schedules a refresh only when
  // this is true, and fromJSON calls scheduleRefresh as its last step so a loaded value takes
  // effect.
  private static boolean autoSave3 = false;
  // Seconds between refreshes. scheduleRefresh multiplies by 1000, so the default 300 gives a
  // delay of 300000 ms. Zero or a negative value schedules nothing.
  private static int autoSaveInterval = 300;
  // Holds the pending refresh so scheduleRefresh can cancel it before creating another. reset sets
  // it back to null.
  static ScheduledFuture refreshTask = null;
  // Saved under confirmExit. It backs isConfirmClose and setShowOrderBook, and the XML
  // setConfirmExit writes it too. The field named confirmExit is a separate, unsaved flag.
  private static boolean confirmExit2 = true;
  // Starts at 30 here, but reset sets it to 5 and fromJSON also falls back to 5, so after
  // loadConfig it is 5 unless a value is saved. setHeartbeatSeconds raises anything below 2 to 2,
  // while fromJSON and read assign the loaded number as it is.
  private static int googlePollInterval = 30;
  private static boolean iqOddLotTicks = false;
  // Backs isAutoLogin and setAutoLogin. It is not among the saved keys, so only reset and its
  // setter change it.
  private static boolean autoLogin2 = false;
  private static int fxcmPollInterval = 500;
  // Not saved; only reset and setDebugLogging change it.
  private static boolean debugLogging = false;
  private static boolean ibTickDataEnabled = true;
  // Saved under its own key and also the field behind isShowAlerts and setShowAlerts. fromJSON
  // reads it with optBoolean without a default, so a missing key sets it false.
  private static boolean useForwardContracts = true;
  // The tick history, DOM history and DOM snapshot values (defaults 2000, 5000 and 500) are
  // exposed as getMaxLoadedBars, getMaxReplayBars and getTradeHistorySize. They are saved with
  // those same defaults.
  private static int tickHistoryLimit = 2000;
  private static int domHistoryLimit = 5000;
  private static int domSnapshotInterval = 500;
  // Backs isShowTemplates and setShowTemplates and is not saved by getNVPs.
  private static boolean autoScaleEnabled = true;
  // Saved under its own key. applyDefaults turns it off when BrandConfig.isActive, and read sets
  // it from the misc element.
  private static boolean linkStackedCharts = true;
  private static boolean compactLayout = false;
  private static boolean plLastPrice = true;
  private static boolean changeUseSettle = true;
  // Saved with default 200 and exposed by getUpdateInterval and setHistoryLimit.
  private static int uiUpdateInterval = 200;
  // Saved only when BrandConfig.isOrderBookEnabled, with getNVPs writing an empty entry otherwise,
  // and loaded only when BrandConfig.isEnabled. setUseSystemTime reads and writes this flag and
  // clears every instrument's analysis directory map when the value actually changes.
  private static boolean useCommonMapping = false;
  // getNVPs writes vaMethod only when this is not STANDARD, so the default is never saved. When
  // the key is absent, fromJSON keeps whatever reset set.
  private static Enums.VAMethod volumeAnalysisMethod = Enums.VAMethod.STANDARD;
  // These four settings objects are replaced with new instances by reset and by their groups in
  // fromJSON. Code that caches one must fetch it again after a load.
  private static GeneralSettings generalSettings = new GeneralSettings();
  private static HistDataSettings histDataSettings = new HistDataSettings();
  private static ChartSettings chartSettings = new ChartSettings();
  private static AlertSettings alertSettings = new AlertSettings();
  // These three are saved in the templates group and sit behind isShowFooter, isShowHeader and
  // isShowToolbar. fromJSON reads them without defaults, so a templates group lacking one sets it
  // false.
  private static boolean overwriteStudies = true;
  private static boolean linkTemplates = true;
  private static boolean confirmOverwriteStudies = true;
  // defaultTemplate and useDefaultTemplate are saved in the templates group and read through
  // getActiveLicenseKey and isUseProxy. isActiveLicense needs both of them plus
  // BrandConfig.isLicensed.
  private static String defaultTemplate;
  private static boolean useDefaultTemplate = false;
  // Saved as templates.title with default NAME_ONLY. read derives it from showTitle and then lets
  // an explicit title attribute override that.
  private static Enums.TemplateTitle templateTitle = Enums.TemplateTitle.NAME_ONLY;
  // Saved as templates.useDefaultScanner and read through isUseTls and setUseTls.
  private static boolean useDefaultScanner = false;
  // verticalResize, toolShowSrcLine and toolShowRange are saved in the ratios group. The XML
  // format loads verticalResize only when ratios are supported.
  private static boolean verticalResize = false;
  private static boolean toolShowSrcLine = true;
  private static boolean toolShowRange = true;
  private static EWSettings elliottWaveSettings = new EWSettings();
  private static HarmonicSettings harmonicSettings = new HarmonicSettings();
  // The RIGHT toolbar's enabled flag. getNVPs writes it for RIGHT through isRightToolbarEnabled,
  // and fromJSON and setRightToolbarEnabled write it back.
  private static boolean dualAxis = false;
  // The TOP2 toolbar's enabled flag, also returned by isAnimateCharts and isShowAnnotations.
  private static boolean animateCharts = true;
  // Backs isShowSessions and setShowSessions and is not saved. The saved confirm-exit key uses
  // confirmExit2.
  private static boolean confirmExit = false;
  // The BOTTOM toolbar's enabled flag, also returned by isShowPivots.
  private static boolean bottomEnabled = false;
  // The BS_SELECTOR toolbar's enabled flag, also returned by isShowFills.
  private static boolean autoLogin = true;
  // The TOP toolbar's actions. reset points this at defaultList itself, not at a copy.
  private static List favoriteList;
  private static List lockedList;
  // Built by reset from the enabled features. It is the fallback action list for the TOP and
  // BOTTOM toolbars, and getSavedList returns it.
  private static List defaultList;
  private static List savedList;
  // The only value in the backup group, default false.
  private static boolean deleteExisting = false;
  // Null stands for FontProvider's 14-point plain font. getChartFont returns that font for null,
  // and setChartFont stores null when given it, so the default font is not stored as a value.
  private static Font tickerTapeFont = null;
  private static Enums.Speed tickerTapeSpeed = Enums.Speed.MEDIUM;
  private static boolean tickerTapeChangePer = true;
  private static boolean tickerTapeChange = false;
  private static boolean tickerTapeEnabled = false;
  private static boolean newsInBrowser = false;
  private static boolean watermarkEnabled = false;
  // The watermark settings are saved in the watermark group. fromJSON falls back to the same
  // defaults (disabled, 0.75, BOTTOM_LEFT, ALL) when a key is missing.
  private static float watermarkAlpha = 0.75F;
  // Change it through setWatermarkFile so the cached image and the read-failure flag are cleared.
  // getWatermarkImage reads the file only when it is first needed.
  private static File watermarkFile;
  private static Enums.Location watermarkLocation = Enums.Location.BOTTOM_LEFT;
  private static Enums.WatermarkDisplay watermarkDisplay = Enums.WatermarkDisplay.ALL;
  private static Insets watermarkInsets = new Insets(0, 0, 0, 0);
  // Saved in the quickSearch group and the fields behind isShowCrosshair and isShowLegendBorder.
  private static boolean quickSearchAll = true;
  private static boolean quickSearchAutoComplete = true;
  // The mail settings are saved in the smtp group. NONE means no mail is set up. read chooses SMTP
  // when a server is present, unless an enabled attribute says otherwise.
  private static Enums.EmailMethod emailMethod = Enums.EmailMethod.NONE;
  private static String smtpServer;
  // 25 is the default in the field, in reset and in fromJSON. read uses the port to infer the
  // protocol when none is stored.
  private static int smtpPort = 25;
  private static String smtpUsername;
  private static String smtpPassword;
  private static String smtpFrom;
  private static String smtpTo;
  // Null means no protocol was stored. read infers TLS for port 587 and SSL for ports 465 or 995.
  private static Enums.EmailProtocol emailProtocol = null;
  private static ReplaySettings replaySettings = new ReplaySettings();
  private static DOMSettings domSettings = new DOMSettings();
  private static OrderBookSettings orderBookSettings = new OrderBookSettings();
  // Created lazily by getSessionState and created fresh by reset. It is saved only when the trade
  // panel feature flag is on, and loaded only when trading is enabled.
  private static SessionState sessionState;
  private static TSSettings timeSalesSettings = new TSSettings();
  // Declared as Settings, so setOptionChainSettings accepts any Settings. reset and fromJSON put
  // an OptionChainSettings here.
  private static Settings optionChainSettings = new OptionChainSettings();
  // Guide line settings. fromJSON fills them from the chart group's guide and then from a
  // top-level guide, and getPrimaryStore returns them.
  private static ChartPreferenceStore guideSettings = new ChartPreferenceStore();
  public static final String CONNECTION = "connection";
  public static final String MID = "mid";
  public static final String TRIAL_EXPIRES = "trialExpires";
  public static final String TRIAL_EXPIRED = "trialExpired";
  public static final String LEASE_EXPIRES = "leaseExpires";
  public static boolean initialized = false;

  // Display name of the product for the active edition
  public static String productName()
  {
    // Feature-flag editions are checked before brand editions, so when more than one test is true
    // the first in this order decides. The final else is the name used when no edition matches.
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

  public static String copyrightLabelKey()
  {
    // Returns a resource key rather than display text. Of the three feature-flag editions only the
    // charts one has its own key, so the other two fall through to the brand checks or to the
    // default key.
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
    // Each entry is already text, built by nvp from the key name, the field and, in the
    // three-argument form, the same default that fromJSON falls back to (autoSaveInterval 300 here
    // and in optInt). Several keys come from fields of another name: autoBackup from showTooltips,
    // confirmExit from confirmExit2, backupFolder from backupDirectory. fromJSON reads each one
    // back into the same field, so both sides must change together. When the order book is
    // disabled, an empty string takes the place of the useCommonMapping pair.
    List list = CommonUtil.toList(
        new String[] { nvp("filterBadTicks", filterBadTicks), nvp("confirmExit", confirmExit2), nvp("newsInBrowser", newsInBrowser, false),
        nvp("linkStackedCharts", linkStackedCharts), nvp("clock24", clock24), nvp("quoteBoardMode", quoteBoardColorMode, Enums.QuoteBoardColorMode.LAST_PRICE),
        nvp("autoSave", autoSave3, false), nvp("autoSaveInterval", autoSaveInterval, 300), nvp("autoBackup", showTooltips),
        nvp("backupOnShutdown", backupOnShutdown), nvp("backupInterval", backupInterval, -1), nvp("backupFolder", backupDirectory),
        nvp("autoBackupMax", autoBackupMax, 20), BrandConfig.isOrderBookEnabled() ? nvp("useCommonMapping", useCommonMapping) : "", nvp("tickHistoryLimit", tickHistoryLimit, 2000),
        nvp("domHistoryLimit", domHistoryLimit, 5000), nvp("domSnapshotInterval", domSnapshotInterval, 500),
        nvp("soundDir", soundDir), nvp("backupDir", backupDir), nvp("lastDir", lastDir), nvpGroup("lastPackExport", lastPackExport),
        nvpGroup("lastPackImport", lastPackImport), nvpGroup("lastPageExport", lastPageExport), nvpGroup("lastPageImport", lastPageImport),
        nvp("pageExportSchedule", pageExportSchedule), nvp("maxJournalEntries", maxJournalEntries), nvp("maxTradeHistory", maxTradeHistory),
        nvp("maxAlertHistory", maxAlertHistory, 2000), nvp("plLastPrice", plLastPrice), nvp("changeUseSettle", changeUseSettle),
        (volumeAnalysisMethod == Enums.VAMethod.STANDARD ? "" : nvp("vaMethod", volumeAnalysisMethod)), nvp("uiUpdateInterval", uiUpdateInterval, 200),
        nvp("tableEvenRowColor", tableEvenRowColor), nvp("tableOddRowColor", tableOddRowColor), nvp("useDefaultTableColors", useDefaultTableColors),
        nvp("dockActiveChartColor", dockActiveChartColor), nvp("useDefaultDockColors", useDefaultDockColors), nvp("dockActiveColor", dockActiveColor),
        nvp("useDefaultActiveColor", useDefaultActiveColor), nvp("dockSize", dockSize, new Dimension2D(800.0D, 600.0D)),
        nvp("rithmicMBO", rithmicMbo), nvp("cqgMBO", updatesEnabled)
    });
    // The data-feed options are appended as a second batch. Each default given here (5, false, 500
    // and so on) matches the fallback that fromJSON passes to optInt or optBoolean for the same
    // key.
    CommonUtil.addAll(list,
        new String[] { nvp("googlePollInterval", googlePollInterval, 5), nvp("iqOddLotTicks", iqOddLotTicks, false),
        nvp("iqFilterNTRF", iqFilterNTRF, false), nvp("ibGoogleExtData", ibGoogleExtData), nvp("ibTickDataEnabled", ibTickDataEnabled),
        nvp("FXCMPollInterval", fxcmPollInterval, 500), nvp("oauthBrowserLogin", oauthBrowserLogin), nvp("useForwardContracts", useForwardContracts)
    });
    // The general and historical-data settings objects are written whole.
    list.add(nvp("general", generalSettings));
    list.add(nvp("histData", histDataSettings));
    // Roll settings are saved only when they differ from a freshly built default map. An unedited
    // configuration therefore carries no rollSettings key, and fromJSON then leaves the defaults
    // that reset installed. Each symbol's RollSettings is copied into a JSONObject under its
    // symbol.
    if (!CommonUtil.isEqual(rollSettings, buildRollSettings()))
    {
      JSONObject obj = new JSONObject();
      Iterator iter = rollSettings.keySet().iterator();
      while (iter.hasNext())
      {
        String key = (String) iter.next();
        obj.put(key, rollSettings.get(key));
      }
      list.add(nvp("rollSettings", obj));
    }
    list.add(nvp("dock", dockSettings));
    // nvp with a String array joins pairs into one object; here the backup group holds only
    // deleteExisting.
    list.add(nvpGroup("backup", nvp(new String[] { nvp("deleteExisting", deleteExisting, false) })));

    // _list is a scratch list, reused for the link map, the per-instrument maps and the ratio
    // defaults. nvp turns each list into text at once, so clearing and refilling it afterwards
    // does not alter what was already added.
    List _list = CommonUtil.toList(new String[0]);
    for (Enums.ChartLink l : (Set<Enums.ChartLink>) chartLinks.keySet())
    {
      // Links with no type are skipped, so only links that carry a LinkType reach the saved map.
      if (chartLinks.get(l) != null)
        _list.add(nvp(new String[] { nvp("link", l), nvp("type", chartLinks.get(l)) }));
    }
    // useDefault is written from showPriceLabels2, and fromJSON reads it back into the same field.
    // defaultType falls back to INSTRUMENT on both sides.
    list.add(nvpGroup("link",
            nvp(new String[] { nvp("defaultType", linkType, Enums.LinkType.INSTRUMENT), nvp("useDefault", showPriceLabels2), nvp("map", _list) })));

    // The mouse options go into one group. invertShift here is the field that isConfirmOrders
    // reads, and enabled is the one behind isAutoSaveEnabled2.
    list.add(nvpGroup("mouse",
            nvp(new String[] { nvp("enabled", mouseEnabled), nvp("invert", invertWheel, false), nvp("invertAlt", invertAltWheel, false),
          nvp("invertShift", invertShiftWheel, false), nvp("wheelAction", wheelAction, Enums.WheelAction.TIME_SHIFT),
          nvp("altWheelAction", altWheelAction, Enums.WheelAction.BAR_WIDTH),
                    nvp("shiftWheelAction", shiftWheelAction, Enums.WheelAction.VERTICAL_SPACE) })));
    // Needs orderSettings, which reset creates; the order settings are saved as the object's own
    // JSON.
    list.add(nvp("order", orderSettings.toJson()));
    // The trade-history group writes the display mode and size with their defaults and the eight
    // flags. Only price carries a default, matching fromJSON.
    list.add(nvpGroup("tradeHistory",
            nvp(new String[] { nvp("displayMode", tradeHistoryDisplay, Enums.TradeHistoryDisplay.ENTRY_EXIT),
          nvp("size", panelSize, Enums.Size.SMALL), nvp("quantity", tradeHistoryQuantity), nvp("price", tradeHistoryPrice, false),
          nvp("pl", tradeHistoryPl), nvp("pips", tradeHistoryPips), nvp("hover", tradeHistoryHover), nvp("lines", tradeHistoryLines),
                    nvp("indicators", tradeHistoryIndicators), nvp("labels", tradeHistoryLabels) })));
    // The importExport group is written only when a directory or a per-instrument entry exists.
    // Entries with a null instrument or directory are left out.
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
    // Same pattern for saveImage: the group is written only when there is a directory or a map,
    // and null instruments and directories are skipped.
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
    // The image name map is written as one object whose keys are the map's keys.
    list.add(mapNvp("saveImageName", saveImageNames));

    // Only the ticker tape font is written into fonts. The other font keys that fromJSON reads
    // from this group are applied to BrandConfig and are not saved here.
    list.add(nvpGroup("fonts", nvp(new String[] { nvp("tickerTapeFont", tickerTapeFont, FontProvider.getFont14Plain()) })));
    // The window theme is taken from BrandConfig, with DARK as the default that fromJSON also
    // uses.
    list.add(nvp("windowTheme", BrandConfig.getWindowTheme(), Enums.WindowTheme.DARK));
    list.add(nvpGroup("templates",
            nvp(new String[] { stringNvp("default", defaultTemplate), nvp("useDefault", useDefaultTemplate, false), nvp("useDefaultScanner", useDefaultScanner, false),
          nvp("overwriteStudies", overwriteStudies), nvp("link", linkTemplates), nvp("confirmOverwriteStudies", confirmOverwriteStudies),
                    nvp("title", templateTitle, Enums.TemplateTitle.NAME_ONLY) })));
    list.add(nvp("chart", chartSettings));
    // Theme ids are null when no chart or bar theme is set. fromJSON looks the ids up again and
    // applies them unless the theme is locked.
    list.add(nvpGroup("theme", nvp(new String[] { stringNvp("chart", ChartTheme.getTheme() == null ? null : ChartTheme.getTheme().getId()),
        stringNvp("bar", BarTheme.getTheme() == null ? null : BarTheme.getTheme().getId()) })));
    list.add(nvp("guide", guideSettings));

    list.add(nvpGroup("watermark",
            nvp(new String[] { nvp("enabled", watermarkEnabled, false), nvp("file", watermarkFile), nvp("alpha", watermarkAlpha, 0.75F),
          nvp("location", watermarkLocation, Enums.Location.BOTTOM_LEFT), nvp("insets", watermarkInsets),
                    nvp("display", watermarkDisplay, Enums.WatermarkDisplay.ALL) })));
    // _list2 collects the ratio flags and the two preset lists, and becomes one ratios group at
    // the end.
    List _list2 = CommonUtil.toList(new String[] { nvp("toolShowSrcLine", toolShowSrcLine),
        nvp("toolShowRange", toolShowRange), nvp("verticalResize", verticalResize, false) });
    _list.clear();
    for (Enums.RatioComponent type : (Set<Enums.RatioComponent>) RatioPreset.getDefaults().keySet())
    {
      String presetId = (String) RatioPreset.getDefaults().get(type);
      // Component types whose default preset id is empty are skipped, so only real assignments are
      // saved and restored into RatioPreset.getDefaults().
      if (CommonUtil.isEmpty(presetId))
        continue;
      _list.add(nvp(new String[] { nvp("type", type), stringNvp("preset", presetId) }));
    }
    _list2.add(nvp("defaultPresets", _list));
    // Only user-defined presets are written. fromJSON skips any loaded preset whose name is
    // reserved.
    _list2.add(nvp("ratioPresets", RatioPreset.getUserDefined()));
    list.add(nvpGroup("ratios", nvp((String[])_list2.toArray(new String[0]))));
    list.add(nvp("elliottWave", elliottWaveSettings));
    list.add(nvp("harmonic", harmonicSettings));
    list.add(nvp("quote", quoteSettings));

    // Each toolbar entry holds its name, its enabled flag and its action list, with the fallback
    // list as the third argument. TOP and BOTTOM fall back to defaultList, TOP2, LEFT and RIGHT to
    // bsSelectorActions, and BS_SELECTOR to bottomActions. fromJSON's switch uses the same
    // fallbacks per name, so the two places must stay in step when a toolbar is added or moved.
    List _l2 = CommonUtil.toList(new String[0]);
    _l2.add(nvp(new String[] { nvpGroup("name", "TOP"), nvp("enabled", topToolbarEnabled), nvp("actions", getFavoriteList(), getSavedList()) }));
    _l2.add(nvp(new String[] { nvpGroup("name", "TOP2"), nvp("enabled", isAnimateCharts()), nvp("actions", getPinnedList(), getActiveList()) }));
    _l2.add(nvp(new String[] { nvpGroup("name", "BOTTOM"), nvp("enabled", isShowPivots()), nvp("actions", getHiddenList(), getSavedList()) }));
    _l2.add(nvp(new String[] { nvpGroup("name", "LEFT"), nvp("enabled", isShowVolumeProfile()), nvp("actions", getLockedList(), getActiveList()) }));
    _l2.add(nvp(new String[] { nvpGroup("name", "RIGHT"), nvp("enabled", isRightToolbarEnabled()), nvp("actions", getSharedList(), getActiveList()) }));
    _l2.add(nvp(new String[] { nvpGroup("name", "BS_SELECTOR"), nvp("enabled", isShowFills()), nvp("actions", getRecentList(), getDefaultList()) }));
    list.add(nvp("toolbars", _l2));

    // Sounds and recent colours come from their own managers and are written as they report them.
    list.add(nvp("sounds", SoundManager.getSounds()));
    list.add(nvp("recentColors", ColorEditor.getRecentColors()));
    // The recent lists are saved under keys that differ from their fields: recentSounds from
    // recentFiles and recentFlags from accountColumns. These are static fields, reached here
    // through this.
    list.add(nvp("recentStudies", recentStudies));
    list.add(nvp("recentStrategies", this.recentStrategies));
    list.add(nvp("recentSounds", this.recentFiles));
    list.add(nvp("recentEmails", this.recentEmails));
    list.add(nvp("recentFlags", this.accountColumns));
    // Instruments are saved as keys. fromJSON turns them into unresolved instruments, and
    // resolveInstruments later swaps in the registered ones.
    list.add(nvpGroup("quickSearch", nvp(new String[] { nvp("all", quickSearchAll), nvp("autoComplete", quickSearchAutoComplete), nvp("instruments", quickSearchInstruments.stream().map(MWInstrument::getKey).toList()) })));
    // The ticker tape group holds speed, the three flags and its instruments as keys, with the
    // same defaults fromJSON uses.
    list.add(nvpGroup("tickerTape",
            nvp(new String[] { nvp("speed", tickerTapeSpeed, Enums.Speed.MEDIUM), nvp("enabled", tickerTapeEnabled, false), nvp("changePer", tickerTapeChangePer),
          nvp("change", tickerTapeChange, false), nvp("instruments", tickerTapeInstruments.stream().map(MWInstrument::getKey).toList()) })));

    // The password is written only in the form returned by CommonUtil.encrypt, so whatever reads
    // it back has to decode it with the same codec.
    list.add(nvpGroup("smtp",
            nvp(new String[] { nvp("method", emailMethod), nvpGroup("server", smtpServer), nvp("protocol", emailProtocol), nvp("port", smtpPort, 25),
          nvpGroup("username", smtpUsername), nvpGroup("password", CommonUtil.encrypt(smtpPassword)), nvpGroup("from", smtpFrom), nvpGroup("to", smtpTo) })));
    list.add(nvp("alert", alertSettings));
    list.add(nvp("replay", replaySettings));
    list.add(nvp("strategyPanel", strategyPanelSettings));
    list.add(nvp("dom", domSettings));
    // The orderBook group is written only when the order book is enabled, the same condition under
    // which useCommonMapping is written.
    if (BrandConfig.isOrderBookEnabled())
      list.add(nvp("orderBook", orderBookSettings));
    // Exit strategies and order presets come from their own global stores, and fromJSON writes
    // them back to those stores.
    list.add(nvp("exitStrategies", com.melsanex.platform.databean.ExitStrategy.getAll()));
    list.add(nvp("orderPresets", presets.OrderPresetStore.getAll()));
    // The trade panel state is written only when the feature flag is on. fromJSON loads it only
    // when trading is enabled.
    if (FeatureFlags.isTradePanelEnabled())
      list.add(nvp("tradePanel", sessionState));
    list.add(nvp("timeSales", timeSalesSettings));
    list.add(nvp("optionChain", optionChainSettings));
    list.add(nvp("alertHist", alertHistorySettings));
    // linearBarSizes is written only when the custom list differs from defaultBarSizes. With no
    // key, fromJSON leaves barSizes empty and the default lists are used instead.
    if (!CommonUtil.isSameList(defaultBarSizes, barSizes))
      list.add(nvp("linearBarSizes", barSizes));
    // The selector list is written every time, even when it equals the list reset built.
    list.add(nvp("barSizeSelector", barSizeSelector));
    // The sdk group holds logMaxEntries and logLevel with the defaults 4000 and 15, the same ones
    // reset and fromJSON use.
    list.add(nvpGroup("sdk", nvp(new String[] { nvp("logMaxEntries", logMaxEntries, 4000), nvp("logLevel", logLevel, 15) })));
    // The warnings group carries one flag, taken from autoSave. fromJSON reads the same key back
    // into autoSave and reads the alert warning keys of this group into alertSettings.
    list.add(nvpGroup("warnings", nvp(new String[] { nvp("cqgTrial", autoSave) })));
    list.add(nvp("defaultWLColumns", defaultColumns));
    // The compact mode flags all default to false and are read back with false as their fallback.
    list.add(nvpGroup("compactMode",
            nvp(new String[] { nvp("tabs", compactTabs, false), nvp("pages", compactPages, false),
          nvp("toolbar", compactToolbar, false), nvp("menubar", compactMenubar, false), nvp("statusBar", compactStatusBar, false) })));
    // Custom tools and tool groups are written as lists of their own JSON.
    list.add(listNvp("customTools", customTools));
    list.add(listNvp("toolGroups", toolGroups));
    // Copy-trade accounts are held in pinnedColumns and written only when there is at least one.
    // Each CopyTradeAccount is saved as the map its toMap returns.
    if (!pinnedColumns.isEmpty())
    {
      ArrayList _l = new ArrayList();
      for (CopyTradeAccount ta : (List<CopyTradeAccount>) pinnedColumns)
        _l.add(mapNvp((Map) ta.toMap()));
      list.add(nvp("copyTradeAccounts", _l));
    }
    return list;
  }

  public static final String CONNECTION_KEY = "connection";

  // Exposed by getAccountId and setAccountId; not saved.
  private static String accountId;
  // Most recent first and at most 20, as kept by addRecentFile. Saved as recentSounds; when
  // loaded, paths that no longer exist are dropped.
  private static List<File> recentFiles = new ArrayList<>();
  private static boolean invertWheel = false;
  // Backs getCurrencyCode and setCurrencyCode. reset restores USD, and the value is not saved.
  private static String defaultCurrency = "USD";
  // Both are cleared by reset.
  static long lastRefreshTime = 0;
  static boolean loadingInProgress;
  private static boolean iqFilterNTRF = false;
  private static boolean ibGoogleExtData = false;
  // Saved under their own names. fromJSON reads both with optBoolean and no default, so a missing
  // key gives false.
  private static boolean oauthBrowserLogin = true, filterBadTicks = false;
  // Symbol-to-RollSettings map used when contract defaults are on. reset replaces it with the map
  // buildRollSettings returns, and setRollSettingsByInstrument can replace it with any map.
  private static Map<String, RollSettings> rollSettings = Collections.synchronizedMap(new HashMap<>());
  // The LEFT and TOP toolbar enabled flags.
  private static boolean leftToolbarEnabled = false, topToolbarEnabled = true;
  // Toolbar action lists: alertList is TOP2, bottomToolbarActions is BOTTOM, excludedStudies is
  // LEFT, currentDrawingToolbarActions is RIGHT and activeList is BS_SELECTOR. reset points each
  // at one of the default lists without copying.
  private static List alertList, bottomToolbarActions, excludedStudies, currentDrawingToolbarActions, activeList;
  // bsSelectorActions holds the default drawing-tool row and bottomActions the default BS_SELECTOR
  // row; reset rebuilds both.
  private static List bsSelectorActions, bottomActions;
  // Cleared and refilled in place by fromJSON and reset. setRecentInstruments and setRecentStudies
  // can replace these references with other lists.
  private static List<CustomTool> customTools = new ArrayList<>();
  private static List<ToolGroup> toolGroups = new ArrayList<>();
  // Until resolveInstruments runs after login, these entries are built from saved keys only, by
  // MWInstrument.fromKey.
  private static List<MWInstrument> tickerTapeInstruments = new ArrayList<>();
  // Set by getWatermarkImage when the watermark file cannot be read. From then on
  // getWatermarkImage returns null until setWatermarkFile, reset or a loaded watermark group
  // clears the flag.
  private static boolean showPriceLabels = false;
  private static long lastTimestamp = 0;
  private static List<MWInstrument> quickSearchInstruments = new ArrayList<>();
  // Saved in the warnings group and read back from the same key. isAutoSave and setAutoSave expose
  // it, and the XML misc autoSave attribute writes it.
  private static boolean autoSave = true;

  // Applies a JSON configuration on top of what reset and applyDefaults left, so loadConfig calls
  // those first. A key read with a default falls back to that default when missing; a key read
  // without one becomes false or empty; a missing group leaves its fields untouched. A settings
  // object is replaced whole when its group is present. The last step reschedules the refresh task
  // with the loaded interval.
  @Override
  public void fromJSON(JSONObject json) {
    // Like most flags here, confirmExit is read without a default, so a missing key sets
    // confirmExit2 to false even though reset set it true.
    confirmExit2 = json.optBoolean("confirmExit");
    newsInBrowser = json.optBoolean("newsInBrowser", false);
    linkStackedCharts = json.optBoolean("linkStackedCharts");
    filterBadTicks = json.optBoolean("filterBadTicks");
    plLastPrice = json.optBoolean("plLastPrice");
    changeUseSettle = json.optBoolean("changeUseSettle");
    // An unknown method name is caught and the previous method kept; a missing key keeps it too.
    if (json.has("vaMethod")) {
      try {
        volumeAnalysisMethod = Enums.VAMethod.valueOf(json.optString("vaMethod"));
      } catch (Exception ex) { /* Ignore */ }
    }
    // Top-level keys and the tickCharts group write into the current histDataSettings. A histData
    // group further down replaces the whole object and keeps only backFillURL, so these values
    // survive only when histData is absent.
    histDataSettings.set("backFillEnabled", json.optBoolean("backFillEnabled", true));
    clock24 = json.optBoolean("clock24");
    // A missing key resets the mode to LAST_PRICE, while an unknown name keeps the current mode.
    if (json.has("quoteBoardMode")) {
      try {
        quoteBoardColorMode = Enums.QuoteBoardColorMode.valueOf(json.optString("quoteBoardMode"));
      } catch (Exception ex) { /* Ignore */ }
    }
    else
      quoteBoardColorMode = Enums.QuoteBoardColorMode.LAST_PRICE;

    // The autoSave key goes into autoSave3 (isConnected), which scheduleRefresh checks at the end
    // of this method.
    autoSave3 = json.optBoolean("autoSave", false);
    autoSaveInterval = json.optInt("autoSaveInterval", 300);
    // These top-level volume flags are applied before the chart group, whose
    // chartSettings.fromJSON may set the same keys again.
    if (json.has("volume")) chartSettings.set("showVolume", json.optBoolean("volume"));
    if (json.has("overlayVolume")) chartSettings.set("overlayVolume", json.optBoolean("overlayVolume"));
    // This flag is read only when BrandConfig.isEnabled, so otherwise it keeps the value reset
    // gave it.
    if (BrandConfig.isEnabled()) useCommonMapping = json.optBoolean("useCommonMapping", false);
    tickHistoryLimit = json.optInt("tickHistoryLimit", 2000);
    domHistoryLimit = json.optInt("domHistoryLimit", 5000);
    domSnapshotInterval = json.optInt("domSnapshotInterval", 500);
    // File keys go through JsonUtil.getFile. The four last-used paths below use optString, which
    // yields an empty string for a missing key.
    soundDir = JsonUtil.getFile(json, "soundDir");
    backupDir = JsonUtil.getFile(json, "backupDir");
    lastDir = JsonUtil.getFile(json, "lastDir");
    lastPackExport = json.optString("lastPackExport");
    lastPackImport = json.optString("lastPackImport");
    lastPageExport = json.optString("lastPageExport");
    lastPageImport = json.optString("lastPageImport");
    // The export schedule is updated in place, so a missing key keeps the current schedule.
    if (json.has("pageExportSchedule"))
      pageExportSchedule.fromJSON(json.optJSONObject("pageExportSchedule"));
    histDataSettings.set("dataImportDir", JsonUtil.getFile(json, "dataImportDir"));
    maxJournalEntries = json.optInt("maxJournalEntries", 2000);
    maxAlertHistory = json.optInt("maxAlertHistory", 2000);
    maxTradeHistory = json.optInt("maxTradeHistory", 2000);
    // autoBackup is read into showTooltips, the field getNVPs writes it from. backupOnShutdown
    // defaults to true, backupInterval to -1 and autoBackupMax to 20.
    showTooltips = json.optBoolean("autoBackup");
    backupOnShutdown = json.optBoolean("backupOnShutdown", true);
    backupInterval = json.optInt("backupInterval", -1);
    backupDirectory = JsonUtil.getFile(json, "backupFolder");
    autoBackupMax = json.optInt("autoBackupMax", 20);
    uiUpdateInterval = json.optInt("uiUpdateInterval", 200);
    // These two flags are read without a default, so a missing key sets them false, although their
    // fields start true.
    rithmicMbo = json.optBoolean("rithmicMBO");
    updatesEnabled = json.optBoolean("cqgMBO");
    tableEvenRowColor = JsonUtil.getColor(json, "tableEvenRowColor");
    tableOddRowColor = JsonUtil.getColor(json, "tableOddRowColor");
    useDefaultTableColors = json.optBoolean("useDefaultTableColors", true);
    dockActiveChartColor = JsonUtil.getColor(json, "dockActiveChartColor");
    useDefaultDockColors = json.optBoolean("useDefaultDockColors", true);
    dockActiveColor = JsonUtil.getColor(json, "dockActiveColor");
    useDefaultActiveColor = json.optBoolean("useDefaultActiveColor", true);
    // dockSize is replaced only when present, and otherwise keeps the size reset gave it.
    if (json.has("dockSize"))
      dockSize = JsonUtil.getDimension2D(json, "dockSize");
    // These connection options, like the data-feed ones below, use the defaults that getNVPs
    // passes when writing them. The flags read without a default become false when missing.
    oauthBrowserLogin = json.optBoolean("oauthBrowserLogin");
    useForwardContracts = json.optBoolean("useForwardContracts");
    googlePollInterval = json.optInt("googlePollInterval", 5);
    iqOddLotTicks = json.optBoolean("iqOddLotTicks", false);
    iqFilterNTRF = json.optBoolean("iqFilterNTRF", false);
    fxcmPollInterval = json.optInt("FXCMPollInterval", 500);
    ibGoogleExtData = json.optBoolean("ibGoogleExtData");
    ibTickDataEnabled = json.optBoolean("ibTickDataEnabled");

    // Tick-chart intervals with defaults such as tick 10, volume 100, range 3, point-and-figure 5
    // with reversal 3. The keys hRenkoInterval and hRenkoReverseInterval are stored in
    // histDataSettings as hrenkoInterval and hrenkoReverseInterval.
    JSONObject tickJO = json.optJSONObject("tickCharts");
    if (tickJO != null) {
      histDataSettings.set("tickInterval", tickJO.optInt("tickInterval", 10));
      histDataSettings.set("volumeInterval", tickJO.optInt("volumeInterval", 100));
      histDataSettings.set("rangeInterval", tickJO.optInt("rangeInterval", 3));
      histDataSettings.set("renkoInterval", tickJO.optInt("renkoInterval", 3));
      histDataSettings.set("ntRenkoInterval", tickJO.optInt("ntRenkoInterval", 4));
      histDataSettings.set("hrenkoInterval", tickJO.optInt("hRenkoInterval", 3));
      histDataSettings.set("hrenkoReverseInterval", tickJO.optInt("hRenkoReverseInterval", 8));
      histDataSettings.set("pfInterval", tickJO.optInt("pfInterval", 5));
      histDataSettings.set("pfReverseInterval", tickJO.optInt("pfReverseInterval", 3));
      histDataSettings.set("intervalPoints", tickJO.optBoolean("intervalPoints", false));
      histDataSettings.set("showRenkoTails", tickJO.optBoolean("renkoTails", false));
      histDataSettings.set("showHRenkoTails", tickJO.optBoolean("hRenkoTails"));
      histDataSettings.set("normalizeHRenko", tickJO.optBoolean("normalizeHRenko"));
      histDataSettings.set("rangeAllowGaps", tickJO.optBoolean("rangeAllowGaps", false));
      histDataSettings.set("showPFColors", tickJO.optBoolean("pfColors"));
      histDataSettings.set("useHistorical", tickJO.optBoolean("useMinuteBarsForTickCharts"));
      histDataSettings.set("restartDaily", tickJO.optBoolean("restartTickBarsDaily"));
      // rangeOutline belongs to the chart settings, so it is set there and only when present.
      if (tickJO.has("rangeOutline"))
        chartSettings.set("rangeOutline", tickJO.optBoolean("rangeOutline"));
    }

    JSONObject dockJO = json.optJSONObject("dock");
    // A dock group replaces dockSettings with a new object built from it.
    if (dockJO != null) dockSettings = new DockSettings(dockJO);

    JSONObject jo = json.optJSONObject("backup");
    if (jo != null) deleteExisting = jo.optBoolean("deleteExisting", false);

    jo = json.optJSONObject("link");
    if (jo != null) {
      // defaultType must be a LinkType constant name, since valueOf throws for any other text.
      // Each map entry, by contrast, is parsed inside its own try, and a bad one is printed and
      // skipped.
      linkType = jo.has("defaultType") ? Enums.LinkType.valueOf(jo.optString("defaultType")) : Enums.LinkType.INSTRUMENT;
      showPriceLabels2 = jo.optBoolean("useDefault");
      chartLinks.clear();
      // chartLinks is cleared first, so only the links saved in this group remain.
      for (JSONObject linkJO : (List<JSONObject>) JsonUtil.getObjList(jo, "map")) {
        try {
          Enums.ChartLink chartLink = Enums.ChartLink.fromString(linkJO.optString("link"));
          chartLinks.put(chartLink, Enums.LinkType.valueOf(linkJO.optString("type")));
        }
        catch (Exception ex) { ex.printStackTrace(); }
      }
      if (jo.has("linkMinRestore"))
        chartSettings.set("linkMinRestore", jo.optBoolean("linkMinRestore"));
    }

    jo = json.optJSONObject("mouse");
    if (jo != null) {
      // A missing enabled key turns the mouse off. The wheel action names, like defaultType above,
      // must be valid constant names when present.
      mouseEnabled = jo.optBoolean("enabled");
      invertWheel = jo.optBoolean("invert", false);
      invertAltWheel = jo.optBoolean("invertAlt", false);
      invertShiftWheel = jo.optBoolean("invertShift", false);
      wheelAction = jo.has("wheelAction") ? Enums.WheelAction.valueOf(jo.optString("wheelAction")) : Enums.WheelAction.TIME_SHIFT;
      altWheelAction = jo.has("altWheelAction") ? Enums.WheelAction.valueOf(jo.optString("altWheelAction")) : Enums.WheelAction.BAR_WIDTH;
      shiftWheelAction = jo.has("shiftWheelAction") ? Enums.WheelAction.valueOf(jo.optString("shiftWheelAction")) : Enums.WheelAction.VERTICAL_SPACE;
    }

    // A single order group is handed to OrderSettings.fromJson as a map. Without it, the separate
    // orderDisplay, orderSubmit, orderNotification and warnings groups are read key by key into
    // the same OrderSettings.
    JSONObject orderJO = json.optJSONObject("order");
    if (orderJO != null)
      orderSettings.fromJson(orderJO.toMap());
    else {
      if (json.has("orderDisplay")) {
        orderJO = json.optJSONObject("orderDisplay");
        // Enum values are wrapped in EnumInfo before being stored in OrderSettings.
        if (orderJO.has("align"))
          orderSettings.set("align", new EnumInfo(Enums.Align.valueOf(orderJO.optString("align"))));
        if (orderJO.has("filledOrders"))
          orderSettings.set("showFilled", orderJO.optBoolean("filledOrders"));
        if (orderJO.has("buttons"))
          orderSettings.set("showBtns", orderJO.optBoolean("buttons"));
      }

      orderJO = json.optJSONObject("orderSubmit");
      if (orderJO != null) {
        orderSettings.set("confirmClosePosition", orderJO.optBoolean("confirmClosePosition"));
        // Missing keys fall back to a double click to submit, and to limit, market, stop and none
        // for no modifier, Shift, Ctrl and Ctrl+Shift.
        orderSettings.set("submitOrder", new EnumInfo(orderJO.has("submitOrder") ? Enums.MouseClick.valueOf(orderJO.optString("submitOrder")) : Enums.MouseClick.DOUBLE_CLICK));
        orderSettings.set("paNoKey", new EnumInfo(orderJO.has("paNoModifier") ? Enums.OrderCombo.valueOf(orderJO.optString("paNoModifier")) : Enums.OrderCombo.LIMIT));
        orderSettings.set("paShift", new EnumInfo(orderJO.has("paShiftModifier") ? Enums.OrderCombo.valueOf(orderJO.optString("paShiftModifier")) : Enums.OrderCombo.MARKET));
        orderSettings.set("paCtrl", new EnumInfo(orderJO.has("paCtrlModifier") ? Enums.OrderCombo.valueOf(orderJO.optString("paCtrlModifier")) : Enums.OrderCombo.STOP));
        orderSettings.set("paCtrlShift", new EnumInfo(orderJO.has("paCtrlShiftModifier") ? Enums.OrderCombo.valueOf(orderJO.optString("paCtrlShiftModifier")) : Enums.OrderCombo.NONE));
      }

      orderJO = json.optJSONObject("orderNotification");
      if (orderJO != null) {
        // confirmClosePosition is written by both orderSubmit and orderNotification. This group is
        // read second, so its value wins when both are present.
        orderSettings.set("confirmClosePosition", orderJO.optBoolean("confirmClosePosition"));
        orderSettings.set("emailOnFill", orderJO.optBoolean("emailOnFilled", false));
        orderSettings.set("emailOnReject", orderJO.optBoolean("emailOnRejected", false));
      }

      // This warnings group is read again after the sdk group for the alert warnings and autoSave;
      // here only the three order warnings are taken.
      orderJO = json.optJSONObject("warnings");
      if (orderJO != null) {
        orderSettings.set("ocoWarning", orderJO.optBoolean("clientOCO"));
        orderSettings.set("attachWarning", orderJO.optBoolean("clientAttach"));
        orderSettings.set("mitWarning", orderJO.optBoolean("clientMIT"));
      }
    }

    orderJO = json.optJSONObject("tradeHistory");
    if (orderJO != null) {
      // displayMode and size must be valid constant names when present. The eight flags use
      // optBoolean, and only price has an explicit default.
      tradeHistoryDisplay = orderJO.has("displayMode") ? Enums.TradeHistoryDisplay.valueOf(orderJO.optString("displayMode")): Enums.TradeHistoryDisplay.ENTRY_EXIT;
      panelSize = orderJO.has("size") ? Enums.Size.valueOf(orderJO.optString("size")) : Enums.Size.SMALL;
      tradeHistoryQuantity = orderJO.optBoolean("quantity");
      tradeHistoryPrice = orderJO.optBoolean("price", false);
      tradeHistoryPl = orderJO.optBoolean("pl");
      tradeHistoryPips = orderJO.optBoolean("pips");
      tradeHistoryHover = orderJO.optBoolean("hover");
      tradeHistoryLines = orderJO.optBoolean("lines");
      tradeHistoryIndicators = orderJO.optBoolean("indicators");
      tradeHistoryLabels = orderJO.optBoolean("labels");
    }

    orderJO = json.optJSONObject("importExport");
    if (orderJO != null) {
      importExportDir = JsonUtil.getFile(orderJO, "dir");
      // The map is cleared before loading, so instruments absent from the file lose their
      // directory.
      dataDirByInstrument.clear();
      for (JSONObject instJO : (List<JSONObject>) JsonUtil.getObjList(orderJO, "map"))
        dataDirByInstrument.put(parseInstrumentKey(instJO, "instr"), JsonUtil.getFile(instJO, "dir"));

      // parseInstrumentKey gives null for any key that matches no registered instrument. All such
      // entries land on the null key, which is removed here.
      dataDirByInstrument.remove(null);
    }

    orderJO = json.optJSONObject("dataExport");
    if (orderJO != null) {
      histDataSettings.set("dataExportDir", JsonUtil.getFile(orderJO, "dir"));
      // Defaults are bar size 1, 500 bars and format CSV1, with bar data null when absent.
      histDataSettings.set("deBarSize", orderJO.optInt("barSize", 1));
      histDataSettings.set("deBarCount", orderJO.optInt("barCount", 500));
      histDataSettings.set("deBarData", orderJO.has("barData") ? com.melsanex.platform.sdk.common.Enums.BarData.valueOf(orderJO.optString("barData")) : null);
      histDataSettings.set("deFormat", orderJO.has("format") ? Enums.DataFormat.valueOf(orderJO.optString("format")) : Enums.DataFormat.CSV1);
      // dataExportMap is edited in place through the object histDataSettings returns. The histData
      // group read later replaces histDataSettings, so these entries survive only when that group
      // is absent.
      Map deMap = (Map)histDataSettings.get("dataExportMap");
      deMap.clear();
      for (JSONObject instJO : (List<JSONObject>) JsonUtil.getObjList(orderJO, "map"))
        deMap.put(parseInstrumentKey(instJO, "instr"), JsonUtil.getFile(instJO, "dir"));
      deMap.remove(null);
    }

    orderJO = json.optJSONObject("saveImage");
    if (orderJO != null) {
      saveImageDir = JsonUtil.getFile(orderJO, "dir");
      // Cleared and refilled like importExport, with the null key from unknown instruments removed
      // afterwards.
      chartTemplates.clear();
      for (JSONObject instJO : (List<JSONObject>) JsonUtil.getObjList(orderJO, "map"))
        chartTemplates.put(parseInstrumentKey(instJO, "instr"), JsonUtil.getFile(instJO, "dir"));
      chartTemplates.remove(null);
    }

    if (json.has("saveImageName")) {
      Map<String, String> map = new HashMap<>();
      orderJO = json.optJSONObject("saveImageName");
      for (String tf : (Set<String>) orderJO.keySet()) {
        String val = orderJO.optString(tf);
        map.put(tf, val);
      }
      // The new map replaces the old one only when the key exists.
      saveImageNames = map;
    }

    // Applied at the start (BrandConfig.refresh), as the theme page's restart notice says.
    try { BrandConfig.setWindowTheme(Enums.WindowTheme.valueOf(json.optString("windowTheme", "DARK"))); } catch (Exception ex) { /* Ignore */ }
    // Each font is applied to BrandConfig only when its key is present. tickerTapeFont is assigned
    // whatever JsonUtil.getFont returns for its key, whether or not the key exists.
    JSONObject fontJO = json.optJSONObject("fonts");
    if (fontJO != null) {
      if (fontJO.has("watchList"))
        BrandConfig.setWatchListFont(JsonUtil.getFont(fontJO, "watchList"));
      if (fontJO.has("tableNews"))
        BrandConfig.setTableNewsFont(JsonUtil.getFont(fontJO, "tableNews"));
      if (fontJO.has("group"))
        BrandConfig.setGroupFont(JsonUtil.getFont(fontJO, "group"));
      if (fontJO.has("verticalAxisFont"))
        BrandConfig.setVerticalAxisFont(JsonUtil.getFont(fontJO, "verticalAxisFont"));
      if (fontJO.has("indicatorFont"))
        BrandConfig.setIndicatorFont(JsonUtil.getFont(fontJO, "indicatorFont"));
      if (fontJO.has("ratioLabelFont"))
        BrandConfig.setRatioLabelFont(JsonUtil.getFont(fontJO, "ratioLabelFont"));
      if (fontJO.has("commentFont"))
        BrandConfig.setCommentFont(JsonUtil.getFont(fontJO, "commentFont"));
      if (fontJO.has("infoLabelFont"))
        BrandConfig.setInfoLabelFont(JsonUtil.getFont(fontJO, "infoLabelFont"));
      if (fontJO.has("timeAxisFont"))
        BrandConfig.setTimeAxisFont(JsonUtil.getFont(fontJO, "timeAxisFont"));
      if (fontJO.has("birdsEyeFont"))
        BrandConfig.setBirdsEyeFont(JsonUtil.getFont(fontJO, "birdsEyeFont"));
      if (fontJO.has("chartTitleFont"))
        BrandConfig.setChartTitleFont(JsonUtil.getFont(fontJO, "chartTitleFont"));
      if (fontJO.has("chartLabelFont"))
        BrandConfig.setChartLabelFont(JsonUtil.getFont(fontJO, "chartLabelFont"));
      if (fontJO.has("studyLabelFont"))
        BrandConfig.setStudyLabelFont(JsonUtil.getFont(fontJO, "studyLabelFont"));
      if (fontJO.has("legendFont"))
        BrandConfig.setLegendFont(JsonUtil.getFont(fontJO, "legendFont"));
      if (fontJO.has("histLabelFont"))
        BrandConfig.setHistLabelFont(JsonUtil.getFont(fontJO, "histLabelFont"));
      if (fontJO.has("histInfoFont"))
        BrandConfig.setHistInfoFont(JsonUtil.getFont(fontJO, "histInfoFont"));
      if (fontJO.has("histArrowFont"))
        BrandConfig.setHistArrowFont(JsonUtil.getFont(fontJO, "histArrowFont"));
      tickerTapeFont = JsonUtil.getFont(fontJO, "tickerTapeFont");
    }

    orderJO  = json.optJSONObject("templates");
    if (orderJO != null) {
      // The template options use optBoolean without defaults for overwriteStudies, link and
      // confirmOverwriteStudies, so a templates group lacking them sets them false.
      defaultTemplate = orderJO.optString("default");
      useDefaultTemplate = orderJO.optBoolean("useDefault", false);
      useDefaultScanner = orderJO.optBoolean("useDefaultScanner", false);
      overwriteStudies = orderJO.optBoolean("overwriteStudies");
      linkTemplates = orderJO.optBoolean("link");
      confirmOverwriteStudies = orderJO.optBoolean("confirmOverwriteStudies");
      templateTitle = orderJO.has("title") ? Enums.TemplateTitle.valueOf(orderJO.optString("title")) : Enums.TemplateTitle.NAME_ONLY;
    }

    orderJO = json.optJSONObject("theme");
    // A locked theme is kept. Otherwise both ids are looked up and the two themes are set
    // together.
    if (orderJO != null && !UIUtil.themeLocked)
      ChartUtil.setThemes(ChartTheme.getTheme(orderJO.optString("chart")), BarTheme.getTheme(orderJO.optString("bar")));

    orderJO = json.optJSONObject("chart");
    if (orderJO != null) {
      // The chart group updates chartSettings in place rather than replacing it. Its nested guide
      // and symbol watermark are read next.
      chartSettings.fromJSON(orderJO);
      JSONObject guideJO = orderJO.optJSONObject("guide");
      if (guideJO != null) {
        guideSettings.fromJSON(guideJO);
        // lineColor, width and dash are applied on top of guideSettings.fromJSON when present.
        // width goes through getFloat, which throws when the value is not a number.
        if (guideJO.has("lineColor"))
          guideSettings.setLineColor(JsonUtil.getColor(guideJO, "lineColor"));
        if (guideJO.has("width"))
          guideSettings.setLineWidth(guideJO.getFloat("width"));
        if (guideJO.has("dash"))
          guideSettings.setDash(JsonUtil.getDash(guideJO, "dash"));
      }
      jo = orderJO.optJSONObject("symbolWatermark");
      if (jo != null) {
        chartSettings.set("showWM", jo.optBoolean("enabled", false));
        chartSettings.set("wmShowDesc", jo.optBoolean("desc", false));
        chartSettings.set("wmShowSymbol", jo.optBoolean("symbol"));
        // A missing location gives CENTER and a missing opacity gives 35.
        chartSettings.set("wmLoc", jo.has("location") ? Enums.Location.valueOf(jo.optString("location")) : Enums.Location.CENTER);
        chartSettings.set("wmUseDefColor", jo.optBoolean("useDefaultColor"));
        chartSettings.set("wmOpacity", jo.optInt("opacity", 35));
        chartSettings.set("wmSymbolFont", JsonUtil.getFont(jo, "symbolFont"));
        chartSettings.set("wmDescFont", JsonUtil.getFont(jo, "descFont"));
        chartSettings.set("wmColor", JsonUtil.getColor(jo, "color"));
      }
    }
    // priceIndicators and chartLabels may also sit at the top level. They are merged into
    // chartSettings after the chart group.
    if (json.has("priceIndicators"))
      chartSettings.fromJSON("priceIndicators", json);

    if (json.has("chartLabels"))
      chartSettings.fromJSON("chartLabels", json);

    // migrate runs once, after every source of chart settings in this method has been applied.
    chartSettings.migrate();

    // A top-level guide group is read after the chart group's guide, so where both set a value
    // this one wins.
    orderJO = json.optJSONObject("guide");
    if (orderJO != null) {
      guideSettings.fromJSON(orderJO);
      if (orderJO.has("lineColor"))
        guideSettings.setLineColor(JsonUtil.getColor(orderJO, "lineColor"));
      if (orderJO.has("width"))
        guideSettings.setLineWidth(orderJO.getFloat("width"));
      if (orderJO.has("dash"))
        guideSettings.setDash(JsonUtil.getDash(orderJO, "dash"));
    }

    orderJO = json.optJSONObject("watermark");
    if (orderJO != null) {
      watermarkEnabled = orderJO.optBoolean("enabled", false);
      watermarkFile = JsonUtil.getFile(orderJO, "file");
      watermarkAlpha = orderJO.optFloat("alpha", 0.75f);
      watermarkLocation = orderJO.has("location") ? Enums.Location.valueOf(orderJO.optString("location")) : Enums.Location.BOTTOM_LEFT;
      watermarkInsets = JsonUtil.getInsets(orderJO, "insets");
      watermarkDisplay = orderJO.has("display") ? Enums.WatermarkDisplay.valueOf(orderJO.optString("display")) : Enums.WatermarkDisplay.ALL;
      // Clearing showPriceLabels lets getWatermarkImage try the file again after an earlier read
      // failure.
      showPriceLabels = false;
    }

    orderJO = json.optJSONObject("ratios");
    if (orderJO != null) {
      toolShowSrcLine = orderJO.optBoolean("toolShowSrcLine");
      toolShowRange = orderJO.optBoolean("toolShowRange");
      verticalResize = orderJO.optBoolean("verticalResize", false);
      // Default presets are put into RatioPreset's defaults per component; each type must be a
      // valid RatioComponent name.
      for ( JSONObject defJO : (List<JSONObject>) JsonUtil.getObjList(orderJO, "defaultPresets"))
        RatioPreset.getDefaults().put(Enums.RatioComponent.valueOf(defJO.optString("type")), defJO.optString("preset"));
      for ( JSONObject presetJO : (List<JSONObject>) JsonUtil.getObjList(orderJO, "ratioPresets") ) {
        RatioPreset preset = new RatioPreset(presetJO);
        // Presets with a reserved name are skipped, so saved copies are not registered under the
        // built-in names.
        if (RatioPreset.isReserved(preset.getName())) continue;
        RatioPreset.register(preset);
      }
    }

    JSONObject waveJO = json.optJSONObject("elliottWave");
    if (waveJO != null) {
      // A new EWSettings is filled from the group, so the wave settings start from the
      // constructor's values rather than from earlier ones.
      elliottWaveSettings = new EWSettings();
      elliottWaveSettings.fromJSON(waveJO);
    }

    // Harmonic settings may be stored under either key
    String key = json.has("gartley") ? "gartley" : "harmonic";
    // When both keys exist the gartley group is used, because it is tested first.
    if (json.has(key)) {
      harmonicSettings = new HarmonicSettings();
      harmonicSettings.fromJSON(json.optJSONObject(key));
    }

    JSONObject generalJO = json.optJSONObject("general");
    if (generalJO != null) {
      generalSettings = new GeneralSettings();
      generalSettings.fromJSON(generalJO);
    }

    orderJO = json.optJSONObject("histData");
    if (orderJO != null) {
      // backFillURL is carried over from the replaced object when it is not blank, overriding any
      // value in the loaded group.
      String backFillURL = (String)histDataSettings.get("backFillURL");
      histDataSettings = new HistDataSettings();
      histDataSettings.fromJSON(orderJO);
      if (!CommonUtil.isBlank(backFillURL))
        histDataSettings.set("backFillURL", backFillURL);
    }

    JSONObject rollJO = json.optJSONObject("rollSettings");
    if (rollJO != null) {
      // The saved symbols replace the map, and then every default symbol the file lacks is added
      // back. For example, a file holding only ES gives ES from the file plus CL, GC and the other
      // built-in symbols from buildRollSettings.
      rollSettings.clear();
      for (String symbol : (Set<String>) rollJO.keySet())
        rollSettings.put(symbol, new RollSettings(rollJO.optJSONObject(symbol)));

      Map<String, RollSettings> def = buildRollSettings();
      for (String symbol : def.keySet())
        if (!rollSettings.containsKey(symbol))
          rollSettings.put(symbol, def.get(symbol));
    }

    // The buySellBox group sets quote flags, but a quote group read next replaces quoteSettings
    // and drops them.
    orderJO = json.optJSONObject("buySellBox");
    if (orderJO != null) {
      quoteSettings.set("bsGreen", orderJO.optBoolean("greenBoxes", false));
      quoteSettings.set("bsPrice", orderJO.optBoolean("price"));
      quoteSettings.set("bsSpread", orderJO.optBoolean("spread"));
      quoteSettings.set("bsRoll", orderJO.optBoolean("roll"));
      quoteSettings.set("bsSize", orderJO.has("size") ? Enums.Size.valueOf(orderJO.optString("size")) : Enums.Size.TINY);
    }

    orderJO = json.optJSONObject("quote");
    if (orderJO != null) {
      quoteSettings = new QuoteSettings();
      quoteSettings.fromJSON(orderJO);
    }

    // Custom tools that are not allowed in this product are dropped while loading.
    customTools.clear();
    for (JSONObject tool : (List<JSONObject>) JsonUtil.getObjList(json, "customTools")) {
      CustomTool ct = new CustomTool(tool);
      if (ct.isAllowed()) customTools.add(ct);
    }

    toolGroups.clear();
    for (JSONObject group : (List<JSONObject>) JsonUtil.getObjList(json, "toolGroups"))
      toolGroups.add(new ToolGroup(group));

    // Each toolbar entry sets its enabled flag and its action list. loadAllowedStrategies returns
    // the default list itself when the saved list is empty or nothing in it is allowed. Names
    // other than the six handled are ignored.
    for (JSONObject tbJO : (List<JSONObject>) JsonUtil.getObjList(json, "toolbars")) {
      switch (tbJO.optString("name")) {
        case "TOP" :
          topToolbarEnabled = tbJO.optBoolean("enabled");
          favoriteList = loadAllowedStrategies(JsonUtil.getStringList(tbJO, "actions"), defaultList);
          break;
        case "BOTTOM" :
          bottomEnabled = tbJO.optBoolean("enabled");
          bottomToolbarActions = loadAllowedStrategies(JsonUtil.getStringList(tbJO, "actions"), defaultList);
          break;
        case "BS_SELECTOR" :
          autoLogin = tbJO.optBoolean("enabled");
          activeList = loadAllowedStrategies(JsonUtil.getStringList(tbJO, "actions"), bottomActions);
          break;
        case "TOP2" :
          animateCharts = tbJO.optBoolean("enabled");
          alertList = loadAllowedStrategies(JsonUtil.getStringList(tbJO, "actions"), bsSelectorActions);
          break;
        case "RIGHT" :
          dualAxis = tbJO.optBoolean("enabled");
          currentDrawingToolbarActions = loadAllowedStrategies(JsonUtil.getStringList(tbJO, "actions"), bsSelectorActions);
          break;
        case "LEFT" :
          leftToolbarEnabled = tbJO.optBoolean("enabled");
          excludedStudies = loadAllowedStrategies(JsonUtil.getStringList(tbJO, "actions"), bsSelectorActions);
          break;
      }
    }

    if (json.has("sounds")) {
      SoundManager.getSoundSettings().fromJSON(json.optJSONObject("sounds"));
    }

    ColorEditor.setRecentColors(JsonUtil.getFXColors(json, "recentColors"));
    // recentStudies keeps only studies that are found and supported. The XML format adds only
    // non-strategy studies to it.
    recentStudies = loadStudies(JsonUtil.getStringList(json, "recentStudies"));
    if (CommonUtil.isEmpty((Collection)accountColumns))
      accountColumns = new ArrayList<>();
    recentStrategies = loadStudies(JsonUtil.getStringList(json, "recentStrategies"));
    // Recent sound files are rebuilt from the saved paths, keeping only files that still exist.
    recentFiles = new ArrayList<>();
    for (String rs : (List<String>) JsonUtil.getStringList(json, "recentSounds")) {
      File f = new File(rs);
      if (f.exists())
        recentFiles.add(f);
    }
    // recentEmails comes from recentEmails and accountColumns is rebuilt from recentFlags.
    recentEmails = new ArrayList<>(JsonUtil.getStringList(json, "recentEmails"));
    accountColumns = new ArrayList<>(JsonUtil.getStringList(json, "recentFlags"));

    orderJO  = json.optJSONObject("quickSearch");
    if (orderJO != null) {
      quickSearchAll = orderJO.optBoolean("all");
      quickSearchAutoComplete = orderJO.optBoolean("autoComplete");
      quickSearchInstruments = new ArrayList<>();
      // The keys are resolved once the services have logged in (resolveInstruments).
      for (String symbol : (List<String>) JsonUtil.getStringList(orderJO, "instruments"))
        quickSearchInstruments.add(MWInstrument.fromKey(symbol));
    }

    orderJO  = json.optJSONObject("tickerTape");
    if (orderJO != null) {
      tickerTapeEnabled = orderJO.optBoolean("enabled", false);
      tickerTapeChangePer = orderJO.optBoolean("changePer");
      tickerTapeChange = orderJO.optBoolean("change", false);
      tickerTapeSpeed = orderJO.has("speed") ? Enums.Speed.valueOf(orderJO.optString("speed")) : Enums.Speed.MEDIUM;
      tickerTapeInstruments = new ArrayList<>();
      // The keys are resolved once the services have logged in (resolveInstruments).
      for (String symbol : (List<String>) JsonUtil.getStringList(orderJO, "instruments"))
        tickerTapeInstruments.add(MWInstrument.fromKey(symbol));
    }

    // When an enabled flag is present it decides between SMTP and NONE; otherwise the method name
    // is used, and an unknown one is ignored. protocol must be a valid name when present, and the
    // port falls back to 25.
    orderJO = json.optJSONObject("smtp");
    if (orderJO != null) {
      if (orderJO.has("enabled"))
        emailMethod = orderJO.optBoolean("enabled", false) ? Enums.EmailMethod.SMTP : Enums.EmailMethod.NONE;
      else if (orderJO.has("method"))
        try {emailMethod = Enums.EmailMethod.valueOf(orderJO.optString("method")); } catch (Exception ex) {}
      smtpServer = orderJO.optString("server");
      emailProtocol = orderJO.has("protocol") ? Enums.EmailProtocol.valueOf(orderJO.optString("protocol")) : null;
      smtpPort = orderJO.optInt("port", 25);
      smtpUsername = orderJO.optString("username");
      // The saved password is in CommonUtil.encrypt's form; the field holds the decrypted text.
      smtpPassword = CommonUtil.decrypt(orderJO.optString("password"));
      smtpFrom = orderJO.optString("from");
      smtpTo = orderJO.optString("to");
    }

    JSONObject alertJO = json.optJSONObject("alert");
    if (alertJO != null) {
      alertSettings = new AlertSettings();
      alertSettings.fromJSON(alertJO);
    }

    // Replay and strategy panel settings are replaced with objects built from their groups, and
    // only when their keys exist.
    if (json.has("replay"))
      replaySettings = new ReplaySettings(json.optJSONObject("replay"));

    if (json.has("strategyPanel"))
      strategyPanelSettings = new StrategyPanelSettings(json.optJSONObject("strategyPanel"));

    JSONObject domJO = json.optJSONObject("dom");
    if (domJO != null) {
      domSettings = new DOMSettings();
      domSettings.fromJSON(domJO);
    }

    domJO = json.optJSONObject("orderBook");
    if (domJO != null) {
      orderBookSettings = new OrderBookSettings();
      orderBookSettings.fromJSON(domJO);
    }

    // Exit strategies are rebuilt in array order. When the key is absent the loop runs zero times
    // and ExitStrategy.setAll receives an empty list.
    List<com.melsanex.platform.databean.ExitStrategy> strategies = new ArrayList<>();
    for (int i = 0; json.optJSONArray("exitStrategies") != null && i < json.getJSONArray("exitStrategies").length(); i++) {
      strategies.add(new com.melsanex.platform.databean.ExitStrategy());
      strategies.get(i).fromJSON(json.getJSONArray("exitStrategies").getJSONObject(i));
    }
    com.melsanex.platform.databean.ExitStrategy.setAll(strategies);
    // OrderPresetStore.load receives the array, or null when the key is missing.
    presets.OrderPresetStore.load(json.optJSONArray("orderPresets"));

    domJO = json.optJSONObject("tradePanel");
    // tradePanel is loaded only when trading is enabled; otherwise sessionState keeps the instance
    // reset created.
    if (domJO != null && DataFeatures.isTradingEnabled()) {
      sessionState = new SessionState();
      sessionState.fromJSON(domJO);
    }

    domJO = json.optJSONObject("timeSales");
    if (domJO != null) {
      timeSalesSettings = new TSSettings();
      timeSalesSettings.fromJSON(domJO);
      // The time and sales font is applied to BrandConfig only when present.
      if (domJO.has("font"))
        BrandConfig.setTimeSalesFont(JsonUtil.getFont(domJO, "font"));
    }

    domJO = json.optJSONObject("optionChain");
    if (domJO != null) {
      optionChainSettings = new OptionChainSettings();
      optionChainSettings.fromJSON(domJO);
    }

    domJO = json.optJSONObject("alertHist");
    if (domJO != null) {
      alertHistorySettings = new AlertSettings2();
      alertHistorySettings.fromJSON(domJO);
    }

    // barSizes is rebuilt from linearBarSizes. With no key it stays empty, and
    // getAvailableBarSizes and getDefaultBarSizes(instrument) then use defaultBarSizes.
    barSizes = new ArrayList<>();
    for (String bs : (List<String>) JsonUtil.getStringList(json, "linearBarSizes"))
      barSizes.add(SettingsProvider.parseBarSize(bs));

    // The selector is replaced by the saved list. When the key is absent it ends up empty,
    // replacing the list that reset and applyDefaults built.
    barSizeSelector = new ArrayList<>();
    for (String bs : (List<String>) JsonUtil.getStringList(json, "barSizeSelector"))
      barSizeSelector.add(SettingsProvider.parseBarSize(bs));

    JSONObject sdk = json.optJSONObject("sdk");
    if (sdk != null) {
      logMaxEntries = sdk.optInt("logMaxEntries", 4000);
      logLevel = sdk.optInt("logLevel", 15);
      if (sdk.has("autoLoadStudies"))
        chartSettings.set("autoLoadStudies", sdk.optBoolean("autoLoadStudies"));
    }

    JSONObject warnings = json.optJSONObject("warnings");
    if (warnings != null) {
      if (warnings.has("alertOrder"))
        alertSettings.set("orderWarning", warnings.optBoolean("alertOrder"));
      if (warnings.has("alertClearHistory"))
        alertSettings.set("clearHistory", warnings.optBoolean("alertClearHistory"));
      if (warnings.has("alertDeactivate"))
        alertSettings.set("deactivateWarning", warnings.optBoolean("alertDeactivate"));

      // autoSave takes the single saved warning flag. The alert warnings above are set on
      // alertSettings, which the alert group may have just replaced.
      autoSave = warnings.optBoolean("cqgTrial");
    }

    // Unknown column ids are skipped. An empty result makes getTableColumns fall back to
    // AppServices.getDefaultColumns.
    defaultColumns = new ArrayList<>();
    for (String s : (List<String>) JsonUtil.getStringList(json, "defaultWLColumns")) {
      TableColumnInfo info = TableColumnInfo.getTickerColumn(s);
      if (info != null) defaultColumns.add(info);
    }

    JSONObject modeJO = json.optJSONObject("compactMode");
    if (modeJO != null) {
      compactTabs = modeJO.optBoolean("tabs", false);
      compactPages = modeJO.optBoolean("pages", false);
      compactToolbar = modeJO.optBoolean("toolbar", false);
      compactMenubar = modeJO.optBoolean("menubar", false);
      compactStatusBar = modeJO.optBoolean("statusBar", false);
    }

    // The two continuous-contract methods are applied one by one; an invalid name is printed and
    // the current value kept.
    modeJO = json.optJSONObject("contContracts");
    if (modeJO != null) {
      try { histDataSettings.set("rollMethod", Enums.RollMethod.valueOf(modeJO.optString("rollMethod"))); } catch (Exception e) { e.printStackTrace(); }
      try { histDataSettings.set("adjustMethod", Enums.BackAdjustMethod.valueOf(modeJO.optString("adjustMethod"))); } catch (Exception e) { e.printStackTrace(); }
    }

    // Accounts are parsed from each object's map and the resulting list is stored directly in
    // pinnedColumns.
    if (json.has("copyTradeAccounts")) {
      List<CopyTradeAccount> cta2 = new ArrayList<>();
      for (JSONObject item : (List<JSONObject>) JsonUtil.getObjList(json, "copyTradeAccounts"))
        cta2.add(CopyTradeAccount.parse(item.toMap()));
      pinnedColumns = cta2;
    }

    // Rescheduling here makes a loaded interval or autoSave flag take effect at once.
    scheduleRefresh();
  }

  // Writes the configuration to config.json in the workspace's config directory. All state is
  // static, so a new instance serializes the current values.
  public static void saveConfig() {
    File file = new File(Workspace.findDir("config"), "config.json");
    CommonUtil.writeFile(file, new AppConfig().toJSON());
  }

  // Same as saveConfig, but to a file the caller chooses.
  public static void saveConfigTo(File file) {
    CommonUtil.writeFile(file, new AppConfig().toJSON());
  }

  // Order matters here: reset clears everything, applyDefaults adapts the defaults to the product
  // and connection, and only then are saved values applied. A config file, when found, takes
  // precedence over the workspace's stored config entry.
  public static void loadConfig() {
    File file = Workspace.findFile("config");
    reset();
    applyDefaults();

    String ws = "";
    if (file != null && file.exists())
      ws = CommonUtil.readFile(file);
    else
      ws = Workspace.get("config");

    // With nothing saved, only the OFA bar size is added, and the method returns without reaching
    // BrandConfig.refresh.
    if (CommonUtil.isBlank(ws)) {
      addDefaultBarSize();
      return;
    }

    // JSON text goes through fromJSON; anything else is treated as XML and passed to read.
    if (JsonUtil.isJson(ws))
      new AppConfig().fromJSON(new JSONObject(ws));
    else {
      Document doc = null;
      // Text that fails to parse as XML is logged at severe level and loading stops, leaving the
      // defaults in place and BrandConfig not refreshed.
      try {doc = XmlUtil.parse(ws);}
      catch (Exception e) { CommonUtil.logger.severe(ws); e.printStackTrace(); return; }
      // forceTheme false keeps a locked theme.
      read(doc.getDocumentElement(), false);
    }

    BrandConfig.refresh();
  }

  // Puts the OFA bar size at the front of the selector when that feature is enabled and the size
  // is not already listed. The interval-points flag is taken from histDataSettings.
  private static void addDefaultBarSize() {
    if (!DataFeatures.isOFAEnabled()) return;
    BarSize bs = BarSize.getBarSize(BarSizeType.OFA, 8, 3, histDataSettings.is("intervalPoints"));
    if (!barSizeSelector.contains(bs))
      barSizeSelector.add(0, bs);
  }

  private static String stringSetting;
  private static boolean showFooter = true;
  private static boolean showHeader = true;
  private static boolean useProxy = false;
  private static boolean enabledFlag = false;
  private static TSSettings tsSettings = new TSSettings();

  // Adjusts the default settings depending on the active product configuration
  public static void applyDefaults() {
    // Branded builds get their own chart look, bar-size selector and DOM colours; otherwise the
    // price indicators follow the connection type. The blocks after this if/else apply whichever
    // branch ran. They run after reset, so they edit the fresh objects reset created.
    if (BrandConfig.isActive()) {
      linkStackedCharts = false;
      chartSettings.set("barType", Enums.BarType.FLATSTICK);
      chartSettings.set("barSize", 5);
      chartSettings.set("axisStyle", Enums.AxisStyle.SIMPLE);
      chartSettings.set("topSpace", 20);
      chartSettings.set("bottomSpace", 20);
      chartSettings.set("displayBars", .90);
      chartSettings.set("overlayVolume", false);
      chartSettings.set("showVolume", false);
      // Nine choices: 1, 3, 5, 15, 30 and 60 minutes plus one day, one week and one month. A saved
      // selector read later by fromJSON replaces this list.
      barSizeSelector = CommonUtil.toList(new BarSize[]{BarSize.getBarSize(1), BarSize.getBarSize(3), BarSize.getBarSize(5), BarSize.getBarSize(15),
        BarSize.getBarSize(30), BarSize.getBarSize(60), BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.DAY, 1),
        BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.WEEK, 1), BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 1)});

      // The DOM colours below are fixed RGB values for the branded look.
      domSettings.set("bidDivider", new BorderInfo(.75f, UIUtil.rgb(255, 255, 0), true));
      domSettings.set("showSpread", false);
      domSettings.set("totals", false);
      domSettings.set("priceSessionFill", new ColorInfo(UIUtil.rgb(128, 128, 128), true));
      domSettings.set("bidPrice", new ColorInfo(UIUtil.rgb(192, 192, 192), true));
      domSettings.set("askPrice", new ColorInfo(UIUtil.rgb(192, 192, 192), true));
      domSettings.set("lastPrice", new ColorInfo(UIUtil.rgb(255, 255, 255), true));
      domSettings.set("bidColFill", new ColorInfo(UIUtil.rgb(30, 90, 170), true));
      domSettings.set("askColFill", new ColorInfo(UIUtil.rgb(170, 30, 60), true));
      domSettings.set("showBidAskHist", false);
      domSettings.set("atAskHighlight", new ColorInfo(UIUtil.rgb(75, 255, 75), true));
      domSettings.set("atBidHighlight", new ColorInfo(UIUtil.rgb(255, 75, 75), true));
      domSettings.set("volumeAlign", Enums.Align.LEFT);
      domSettings.set("volBarColor", UIUtil.rgb(120, 120, 120));
      domSettings.set("showValueArea", true);
      domSettings.set("vaBarColor", UIUtil.rgb(0, 100, 100));
      domSettings.set("avgEntry", new ColorInfo(UIUtil.rgb(73, 86, 255), true));
      domSettings.set("avgEntryLong", UIUtil.rgb(240, 0, 0));
      domSettings.set("showLastSize", false);
    }
    else {
      // Bid/ask connections show the bid and ask indicators and hide last. Last-price and broker
      // connections do the opposite.
      if (AppServices.isBidAskConnection()) {
        IndicatorSettings inds = getChartSettings().getIndicators();
        inds.set("last", IndicatorHome.setEnabled(inds.getLast(), false));
        inds.set("bid", IndicatorHome.setEnabled(inds.getBid(), true));
        inds.set("ask", IndicatorHome.setEnabled(inds.getAsk(), true));
      }
      else if (AppServices.isLastPriceConnection() || AppServices.isBrokerConnection() || AppServices.isAltBrokerConnection()) {
        IndicatorSettings inds = getChartSettings().getIndicators();
        inds.set("last", IndicatorHome.setEnabled(inds.getLast(), true));
        inds.set("bid", IndicatorHome.setEnabled(inds.getBid(), false));
        inds.set("ask", IndicatorHome.setEnabled(inds.getAsk(), false));
      }
      // Broker connections start without extended data, but only on a first run, when no config
      // file exists yet.
      if (AppServices.isBrokerConnection() || AppServices.isAltBrokerConnection()) {
        File file = Workspace.findFile("config");
        if (file == null || !file.exists()) {
          getChartSettings().set("extendedData", false);
        }
      }
    }

    // The OHLC defaults switch the bar type and reset the indicators to last, high, low and open.
    // They also set the title as chart symbol, crosshair on, auto-scale off and bar width 70, with
    // a bar countdown as the default chart label.
    if (DataFeatures.useOhlcDefaults()) {
      chartSettings.set("barType", Enums.BarType.OHLC);
      chartSettings.getIndicators().set(IndicatorHome.of("bid", false, true), IndicatorHome.of("ask", false, true), IndicatorHome.of("last", true, true),
          IndicatorHome.of("midpoint", false), IndicatorHome.of("high", true), IndicatorHome.of("low", true), IndicatorHome.of("open", true), IndicatorHome.of("close", false),
          IndicatorHome.of("prevHigh", false), IndicatorHome.of("prevLow", false), IndicatorHome.of("settle", false));

      chartSettings.set("chartSymbol", Enums.ChartSymbol.TITLE);
      chartSettings.set("majorTimes", false);
      chartSettings.set("crossHair", true);
      chartSettings.set("autoScale", false);
      chartSettings.set("doubleCrossHair", false);
      chartSettings.set("barWidth", 70);
      chartSettings.set("defaultChartLabels", CommonUtil.toList(new ChartLabelSettings[]{new ChartLabelSettings(Enums.ChartLabel.BAR_COUNT_DOWN)}));
    }

    // Logo-watermark builds set fixed themes and point the watermark at a logo under the install
    // directory's images/logos folder, at the top left with insets of 40 px at the top and 10 px
    // on the left.
    if (DataFeatures.hasLogoWatermark()) {
      quoteSettings.set("bsGreen", false);
      ChartTheme.setTheme(ChartTheme.getTheme("twilight"));
      BarTheme.setTheme(BarTheme.getTheme("light_blue"));

      setEnabledFlag(true);
      setWatermarkOpacity(.75f);
      setWatermarkFile(new File(Workspace.getInstallDir().getAbsolutePath() + "/images/logos/itg_futures.png"));
      setWatermarkLocation(Enums.Location.TOP_LEFT);
      setWatermarkDisplay(Enums.WatermarkDisplay.ALL);
      setWatermarkInsets(new java.awt.Insets(40, 10, 0, 0));
    }

    // The demo layout loads six templates from the install directory's templates folder.
    // Everything is in one try, so any failure is printed and the rest of the block is skipped.
    if (DataFeatures.isDemoLayout()) {
      try {
        quoteSettings.set("bsGreen", true);
        chartSettings.set("barSize", 1440);
        chartSettings.set("ctrlClick", Enums.ClickShortcut.HORIZONTAL_LINE);
        IndicatorSettings ind = chartSettings.getIndicators();
        ind.set(IndicatorHome.setEnabled(ind.getBid(), false), IndicatorHome.setEnabled(ind.getAsk(), false), IndicatorHome.setEnabled(ind.getHigh(), false), IndicatorHome.setEnabled(ind.getLow(), false));

        ChartTemplate t = new ChartTemplate("Default");
        t.setData(readTemplate("tsu/tpl1.xml"));
        ChartTemplate.register(t);

        t = new ChartTemplate("Short Term Moving Averages");
        t.setData(readTemplate("tsu/tpl2.xml"));
        ChartTemplate.register(t);

        t = new ChartTemplate("Long Term Moving Averages");
        t.setData(readTemplate("tsu/tpl3.xml"));
        ChartTemplate.register(t);

        t = new ChartTemplate("Oscillators");
        t.setData(readTemplate("tsu/tpl4.xml"));
        ChartTemplate.register(t);

        t = new ChartTemplate("Bollingers");
        t.setData(readTemplate("tsu/tpl5.xml"));
        ChartTemplate.register(t);

        t = new ChartTemplate("ADX Parabolic");
        t.setData(readTemplate("tsu/tpl6.xml"));
        ChartTemplate.register(t);
        // setActiveLicenseKey and setUseProxy write defaultTemplate and useDefaultTemplate, so
        // these two calls make Default the default template and turn its use on.
        setActiveLicenseKey("Default");
        setUseProxy(true);

        // setShowFooter, setShowToolbar2 and setShowHeader write overwriteStudies,
        // confirmOverwriteStudies and linkTemplates.
        setTemplateTitle(Enums.TemplateTitle.NAME_AND_LABELS);
        setShowFooter(true);
        setShowToolbar2(false);
        setShowHeader(true);

        chartSettings.set("showVolume", false);
        chartSettings.set("overlayVolume", false);
        chartSettings.set("shade", Enums.ChartShade.VERTICAL);
        chartSettings.set("showWM", true);
        chartSettings.set("wmShowDesc", true);
        chartSettings.set("wmShowSymbol", false);
        chartSettings.set("wmLoc", Enums.Location.BOTTOM_MIDDLE);

        // defaultList is the object TOP and BOTTOM point to after reset, so removing quick search
        // here removes it from both toolbars' defaults.
        defaultList.remove(Enums.Action.TB_QUICK_SEARCH);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    // Builds that ship preset templates register four templates whose study layouts are kept as
    // inline JSON. A failure is printed and stops the remaining registrations.
    if (DataFeatures.hasPresetTemplates()) {
      try {
        ChartTemplate t = new ChartTemplate("DD Tpl 1");
        String data = "[{\"type\":\"PRICE\",\"id\":\"price\"},{\"type\":\"STUDY\",\"id\":\"com.melsanex;CCI:14\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"CCI\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 1\",\"settings\":{\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":14}],\"paths\":[{\"name\":\"line\",\"width\":2,\"c1\":\"0,255,0\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\"}],\"bars\":[{\"name\":\"bar\",\"enabled\":false,\"color\":\"135,206,235\"}],\"shades\":[{\"name\":\"topFill\",\"type\":\"ABOVE\",\"enabled\":false,\"value\":0,\"key1\":\"topGuide\",\"key2\":\"line\",\"color\":\"200,230,255,120\"},{\"name\":\"bottomFill\",\"type\":\"BELOW\",\"enabled\":false,\"value\":0,\"key1\":\"bottomGuide\",\"key2\":\"line\",\"color\":\"255,200,210,120\"}],\"guides\":[{\"name\":\"topGuide\",\"value\":100,\"ind\":false,\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"},{\"name\":\"bottomGuide\",\"value\":-100,\"ind\":false,\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"},{\"name\":\"centerGuide\",\"value\":0,\"ind\":false,\"line\":true,\"dash\":\"3,3\",\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"}]}},{\"type\":\"study\",\"id\":1,\"ns\":\"com.melsanex\",\"sid\":\"EMA\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 1\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"dataInput\":{\"key\":\"CCI:_STUDY_\"}}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":9},{\"name\":\"shift\",\"type\":\"int\",\"value\":0},{\"name\":\"fillForward\",\"type\":\"boolean\"},{\"name\":\"enableBarColor\",\"type\":\"boolean\",\"value\":false}],\"colors\":[{\"name\":\"upColor\",\"color\":\"120,255,120\"},{\"name\":\"neutralColor\",\"color\":\"255,255,245\"},{\"name\":\"downColor\",\"color\":\"255,90,90\"}],\"paths\":[{\"name\":\"line\",\"dash\":\"3,3\",\"c1\":\"62,62,255\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"ind\",\"enabled\":false,\"dash\":\"3,3\"}]}}]},{\"type\":\"STUDY\",\"id\":\"com.melsanex;TRIX:12:8\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"TRIX\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 1\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"barInput\":\"CLOSE\"}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":12},{\"name\":\"period2\",\"type\":\"int\",\"value\":8}],\"paths\":[{\"name\":\"line\",\"width\":2,\"c1\":\"0,255,0\"},{\"name\":\"signalLine\",\"dash\":\"3,3\",\"c1\":\"255,70,70\",\"c2\":\"255,90,90\",\"c3\":\"255,70,70\",\"c4\":\"255,90,90\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\"},{\"name\":\"signalInd\",\"enabled\":false,\"dash\":\"3,3\"}]}}]},{\"type\":\"STUDY\",\"id\":\"com.melsanex;DSS_BRESSERT:10:5:10\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"DSS_BRESSERT\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 1\",\"settings\":{\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":10},{\"name\":\"period2\",\"type\":\"int\",\"value\":5},{\"name\":\"period3\",\"type\":\"int\",\"value\":10}],\"paths\":[{\"name\":\"line\",\"width\":2,\"c1\":\"62,62,255\"},{\"name\":\"line2\",\"c1\":\"255,70,70\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\",\"bg\":\"255,255,245\"},{\"name\":\"ind2\",\"dash\":\"3,3\",\"bg\":\"255,70,70\"}],\"shades\":[{\"name\":\"topFill\",\"type\":\"ABOVE\",\"value\":0,\"key1\":\"topGuide\",\"key2\":\"line\",\"color\":\"200,230,255,120\"},{\"name\":\"bottomFill\",\"type\":\"BELOW\",\"value\":0,\"key1\":\"bottomGuide\",\"key2\":\"line\",\"color\":\"255,200,210,120\"}],\"guides\":[{\"name\":\"topGuide\",\"value\":80,\"line\":true,\"lc\":\"255,70,70\"},{\"name\":\"middleGuide\",\"value\":50,\"enabled\":false,\"line\":true,\"dash\":\"3,3\"},{\"name\":\"bottomGuide\",\"value\":20,\"line\":true,\"lc\":\"80,255,80\"}]}}]}]";
        t.setData(data);
        ChartTemplate.register(t);

        t = new ChartTemplate("DD Tpl 2");
        data = "[{\"type\":\"PRICE\",\"id\":\"price\",\"figures\":[{\"type\":\"study\",\"id\":4,\"ns\":\"com.melsanex\",\"sid\":\"ID_MA_RIBBON\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 2\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"barInput\":\"CLOSE\"}],\"methods\":[{\"name\":\"method\",\"value\":\"SMA\"}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":20},{\"name\":\"step\",\"type\":\"int\",\"value\":5},{\"name\":\"count\",\"type\":\"int\",\"value\":12}],\"paths\":[{\"name\":\"line\",\"c1\":\"70,160,255\"},{\"name\":\"line2\",\"c1\":\"255,0,0\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\",\"bg\":\"70,160,255\"}]}}]},{\"type\":\"STUDY\",\"id\":\"com.melsanex;MACD:CLOSE:EMA:12:26:9\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"MACD\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 2\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"barInput\":\"CLOSE\"}],\"methods\":[{\"name\":\"method\",\"value\":\"EMA\"},{\"name\":\"signalMethod\",\"value\":\"SMA\"}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":12},{\"name\":\"period2\",\"type\":\"int\",\"value\":26},{\"name\":\"signalPeriod\",\"type\":\"int\",\"value\":9}],\"paths\":[{\"name\":\"macdLine\",\"width\":1.5,\"c1\":\"0,255,0\"},{\"name\":\"signalLine\",\"dash\":\"3,3\",\"c1\":\"255,70,70\"},{\"name\":\"bar\",\"bars\":true,\"c1\":\"135,206,235\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"macdInd\",\"dash\":\"3,3\"},{\"name\":\"signalInd\",\"enabled\":false,\"dash\":\"3,3\",\"bg\":\"255,70,70\"},{\"name\":\"histInd\",\"enabled\":false,\"dash\":\"3,3\",\"bg\":\"135,206,235\"}],\"shades\":[{\"name\":\"topFill\",\"type\":\"ABOVE\",\"enabled\":false,\"value\":0,\"key1\":\"macdLine\",\"key2\":\"signalLine\",\"color\":\"200,230,255,120\"},{\"name\":\"bottomFill\",\"type\":\"BELOW\",\"enabled\":false,\"value\":0,\"key1\":\"macdLine\",\"key2\":\"signalLine\",\"color\":\"255,200,210,120\"}]}}]},{\"type\":\"STUDY\",\"id\":\"com.melsanex;SMI:2:14:9:9\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"SMI\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 2\",\"settings\":{\"methods\":[{\"name\":\"method\",\"value\":\"EMA\"}],\"values\":[{\"name\":\"hlPeriod\",\"type\":\"int\",\"value\":2},{\"name\":\"maPeriod\",\"type\":\"int\",\"value\":14},{\"name\":\"smoothPeriod\",\"type\":\"int\",\"value\":9},{\"name\":\"signalPeriod\",\"type\":\"int\",\"value\":9}],\"paths\":[{\"name\":\"line\",\"width\":1.5,\"c1\":\"62,62,255\"},{\"name\":\"signalLine\",\"c1\":\"255,70,70\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\"},{\"name\":\"signalInd\",\"enabled\":false,\"dash\":\"3,3\",\"bg\":\"255,70,70\"}],\"guides\":[{\"name\":\"topGuide\",\"value\":40,\"enabled\":false,\"line\":true,\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"},{\"name\":\"middleGuide\",\"value\":0,\"enabled\":false,\"line\":true,\"dash\":\"3,3\",\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"},{\"name\":\"bottomGuide\",\"value\":-40,\"enabled\":false,\"line\":true,\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"}]}}]}]";
        t.setData(data);
        ChartTemplate.register(t);

        t = new ChartTemplate("DD Tpl 3");
        data = "[{\"type\":\"STUDY\",\"id\":\"com.melsanex;RMO\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"RMO\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 3\",\"settings\":{\"values\":[{\"name\":\"paintBars\",\"type\":\"boolean\",\"value\":true}],\"colors\":[{\"name\":\"upColor\",\"color\":\"80,255,80\"},{\"name\":\"downColor\",\"color\":\"255,70,70\"},{\"name\":\"neutralColor\",\"color\":\"70,160,255\"}],\"paths\":[{\"name\":\"line\",\"enabled\":false,\"c1\":\"80,255,80\"},{\"name\":\"line2\",\"enabled\":false,\"c1\":\"255,70,70\"}],\"markers\":[{\"name\":\"upMarker\",\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\"}]}}],\"top\":true},{\"type\":\"STUDY\",\"id\":\"com.melsanex;STO_FULL:9:3:3\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"STO_FULL\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 3\",\"settings\":{\"methods\":[{\"name\":\"method\",\"value\":\"EMA\"}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":9},{\"name\":\"period2\",\"type\":\"int\",\"value\":3},{\"name\":\"period3\",\"type\":\"int\",\"value\":3}],\"paths\":[{\"name\":\"kLine\",\"width\":2,\"c1\":\"62,62,255\"},{\"name\":\"dLine\",\"dash\":\"3,3\",\"c1\":\"255,70,70\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"kInd\",\"dash\":\"3,3\"},{\"name\":\"dInd\",\"enabled\":false,\"dash\":\"3,3\",\"bg\":\"255,70,70\"}],\"guides\":[{\"name\":\"topGuide\",\"value\":80,\"line\":true},{\"name\":\"middleGuide\",\"value\":50,\"enabled\":false,\"line\":true,\"dash\":\"3,3\",\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"},{\"name\":\"bottomGuide\",\"value\":20,\"line\":true}]}}],\"top\":true},{\"type\":\"PRICE\",\"id\":\"price\"}]";
        t.setData(data);
        ChartTemplate.register(t);

        t = new ChartTemplate("DD Tpl 4");
        data = "[{\"type\":\"PRICE\",\"id\":\"price\",\"figures\":[{\"type\":\"study\",\"id\":17,\"ns\":\"com.melsanex\",\"sid\":\"EMA\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 4\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"barInput\":\"CLOSE\"}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":21},{\"name\":\"shift\",\"type\":\"int\",\"value\":0},{\"name\":\"fillForward\",\"type\":\"boolean\"},{\"name\":\"enableBarColor\",\"type\":\"boolean\",\"value\":false}],\"colors\":[{\"name\":\"upColor\",\"color\":\"120,255,120\"},{\"name\":\"neutralColor\",\"color\":\"255,255,245\"},{\"name\":\"downColor\",\"color\":\"255,90,90\"}],\"paths\":[{\"name\":\"line\",\"c1\":\"255,0,0\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\"}]}},{\"type\":\"study\",\"id\":18,\"ns\":\"com.melsanex\",\"sid\":\"EMA\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 4\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"barInput\":\"CLOSE\"}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":55},{\"name\":\"shift\",\"type\":\"int\",\"value\":0},{\"name\":\"fillForward\",\"type\":\"boolean\"},{\"name\":\"enableBarColor\",\"type\":\"boolean\",\"value\":false}],\"colors\":[{\"name\":\"upColor\",\"color\":\"120,255,120\"},{\"name\":\"neutralColor\",\"color\":\"255,255,245\"},{\"name\":\"downColor\",\"color\":\"255,90,90\"}],\"paths\":[{\"name\":\"line\",\"c1\":\"0,255,0\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\"}]}},{\"type\":\"study\",\"id\":19,\"ns\":\"com.melsanex\",\"sid\":\"EMA\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 4\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"barInput\":\"CLOSE\"}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":89},{\"name\":\"shift\",\"type\":\"int\",\"value\":0},{\"name\":\"fillForward\",\"type\":\"boolean\"},{\"name\":\"enableBarColor\",\"type\":\"boolean\",\"value\":false}],\"colors\":[{\"name\":\"upColor\",\"color\":\"120,255,120\"},{\"name\":\"neutralColor\",\"color\":\"255,255,245\"},{\"name\":\"downColor\",\"color\":\"255,90,90\"}],\"paths\":[{\"name\":\"line\",\"c1\":\"238,130,238\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\",\"bg\":\"238,130,238\",\"text\":\"255,255,255\"}]}}]},{\"type\":\"STUDY\",\"id\":\"com.melsanex;WILL_R:11\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"WILL_R\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 4\",\"settings\":{\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":11}],\"paths\":[{\"name\":\"line\",\"c1\":\"62,62,255\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\"}],\"shades\":[{\"name\":\"topFill\",\"type\":\"ABOVE\",\"value\":0,\"key1\":\"topGuide\",\"key2\":\"line\",\"color\":\"200,230,255,120\"},{\"name\":\"bottomFill\",\"type\":\"BELOW\",\"value\":0,\"key1\":\"bottomGuide\",\"key2\":\"line\",\"color\":\"255,200,210,120\"}],\"guides\":[{\"name\":\"topGuide\",\"value\":-20,\"line\":true,\"lc\":\"0,255,0\",\"label\":\"0,255,0\",\"text\":\"255,255,255\"},{\"name\":\"middleGuide\",\"value\":-50,\"enabled\":false,\"line\":true,\"dash\":\"3,3\",\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"},{\"name\":\"bottomGuide\",\"value\":-80,\"line\":true,\"lc\":\"255,0,0\",\"label\":\"255,0,0\",\"text\":\"255,255,255\"}]}}]}]";
        t.setData(data);
        ChartTemplate.register(t);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

    // maxRecentInstruments caps recentIndicators and hoverPopupDelay caps recentStrategies, both
    // at 15; reset restores both values.
    private static int maxRecentInstruments = 15, hoverPopupDelay = 15;

    private static boolean pendingUpdate = false;

    private static boolean showDateAxis = true;

    // Cache for getWatermarkImage: the decoded image and the file modification time at which it
    // was read.
    private static Image watermarkImage = null;
    private static long lastUpdateTime = 0;

    /**
     * Restores every setting to its default value.
     */
    public static void reset() {
        // Null makes getTableColumns fall back to AppServices.getDefaultColumns.
        defaultColumns = null;
        maxJournalEntries = maxTradeHistory = maxAlertHistory = 2000;
        uiUpdateInterval = 200;
        wheelAction = Enums.WheelAction.TIME_SHIFT;
        altWheelAction = Enums.WheelAction.BAR_WIDTH;
        shiftWheelAction = Enums.WheelAction.VERTICAL_SPACE;
        mouseEnabled = true;
        autoSave2 = false;
        invertAltWheel = false;
        invertShiftWheel = false;

        dockSettings = new DockSettings();
        alertSettings = new AlertSettings();
        tradeHistoryDisplay = Enums.TradeHistoryDisplay.ENTRY_EXIT;
        panelSize = Enums.Size.SMALL;
        tradeHistoryQuantity = true;
        tradeHistoryPrice = false;
        tradeHistoryPips = true;
        tradeHistoryPl = true;
        tradeHistoryHover = true;
        tradeHistoryLabels = true;
        tradeHistoryLines = true;
        tradeHistoryIndicators = true;
        quoteSettings = new QuoteSettings();
        clock24 = true;
        quoteBoardColorMode = Enums.QuoteBoardColorMode.LAST_PRICE;

        autoSave3 = false;
        autoSaveInterval = 300;
        refreshTask = null;
        lastRefreshTime = 0;
        loadingInProgress = false;
        confirmExit2 = true;
        // After any reset the poll interval is 5, not the 30 in the field's declaration.
        googlePollInterval = 5;
        iqOddLotTicks = false;
        autoLogin2 = false;
        fxcmPollInterval = 500;
        debugLogging = false;
        ibTickDataEnabled = true;
        useForwardContracts = true;
        tickHistoryLimit = 2000;
        domHistoryLimit = 5000;
        domSnapshotInterval = 500;
        maxRecentInstruments = 15;
        hoverPopupDelay = 15;
        autoScaleEnabled = true;
        overwriteStudies = true;
        linkTemplates = true;
        confirmOverwriteStudies = true;
        defaultTemplate = null;
        useDefaultTemplate = false;
        useDefaultScanner = false;
        templateTitle = Enums.TemplateTitle.NAME_ONLY;
        // applyDefaults registers the preset templates again after each reset.
        ChartTemplate.setAll(new ArrayList<>());
        verticalResize = false;
        toolShowSrcLine = true;
        toolShowRange = true;

        alertSettings = new AlertSettings();

        elliottWaveSettings = new EWSettings();
        harmonicSettings = new HarmonicSettings();
        // the configured back-fill URL survives the reset
        String backFillURL = (String) histDataSettings.get("backFillURL");
        histDataSettings = new HistDataSettings();
        if (!CommonUtil.isEmpty(backFillURL))
            histDataSettings.set("backFillURL", backFillURL);
        generalSettings = new GeneralSettings();

        leftToolbarEnabled = false;
        dualAxis = false;
        animateCharts = true;
        confirmExit = false;
        bottomEnabled = false;
        autoLogin = true;
        defaultCurrency = "USD";
        dataDirByInstrument.clear();
        chartTemplates.clear();
        recentFiles.clear();
        recentEmails.clear();

        pendingUpdate = false;
        tickerTapeFont = null;

        // hiddenSymbols caches the ticker list that getTickers builds. Nulling it makes the next
        // call rebuild from the cleared instrument list.
        tickerTapeInstruments.clear();
        hiddenSymbols = null;
        tickerTapeSpeed = Enums.Speed.MEDIUM;
        tickerTapeChangePer = true;
        tickerTapeChange = false;
        tickerTapeEnabled = false;
        newsInBrowser = false;
        showDateAxis = true;

        watermarkEnabled = false;
        showPriceLabels = false;
        watermarkAlpha = .75f;
        watermarkFile = null;
        watermarkLocation = Enums.Location.BOTTOM_LEFT;
        watermarkDisplay = Enums.WatermarkDisplay.ALL;
        // Dropping the cached image and its timestamp makes getWatermarkImage read the file again
        // on its next call.
        watermarkImage = null;
        lastUpdateTime = 0;
        watermarkInsets = new Insets(0, 0, 0, 0);

        quickSearchAll = true;
        quickSearchAutoComplete = true;
        quickSearchInstruments.clear();

        emailMethod = Enums.EmailMethod.NONE;

        smtpServer = null;
        smtpPort = 25;
        smtpUsername = null;
        smtpPassword = null;
        smtpFrom = null;
        smtpTo = null;
        emailProtocol = null;

        replaySettings = new ReplaySettings();
        dockSettings = new DockSettings();

        linkStackedCharts = true;
        compactLayout = false;
        plLastPrice = true;
        changeUseSettle = true;
        volumeAnalysisMethod = Enums.VAMethod.STANDARD;

        domSettings = new DOMSettings();
        orderBookSettings = new OrderBookSettings();
        timeSalesSettings = new TSSettings();
        // A new SessionState replaces any trade panel state, which fromJSON may load again.
        sessionState = new session.SessionState();

        optionChainSettings = new OptionChainSettings();
        guideSettings = new ChartPreferenceStore();

        alertHistorySettings = new alerts.AlertSettings2();

        logMaxEntries = 4000;

        logLevel = 15;
        autoSave = true;
        lastDir = null;
        lastPackExport = lastPackImport = null;
        compactTabs = compactToolbar = false;
        compactPages = false;
        compactStatusBar = compactMenubar = false;

        strategyPanelSettings = new StrategyPanelSettings();
        // These lists are cleared in place, so references held elsewhere see them empty.
        recentStudies.clear();
        recentStrategies.clear();
        accountColumns.clear();
        barSizes.clear();
        // The link map is emptied and the default link type restored. showPriceLabels2 is the link
        // group's useDefault flag.
        chartLinks.clear();
        linkType = Enums.LinkType.INSTRUMENT;
        showPriceLabels2 = true;

        // The bar types offered for replay, returned as a copy by getReplayBarSizes.
        positionColumns = CommonUtil.toList(Enums.BarType.CANDLESTICK, Enums.BarType.OHLC, Enums.BarType.LINE);
        // Thirty defaults: twenty minute sizes from 1 to 720, then ten linear ones from one day to
        // twelve months. They are used when no custom barSizes exist, and getNVPs compares
        // barSizes with them before saving.
        defaultBarSizes = CommonUtil.toList(BarSize.getBarSize(1), BarSize.getBarSize(2), BarSize.getBarSize(3), BarSize.getBarSize(4),
                BarSize.getBarSize(5), BarSize.getBarSize(10), BarSize.getBarSize(15), BarSize.getBarSize(20),
                BarSize.getBarSize(30), BarSize.getBarSize(45), BarSize.getBarSize(60), BarSize.getBarSize(90),
                BarSize.getBarSize(120), BarSize.getBarSize(180), BarSize.getBarSize(240),
                BarSize.getBarSize(300), BarSize.getBarSize(360), BarSize.getBarSize(480),
                BarSize.getBarSize(600), BarSize.getBarSize(720),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.DAY, 1),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.DAY, 2),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.DAY, 3),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.WEEK, 1),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.WEEK, 2),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 1),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 2),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 3),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 4),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 12));

        // Fifteen selector entries: ten minute sizes from 1 to 360, then one day, one and two
        // weeks, and one and three months. applyDefaults may replace this list for branded builds.
        barSizeSelector = CommonUtil.toList(BarSize.getBarSize(1), BarSize.getBarSize(5),
                BarSize.getBarSize(10), BarSize.getBarSize(15), BarSize.getBarSize(20), BarSize.getBarSize(30),
                BarSize.getBarSize(45), BarSize.getBarSize(60), BarSize.getBarSize(120),
                BarSize.getBarSize(360),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.DAY, 1),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.WEEK, 1),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.WEEK, 2),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 1),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 3));

        // The default TOP and BOTTOM toolbar actions. Trading, replay, DOM, time and sales and
        // related buttons are added only when their features are enabled, so the list depends on
        // the product and connection at the time reset runs.
        defaultList = new ArrayList();
        defaultList.add(Enums.Action.TB_QUICK_SEARCH);
        defaultList.add(Enums.Action.SEARCH_INSTRUMENT);
        defaultList.add(Enums.Action.TB_SEPARATOR);
        defaultList.add(Enums.Action.NEW_ANALYSIS);
        defaultList.add(Enums.Action.SAVE);
        defaultList.add(Enums.Action.SAVE_AS);
        defaultList.add(Enums.Action.OPEN_ANALYSIS);
        defaultList.add(Enums.Action.SAVE_AS_IMAGE);
        defaultList.add(Enums.Action.TB_SEPARATOR);
        defaultList.add(Enums.Action.UNDO);
        defaultList.add(Enums.Action.REDO);
        defaultList.add(Enums.Action.TB_SEPARATOR);
        defaultList.add(Enums.Action.AUTO_ANALYZE);
        defaultList.add(Enums.Action.CREATE_ALERT);
        defaultList.add(Enums.Action.TB_SEPARATOR);
        defaultList.add(Enums.Action.TB_CHOOSE_TOOL);
        defaultList.add(Enums.Action.ZOOM_OUT);
        defaultList.add(Enums.Action.TB_CHOOSE_BAR_TYPE);
        defaultList.add(Enums.Action.TB_BAR_DATA);
        defaultList.add(Enums.Action.SHOW_CROSS_HAIR);
        defaultList.add(Enums.Action.LOCK_SCROLL);
        defaultList.add(Enums.Action.AUTO_SCALE);
        defaultList.add(Enums.Action.TB_LINK_CHART);
        defaultList.add(Enums.Action.TB_SEPARATOR);
        defaultList.add(Enums.Action.CHANGE_INTERVAL);
        defaultList.add(Enums.Action.INCREASE_FONT);
        defaultList.add(Enums.Action.DECREASE_FONT);
        defaultList.add(Enums.Action.TB_SEPARATOR);
        defaultList.add(Enums.Action.SET_LINE_WIDTH);
        defaultList.add(Enums.Action.SET_LINE_DASH);
        defaultList.add(Enums.Action.SET_TEXT_COLOR);
        defaultList.add(Enums.Action.SET_LINE_COLOR);
        defaultList.add(Enums.Action.SET_FILL_COLOR);
        defaultList.add(Enums.Action.STUDY_EDITOR);

        defaultList.add(Enums.Action.LOCK_COMPONENTS);
        defaultList.add(Enums.Action.LOCK_STUDIES);

        if (DataFeatures.isTradingEnabled()) {
            defaultList.add(Enums.Action.SHOW_ORDERS);
            defaultList.add(Enums.Action.SHOW_HISTORY);
            if (AppServices.isPositionsSupported())
                defaultList.add(Enums.Action.SHOW_POSITIONS);
        }
        defaultList.add(Enums.Action.TB_SEPARATOR);
        defaultList.add(Enums.Action.SHOW_COMPONENT_PANEL);

        if (DataFeatures.isEnabled(Enums.Feature.REPLAY))
            defaultList.add(Enums.Action.SHOW_REPLAY_MODE);

        if (DataFeatures.isTradingEnabled()) {
            if (DataFeatures.isDOMEnabled()) {
                defaultList.add(Enums.Action.SHOW_DOM_PANEL);
                defaultList.add(Enums.Action.SHOW_ORDER_BOOK);
            }
            if (DataFeatures.isTimeSalesEnabled())
                defaultList.add(Enums.Action.SHOW_TS_PANEL);
            if (DataFeatures.isAlgoXEnabled())
                defaultList.add(Enums.Action.SHOW_OFA_ALGOX);
            defaultList.add(Enums.Action.SHOW_TRADE_PANEL);
        }
        defaultList.add(Enums.Action.PREFERENCES);

        // The default BS_SELECTOR actions.
        bottomActions = new ArrayList();
        bottomActions.add(Enums.Action.OFA_MODE);
        bottomActions.add(Enums.Action.TB_CHOOSE_OFA_TOOL);
        bottomActions.add(Enums.Action.TB_CHOOSE_OFA_ACTIVE_TOOL);
        bottomActions.add(Enums.Action.SEMI_LOG);
        bottomActions.add(Enums.Action.APPLY_TEMPLATE);
        bottomActions.add(Enums.Action.SHOW_BIRDS_EYE_VIEW);
        bottomActions.add(Enums.Action.TIME_SPAN);
        bottomActions.add(Enums.Action.GOTO_DATE);

        // The default drawing-tool row, mixing Tool and Action constants. The pattern tool menus
        // appear only for enabled features.
        bsSelectorActions = new ArrayList();
        bsSelectorActions.add(Enums.Tool.DRAG_TOOL);
        bsSelectorActions.add(Enums.Tool.ZOOM_TOOL);
        bsSelectorActions.add(Enums.Tool.SELECT_TOOL);
        bsSelectorActions.add(Enums.Tool.TEXT_TOOL);
        bsSelectorActions.add(Enums.Action.TB_SEPARATOR);
        bsSelectorActions.add(Enums.Tool.RULER_TOOL);
        bsSelectorActions.add(Enums.Tool.LINE_TOOL);
        bsSelectorActions.add(Enums.Tool.CHANNEL_TOOL);
        bsSelectorActions.add(Enums.Tool.FORK_TOOL);
        bsSelectorActions.add(Enums.Action.TB_SEPARATOR);
        if (DataFeatures.isElliottWaveEnabled())
            bsSelectorActions.add(Enums.Action.TB_CHOOSE_EW_TOOL);
        if (DataFeatures.isHarmonicEnabled())
            bsSelectorActions.add(Enums.Action.TB_CHOOSE_HARMONIC_TOOL);
        if (DataFeatures.isFibonacciEnabled())
            bsSelectorActions.add(Enums.Action.TB_CHOOSE_FIB_TOOL);
        if (DataFeatures.isRegressionEnabled())
            bsSelectorActions.add(Enums.Action.TB_CHOOSE_REGRESSION_TOOL);
        if (DataFeatures.isMarkerEnabled()) {
            bsSelectorActions.add(Enums.Action.TB_CHOOSE_MARKER_TOOL);
            bsSelectorActions.add(Enums.Action.TB_CHOOSE_COMMENTARY_TOOL);
        }
        bsSelectorActions.add(Enums.Action.TB_SPACER);
        bsSelectorActions.add(Enums.Action.MOVE_BACK);
        bsSelectorActions.add(Enums.Action.MOVE_FRONT);

        bsSelectorActions.add(Enums.Action.TB_SEPARATOR);
        bsSelectorActions.add(Enums.Action.SHOW_VOLUME);
        bsSelectorActions.add(Enums.Action.ADD_STUDY);
        bsSelectorActions.add(Enums.Action.SHOW_GRID);
        bsSelectorActions.add(Enums.Action.SHOW_CURSOR_DATA);
        bsSelectorActions.add(Enums.Action.TB_SEPARATOR);
        bsSelectorActions.add(Enums.Action.ALERT_HISTORY_WINDOW);
        bsSelectorActions.add(Enums.Action.SHOW_OBJECT_VIEWER);

        // The toolbar fields point at the default lists themselves, not at copies. RIGHT, LEFT and
        // TOP2 share bsSelectorActions, TOP and BOTTOM share defaultList, and BS_SELECTOR shares
        // bottomActions. Changing one of these lists in place changes every toolbar that shares
        // it.
        currentDrawingToolbarActions = bsSelectorActions;
        excludedStudies = bsSelectorActions;

        favoriteList = defaultList;
        activeList = bottomActions;
        alertList = bsSelectorActions;
        bottomToolbarActions = defaultList;

        customTools.clear();
        toolGroups.clear();

        // Backup defaults: backup on shutdown, interval -1 and a maximum of 20, with no folder
        // chosen, so getBackupDirectory uses its home-directory default.
        showTooltips = true;
        backupOnShutdown = true;
        backupInterval = -1;
        backupDirectory = null;
        autoBackupMax = 20;

        tableEvenRowColor = null;
        tableOddRowColor = null;
        useDefaultTableColors = true;
        useDefaultDockColors = true;
        dockActiveChartColor = null;
        useDefaultActiveColor = true;
        dockActiveColor = null;
        // Default dock size is 800 by 600.
        dockSize = new Dimension2D(800, 600);

        // This block must stay after the plain defaults above. It overrides the dock active
        // colours and turns off their use-default flags, and moving it earlier would let those
        // defaults undo it.
        if (brand.BrandConfig.isBranded()) {
            dockActiveChartColor = dockActiveColor = UIUtil.rgb(0xfd, 0x6a, 0x02);
            useDefaultActiveColor = useDefaultDockColors = false;
        }
        // Ratio preset defaults and per-symbol roll settings go back to their built-in values.
        RatioPreset.initDefaults();
        initRollSettings();

        // A fresh OrderSettings is made last; getNVPs and fromJSON both need it to exist.
        orderSettings = new ordersettings.OrderSettings();
    }

  private static void initRollSettings() {
    // The map from buildRollSettings is a plain HashMap.
    rollSettings = buildRollSettings();
  }

  // Builds a new map on each call, so getNVPs can compare the live map against it. The keys are
  // the symbols that getRollSettings looks up by an instrument's common base.
  public static Map buildRollSettings() {
    Map map = new HashMap();

    addRollSettings(
        map,
        RollSettings.of(Enums.RollMethod.BEFORE_SOM, 3, true),
        "ZC",
        "ZS",
        "ZM",
        "LE",
        "GF",
        "HE"); // Grains, Livestock
    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_SOM, 6, true), "ZL"); // Soybean Oil
    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_SOM, 9, true), "ZW", "ZO"); // Wheat, Oats
    addRollSettings(
        map,
        RollSettings.of(Enums.RollMethod.DOW_BEFORE_SOM, Enums.RollWeekOfMonth.THIRD, com.melsanex.common.Enums.DayOfWeek.FRI, 0, true),
        "ZR"); // Rice

    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_DOM, 26, 7, true), "CL", "QM"); // Oil
    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_SOM, 5, true), "NG"); // Natural Gas
    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_SOM, 9, true), "RB"); // Gasoline

    addRollSettings(
        map,
        RollSettings.of(Enums.RollMethod.BEFORE_DOW, Enums.RollWeekOfMonth.THIRD, com.melsanex.common.Enums.DayOfWeek.FRI, 4, false),
        "ES",
        "NQ",
        "YM",
        "RTY",
        "MES",
        "MNQ",
        "MYM",
        "M2K"); // Stock Index Futures Index

    addRollSettings(
        map, RollSettings.of(Enums.RollMethod.BEFORE_DOW, Enums.RollWeekOfMonth.THIRD, com.melsanex.common.Enums.DayOfWeek.WED, 3, true),
        "6E", "6J", "6B", "6A", "6S", "6N", "6M", "6C"); // Currency

    addRollSettings(
        map, RollSettings.of(Enums.RollMethod.BEFORE_DOW, Enums.RollWeekOfMonth.THIRD, com.melsanex.common.Enums.DayOfWeek.FRI, 1, true),
        "FDAX", "FDXM", "FDXS", "FESX", "FSXE", "FESB"); // Eurex

    addRollSettings(
        map, RollSettings.of(Enums.RollMethod.BEFORE_DOM, 10, 3, true), "FGBL", "FGBL", "FGBM",
        "FGBS", "FGBX"); // Eurex Bonds

    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_SOM, 3, true), "ZT"); // Treasuries
    addRollSettings(
        map, RollSettings.of(Enums.RollMethod.BEFORE_SOM, 1, true), "ZF", "ZN", "ZB", "TN",
        "UB"); // Treasuries

    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_BD_SOM, 0, true), "GE"); // Eurodollar
    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_SOM, 2, true), "GC"); // Gold
    addRollSettings(
        map, RollSettings.of(Enums.RollMethod.BEFORE_SOM, 3, true), "HG", "SI", "PL", "PA"); // Metals

    // Softs
    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_BD_SOM, 8, true), "CT");
    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_BD_SOM, 12, true), "CC");
    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_BD_SOM, 14, true), "KC");
    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_SOM, 3, true), "OJ");
    addRollSettings(map, RollSettings.of(Enums.RollMethod.BEFORE_SOM, 10, true), "SB");
    return map;
  }

  // Each symbol gets its own copy of the settings.
  private static void addRollSettings(Map map, RollSettings rs, String... symbols) {
    // Without the clone, every symbol in one call would share a single object, and editing the
    // roll settings of one symbol would change all of them.
    for (String symbol : symbols) map.put(symbol, rs.clone());
  }

    private static String cachedLabel;
    private static String startupDir;
    private static String cachedSystemId;
    private static String machineId;
    private static File saveAllAsImageDir;
    private static boolean tradeHistoryShowPnl = false;
    /**
     * Package-private, unlike the other trade history flags.
     */
    static boolean tradeHistoryShowQuantity = false;
    private static boolean tradeHistoryShowPrice = true;
    private static boolean tradeHistoryShowLabels = false;
    private static boolean tradeHistoryShowLines = false;
    private static boolean tradeHistoryShowIndicators = true;
    private static boolean ratioToolShowSrcLine = true;
    private static boolean ratioToolShowRange = false;
    private static boolean bottomToolbarEnabled = false;
    private static boolean rightToolbarEnabled = true;
    private static boolean showNewsInBrowser = false;
    private static boolean newsEnabled = true;
    // Saved as sdk.logMaxEntries with default 4000, and the value behind getMaxDataPoints and
    // setMaxDataPoints.
    private static int logMaxEntries = 4000;
    private static int sdkLogLevel = 15;
    private static boolean compactShowToolbar = true;
    private static boolean compactShowStatusbar = false;
    private static boolean compactShowMenubar = false;
    private static StrategyPanelSettings strategyPanelSettings = new StrategyPanelSettings();
    private static List recentStudies = new ArrayList<>();
    // Saved as link.defaultType. fromJSON and reset fall back to INSTRUMENT, and read sets it from
    // the link element.
    private static Enums.LinkType linkType = Enums.LinkType.INSTRUMENT;
    private static boolean useDefaultLinkType = true;
    // Null or empty means getTableColumns returns AppServices.getDefaultColumns.
    private static List defaultColumns;

    // Setters used by read for the older XML format. Each writes the field that fromJSON fills
    // for the same setting, so both formats load into the values the getters return.
    public static void setWheelAction(Enums.WheelAction value) {
        wheelAction = value;
    }

    public static void setAltWheelAction(Enums.WheelAction value) {
        altWheelAction = value;
    }

    public static void setTradeHistoryShowQuantity(boolean value) {
        tradeHistoryQuantity = value;
    }

    public static void setTradeHistoryShowPrice(boolean value) {
        tradeHistoryPrice = value;
    }

    public static void setTradeHistoryShowPnl(boolean value) {
        tradeHistoryPl = value;
    }

    public static void setTradeHistoryShowPips(boolean value) {
        tradeHistoryPips = value;
    }

    public static void setTradeHistoryShowHover(boolean value) {
        tradeHistoryHover = value;
    }

    public static void setTradeHistoryShowLabels(boolean value) {
        tradeHistoryLabels = value;
    }

    public static void setTradeHistoryShowLines(boolean value) {
        tradeHistoryLines = value;
    }

    public static void setTradeHistoryShowIndicators(boolean value) {
        tradeHistoryIndicators = value;
    }

    public static void setConfirmExit(boolean value) {
        confirmExit2 = value;
    }

    public static void setClock24(boolean value) {
        clock24 = value;
    }

    public static void setAutoSaveInterval(int value) {
        autoSaveInterval = value;
    }

    public static void setTickHistoryLimit(int value) {
        tickHistoryLimit = value;
    }

    public static void setGooglePollInterval(int value) {
        googlePollInterval = value;
    }

    public static void setFXCMPollInterval(int value) {
        fxcmPollInterval = value;
    }

    public static void setOAuthBrowserLogin(boolean value) {
        oauthBrowserLogin = value;
    }

    public static void setUseForwardContracts(boolean value) {
        useForwardContracts = value;
    }

    public static void setShowNewsInBrowser(boolean value) {
        newsInBrowser = value;
    }

    public static void setNewsEnabled(boolean value) {
        newsEnabled = value;
    }

    public static void setImportExportDir(File value) {
        importExportDir = value;
    }

    public static void setLastDir(File value) {
        lastDir = value;
    }

    public static void setSoundDir(File value) {
        soundDir = value;
    }

    public static void setDeleteExisting(boolean value) {
        deleteExisting = value;
    }

    public static void setSaveImageDir(File value) {
        saveImageDir = value;
    }

    public static void setWatermarkEnabled(boolean value) {
        watermarkEnabled = value;
    }

    public static void setWatermarkAlpha(float value) {
        watermarkAlpha = value;
    }

    public static void setEnabledFlag(boolean value) {
        enabledFlag = value;
    }

    public static void setTickerTapeFont(Font value) {
        tickerTapeFont = value;
    }

    public static void setRatioToolShowSrcLine(boolean value) {
        toolShowSrcLine = value;
    }

    public static void setRatioToolShowRange(boolean value) {
        toolShowRange = value;
    }

    public static void setRatioVerticalResize(boolean value) {
        verticalResize = value;
    }

    public static void setTopToolbarActions(List value) {
        favoriteList = value;
    }

    public static void setTopToolbarEnabled(boolean value) {
        topToolbarEnabled = value;
    }

    public static void setTop2ToolbarActions(List value) {
        alertList = value;
    }

    public static void setTop2ToolbarEnabled(boolean value) {
        animateCharts = value;
    }

    public static void setBottomToolbarActions(List value) {
        bottomToolbarActions = value;
    }

    public static void setBottomToolbarEnabled(boolean value) {
        bottomEnabled = value;
    }

    public static void setLeftToolbarActions(List value) {
        excludedStudies = value;
    }

    public static void setLeftToolbarEnabled(boolean value) {
        leftToolbarEnabled = value;
    }

    public static void setRightToolbarActions(List value) {
        currentDrawingToolbarActions = value;
    }

    public static void setRightToolbarEnabled(boolean value) {
        dualAxis = value;
    }

    public static void setCompactShowTabs(boolean value) {
        compactTabs = value;
    }

    public static void setCompactShowPages(boolean value) {
        compactPages = value;
    }

    public static void setCompactShowToolbar(boolean value) {
        compactToolbar = value;
    }

    public static void setCompactShowMenubar(boolean value) {
        compactMenubar = value;
    }

    public static void setCompactShowStatusbar(boolean value) {
        compactStatusBar = value;
    }

    // The HashMap accepts a null instrument, but getNVPs skips null keys when saving.
    public static void setImportExportDir(MWInstrument instrument, File dir) {
        dataDirByInstrument.put(instrument, dir);
    }

    public static void setSaveImageDir(MWInstrument instrument, File dir) {
        chartTemplates.put(instrument, dir);
    }

    /** The RIGHT toolbar's flag, which fromJSON reads into dualAxis. */
    public static boolean isRightToolbarEnabled() {
        return dualAxis;
    }

    /** The "use default" flag of the table colors, saved as useDefaultTableColors. */
    private static boolean useDefaultTableColors = true;

    public static boolean isShowAxes() {
        return useDefaultTableColors;
    }

    public static void setShowAxes(boolean value) {
        useDefaultTableColors = value;
    }

    /** Whether the brand's login warning is shown; the login dialog clears it on "don't show again". */
    private static boolean loginWarningEnabled = true;

    // Neither saved by getNVPs nor restored by reset, so a cleared warning stays cleared for the
    // running session only.
    public static boolean isLoginWarningEnabled() {
        return loginWarningEnabled;
    }

    public static void setLoginWarningEnabled(boolean value) {
        loginWarningEnabled = value;
    }

    /** Toolbar actions as the XML format stores them: a comma list of strategy filter keys. */
    private static List parseToolbarActions(String text) {
        // A blank text gives an empty list. The fallback passed on is also empty, so read treats
        // the result as nothing to apply and keeps the current toolbar actions.
        if (CommonUtil.isBlank(text)) return new ArrayList();
        return loadAllowedStrategies(CommonUtil.split(text, ','), new ArrayList());
    }

    /** The registered instrument whose key the JSON list holds, or null. */
    private static MWInstrument findInstrument(String key) {
        // Returns null when no registered instrument has the key.
        return MWInstrument.getByKey(key);
    }

    /** The registered instrument whose key the object holds under name, or null. */
    private static MWInstrument parseInstrumentKey(JSONObject jo, String name) {
        return findInstrument(jo.optString(name));
    }

    /** The registered instrument named by an XML instrument element's key, or null. */
    private static MWInstrument readInstrument(Element instrumentEl) {
        return findInstrument(instrumentEl.getAttribute("key"));
    }

    /** Tells every settings listener that the configuration was loaded again. */
    private static void applySettings() {
        // Fires every option except UPDATE_AVAILABLE. read calls this as its last step, so
        // listeners see the whole XML configuration at once; fromJSON does not call it.
        for (Enums.ConfigOption option : Enums.ConfigOption.values()) {
            if (option != Enums.ConfigOption.UPDATE_AVAILABLE)
                fireConfigUpdated(option);
        }
    }

    // Reads the older XML configuration. Most attributes are applied only when present and
    // non-empty, so anything missing keeps the value from reset and applyDefaults. Some unknown
    // enum names are caught and ignored, while others throw out of this method. forceTheme lets
    // the saved theme win over a theme lock.
    public static void read(Element element, boolean forceTheme) {
        // Each link listed in linkTimeGroups maps to BAR_SIZE. A link element read next clears
        // chartLinks, so these entries survive only when no link element exists.
        Element linkTimeGroupsEl = com.melsanex.common.util.XmlUtil.getChild("linkTimeGroups", element);
        if (linkTimeGroupsEl != null) {
            String groups = com.melsanex.common.util.XmlUtil.getText(linkTimeGroupsEl);
            if (!com.melsanex.common.CommonUtil.isEmpty(groups)) {
                for (String link : (List<String>) com.melsanex.common.CommonUtil.split(groups, ',')) {
                    chartLinks.put(Enums.ChartLink.fromString(link), Enums.LinkType.BAR_SIZE);
                }
            }
        }
        Element linkEl = com.melsanex.common.util.XmlUtil.getChild("link", element);
        if (linkEl != null) {
            // The whole link element is parsed in one try. An invalid name stops it there, leaving
            // any entries already added.
            try {
                linkType = Enums.LinkType.valueOf(linkEl.getAttribute("defaultType"));
                useDefaultLinkType = com.melsanex.common.CommonUtil.toBoolean(linkEl.getAttribute("useDefault"));
                chartLinks.clear();
                for (Element mapEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("map", linkEl)) {
                    chartLinks.put(Enums.ChartLink.fromString(mapEl.getAttribute("link")),
                            Enums.LinkType.valueOf(mapEl.getAttribute("type")));
                }
            } catch (Exception e) {}
        }
        Element logEl = com.melsanex.common.util.XmlUtil.getChild("log", element);
        // The logger level is always set: INFO when the element is missing or its level cannot be
        // parsed.
        Level level = Level.INFO;
        if (logEl != null) {
            try {
                level = Level.parse(logEl.getAttribute("level"));
            } catch (Exception e) {}
        }
        com.melsanex.common.CommonUtil.logger.setLevel(level);
        // Custom bar and chart themes are registered before the theme element is read, so a saved
        // theme id can refer to one of them.
        Element barThemesEl = com.melsanex.common.util.XmlUtil.getChild("bar_themes", element);
        if (barThemesEl != null) {
            for (Element barThemeEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("bar_theme", barThemesEl)) {
                CustomBarTheme theme = new CustomBarTheme();
                theme.readXML(barThemeEl);
                BarTheme.register(theme);
            }
        }
        Element chartThemesEl = com.melsanex.common.util.XmlUtil.getChild("chart_themes", element);
        if (chartThemesEl != null) {
            for (Element chartThemeEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("chart_theme", chartThemesEl)) {
                CustomChartTheme theme = new CustomChartTheme();
                theme.readXML(chartThemeEl);
                ChartTheme.register(theme);
            }
        }
        Element themeEl = com.melsanex.common.util.XmlUtil.getChild("theme", element);
        if (themeEl != null) {
            ChartTheme theme = ChartTheme.getTheme(themeEl.getAttribute("chart"));
            BarTheme barTheme = BarTheme.getTheme(themeEl.getAttribute("bar"));
            // forceTheme lets the caller apply the saved theme even when the theme is locked.
            if (forceTheme || !UIUtil.themeLocked) {
                ChartUtil.setThemes(theme, barTheme);
            }
        }
        Element mouseEl = com.melsanex.common.util.XmlUtil.getChild("mouse", element);
        if (mouseEl != null) {
            String enabledAttr = mouseEl.getAttribute("enabled");
            if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                mouseEnabled = com.melsanex.common.CommonUtil.toBoolean(enabledAttr);
            }
            String invertAttr = mouseEl.getAttribute("invert");
            if (!com.melsanex.common.CommonUtil.isEmpty(invertAttr)) {
                invertWheel = com.melsanex.common.CommonUtil.toBoolean(invertAttr);
            }
            // A missing invertAlt copies the invert value, so a file without it inverts both
            // wheels together.
            String invertAltAttr = mouseEl.getAttribute("invertAlt");
            if (!com.melsanex.common.CommonUtil.isEmpty(invertAltAttr)) {
                invertAltWheel = com.melsanex.common.CommonUtil.toBoolean(invertAltAttr);
            } else {
                invertAltWheel = invertWheel;
            }
            // Only the plain and Alt wheel actions exist in this format; the Shift wheel action
            // keeps its current value.
            String wheelActionAttr = mouseEl.getAttribute("wheelAction");
            if (!com.melsanex.common.CommonUtil.isEmpty(wheelActionAttr)) {
                setWheelAction(Enums.WheelAction.valueOf(wheelActionAttr));
            }
            String altWheelActionAttr = mouseEl.getAttribute("altWheelAction");
            if (!com.melsanex.common.CommonUtil.isEmpty(altWheelActionAttr)) {
                setAltWheelAction(Enums.WheelAction.valueOf(altWheelActionAttr));
            }
        }
        Element tradeHistoryEl = com.melsanex.common.util.XmlUtil.getChild("trade_history", element);
        if (tradeHistoryEl != null) {
            String displayModeAttr = tradeHistoryEl.getAttribute("displayMode");
            if (!com.melsanex.common.CommonUtil.isEmpty(displayModeAttr)) {
                setTradeHistoryDisplay(Enums.TradeHistoryDisplay.valueOf(displayModeAttr));
            }
            String showQuantityAttr = tradeHistoryEl.getAttribute("showQuantity");
            if (!com.melsanex.common.CommonUtil.isEmpty(showQuantityAttr)) {
                setTradeHistoryShowQuantity(com.melsanex.common.CommonUtil.toBoolean(showQuantityAttr));
            }
            String showPriceAttr = tradeHistoryEl.getAttribute("showPrice");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPriceAttr)) {
                setTradeHistoryShowPrice(com.melsanex.common.CommonUtil.toBoolean(showPriceAttr));
            }
            String showPnlAttr = tradeHistoryEl.getAttribute("showPnl");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPnlAttr)) {
                setTradeHistoryShowPnl(com.melsanex.common.CommonUtil.toBoolean(showPnlAttr));
            }
            String showPipsAttr = tradeHistoryEl.getAttribute("showPips");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPipsAttr)) {
                setTradeHistoryShowPips(com.melsanex.common.CommonUtil.toBoolean(showPipsAttr));
            }
            String showHoverAttr = tradeHistoryEl.getAttribute("showHover");
            if (!com.melsanex.common.CommonUtil.isEmpty(showHoverAttr)) {
                setTradeHistoryShowHover(com.melsanex.common.CommonUtil.toBoolean(showHoverAttr));
            }
            String showLabelsAttr = tradeHistoryEl.getAttribute("showLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLabelsAttr)) {
                setTradeHistoryShowLabels(com.melsanex.common.CommonUtil.toBoolean(showLabelsAttr));
            }
            String showLinesAttr = tradeHistoryEl.getAttribute("showLines");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLinesAttr)) {
                setTradeHistoryShowLines(com.melsanex.common.CommonUtil.toBoolean(showLinesAttr));
            }
            String showIndicatorsAttr = tradeHistoryEl.getAttribute("showIndicators");
            if (!com.melsanex.common.CommonUtil.isEmpty(showIndicatorsAttr)) {
                setTradeHistoryShowIndicators(com.melsanex.common.CommonUtil.toBoolean(showIndicatorsAttr));
            }
        }
        // The misc element holds attributes for many areas. Each is applied only when present,
        // with tick-chart intervals going to histDataSettings and dock options to dockSettings.
        Element miscEl = com.melsanex.common.util.XmlUtil.getChild("misc", element);
        if (miscEl != null) {
            String confirmExitAttr = miscEl.getAttribute("confirmExit");
            if (!com.melsanex.common.CommonUtil.isEmpty(confirmExitAttr)) {
                setConfirmExit(com.melsanex.common.CommonUtil.toBoolean(confirmExitAttr));
            }
            String tickIntervalAttr = miscEl.getAttribute("tickInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(tickIntervalAttr)) {
                histDataSettings.set("tickInterval", com.melsanex.common.CommonUtil.toInt(tickIntervalAttr));
            }
            String volumeIntervalAttr = miscEl.getAttribute("volumeInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(volumeIntervalAttr)) {
                histDataSettings.set("volumeInterval", com.melsanex.common.CommonUtil.toInt(volumeIntervalAttr));
            }
            String intervalPointsAttr = miscEl.getAttribute("intervalPoints");
            if (!com.melsanex.common.CommonUtil.isEmpty(intervalPointsAttr)) {
                histDataSettings.set("intervalPoints", com.melsanex.common.CommonUtil.toBoolean(intervalPointsAttr));
            }
            String rangeIntervalAttr = miscEl.getAttribute("rangeInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(rangeIntervalAttr)) {
                histDataSettings.set("rangeInterval", com.melsanex.common.CommonUtil.toInt(rangeIntervalAttr));
            }
            String renkoIntervalAttr = miscEl.getAttribute("renkoInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(renkoIntervalAttr)) {
                histDataSettings.set("renkoInterval", com.melsanex.common.CommonUtil.toInt(renkoIntervalAttr));
            }
            String showRenkoTailsAttr = miscEl.getAttribute("showRenkoTails");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRenkoTailsAttr)) {
                histDataSettings.set("showRenkoTails", com.melsanex.common.CommonUtil.toBoolean(showRenkoTailsAttr));
            }
            String hRenkoIntervalAttr = miscEl.getAttribute("hRenkoInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(hRenkoIntervalAttr)) {
                histDataSettings.set("hrenkoInterval", com.melsanex.common.CommonUtil.toInt(hRenkoIntervalAttr));
            }
            String hRenkoReverseIntervalAttr = miscEl.getAttribute("hRenkoReverseInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(hRenkoReverseIntervalAttr)) {
                histDataSettings.set("hrenkoReverseInterval", com.melsanex.common.CommonUtil.toInt(hRenkoReverseIntervalAttr));
            }
            String showHRenkoTailsAttr = miscEl.getAttribute("showHRenkoTails");
            if (!com.melsanex.common.CommonUtil.isEmpty(showHRenkoTailsAttr)) {
                histDataSettings.set("showHRenkoTails", com.melsanex.common.CommonUtil.toBoolean(showHRenkoTailsAttr));
            }
            String normalizeHRenkoAttr = miscEl.getAttribute("normalizeHRenko");
            if (!com.melsanex.common.CommonUtil.isEmpty(normalizeHRenkoAttr)) {
                histDataSettings.set("normalizeHRenko", com.melsanex.common.CommonUtil.toBoolean(normalizeHRenkoAttr));
            }
            String rangeAllowGapsAttr = miscEl.getAttribute("rangeAllowGaps");
            if (!com.melsanex.common.CommonUtil.isEmpty(rangeAllowGapsAttr)) {
                histDataSettings.set("rangeAllowGaps", com.melsanex.common.CommonUtil.toBoolean(rangeAllowGapsAttr));
            }
            String pfIntervalAttr = miscEl.getAttribute("pfInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(pfIntervalAttr)) {
                histDataSettings.set("pfInterval", com.melsanex.common.CommonUtil.toInt(pfIntervalAttr));
            }
            String pfReverseIntervalAttr = miscEl.getAttribute("pfReverseInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(pfReverseIntervalAttr)) {
                histDataSettings.set("pfReverseInterval", com.melsanex.common.CommonUtil.toInt(pfReverseIntervalAttr));
            }
            String showPFColorsAttr = miscEl.getAttribute("showPFColors");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPFColorsAttr)) {
                histDataSettings.set("showPFColors", com.melsanex.common.CommonUtil.toBoolean(showPFColorsAttr));
            }
            String clock24Attr = miscEl.getAttribute("clock24");
            if (!com.melsanex.common.CommonUtil.isEmpty(clock24Attr)) {
                setClock24(com.melsanex.common.CommonUtil.toBoolean(clock24Attr));
            }
            String autoSaveAttr = miscEl.getAttribute("autoSave");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoSaveAttr)) {
                setAutoSave(com.melsanex.common.CommonUtil.toBoolean((Object) autoSaveAttr));
            }
            String minBarsAttr = miscEl.getAttribute("minBars");
            if (!com.melsanex.common.CommonUtil.isEmpty(minBarsAttr)) {
                chartSettings.set("minBars", com.melsanex.common.CommonUtil.toInt(minBarsAttr));
            }
            String autoSaveIntervalAttr = miscEl.getAttribute("autoSaveInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoSaveIntervalAttr)) {
                setAutoSaveInterval(com.melsanex.common.CommonUtil.toInt(autoSaveIntervalAttr));
            }
            String tickHistoryLimitAttr = miscEl.getAttribute("tickHistoryLimit");
            if (!com.melsanex.common.CommonUtil.isEmpty(tickHistoryLimitAttr)) {
                setTickHistoryLimit(com.melsanex.common.CommonUtil.toInt(tickHistoryLimitAttr));
            }
            String googlePollIntervalAttr = miscEl.getAttribute("googlePollInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(googlePollIntervalAttr)) {
                setGooglePollInterval(com.melsanex.common.CommonUtil.toInt(googlePollIntervalAttr));
            }
            String fxcmPollIntervalAttr = miscEl.getAttribute("FXCMPollInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(fxcmPollIntervalAttr)) {
                setFXCMPollInterval(com.melsanex.common.CommonUtil.toInt(fxcmPollIntervalAttr));
            }
            String oauthBrowserLoginAttr = miscEl.getAttribute("oauthBrowserLogin");
            if (!com.melsanex.common.CommonUtil.isEmpty(oauthBrowserLoginAttr)) {
                setOAuthBrowserLogin(com.melsanex.common.CommonUtil.toBoolean(oauthBrowserLoginAttr));
            }
            String useForwardContractsAttr = miscEl.getAttribute("useForwardContracts");
            if (!com.melsanex.common.CommonUtil.isEmpty(useForwardContractsAttr)) {
                setUseForwardContracts(com.melsanex.common.CommonUtil.toBoolean(useForwardContractsAttr));
            }
            String tabPlacementAttr = miscEl.getAttribute("tabPlacement");
            if (!com.melsanex.common.CommonUtil.isEmpty(tabPlacementAttr)) {
                // Unknown tab or page locations are ignored.
                try {
                    dockSettings.set("tabLoc", com.melsanex.common.Enums.TabLocation.valueOf(tabPlacementAttr));
                } catch (Exception e) {}
            }
            String pagePlacementAttr = miscEl.getAttribute("pagePlacement");
            if (!com.melsanex.common.CommonUtil.isEmpty(pagePlacementAttr)) {
                try {
                    dockSettings.set("pageLoc", com.melsanex.common.Enums.TabLocation.valueOf(pagePlacementAttr));
                } catch (Exception e) {}
            }
            String dividerSizeAttr = miscEl.getAttribute("dividerSize");
            if (!com.melsanex.common.CommonUtil.isEmpty(dividerSizeAttr)) {
                dockSettings.set("dividerSize", com.melsanex.common.CommonUtil.toInt(dividerSizeAttr));
            }
            String dockTabIconsAttr = miscEl.getAttribute("dockTabIcons");
            if (!com.melsanex.common.CommonUtil.isEmpty(dockTabIconsAttr)) {
                dockSettings.set("tabIcons", com.melsanex.common.CommonUtil.toBoolean(dockTabIconsAttr));
            }
            String dockConfirmClosePageAttr = miscEl.getAttribute("dockConfirmClosePage");
            if (!com.melsanex.common.CommonUtil.isEmpty(dockConfirmClosePageAttr)) {
                dockSettings.set("confirmClosePage", com.melsanex.common.CommonUtil.toBoolean(dockConfirmClosePageAttr));
            }
            String showNewsInBrowserAttr = miscEl.getAttribute("showNewsInBrowser");
            if (!com.melsanex.common.CommonUtil.isEmpty(showNewsInBrowserAttr)) {
                setShowNewsInBrowser(com.melsanex.common.CommonUtil.toBoolean(showNewsInBrowserAttr));
            }
            String newsEnabledAttr = miscEl.getAttribute("newsEnabled");
            if (!com.melsanex.common.CommonUtil.isEmpty(newsEnabledAttr)) {
                setNewsEnabled(com.melsanex.common.CommonUtil.toBoolean(newsEnabledAttr));
            }
            String linkStackedChartsAttr = miscEl.getAttribute("linkStackedCharts");
            if (!com.melsanex.common.CommonUtil.isEmpty(linkStackedChartsAttr)) {
                linkStackedCharts = com.melsanex.common.CommonUtil.toBoolean(linkStackedChartsAttr);
            }
            String showTabBarSizeAttr = miscEl.getAttribute("showTabBarSize");
            if (!com.melsanex.common.CommonUtil.isEmpty(showTabBarSizeAttr)) {
                dockSettings.set("tabBarSize", com.melsanex.common.CommonUtil.toBoolean(showTabBarSizeAttr));
            }
            String showTabWLCountAttr = miscEl.getAttribute("showTabWLCount");
            if (!com.melsanex.common.CommonUtil.isEmpty(showTabWLCountAttr)) {
                dockSettings.set("tabWLCount", com.melsanex.common.CommonUtil.toBoolean(showTabWLCountAttr));
            }
            String importExportDirAttr = miscEl.getAttribute("importExportDir");
            if (!com.melsanex.common.CommonUtil.isEmpty(importExportDirAttr)) {
                setImportExportDir(new File(importExportDirAttr));
            }
            String lastDirAttr = miscEl.getAttribute("lastDir");
            if (!com.melsanex.common.CommonUtil.isEmpty(lastDirAttr)) {
                File file = new File(lastDirAttr);
                if (file.exists() && file.isDirectory()) {
                    setLastDir(file);
                }
            }
            // setBackupDir writes soundDir, the field the soundDir attribute fills next, so when
            // both attributes are present the soundDir value remains.
            String backupDirAttr = miscEl.getAttribute("backupDir");
            if (!com.melsanex.common.CommonUtil.isEmpty(backupDirAttr)) {
                setBackupDir(new File(backupDirAttr));
            }
            String soundDirAttr = miscEl.getAttribute("soundDir");
            if (!com.melsanex.common.CommonUtil.isEmpty(soundDirAttr)) {
                setSoundDir(new File(soundDirAttr));
            }
            String deleteExistingAttr = miscEl.getAttribute("deleteExisting");
            if (!com.melsanex.common.CommonUtil.isEmpty(deleteExistingAttr)) {
                setDeleteExisting(com.melsanex.common.CommonUtil.toBoolean(deleteExistingAttr));
            }
            String overlayVolumeAttr = miscEl.getAttribute("overlayVolume");
            if (!com.melsanex.common.CommonUtil.isEmpty(overlayVolumeAttr)) {
                chartSettings.set("overlayVolume", com.melsanex.common.CommonUtil.toBoolean(overlayVolumeAttr));
            }
            String showVolumeAttr = miscEl.getAttribute("showVolume");
            if (!com.melsanex.common.CommonUtil.isEmpty(showVolumeAttr)) {
                chartSettings.set("showVolume", com.melsanex.common.CommonUtil.toBoolean(showVolumeAttr));
            }
        }
        Element importExportEl = com.melsanex.common.util.XmlUtil.getChild("import_export", element);
        if (importExportEl != null) {
            String dirAttr = importExportEl.getAttribute("dir");
            if (!com.melsanex.common.CommonUtil.isEmpty(dirAttr)) {
                setImportExportDir(new File(dirAttr));
            }
            // Instruments whose key matches no registered instrument are skipped.
            for (Element instrumentEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("instrument", importExportEl)) {
                MWInstrument instrument = readInstrument(instrumentEl);
                if (instrument == null) {
                    continue;
                }
                setImportExportDir(instrument, new File(instrumentEl.getAttribute("dir")));
            }
        }
        Element dataImportExportEl = com.melsanex.common.util.XmlUtil.getChild("data_import_export", element);
        if (dataImportExportEl != null) {
            String dirAttr = dataImportExportEl.getAttribute("dir");
            if (!com.melsanex.common.CommonUtil.isEmpty(dirAttr)) {
                histDataSettings.set("dataExportDir", new File(dirAttr));
            }
            for (Element instrumentEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("instrument", dataImportExportEl)) {
                MWInstrument instrument = readInstrument(instrumentEl);
                if (instrument == null) {
                    continue;
                }
                histDataSettings.setDataExportDir(instrument, new File(instrumentEl.getAttribute("dir")));
            }
            String barSizeAttr = dataImportExportEl.getAttribute("barSize");
            if (!com.melsanex.common.CommonUtil.isEmpty(barSizeAttr)) {
                histDataSettings.set("deBarSize", com.melsanex.common.CommonUtil.toInt(barSizeAttr));
            }
            String barCountAttr = dataImportExportEl.getAttribute("barCount");
            if (!com.melsanex.common.CommonUtil.isEmpty(barCountAttr)) {
                histDataSettings.set("deBarCount", com.melsanex.common.CommonUtil.toInt(barCountAttr));
            }
            String barDataAttr = dataImportExportEl.getAttribute("barData");
            if (!com.melsanex.common.CommonUtil.isEmpty(barDataAttr)) {
                histDataSettings.set("deBarData", com.melsanex.platform.sdk.common.Enums.BarData.valueOf(barDataAttr));
            }
            String formatAttr = dataImportExportEl.getAttribute("format");
            if (!com.melsanex.common.CommonUtil.isEmpty(formatAttr)) {
                histDataSettings.set("deFormat", Enums.DataFormat.valueOf(formatAttr));
            }
        }
        // The import directory is kept only when it exists.
        Element dataImportEl = com.melsanex.common.util.XmlUtil.getChild("data_import", element);
        if (dataImportEl != null) {
            String dirAttr = dataImportEl.getAttribute("dir");
            if (!com.melsanex.common.CommonUtil.isEmpty(dirAttr)) {
                File file = new File(dirAttr);
                if (file.exists()) {
                    histDataSettings.set("dataImportDir", file);
                }
            }
        }
        Element saveImageEl = com.melsanex.common.util.XmlUtil.getChild("save_image", element);
        if (saveImageEl != null) {
            String dirAttr = saveImageEl.getAttribute("dir");
            if (!com.melsanex.common.CommonUtil.isEmpty(dirAttr)) {
                setSaveImageDir(new File(dirAttr));
            }
            for (Element instrumentEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("instrument", saveImageEl)) {
                MWInstrument instrument = readInstrument(instrumentEl);
                if (instrument == null) {
                    continue;
                }
                setSaveImageDir(instrument, new File(instrumentEl.getAttribute("dir")));
            }
        }
        // saveAllAsImageDir is not among the keys getNVPs writes.
        Element saveAllAsImageEl = com.melsanex.common.util.XmlUtil.getChild("save_all_as_image", element);
        if (saveAllAsImageEl != null) {
            String dirAttr = saveAllAsImageEl.getAttribute("dir");
            if (!com.melsanex.common.CommonUtil.isEmpty(dirAttr)) {
                saveAllAsImageDir = new File(dirAttr);
            }
        }
        Element priceIndicatorsEl = com.melsanex.common.util.XmlUtil.getChild("price_indicators", element);
        if (priceIndicatorsEl != null) {
            ArrayList priceIndicators = new ArrayList<>();
            for (Element indicatorEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("indicator", priceIndicatorsEl)) {
                priceIndicators.add(IndicatorHome.readXML(indicatorEl));
            }
            chartSettings.set("priceIndicators", priceIndicators);
        }
        // Only enabled labels are kept. A label whose type already appears is logged and dropped,
        // so the first of two BAR_COUNT_DOWN entries wins. Each label is parsed in its own try.
        Element chartLabelsEl = com.melsanex.common.util.XmlUtil.getChild("chart_labels", element);
        if (chartLabelsEl != null) {
            ArrayList labels = new ArrayList<>();
            for (Element chartLabelEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("chart_label", chartLabelsEl)) {
                try {
                    String enabledAttr = chartLabelEl.getAttribute("enabled");
                    if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr) && com.melsanex.common.CommonUtil.toBoolean(enabledAttr)) {
                        ChartLabelSettings label = new ChartLabelSettings(chartLabelEl);
                        // Duplicates are found by comparing types with every label already
                        // collected.
                        int duplicate = 0;
                        for (ChartLabelSettings existing : (ArrayList<ChartLabelSettings>) labels) {
                            if (existing.getType() == label.getType()) {
                                com.melsanex.common.CommonUtil.logger.warning("Config::read() ignoring duplicate chart label: "
                                        + existing.getType());
                                duplicate = 1;
                            }
                        }
                        if (duplicate == 0) {
                            labels.add(label);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            chartSettings.set("chartLabels", labels);
        }
        // Chart attributes are copied one by one into chartSettings, each only when present.
        Element chartEl = com.melsanex.common.util.XmlUtil.getChild("chart", element);
        if (chartEl != null) {
            String gridAttr = chartEl.getAttribute("grid");
            if (!com.melsanex.common.CommonUtil.isEmpty(gridAttr)) {
                chartSettings.set("grid", com.melsanex.common.CommonUtil.toBoolean(gridAttr));
            }
            String majorTimesAttr = chartEl.getAttribute("majorTimes");
            if (!com.melsanex.common.CommonUtil.isEmpty(majorTimesAttr)) {
                chartSettings.set("majorTimes", com.melsanex.common.CommonUtil.toBoolean(majorTimesAttr));
            }
            String tradeVisibleAttr = chartEl.getAttribute("tradeVisible");
            if (!com.melsanex.common.CommonUtil.isEmpty(tradeVisibleAttr)) {
                chartSettings.set("tradeVisible", com.melsanex.common.CommonUtil.toBoolean(tradeVisibleAttr));
            }
            String domVisibleAttr = chartEl.getAttribute("DOMVisible");
            if (!com.melsanex.common.CommonUtil.isEmpty(domVisibleAttr)) {
                chartSettings.set("DOMVisible", com.melsanex.common.CommonUtil.toBoolean(domVisibleAttr));
            }
            String calendarDaysAttr = chartEl.getAttribute("calendarDays");
            if (!com.melsanex.common.CommonUtil.isEmpty(calendarDaysAttr)) {
                chartSettings.set("calendarDays", com.melsanex.common.CommonUtil.toBoolean(calendarDaysAttr));
            }
            // useTitle true selects TITLE and false selects SYMBOL.
            String useTitleAttr = chartEl.getAttribute("useTitle");
            if (!com.melsanex.common.CommonUtil.isEmpty(useTitleAttr)) {
                chartSettings.set("chartSymbol",
                        com.melsanex.common.CommonUtil.toBoolean(useTitleAttr) ? Enums.ChartSymbol.TITLE
                        : Enums.ChartSymbol.SYMBOL);
            }
            // A tool that is unknown or not allowed is replaced by DRAG_TOOL.
            String defaultToolAttr = chartEl.getAttribute("defaultTool");
            if (!com.melsanex.common.CommonUtil.isEmpty(defaultToolAttr)) {
                Enums.Tool tool = Enums.Tool.find(defaultToolAttr);
                if (tool == null || !tool.isAllowed()) {
                    tool = Enums.Tool.DRAG_TOOL;
                }
                chartSettings.set("defaultTool", tool);
            }
            String revertToolAttr = chartEl.getAttribute("revertTool");
            if (!com.melsanex.common.CommonUtil.isEmpty(revertToolAttr)) {
                chartSettings.set("revertTool", com.melsanex.common.CommonUtil.toBoolean(revertToolAttr));
            }
            // Three attributes can set the shade: horizontal first, then vertical, then an
            // explicit shade name. The later one overrides, so shadeHorizontal true with shade
            // VERTICAL ends as VERTICAL.
            String shadeHorizontalAttr = chartEl.getAttribute("shadeHorizontal");
            if (!com.melsanex.common.CommonUtil.isEmpty(shadeHorizontalAttr) && com.melsanex.common.CommonUtil.toBoolean(shadeHorizontalAttr)) {
                chartSettings.set("shade", Enums.ChartShade.HORIZONTAL);
            }
            String shadeVerticalAttr = chartEl.getAttribute("shadeVertical");
            if (!com.melsanex.common.CommonUtil.isEmpty(shadeVerticalAttr) && com.melsanex.common.CommonUtil.toBoolean(shadeVerticalAttr)) {
                chartSettings.set("shade", Enums.ChartShade.VERTICAL);
            }
            String shadeAttr = chartEl.getAttribute("shade");
            if (!com.melsanex.common.CommonUtil.isEmpty(shadeAttr)) {
                try {
                    chartSettings.set("shade", Enums.ChartShade.valueOf(shadeAttr));
                } catch (Exception e) {}
            }
            String rangeUseBarsAttr = chartEl.getAttribute("rangeUseBars");
            if (com.melsanex.common.CommonUtil.isEmpty(rangeUseBarsAttr)) {
                // fall back to the alternate attribute name
                rangeUseBarsAttr = chartEl.getAttribute("useMinuteBarsForTickCharts");
            }
            if (!com.melsanex.common.CommonUtil.isEmpty(rangeUseBarsAttr)) {
                histDataSettings.set("useHistorical", com.melsanex.common.CommonUtil.toBoolean(rangeUseBarsAttr));
            }
            String restartTickBarsDailyAttr = chartEl.getAttribute("restartTickBarsDaily");
            if (!com.melsanex.common.CommonUtil.isEmpty(restartTickBarsDailyAttr)) {
                histDataSettings.set("restartDaily", com.melsanex.common.CommonUtil.toBoolean(restartTickBarsDailyAttr));
            }
            String snapOpenCloseAttr = chartEl.getAttribute("snapOpenClose");
            if (!com.melsanex.common.CommonUtil.isEmpty(snapOpenCloseAttr)) {
                chartSettings.set("snapOpenClose", com.melsanex.common.CommonUtil.toBoolean(snapOpenCloseAttr));
            }
            String studyLabelsAttr = chartEl.getAttribute("studyLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyLabelsAttr)) {
                chartSettings.set("studyLabels", com.melsanex.common.CommonUtil.toBoolean(studyLabelsAttr));
            }
            String studyTitleSimpleAttr = chartEl.getAttribute("studyTitleSimple");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyTitleSimpleAttr)) {
                chartSettings.set("studyTitleSimple", com.melsanex.common.CommonUtil.toBoolean(studyTitleSimpleAttr));
            }
            String studyLayoutAttr = chartEl.getAttribute("studyLayout");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyLayoutAttr)) {
                try {
                    chartSettings.set("studyLayout", Enums.Layout.valueOf(studyLayoutAttr));
                } catch (Exception e) {}
            }
            String groupStudiesAttr = chartEl.getAttribute("groupStudies");
            if (!com.melsanex.common.CommonUtil.isEmpty(groupStudiesAttr)) {
                chartSettings.set("groupStudies", com.melsanex.common.CommonUtil.toBoolean(groupStudiesAttr));
            }
            String rangeOutlineAttr = chartEl.getAttribute("rangeOutline");
            if (!com.melsanex.common.CommonUtil.isEmpty(rangeOutlineAttr)) {
                chartSettings.set("rangeOutline", com.melsanex.common.CommonUtil.toBoolean(rangeOutlineAttr));
            }
            String crossHairAttr = chartEl.getAttribute("crossHair");
            if (!com.melsanex.common.CommonUtil.isEmpty(crossHairAttr)) {
                chartSettings.set("crossHair", com.melsanex.common.CommonUtil.toBoolean(crossHairAttr));
            }
            String doubleCrossHairAttr = chartEl.getAttribute("doubleCrossHair");
            if (!com.melsanex.common.CommonUtil.isEmpty(doubleCrossHairAttr)) {
                chartSettings.set("doubleCrossHair", com.melsanex.common.CommonUtil.toBoolean(doubleCrossHairAttr));
            }
            String globalCrossHairAttr = chartEl.getAttribute("globalCrossHair");
            if (!com.melsanex.common.CommonUtil.isEmpty(globalCrossHairAttr)) {
                chartSettings.set("globalCrossHair", com.melsanex.common.CommonUtil.toBoolean(globalCrossHairAttr));
            }
            String solidCrossHairAttr = chartEl.getAttribute("solidCrossHair");
            if (!com.melsanex.common.CommonUtil.isEmpty(solidCrossHairAttr)) {
                chartSettings.set("solidCrossHair", com.melsanex.common.CommonUtil.toBoolean(solidCrossHairAttr));
            }
            String lockScrollAttr = chartEl.getAttribute("lockScroll");
            if (!com.melsanex.common.CommonUtil.isEmpty(lockScrollAttr)) {
                chartSettings.set("lockScroll", com.melsanex.common.CommonUtil.toBoolean(lockScrollAttr));
            }
            String studyBarUpdatesAttr = chartEl.getAttribute("studyBarUpdates");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyBarUpdatesAttr)) {
                chartSettings.set("studyBarUpdates", com.melsanex.common.CommonUtil.toBoolean(studyBarUpdatesAttr));
            }
            String studyDockLongNamesAttr = chartEl.getAttribute("studyDockLongNames");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyDockLongNamesAttr)) {
                chartSettings.set("studyDockLongNames", com.melsanex.common.CommonUtil.toBoolean(studyDockLongNamesAttr));
            }
            String studyUseAccountPositionAttr = chartEl.getAttribute("studyUseAccountPosition");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyUseAccountPositionAttr)) {
                chartSettings.set("studyUseAccountPosition", com.melsanex.common.CommonUtil.toBoolean(studyUseAccountPositionAttr));
            }
            String studyLegendValuesAttr = chartEl.getAttribute("studyLegendValues");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyLegendValuesAttr)) {
                chartSettings.set("studyLegendValues", com.melsanex.common.CommonUtil.toBoolean(studyLegendValuesAttr));
            }
            String showButtonsAttr = chartEl.getAttribute("showButtons");
            if (!com.melsanex.common.CommonUtil.isEmpty(showButtonsAttr)) {
                chartSettings.set("buttons", com.melsanex.common.CommonUtil.toBoolean(showButtonsAttr));
            }
            String plLadderAttr = chartEl.getAttribute("plLadder");
            if (!com.melsanex.common.CommonUtil.isEmpty(plLadderAttr)) {
                chartSettings.set("plLadder", com.melsanex.common.CommonUtil.toBoolean(plLadderAttr));
            }
            String showExchangeAttr = chartEl.getAttribute("showExchange");
            if (!com.melsanex.common.CommonUtil.isEmpty(showExchangeAttr)) {
                chartSettings.set("showExchange", com.melsanex.common.CommonUtil.toBoolean(showExchangeAttr));
            }
            String showSymbolAttr = chartEl.getAttribute("showSymbol");
            if (!com.melsanex.common.CommonUtil.isEmpty(showSymbolAttr)) {
                chartSettings.set("showSymbol", com.melsanex.common.CommonUtil.toBoolean(showSymbolAttr));
            }
            String showBarSizeAttr = chartEl.getAttribute("showBarSize");
            if (!com.melsanex.common.CommonUtil.isEmpty(showBarSizeAttr)) {
                chartSettings.set("showBarSize", com.melsanex.common.CommonUtil.toBoolean(showBarSizeAttr));
            }
            String showAnalysisNameAttr = chartEl.getAttribute("showAnalysisName");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAnalysisNameAttr)) {
                chartSettings.set("showAnalysisName", com.melsanex.common.CommonUtil.toBoolean(showAnalysisNameAttr));
            }
            String autoScaleAttr = chartEl.getAttribute("autoScale");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoScaleAttr)) {
                chartSettings.set("autoScale", com.melsanex.common.CommonUtil.toBoolean(autoScaleAttr));
            }
            String lockStudiesAttr = chartEl.getAttribute("lockStudies");
            if (!com.melsanex.common.CommonUtil.isEmpty(lockStudiesAttr)) {
                chartSettings.set("lockStudies", com.melsanex.common.CommonUtil.toBoolean(lockStudiesAttr));
            }
            String autoScalePriceOnlyAttr = chartEl.getAttribute("autoScalePriceOnly");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoScalePriceOnlyAttr)) {
                chartSettings.set("autoScalePriceOnly", com.melsanex.common.CommonUtil.toBoolean(autoScalePriceOnlyAttr));
            }
            String infoOnSelectAttr = chartEl.getAttribute("infoOnSelect");
            if (!com.melsanex.common.CommonUtil.isEmpty(infoOnSelectAttr)) {
                chartSettings.set("infoOnSelect", com.melsanex.common.CommonUtil.toBoolean(infoOnSelectAttr));
            }
            String wedgeUseAngleAttr = chartEl.getAttribute("wedgeUseAngle");
            if (!com.melsanex.common.CommonUtil.isEmpty(wedgeUseAngleAttr)) {
                chartSettings.set("wedgeUseAngle", com.melsanex.common.CommonUtil.toBoolean(wedgeUseAngleAttr));
            }
            String linkMinRestoreAttr = chartEl.getAttribute("linkMinRestore");
            if (!com.melsanex.common.CommonUtil.isEmpty(linkMinRestoreAttr)) {
                chartSettings.set("linkMinRestore", com.melsanex.common.CommonUtil.toBoolean(linkMinRestoreAttr));
            }
            String confirmExitAttr = chartEl.getAttribute("confirmExit");
            if (!com.melsanex.common.CommonUtil.isEmpty(confirmExitAttr)) {
                chartSettings.set("confirmExit", com.melsanex.common.CommonUtil.toBoolean(confirmExitAttr));
            }
            String autoBidAskIndAttr = chartEl.getAttribute("autoBidAskInd");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoBidAskIndAttr)) {
                chartSettings.set("autoBidAskInd", com.melsanex.common.CommonUtil.toBoolean(autoBidAskIndAttr));
            }
            String barLineWidthAttr = chartEl.getAttribute("barLineWidth");
            if (!com.melsanex.common.CommonUtil.isEmpty(barLineWidthAttr)) {
                chartSettings.set("barLineWidth", com.melsanex.common.CommonUtil.toFloat(barLineWidthAttr));
            }
            String barTypeAttr = chartEl.getAttribute("barType");
            if (!com.melsanex.common.CommonUtil.isEmpty(barTypeAttr)) {
                chartSettings.set("barType", Enums.BarType.valueOf(barTypeAttr));
            }
            String barDataAttr = chartEl.getAttribute("barData");
            if (!com.melsanex.common.CommonUtil.isEmpty(barDataAttr)) {
                chartSettings.set("barData", com.melsanex.platform.sdk.common.Enums.BarData.valueOf(barDataAttr));
            }
            String barSchemeAttr = chartEl.getAttribute("barScheme");
            if (!com.melsanex.common.CommonUtil.isEmpty(barSchemeAttr)) {
                chartSettings.set("barScheme", Enums.BarScheme.valueOf(barSchemeAttr));
            }
            String barSizeAttr = chartEl.getAttribute("barSize");
            if (!com.melsanex.common.CommonUtil.isEmpty(barSizeAttr)) {
                chartSettings.set("barSize", com.melsanex.common.CommonUtil.toInt(barSizeAttr));
                // fall back to 15 when the stored bar size resolves to nothing
                if (getBarSize(null) == 0) {
                    chartSettings.set("barSize", 15);
                }
            }
            String studyPrefHeightAttr = chartEl.getAttribute("studyPrefHeight");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyPrefHeightAttr)) {
                chartSettings.set("studyPrefHeight", com.melsanex.common.CommonUtil.toInt(studyPrefHeightAttr));
            }
            String showHighIndicatorAttr = chartEl.getAttribute("showHighIndicator");
            // The indicator settings are fetched once, and every showXxxIndicator and showXxxLine
            // attribute below stores back the changed copy that IndicatorHome returns.
            IndicatorSettings indicators = chartSettings.getIndicators();
            if (!com.melsanex.common.CommonUtil.isEmpty(showHighIndicatorAttr)) {
                indicators.set(IndicatorHome.setEnabled(indicators.getHigh(), com.melsanex.common.CommonUtil.toBoolean(showHighIndicatorAttr)));
            }
            String showLowIndicatorAttr = chartEl.getAttribute("showLowIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLowIndicatorAttr)) {
                indicators.set(IndicatorHome.setEnabled(indicators.getLow(), com.melsanex.common.CommonUtil.toBoolean(showLowIndicatorAttr)));
            }
            String showMidpointIndicatorAttr = chartEl.getAttribute("showMidpointIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showMidpointIndicatorAttr)) {
                indicators.set(IndicatorHome.setEnabled(indicators.getMidpoint(), com.melsanex.common.CommonUtil.toBoolean(showMidpointIndicatorAttr)));
            }
            String showPriceIndicatorAttr = chartEl.getAttribute("showPriceIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPriceIndicatorAttr)) {
                indicators.set(IndicatorHome.setEnabled(indicators.getLast(), com.melsanex.common.CommonUtil.toBoolean(showPriceIndicatorAttr)));
            }
            String showBidIndicatorAttr = chartEl.getAttribute("showBidIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showBidIndicatorAttr)) {
                indicators.set(IndicatorHome.setEnabled(indicators.getBid(), com.melsanex.common.CommonUtil.toBoolean(showBidIndicatorAttr)));
            }
            String showAskIndicatorAttr = chartEl.getAttribute("showAskIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAskIndicatorAttr)) {
                indicators.set(IndicatorHome.setEnabled(indicators.getAsk(), com.melsanex.common.CommonUtil.toBoolean(showAskIndicatorAttr)));
            }
            String showCloseIndicatorAttr = chartEl.getAttribute("showCloseIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showCloseIndicatorAttr)) {
                indicators.set(IndicatorHome.setEnabled(indicators.getClose(), com.melsanex.common.CommonUtil.toBoolean(showCloseIndicatorAttr)));
            }
            String showOpenIndicatorAttr = chartEl.getAttribute("showOpenIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showOpenIndicatorAttr)) {
                indicators.set(IndicatorHome.setEnabled(indicators.getOpen(), com.melsanex.common.CommonUtil.toBoolean(showOpenIndicatorAttr)));
            }
            String showHighLineAttr = chartEl.getAttribute("showHighLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showHighLineAttr)) {
                indicators.set(IndicatorHome.setShowLine(indicators.getHigh(), com.melsanex.common.CommonUtil.toBoolean(showHighLineAttr)));
            }
            String showLowLineAttr = chartEl.getAttribute("showLowLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLowLineAttr)) {
                indicators.set(IndicatorHome.setShowLine(indicators.getLow(), com.melsanex.common.CommonUtil.toBoolean(showLowLineAttr)));
            }
            String showAskLineAttr = chartEl.getAttribute("showAskLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAskLineAttr)) {
                indicators.set(IndicatorHome.setShowLine(indicators.getAsk(), com.melsanex.common.CommonUtil.toBoolean(showAskLineAttr)));
            }
            String showBidLineAttr = chartEl.getAttribute("showBidLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showBidLineAttr)) {
                indicators.set(IndicatorHome.setShowLine(indicators.getBid(), com.melsanex.common.CommonUtil.toBoolean(showBidLineAttr)));
            }
            String showPriceLineAttr = chartEl.getAttribute("showPriceLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPriceLineAttr)) {
                indicators.set(IndicatorHome.setShowLine(indicators.getLast(), com.melsanex.common.CommonUtil.toBoolean(showPriceLineAttr)));
            }
            String showMidpointLineAttr = chartEl.getAttribute("showMidpointLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showMidpointLineAttr)) {
                indicators.set(IndicatorHome.setShowLine(indicators.getMidpoint(), com.melsanex.common.CommonUtil.toBoolean(showMidpointLineAttr)));
            }
            String showExtendedDataAttr = chartEl.getAttribute("showExtendedData");
            if (!com.melsanex.common.CommonUtil.isEmpty(showExtendedDataAttr)) {
                chartSettings.set("extendedData", com.melsanex.common.CommonUtil.toBoolean(showExtendedDataAttr));
            }
            String barSizeSelectorAttr = chartEl.getAttribute("barSizeSelector");
            if (!com.melsanex.common.CommonUtil.isEmpty(barSizeSelectorAttr)) {
                chartSettings.set("barSizeSelector", com.melsanex.common.CommonUtil.toBoolean(barSizeSelectorAttr));
            }
            String birdsEyeViewAttr = chartEl.getAttribute("birdsEyeView");
            if (!com.melsanex.common.CommonUtil.isEmpty(birdsEyeViewAttr)) {
                chartSettings.set("birdsEyeView", com.melsanex.common.CommonUtil.toBoolean(birdsEyeViewAttr));
            }
            String birdsEyeLinesAttr = chartEl.getAttribute("birdsEyeLines");
            if (!com.melsanex.common.CommonUtil.isEmpty(birdsEyeLinesAttr)) {
                chartSettings.set("birdsEyeLines", com.melsanex.common.CommonUtil.toBoolean(birdsEyeLinesAttr));
            }
            String hoverPopupEnabledAttr = chartEl.getAttribute("hoverPopupEnabled");
            if (!com.melsanex.common.CommonUtil.isEmpty(hoverPopupEnabledAttr)) {
                chartSettings.set("hoverPopupEnabled", com.melsanex.common.CommonUtil.toBoolean(hoverPopupEnabledAttr));
            }
            String hoverPopupDelayAttr = chartEl.getAttribute("hoverPopupDelay");
            if (!com.melsanex.common.CommonUtil.isEmpty(hoverPopupDelayAttr)) {
                chartSettings.set("hoverPopupDelay", com.melsanex.common.CommonUtil.toInt(hoverPopupDelayAttr));
            }
            String drawCandleOutlineAttr = chartEl.getAttribute("drawCandleOutline");
            if (!com.melsanex.common.CommonUtil.isEmpty(drawCandleOutlineAttr)) {
                chartSettings.set("drawCandleOutline", com.melsanex.common.CommonUtil.toBoolean(drawCandleOutlineAttr));
            }
            String priceAxisSpacingAttr = chartEl.getAttribute("priceAxisSpacing");
            if (!com.melsanex.common.CommonUtil.isEmpty(priceAxisSpacingAttr)) {
                chartSettings.set("priceAxisSpacing", com.melsanex.common.CommonUtil.toInt(priceAxisSpacingAttr));
            }
            String timeAxisSpacingAttr = chartEl.getAttribute("timeAxisSpacing");
            if (!com.melsanex.common.CommonUtil.isEmpty(timeAxisSpacingAttr)) {
                chartSettings.set("timeAxisSpacing", com.melsanex.common.CommonUtil.toInt(timeAxisSpacingAttr));
            }
            String axisStyleAttr = chartEl.getAttribute("axisStyle");
            if (!com.melsanex.common.CommonUtil.isEmpty(axisStyleAttr)) {
                chartSettings.set("axisStyle", Enums.AxisStyle.valueOf(axisStyleAttr));
            }
            String middleLineAttr = chartEl.getAttribute("middleLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(middleLineAttr)) {
                chartSettings.set("middleLine", com.melsanex.common.CommonUtil.toBoolean(middleLineAttr));
            }
            String infoAttr = chartEl.getAttribute("info");
            if (!com.melsanex.common.CommonUtil.isEmpty(infoAttr)) {
                chartSettings.set("info", com.melsanex.common.CommonUtil.toBoolean(infoAttr));
            }
            String fillAreaAttr = chartEl.getAttribute("fillArea");
            if (!com.melsanex.common.CommonUtil.isEmpty(fillAreaAttr)) {
                chartSettings.set("fillArea", com.melsanex.common.CommonUtil.toBoolean(fillAreaAttr));
            }
            String barWidthAttr = chartEl.getAttribute("barWidth");
            if (!com.melsanex.common.CommonUtil.isEmpty(barWidthAttr)) {
                chartSettings.set("barWidth", com.melsanex.common.CommonUtil.toInt(barWidthAttr));
            }
            String displayBarsAttr = chartEl.getAttribute("displayBars");
            if (!com.melsanex.common.CommonUtil.isEmpty(displayBarsAttr)) {
                chartSettings.set("displayBars", com.melsanex.common.CommonUtil.toDouble(displayBarsAttr));
            }
            String topSpaceAttr = chartEl.getAttribute("topSpace");
            if (!com.melsanex.common.CommonUtil.isEmpty(topSpaceAttr)) {
                chartSettings.set("topSpace", com.melsanex.common.CommonUtil.toInt(topSpaceAttr));
            }
            String bottomSpaceAttr = chartEl.getAttribute("bottomSpace");
            if (!com.melsanex.common.CommonUtil.isEmpty(bottomSpaceAttr)) {
                chartSettings.set("bottomSpace", com.melsanex.common.CommonUtil.toInt(bottomSpaceAttr));
            }
            String maxLinearBarsAttr = chartEl.getAttribute("maxLinearBars");
            if (!com.melsanex.common.CommonUtil.isEmpty(maxLinearBarsAttr)) {
                chartSettings.set("maxLinearBars", com.melsanex.common.CommonUtil.toInt(maxLinearBarsAttr));
            }
            String maxNonLinearBarsAttr = chartEl.getAttribute("maxNonLinearBars");
            if (!com.melsanex.common.CommonUtil.isEmpty(maxNonLinearBarsAttr)) {
                chartSettings.set("maxNonLinearBars", com.melsanex.common.CommonUtil.toInt(maxNonLinearBarsAttr));
            }
            String resolveTrendLinesAttr = chartEl.getAttribute("resolveTrendLines");
            if (!com.melsanex.common.CommonUtil.isEmpty(resolveTrendLinesAttr)) {
                chartSettings.set("resolveTrendLines", com.melsanex.common.CommonUtil.toBoolean(resolveTrendLinesAttr));
            }
            // parseClickShortcut returns null for an empty, unknown or unsupported name, and then
            // the setting is left unchanged.
            Enums.ClickShortcut shiftClick = parseClickShortcut(chartEl.getAttribute("shiftClick"));
            if (shiftClick != null) {
                chartSettings.set("shiftClick", shiftClick);
            }
            Enums.ClickShortcut ctrlClick = parseClickShortcut(chartEl.getAttribute("ctrlClick"));
            if (ctrlClick != null) {
                chartSettings.set("ctrlClick", ctrlClick);
            }
            Enums.ClickShortcut ctrlAltClick = parseClickShortcut(chartEl.getAttribute("ctrlAltClick"));
            if (ctrlAltClick != null) {
                chartSettings.set("ctrlAltClick", ctrlAltClick);
            }
            // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt zone
            // is stored as GMT rather than ignored.
            String timeZoneAttr = chartEl.getAttribute("timeZone");
            if (!com.melsanex.common.CommonUtil.isEmpty(timeZoneAttr)) {
                chartSettings.set("timeZone", TimeZone.getTimeZone(timeZoneAttr));
            }
            // The guide attributes here are applied without an emptiness check, so a guide element
            // sets all six values.
            Element guideEl = com.melsanex.common.util.XmlUtil.getChild("guide", chartEl);
            if (guideEl != null) {
                guideSettings.setLineWidth(com.melsanex.common.CommonUtil.toFloat(guideEl.getAttribute("lineWidth")));
                guideSettings.setUseLineColor(com.melsanex.common.CommonUtil.toBoolean(guideEl.getAttribute("useLineColor")));
                guideSettings.setDash(com.melsanex.common.CommonUtil.toDash(guideEl.getAttribute("dash")));
                guideSettings.setLineColor(com.melsanex.common.CommonUtil.toColor(com.melsanex.common.util.XmlUtil.getChild("lineColor", guideEl)));
                guideSettings.setLabelColor(com.melsanex.common.CommonUtil.toColor(com.melsanex.common.util.XmlUtil.getChild("labelColor", guideEl)));
                guideSettings.setTextColor(com.melsanex.common.CommonUtil.toColor(com.melsanex.common.util.XmlUtil.getChild("textColor", guideEl)));
            }
            // The templates element sets the default template and its options, and may reorder the
            // template registry.
            Element templatesEl = com.melsanex.common.util.XmlUtil.getChild("templates", chartEl);
            if (templatesEl != null) {
                defaultTemplate = templatesEl.getAttribute("default");
                useDefaultTemplate = com.melsanex.common.CommonUtil.toBoolean((Object) templatesEl.getAttribute("useDefault"));
                overwriteStudies = com.melsanex.common.CommonUtil.toBoolean(templatesEl.getAttribute("overwriteStudies"));
                confirmOverwriteStudies = com.melsanex.common.CommonUtil.toBoolean(templatesEl.getAttribute("confirmOverwriteStudies"));
                String showTitleAttr = templatesEl.getAttribute("showTitle");
                if (!com.melsanex.common.CommonUtil.isEmpty(showTitleAttr)) {
                    // showTitle true gives NAME_ONLY and false gives LABELS_ONLY. A title
                    // attribute read next overrides either.
                    templateTitle = com.melsanex.common.CommonUtil.toBoolean(showTitleAttr) ? Enums.TemplateTitle.NAME_ONLY
                            : Enums.TemplateTitle.LABELS_ONLY;
                }
                String titleAttr = templatesEl.getAttribute("title");
                if (!com.melsanex.common.CommonUtil.isEmpty(titleAttr)) {
                    try {
                        templateTitle = Enums.TemplateTitle.valueOf(titleAttr);
                    } catch (Exception e) {}
                }
                String linkAttr = templatesEl.getAttribute("link");
                if (!com.melsanex.common.CommonUtil.isEmpty(linkAttr)) {
                    linkTemplates = com.melsanex.common.CommonUtil.toBoolean(linkAttr);
                }
                // Each name in the order is tried first as a numeric id when it is numeric, then
                // as a template name. Names that match nothing are logged.
                String orderAttr = templatesEl.getAttribute("order");
                if (!com.melsanex.common.CommonUtil.isEmpty(orderAttr)) {
                    List order = com.melsanex.common.CommonUtil.split(orderAttr, ',');
                    List templates = new ArrayList<>();
                    int missing = 0;
                    for (String name : (List<String>) order) {
                        ChartTemplate template = null;
                        if (com.melsanex.common.CommonUtil.isNumeric(name)) {
                            template = ChartTemplate.find(com.melsanex.common.CommonUtil.toInt(name));
                        }
                        if (template == null) {
                            template = ChartTemplate.find(name);
                        }
                        if (template == null) {
                            com.melsanex.common.CommonUtil.logger.warning("Config::readConfig() unable to find template: " + name);
                            missing = 1;
                            continue;
                        }
                        templates.add(template);
                    }
                    // When any listed name is missing, every registered template not yet listed is
                    // appended. For example, an order of 3,Foo with Foo unknown gives template 3
                    // first, followed by all the others.
                    if (missing != 0) {
                        for (ChartTemplate template : (List<ChartTemplate>) ChartTemplate.getAll()) {
                            if (!templates.contains(template)) {
                                com.melsanex.common.CommonUtil.logger.warning("Config::readConfig() adding missing template: "
                                        + template.getName());
                                templates.add(template);
                            }
                        }
                    }
                    // The registry is replaced only when at least one template was found.
                    if (!com.melsanex.common.CommonUtil.isEmpty((Collection) templates)) {
                        ChartTemplate.setAll(templates);
                    }
                }
            }
            Element symbolWatermarkEl = com.melsanex.common.util.XmlUtil.getChild("symbol_watermark", chartEl);
            if (symbolWatermarkEl != null) {
                // enabled, useDefaultColor, showDesc and opacity are set even when their
                // attributes are missing; the rest only when present.
                chartSettings.set("showWM", com.melsanex.common.CommonUtil.toBoolean(symbolWatermarkEl.getAttribute("enabled")));
                chartSettings.set("wmUseDefColor",
                        com.melsanex.common.CommonUtil.toBoolean(symbolWatermarkEl.getAttribute("useDefaultColor")));
                chartSettings.set("wmShowDesc", com.melsanex.common.CommonUtil.toBoolean(symbolWatermarkEl.getAttribute("showDesc")));
                chartSettings.set("wmOpacity", com.melsanex.common.CommonUtil.toInt(symbolWatermarkEl.getAttribute("opacity")));
                String wmShowSymbolAttr = symbolWatermarkEl.getAttribute("showSymbol");
                if (!com.melsanex.common.CommonUtil.isEmpty(wmShowSymbolAttr)) {
                    chartSettings.set("wmShowSymbol", com.melsanex.common.CommonUtil.toBoolean(wmShowSymbolAttr));
                }
                Font symbolFont = UIUtil.readFont(com.melsanex.common.util.XmlUtil.getChild("symbolFont", symbolWatermarkEl));
                if (symbolFont != null) {
                    chartSettings.set("wmSymbolFont", symbolFont);
                }
                Font descFont = UIUtil.readFont(com.melsanex.common.util.XmlUtil.getChild("descFont", symbolWatermarkEl));
                if (descFont != null) {
                    chartSettings.set("wmDescFont", descFont);
                }
                Color color = com.melsanex.common.CommonUtil.toColor(com.melsanex.common.util.XmlUtil.getChild("color", symbolWatermarkEl));
                if (color != null) {
                    chartSettings.set("wmColor", color);
                }
                String locationAttr = symbolWatermarkEl.getAttribute("location");
                if (!com.melsanex.common.CommonUtil.isEmpty(locationAttr)) {
                    try {
                        chartSettings.set("wmLoc", Enums.Location.valueOf(locationAttr));
                    } catch (Exception e) {}
                }
            }
        }
        // migrate runs after every chart value from this element has been applied.
        chartSettings.migrate();
        // The image watermark is read only when the product supports it.
        if (DataFeatures.isWatermarkSupported()) {
            Element watermarkEl = com.melsanex.common.util.XmlUtil.getChild("watermark", element);
            if (watermarkEl != null) {
                String enabledAttr = watermarkEl.getAttribute("enabled");
                if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                    setWatermarkEnabled(com.melsanex.common.CommonUtil.toBoolean(enabledAttr));
                }
                String fileAttr = watermarkEl.getAttribute("file");
                if (!com.melsanex.common.CommonUtil.isEmpty(fileAttr)) {
                    setWatermarkFile(new File(fileAttr));
                }
                String alphaAttr = watermarkEl.getAttribute("alpha");
                if (!com.melsanex.common.CommonUtil.isEmpty(alphaAttr)) {
                    setWatermarkAlpha(com.melsanex.common.CommonUtil.toFloat(alphaAttr));
                }
                // The insets are listed as top, left, bottom and right, and any missing value
                // stays 0. For example, 40,10 gives top 40, left 10, bottom 0 and right 0.
                String insetsAttr = watermarkEl.getAttribute("insets");
                if (!com.melsanex.common.CommonUtil.isEmpty(insetsAttr)) {
                    Insets insets = new Insets(0, 0, 0, 0);
                    List values = com.melsanex.common.CommonUtil.split(insetsAttr, ',');
                    if (values.size() > 0) {
                        insets.top = com.melsanex.common.CommonUtil.toInt((String) values.get(0));
                    }
                    if (values.size() > 1) {
                        insets.left = com.melsanex.common.CommonUtil.toInt((String) values.get(1));
                    }
                    if (values.size() > 2) {
                        insets.bottom = com.melsanex.common.CommonUtil.toInt((String) values.get(2));
                    }
                    if (values.size() > 3) {
                        insets.right = com.melsanex.common.CommonUtil.toInt((String) values.get(3));
                    }
                    setWatermarkInsets(insets);
                }
                String locationAttr = watermarkEl.getAttribute("location");
                if (!com.melsanex.common.CommonUtil.isEmpty(locationAttr)) {
                    setWatermarkLocation(Enums.Location.valueOf(locationAttr));
                }
                String displayAttr = watermarkEl.getAttribute("display");
                if (!com.melsanex.common.CommonUtil.isEmpty(displayAttr)) {
                    try {
                        setWatermarkDisplay(Enums.WatermarkDisplay.valueOf(displayAttr));
                    } catch (Exception e) {}
                }
            }
        }
        // The chart-related fonts are children of the chart element and go to BrandConfig;
        // tickerTapeFont goes to this class.
        Element verticalAxisFontEl = com.melsanex.common.util.XmlUtil.getChild("verticalAxisFont", chartEl);
        if (verticalAxisFontEl != null) {
            brand.BrandConfig.setVerticalAxisFont(UIUtil.readFont(verticalAxisFontEl));
        }
        Element indicatorFontEl = com.melsanex.common.util.XmlUtil.getChild("indicatorFont", chartEl);
        if (indicatorFontEl != null) {
            brand.BrandConfig.setIndicatorFont(UIUtil.readFont(indicatorFontEl));
        }
        Element ratioLabelFontEl = com.melsanex.common.util.XmlUtil.getChild("ratioLabelFont", chartEl);
        if (ratioLabelFontEl != null) {
            brand.BrandConfig.setRatioLabelFont(UIUtil.readFont(ratioLabelFontEl));
        }
        Element commentFontEl = com.melsanex.common.util.XmlUtil.getChild("commentFont", chartEl);
        if (commentFontEl != null) {
            brand.BrandConfig.setCommentFont(UIUtil.readFont(commentFontEl));
        }
        Element infoLabelFontEl = com.melsanex.common.util.XmlUtil.getChild("infoLabelFont", chartEl);
        if (infoLabelFontEl != null) {
            brand.BrandConfig.setInfoLabelFont(UIUtil.readFont(infoLabelFontEl));
        }
        Element timeAxisFontEl = com.melsanex.common.util.XmlUtil.getChild("timeAxisFont", chartEl);
        if (timeAxisFontEl != null) {
            brand.BrandConfig.setTimeAxisFont(UIUtil.readFont(timeAxisFontEl));
        }
        Element birdsEyeFontEl = com.melsanex.common.util.XmlUtil.getChild("birdsEyeFont", chartEl);
        if (birdsEyeFontEl != null) {
            brand.BrandConfig.setBirdsEyeFont(UIUtil.readFont(birdsEyeFontEl));
        }
        Element chartTitleFontEl = com.melsanex.common.util.XmlUtil.getChild("chartTitleFont", chartEl);
        if (chartTitleFontEl != null) {
            brand.BrandConfig.setChartTitleFont(UIUtil.readFont(chartTitleFontEl));
        }
        Element chartLabel2FontEl = com.melsanex.common.util.XmlUtil.getChild("chartLabel2Font", chartEl);
        if (chartLabel2FontEl != null) {
            brand.BrandConfig.setChartLabel2Font(UIUtil.readFont(chartLabel2FontEl));
        }
        Element studyLabelFontEl = com.melsanex.common.util.XmlUtil.getChild("studyLabelFont", chartEl);
        if (studyLabelFontEl != null) {
            brand.BrandConfig.setStudyLabelFont(UIUtil.readFont(studyLabelFontEl));
        }
        Element legendFontEl = com.melsanex.common.util.XmlUtil.getChild("legendFont", chartEl);
        if (legendFontEl != null) {
            brand.BrandConfig.setLegendFont(UIUtil.readFont(legendFontEl));
        }
        Element histLabelFontEl = com.melsanex.common.util.XmlUtil.getChild("histLabelFont", chartEl);
        if (histLabelFontEl != null) {
            brand.BrandConfig.setHistLabelFont(UIUtil.readFont(histLabelFontEl));
        }
        Element histInfoFontEl = com.melsanex.common.util.XmlUtil.getChild("histInfoFont", chartEl);
        if (histInfoFontEl != null) {
            brand.BrandConfig.setHistInfoFont(UIUtil.readFont(histInfoFontEl));
        }
        Element histArrowFontEl = com.melsanex.common.util.XmlUtil.getChild("histArrowFont", chartEl);
        if (histArrowFontEl != null) {
            brand.BrandConfig.setHistArrowFont(UIUtil.readFont(histArrowFontEl));
        }
        Element tickerTapeFontEl = com.melsanex.common.util.XmlUtil.getChild("tickerTapeFont", chartEl);
        if (tickerTapeFontEl != null) {
            setTickerTapeFont(UIUtil.readFont(tickerTapeFontEl));
        }
        Element ratiosEl = com.melsanex.common.util.XmlUtil.getChild("ratios", element);
        if (ratiosEl != null) {
            String toolShowSrcLineAttr = ratiosEl.getAttribute("toolShowSrcLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(toolShowSrcLineAttr)) {
                setRatioToolShowSrcLine(com.melsanex.common.CommonUtil.toBoolean(toolShowSrcLineAttr));
            }
            String toolShowRangeAttr = ratiosEl.getAttribute("toolShowRange");
            if (!com.melsanex.common.CommonUtil.isEmpty(toolShowRangeAttr)) {
                setRatioToolShowRange(com.melsanex.common.CommonUtil.toBoolean(toolShowRangeAttr));
            }
            // verticalResize and the ratio presets are read only when ratios are supported.
            if (DataFeatures.isRatioSupported()) {
                String verticalResizeAttr = ratiosEl.getAttribute("verticalResize");
                if (!com.melsanex.common.CommonUtil.isEmpty(verticalResizeAttr)) {
                    setRatioVerticalResize(com.melsanex.common.CommonUtil.toBoolean(verticalResizeAttr));
                }
            }
            if (DataFeatures.isRatioSupported()) {
                List presetEls = com.melsanex.common.util.XmlUtil.getChildren("ratio_preset", ratiosEl);
                if (!com.melsanex.common.CommonUtil.isEmpty((Collection) presetEls)) {
                    for (Element presetEl : (List<Element>) presetEls) {
                        RatioPreset preset = new RatioPreset();
                        preset.readXML(presetEl);
                        RatioPreset.register(preset);
                    }
                }
            }
        }
        Element elliottWaveEl = com.melsanex.common.util.XmlUtil.getChild("elliott_wave", element);
        if (elliottWaveEl != null) {
            // lines is set from the showLines attribute whether it is present or not; the other
            // wave options only when present.
            elliottWaveSettings.set("lines", com.melsanex.common.util.XmlUtil.getBoolean("showLines", elliottWaveEl));
            String rangeRightAttr = elliottWaveEl.getAttribute("rangeRight");
            if (!com.melsanex.common.CommonUtil.isEmpty(rangeRightAttr)) {
                elliottWaveSettings.set("rangeRight", com.melsanex.common.CommonUtil.toBoolean(rangeRightAttr));
            }
            String showRatioLinesAttr = elliottWaveEl.getAttribute("showRatioLines");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRatioLinesAttr)) {
                elliottWaveSettings.set("rangeLines", com.melsanex.common.CommonUtil.toBoolean(showRatioLinesAttr));
            }
            String showRatioLabelsAttr = elliottWaveEl.getAttribute("showRatioLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRatioLabelsAttr)) {
                elliottWaveSettings.set("ratioLabels", com.melsanex.common.CommonUtil.toBoolean(showRatioLabelsAttr));
            }
            String waveLabelLocationAttr = elliottWaveEl.getAttribute("waveLabelLocation");
            if (!com.melsanex.common.CommonUtil.isEmpty(waveLabelLocationAttr)) {
                elliottWaveSettings.set("waveLabelLocation", Enums.WaveLabelLocation.valueOf(waveLabelLocationAttr));
            }
            String showRatioRangeAttr = elliottWaveEl.getAttribute("showRatioRange");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRatioRangeAttr)) {
                elliottWaveSettings.set("ratioRange", com.melsanex.common.CommonUtil.toBoolean(showRatioRangeAttr));
            }
            String showRatioColorsAttr = elliottWaveEl.getAttribute("showRatioColors");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRatioColorsAttr)) {
                elliottWaveSettings.set("ratioColors", com.melsanex.common.CommonUtil.toBoolean(showRatioColorsAttr));
            }
            String showFuturePointsAttr = elliottWaveEl.getAttribute("showFuturePoints");
            if (!com.melsanex.common.CommonUtil.isEmpty(showFuturePointsAttr)) {
                elliottWaveSettings.set("futurePoints", com.melsanex.common.CommonUtil.toBoolean(showFuturePointsAttr));
            }
            String showInfoPipsAttr = elliottWaveEl.getAttribute("showInfoPips");
            if (!com.melsanex.common.CommonUtil.isEmpty(showInfoPipsAttr)) {
                elliottWaveSettings.set("infoPips", com.melsanex.common.CommonUtil.toBoolean(showInfoPipsAttr));
            }
            String showInfoBarsAttr = elliottWaveEl.getAttribute("showInfoBars");
            if (!com.melsanex.common.CommonUtil.isEmpty(showInfoBarsAttr)) {
                elliottWaveSettings.set("infoBars", com.melsanex.common.CommonUtil.toBoolean(showInfoBarsAttr));
            }
            String showInfoRatioAttr = elliottWaveEl.getAttribute("showInfoRatio");
            if (!com.melsanex.common.CommonUtil.isEmpty(showInfoRatioAttr)) {
                elliottWaveSettings.set("infoRatio", com.melsanex.common.CommonUtil.toBoolean(showInfoRatioAttr));
            }
            String showTimeLabelsAttr = elliottWaveEl.getAttribute("showTimeLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(showTimeLabelsAttr)) {
                elliottWaveSettings.set("timeLabels", com.melsanex.common.CommonUtil.toBoolean(showTimeLabelsAttr));
            }
            String showRatioSourceAttr = elliottWaveEl.getAttribute("showRatioSource");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRatioSourceAttr)) {
                elliottWaveSettings.set("ratioSource", com.melsanex.common.CommonUtil.toBoolean(showRatioSourceAttr));
            }
            String minPixelsPerWaveAttr = elliottWaveEl.getAttribute("minPixelsPerWave");
            if (!com.melsanex.common.CommonUtil.isEmpty(minPixelsPerWaveAttr)) {
                elliottWaveSettings.set("minPixelsPerWave", com.melsanex.common.CommonUtil.toInt(minPixelsPerWaveAttr));
            }
            String stackLabelsAttr = elliottWaveEl.getAttribute("stackLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(stackLabelsAttr)) {
                elliottWaveSettings.set("stackLabels", com.melsanex.common.CommonUtil.toBoolean(stackLabelsAttr));
            }
            String maxStackLevelAttr = elliottWaveEl.getAttribute("maxStackLevel");
            if (!com.melsanex.common.CommonUtil.isEmpty(maxStackLevelAttr)) {
                elliottWaveSettings.set("maxStackLevel", com.melsanex.common.CommonUtil.toInt(maxStackLevelAttr));
            }
            String analyzeMinBarsAttr = elliottWaveEl.getAttribute("analyzeMinBars");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeMinBarsAttr)) {
                elliottWaveSettings.set("analyzeMinBars", com.melsanex.common.CommonUtil.toInt(analyzeMinBarsAttr));
            }
            String analyzeMaxBarsAttr = elliottWaveEl.getAttribute("analyzeMaxBars");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeMaxBarsAttr)) {
                elliottWaveSettings.set("analyzeMaxBars", com.melsanex.common.CommonUtil.toInt(analyzeMaxBarsAttr));
            }
            String analyzeAllDataAttr = elliottWaveEl.getAttribute("analyzeAllData");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeAllDataAttr)) {
                elliottWaveSettings.set("analyzeAllData", com.melsanex.common.CommonUtil.toBoolean(analyzeAllDataAttr));
            }
            String analyzeUseDateAttr = elliottWaveEl.getAttribute("analyzeUseDate");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeUseDateAttr)) {
                elliottWaveSettings.set("analyzeUseDate", com.melsanex.common.CommonUtil.toBoolean(analyzeUseDateAttr));
            }
            String analyzeDecomposeLevelsAttr = elliottWaveEl.getAttribute("analyzeDecomposeLevels");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeDecomposeLevelsAttr)) {
                elliottWaveSettings.set("analyzeDecomposeLevels", com.melsanex.common.CommonUtil.toInt(analyzeDecomposeLevelsAttr));
            }
            String analyzeDecomposeAllAttr = elliottWaveEl.getAttribute("analyzeDecomposeAll");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeDecomposeAllAttr)) {
                elliottWaveSettings.set("analyzeDecomposeAll", com.melsanex.common.CommonUtil.toBoolean(analyzeDecomposeAllAttr));
            }
            String analyzeConfirmDeleteWavesAttr = elliottWaveEl.getAttribute("analyzeConfirmDeleteWaves");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeConfirmDeleteWavesAttr)) {
                elliottWaveSettings.set("analyzeConfirmDeleteWaves", com.melsanex.common.CommonUtil.toBoolean(analyzeConfirmDeleteWavesAttr));
            }
            String altColorsAttr = elliottWaveEl.getAttribute("altColors");
            if (!com.melsanex.common.CommonUtil.isEmpty(altColorsAttr)) {
                elliottWaveSettings.set("altColors", com.melsanex.common.CommonUtil.toBoolean(altColorsAttr));
            }
            // The ratio line object is edited in place inside elliottWaveSettings.
            cg.LineInfo ratioLine = (cg.LineInfo) elliottWaveSettings.get("ratioLine");
            String lineWidthAttr = elliottWaveEl.getAttribute("lineWidth");
            if (!com.melsanex.common.CommonUtil.isEmpty(lineWidthAttr)) {
                ratioLine.setWidth(com.melsanex.common.CommonUtil.toFloat(lineWidthAttr));
            }
            if (elliottWaveEl.hasAttribute("lineDash")) {
                ratioLine.setDash(com.melsanex.common.CommonUtil.toDash(elliottWaveEl.getAttribute("lineDash")));
            }
            Element ratioLineColorEl = com.melsanex.common.util.XmlUtil.getChild("ratioLineColor", elliottWaveEl);
            if (ratioLineColorEl != null) {
                ratioLine.setColor(com.melsanex.common.CommonUtil.toColor(ratioLineColorEl));
            }
            // Degree descriptors replace the whole map only when the element lists at least one.
            // The LinkedHashMap keeps the file's order, and each name must be a valid WaveDegree.
            List degreeEls = com.melsanex.common.util.XmlUtil.getChildren("degree", elliottWaveEl);
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) degreeEls)) {
                Map degrees = new LinkedHashMap<>();
                for (Element degreeEl : (List<Element>) degreeEls) {
                    DegreeDescriptor descriptor = new DegreeDescriptor(Enums.WaveDegree.valueOf(degreeEl.getAttribute("name")));
                    descriptor.setLineUseFontColor(com.melsanex.common.CommonUtil.toBoolean(degreeEl.getAttribute("useFontColor")));
                    String degreeLineWidthAttr = degreeEl.getAttribute("lineWidth");
                    if (!com.melsanex.common.CommonUtil.isEmpty(degreeLineWidthAttr)) {
                        descriptor.setLineWidth(com.melsanex.common.CommonUtil.toFloat(degreeLineWidthAttr));
                    }
                    descriptor.setLineDash(com.melsanex.common.CommonUtil.toDash(degreeEl.getAttribute("lineDash")));
                    Element fontEl = com.melsanex.common.util.XmlUtil.getChild("font", degreeEl);
                    if (fontEl != null) {
                        descriptor.setFont(UIUtil.readFont(fontEl));
                    }
                    Element fontColorEl = com.melsanex.common.util.XmlUtil.getChild("fontColor", degreeEl);
                    if (fontColorEl != null) {
                        descriptor.setFontColor(com.melsanex.common.CommonUtil.toColor(fontColorEl));
                    }
                    Element lineColorEl = com.melsanex.common.util.XmlUtil.getChild("lineColor", degreeEl);
                    if (lineColorEl != null) {
                        descriptor.setLineColor(com.melsanex.common.CommonUtil.toColor(lineColorEl));
                    }
                    degrees.put(descriptor.getDegree(), descriptor);
                }
                elliottWaveSettings.setDegrees(degrees);
            }
        }
        // The gartley element fills harmonicSettings. lines and minPixelsPerLine are set whether
        // or not their attributes are present.
        Element gartleyEl = com.melsanex.common.util.XmlUtil.getChild("gartley", element);
        if (gartleyEl != null) {
            harmonicSettings.set("lines", com.melsanex.common.util.XmlUtil.getBoolean("showLines", gartleyEl));
            harmonicSettings.set("minPixelsPerLine", com.melsanex.common.util.XmlUtil.getInt("minPixelsPerLine", gartleyEl));
            String showRangesAttr = gartleyEl.getAttribute("showRanges");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRangesAttr)) {
                harmonicSettings.set("ranges", com.melsanex.common.CommonUtil.toBoolean(showRangesAttr));
            }
            String showRegionsAttr = gartleyEl.getAttribute("showRegions");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRegionsAttr)) {
                harmonicSettings.set("regions", com.melsanex.common.CommonUtil.toBoolean(showRegionsAttr));
            }
            String autoXABCDAttr = gartleyEl.getAttribute("autoXABCD");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoXABCDAttr)) {
                harmonicSettings.set("autoXABCD", com.melsanex.common.CommonUtil.toBoolean(autoXABCDAttr));
            }
            Element ratio1FillEl = com.melsanex.common.util.XmlUtil.getChild("ratio1Fill", gartleyEl);
            if (ratio1FillEl != null) {
                harmonicSettings.set("ratio1Fill", com.melsanex.common.CommonUtil.toColor(ratio1FillEl));
            }
            Element ratio2FillEl = com.melsanex.common.util.XmlUtil.getChild("ratio2Fill", gartleyEl);
            if (ratio2FillEl != null) {
                harmonicSettings.set("ratio2Fill", com.melsanex.common.CommonUtil.toColor(ratio2FillEl));
            }
            Element ratio3FillEl = com.melsanex.common.util.XmlUtil.getChild("ratio3Fill", gartleyEl);
            if (ratio3FillEl != null) {
                harmonicSettings.set("ratio3Fill", com.melsanex.common.CommonUtil.toColor(ratio3FillEl));
            }
            Element regionFillEl = com.melsanex.common.util.XmlUtil.getChild("regionFill", gartleyEl);
            if (regionFillEl != null) {
                harmonicSettings.set("regionFill", com.melsanex.common.CommonUtil.toColor(regionFillEl));
            }
            Element labelEl = com.melsanex.common.util.XmlUtil.getChild("label", gartleyEl);
            if (labelEl != null) {
                // The label line's width and dash are set from attributes without checks. Font and
                // colour are combined into one FontInfo when either element is present.
                cg.LineInfo line = (cg.LineInfo) harmonicSettings.get("line");
                line.setWidth(com.melsanex.common.CommonUtil.toFloat(labelEl.getAttribute("lineWidth")));
                line.setDash(com.melsanex.common.CommonUtil.toDash(labelEl.getAttribute("lineDash")));
                Element labelLineColorEl = com.melsanex.common.util.XmlUtil.getChild("lineColor", labelEl);
                if (labelLineColorEl != null) {
                    line.setColor(com.melsanex.common.CommonUtil.toColor(labelLineColorEl));
                }
                Element labelFontEl = com.melsanex.common.util.XmlUtil.getChild("font", labelEl);
                Element labelFontColorEl = com.melsanex.common.util.XmlUtil.getChild("fontColor", labelEl);
                if (labelFontEl != null || labelFontColorEl != null) {
                    harmonicSettings.set("font", new FontInfo(UIUtil.readFont(labelFontEl), com.melsanex.common.CommonUtil.toColor(labelFontColorEl)));
                }
            }
            Element ratioEl = com.melsanex.common.util.XmlUtil.getChild("ratio", gartleyEl);
            if (ratioEl != null) {
                cg.LineInfo ratioLine = (cg.LineInfo) harmonicSettings.get("ratioLine");
                ratioLine.setWidth(com.melsanex.common.CommonUtil.toFloat(ratioEl.getAttribute("lineWidth")));
                ratioLine.setDash(com.melsanex.common.CommonUtil.toDash(ratioEl.getAttribute("lineDash")));
                Element ratioLineColorEl = com.melsanex.common.util.XmlUtil.getChild("lineColor", ratioEl);
                if (ratioLineColorEl != null) {
                    ratioLine.setColor(com.melsanex.common.CommonUtil.toColor(ratioLineColorEl));
                }
                Element ratioFontEl = com.melsanex.common.util.XmlUtil.getChild("font", ratioEl);
                Element ratioFontColorEl = com.melsanex.common.util.XmlUtil.getChild("fontColor", ratioEl);
                if (ratioFontEl != null || ratioFontColorEl != null) {
                    harmonicSettings.set("ratioFont", new FontInfo(UIUtil.readFont(ratioFontEl), com.melsanex.common.CommonUtil.toColor(ratioFontColorEl)));
                }
            }
        }
        // Only TOP, TOP2, BOTTOM, LEFT and RIGHT are recognised. An action list replaces the
        // current one only when it is not empty, and the enabled flag only when its attribute is
        // present.
        Element toolbarsEl = com.melsanex.common.util.XmlUtil.getChild("toolbars", element);
        if (toolbarsEl != null) {
            List toolbarEls = com.melsanex.common.util.XmlUtil.getChildren("toolbar", toolbarsEl);
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) toolbarEls)) {
                for (Element toolbarEl : (List<Element>) toolbarEls) {
                    List actions = parseToolbarActions(com.melsanex.common.util.XmlUtil.getText(toolbarEl));
                    String nameAttr = toolbarEl.getAttribute("name");
                    if (com.melsanex.common.CommonUtil.isEmpty(nameAttr)) {
                        continue;
                    }
                    if (nameAttr.equals("TOP")) {
                        if (!com.melsanex.common.CommonUtil.isEmpty((Collection) actions)) {
                            setTopToolbarActions(actions);
                        }
                        String enabledAttr = toolbarEl.getAttribute("enabled");
                        if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                            setTopToolbarEnabled(com.melsanex.common.CommonUtil.toBoolean(enabledAttr));
                        }
                        continue;
                    }
                    if (nameAttr.equals("TOP2")) {
                        if (!com.melsanex.common.CommonUtil.isEmpty((Collection) actions)) {
                            setTop2ToolbarActions(actions);
                        }
                        String enabledAttr = toolbarEl.getAttribute("enabled");
                        if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                            setTop2ToolbarEnabled(com.melsanex.common.CommonUtil.toBoolean(enabledAttr));
                        }
                        continue;
                    }
                    if (nameAttr.equals("BOTTOM")) {
                        if (!com.melsanex.common.CommonUtil.isEmpty((Collection) actions)) {
                            setBottomToolbarActions(actions);
                        }
                        String enabledAttr = toolbarEl.getAttribute("enabled");
                        if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                            setBottomToolbarEnabled(com.melsanex.common.CommonUtil.toBoolean(enabledAttr));
                        }
                        continue;
                    }
                    if (nameAttr.equals("LEFT")) {
                        if (!com.melsanex.common.CommonUtil.isEmpty((Collection) actions)) {
                            setLeftToolbarActions(actions);
                        }
                        String enabledAttr = toolbarEl.getAttribute("enabled");
                        if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                            setLeftToolbarEnabled(com.melsanex.common.CommonUtil.toBoolean(enabledAttr));
                        }
                        continue;
                    }
                    if (nameAttr.equals("RIGHT")) {
                        if (!com.melsanex.common.CommonUtil.isEmpty((Collection) actions)) {
                            setRightToolbarActions(actions);
                        }
                        String enabledAttr = toolbarEl.getAttribute("enabled");
                        if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                            setRightToolbarEnabled(com.melsanex.common.CommonUtil.toBoolean(enabledAttr));
                        }
                    }
                }
            }
        }
        // Speed, show and the two change flags are applied only when present; an unknown speed is
        // ignored.
        Element tickerTapeEl = com.melsanex.common.util.XmlUtil.getChild("ticker_tape", element);
        if (tickerTapeEl != null) {
            String speedAttr = tickerTapeEl.getAttribute("speed");
            if (!com.melsanex.common.CommonUtil.isEmpty(speedAttr)) {
                try {
                    tickerTapeSpeed = Enums.Speed.valueOf(speedAttr);
                } catch (Exception e) {}
            }
            String showAttr = tickerTapeEl.getAttribute("show");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAttr)) {
                tickerTapeEnabled = com.melsanex.common.CommonUtil.toBoolean(showAttr);
            }
            String showChangePerAttr = tickerTapeEl.getAttribute("showChangePer");
            if (!com.melsanex.common.CommonUtil.isEmpty(showChangePerAttr)) {
                tickerTapeChangePer = com.melsanex.common.CommonUtil.toBoolean(showChangePerAttr);
            }
            String showChangeAttr = tickerTapeEl.getAttribute("showChange");
            if (!com.melsanex.common.CommonUtil.isEmpty(showChangeAttr)) {
                tickerTapeChange = com.melsanex.common.CommonUtil.toBoolean(showChangeAttr);
            }
            List instruments = new ArrayList<>();
            // Instruments are resolved at once by readInstrument, skipping duplicates and unknown
            // keys. The list is replaced only when something was found.
            for (Element instrumentEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("instrument",
                    com.melsanex.common.util.XmlUtil.getChild("instruments", tickerTapeEl))) {
                MWInstrument instrument = readInstrument(instrumentEl);
                if (instrument != null && !instruments.contains(instrument)) {
                    instruments.add(instrument);
                }
            }
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) instruments)) {
                tickerTapeInstruments = instruments;
            }
        }
        // disableAll is applied first. Each sound element then assigns a file to one event.
        Element soundsEl = com.melsanex.common.util.XmlUtil.getChild("sounds", element);
        if (soundsEl != null) {
            SoundManager.getInstance().setDisableAll(com.melsanex.common.CommonUtil.toBoolean(soundsEl.getAttribute("disableAll")));
            for (Element soundEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("sound", soundsEl)) {
                File file = null;
                // A path that does not exist skips the element and keeps the current sound. An
                // empty file attribute passes null to the setter.
                if (!com.melsanex.common.CommonUtil.isEmpty(soundEl.getAttribute("file"))) {
                    file = new File(soundEl.getAttribute("file"));
                    if (!file.exists()) {
                        continue;
                    }
                }
                // Events are compared by exact name; a match stores the file and moves on, and an
                // unknown name is logged.
                String eventAttr = soundEl.getAttribute("event");
                if (eventAttr.equals("ORDER_CREATED")) {
                    SoundManager.getInstance().setOrderCreatedSound(file);
                    continue;
                }
                if (eventAttr.equals("ORDER_MODIFIED")) {
                    SoundManager.getInstance().setOrderModifiedSound(file);
                    continue;
                }
                if (eventAttr.equals("ORDER_REJECTED")) {
                    SoundManager.getInstance().setOrderRejectedSound(file);
                    continue;
                }
                if (eventAttr.equals("ORDER_CANCELLED")) {
                    SoundManager.getInstance().setOrderCancelledSound(file);
                    continue;
                }
                if (eventAttr.equals("ORDER_FILLED")) {
                    SoundManager.getInstance().setOrderFilledSound(file);
                    continue;
                }
                if (eventAttr.equals("ORDER_PARTIALLY_FILLED")) {
                    SoundManager.getInstance().setOrderPartiallyFilledSound(file);
                    continue;
                }
                if (eventAttr.equals("CONNECTED")) {
                    SoundManager.getInstance().setConnectedSound(file);
                    continue;
                }
                if (eventAttr.equals("DISCONNECTED")) {
                    SoundManager.getInstance().setDisconnectedSound(file);
                    continue;
                }
                if (eventAttr.equals("ALERT_ACTIVATED")) {
                    SoundManager.getInstance().setAlertActivatedSound(file);
                    continue;
                }
                com.melsanex.common.CommonUtil.logger.severe("Unknown sound event: " + eventAttr);
            }
        }
        // Each colour is normalized and converted to a JavaFX colour before being added to the
        // recent list.
        Element recentColorsEl = com.melsanex.common.util.XmlUtil.getChild("recent_colors", element);
        if (recentColorsEl != null) {
            for (Element colorEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("color", recentColorsEl)) {
                ColorEditor.addRecentColor(UIUtil.toFxColor(UIUtil.normalizeColor(com.melsanex.common.CommonUtil.toColor(colorEl))));
            }
        }
        // The bid_ask attributes map to the quote settings' bs keys, each only when present.
        Element bidAskEl = com.melsanex.common.util.XmlUtil.getChild("bid_ask", element);
        if (bidAskEl != null) {
            String greenBoxesAttr = bidAskEl.getAttribute("greenBoxes");
            if (!com.melsanex.common.CommonUtil.isEmpty(greenBoxesAttr)) {
                quoteSettings.set("bsGreen", com.melsanex.common.CommonUtil.toBoolean(greenBoxesAttr));
            }
            String showPriceAttr = bidAskEl.getAttribute("showPrice");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPriceAttr)) {
                quoteSettings.set("bsPrice", com.melsanex.common.CommonUtil.toBoolean(showPriceAttr));
            }
            String showSpreadAttr = bidAskEl.getAttribute("showSpread");
            if (!com.melsanex.common.CommonUtil.isEmpty(showSpreadAttr)) {
                quoteSettings.set("bsSpread", com.melsanex.common.CommonUtil.toBoolean(showSpreadAttr));
            }
            String showRollAttr = bidAskEl.getAttribute("showRoll");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRollAttr)) {
                quoteSettings.set("bsRoll", com.melsanex.common.CommonUtil.toBoolean(showRollAttr));
            }
            String sizeAttr = bidAskEl.getAttribute("size");
            if (!com.melsanex.common.CommonUtil.isEmpty(sizeAttr)) {
                quoteSettings.set("bsSize", Enums.Size.valueOf(sizeAttr));
            }
        }
        // Instruments are added to the current list rather than replacing it, skipping unknown and
        // duplicate ones.
        Element quickSearchEl = com.melsanex.common.util.XmlUtil.getChild("quick_search", element);
        if (quickSearchEl != null) {
            quickSearchAll = com.melsanex.common.CommonUtil.toBoolean(quickSearchEl.getAttribute("all"));
            for (Element instrumentEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("instrument",
                    com.melsanex.common.util.XmlUtil.getChild("instruments", quickSearchEl))) {
                MWInstrument instrument = readInstrument(instrumentEl);
                if (instrument != null && !quickSearchInstruments.contains(instrument)) {
                    quickSearchInstruments.add(instrument);
                }
            }
        }
        Element recentStudiesEl = com.melsanex.common.util.XmlUtil.getChild("recent_studies", element);
        if (recentStudiesEl != null) {
            String refs = com.melsanex.common.util.XmlUtil.getText(recentStudiesEl);
            if (!com.melsanex.common.CommonUtil.isEmpty(refs)) {
                // Each reference is moved to the end by removing and then adding it. Only
                // supported non-strategy studies are kept, and lookup failures are printed and
                // skipped.
                StringTokenizer tokenizer = new StringTokenizer(refs, ",");
                while (tokenizer.hasMoreTokens()) {
                    String ref = tokenizer.nextToken();
                    try {
                        StudyInfo info = AppDirectory.findStudy(ref);
                        if (info == null) {
                            continue;
                        }
                        recentStudies.remove(info);
                        if (!info.isStrategy() && info.isSupported()) {
                            recentStudies.add(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Element recentStrategiesEl = com.melsanex.common.util.XmlUtil.getChild("recent_strategies", element);
        if (recentStrategiesEl != null) {
            String refs = com.melsanex.common.util.XmlUtil.getText(recentStrategiesEl);
            if (!com.melsanex.common.CommonUtil.isEmpty(refs)) {
                // Same as for studies, but only supported strategies are kept.
                StringTokenizer tokenizer = new StringTokenizer(refs, ",");
                while (tokenizer.hasMoreTokens()) {
                    String ref = tokenizer.nextToken();
                    try {
                        StudyInfo info = AppDirectory.findStudy(ref);
                        if (info == null) {
                            continue;
                        }
                        recentStrategies.remove(info);
                        if (info.isStrategy() && info.isSupported()) {
                            recentStrategies.add(info);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Paths are split on newlines. The list is cleared only when the text is not empty, and
        // files that no longer exist are skipped.
        Element recentSoundsEl = com.melsanex.common.util.XmlUtil.getChild("recent_sounds", element);
        if (recentSoundsEl != null) {
            String paths = com.melsanex.common.util.XmlUtil.getText(recentSoundsEl);
            if (!com.melsanex.common.CommonUtil.isEmpty(paths)) {
                recentFiles.clear();
                StringTokenizer tokenizer = new StringTokenizer(paths, "\n");
                while (tokenizer.hasMoreTokens()) {
                    File file = new File(tokenizer.nextToken());
                    if (!file.exists()) {
                        continue;
                    }
                    recentFiles.add(file);
                }
            }
        }
        // Only valid, distinct addresses are kept, in file order.
        Element recentEmailsEl = com.melsanex.common.util.XmlUtil.getChild("recent_emails", element);
        if (recentEmailsEl != null) {
            String emails = com.melsanex.common.util.XmlUtil.getText(recentEmailsEl);
            if (!com.melsanex.common.CommonUtil.isEmpty(emails)) {
                recentEmails.clear();
                StringTokenizer tokenizer = new StringTokenizer(emails, "\n");
                while (tokenizer.hasMoreTokens()) {
                    String email = tokenizer.nextToken();
                    if (!com.melsanex.common.CommonUtil.isEmpty(email) && com.melsanex.common.CommonUtil.isValidEmail(email) && !recentEmails.contains(email)) {
                        recentEmails.add(email);
                    }
                }
            }
        }
        // Server, port, user, sender and recipients are applied only when present.
        Element smtpEl = com.melsanex.common.util.XmlUtil.getChild("smtp", element);
        if (smtpEl != null) {
            String serverAttr = smtpEl.getAttribute("server");
            if (!com.melsanex.common.CommonUtil.isEmpty(serverAttr)) {
                smtpServer = serverAttr;
            }
            String portAttr = smtpEl.getAttribute("port");
            if (!com.melsanex.common.CommonUtil.isEmpty(portAttr)) {
                smtpPort = com.melsanex.common.CommonUtil.toInt(portAttr);
            }
            String usernameAttr = smtpEl.getAttribute("username");
            if (!com.melsanex.common.CommonUtil.isEmpty(usernameAttr)) {
                smtpUsername = usernameAttr;
            }
            String passwordAttr = smtpEl.getAttribute("password");
            if (!com.melsanex.common.CommonUtil.isEmpty(passwordAttr)) {
                smtpPassword = passwordAttr;
            }
            String fromAttr = smtpEl.getAttribute("from");
            if (!com.melsanex.common.CommonUtil.isEmpty(fromAttr)) {
                smtpFrom = fromAttr;
            }
            String toAttr = smtpEl.getAttribute("to");
            if (!com.melsanex.common.CommonUtil.isEmpty(toAttr)) {
                smtpTo = toAttr;
            }
            // With no protocol stored, the port decides: 587 gives TLS, 465 or 995 give SSL, and
            // any other port leaves the protocol as it was. For example, port 465 with no protocol
            // attribute gives SSL.
            String protocolAttr = smtpEl.getAttribute("protocol");
            if (!com.melsanex.common.CommonUtil.isEmpty(protocolAttr)) {
                try {
                    emailProtocol = Enums.EmailProtocol.valueOf(protocolAttr);
                } catch (Exception e) {}
            } else if (smtpPort == 587) {
                // no protocol stored: infer it from the port
                emailProtocol = Enums.EmailProtocol.TLS;
            } else if (com.melsanex.common.CommonUtil.isOneOf(Integer.valueOf(smtpPort),
                    new Object[]{Integer.valueOf(465), Integer.valueOf(995)})) {
                emailProtocol = Enums.EmailProtocol.SSL;
            }
            // A missing enabled attribute turns mail on exactly when a server is set.
            String enabledAttr = smtpEl.getAttribute("enabled");
            boolean smtpEnabled;
            if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                smtpEnabled = com.melsanex.common.CommonUtil.toBoolean(enabledAttr);
            } else {
                smtpEnabled = !com.melsanex.common.CommonUtil.isEmpty(smtpServer);
            }
            emailMethod = smtpEnabled ? Enums.EmailMethod.SMTP : Enums.EmailMethod.NONE;
        }
        // A new AlertSettings is created, so alert values not in this element go back to defaults.
        // The warnings element later sets three more flags on it.
        Element alertEl = com.melsanex.common.util.XmlUtil.getChild("alert", element);
        if (alertEl != null) {
            alertSettings = new AlertSettings();
            String historyDaysAttr = alertEl.getAttribute("historyDays");
            if (!com.melsanex.common.CommonUtil.isEmpty(historyDaysAttr)) {
                alertSettings.set("historyDays", com.melsanex.common.CommonUtil.toInt(historyDaysAttr));
            }
            String showHistoryAttr = alertEl.getAttribute("showHistory");
            if (!com.melsanex.common.CommonUtil.isEmpty(showHistoryAttr)) {
                alertSettings.set("showHistory", com.melsanex.common.CommonUtil.toBoolean(showHistoryAttr));
            }
            String alignAttr = alertEl.getAttribute("align");
            if (!com.melsanex.common.CommonUtil.isEmpty(alignAttr)) {
                alertSettings.set("align", Enums.Align.valueOf(alignAttr));
            }
            String showButtonsAttr = alertEl.getAttribute("showButtons");
            if (!com.melsanex.common.CommonUtil.isEmpty(showButtonsAttr)) {
                alertSettings.set("showBtns", com.melsanex.common.CommonUtil.toBoolean(showButtonsAttr));
            }
            String showLabelsAttr = alertEl.getAttribute("showLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLabelsAttr)) {
                alertSettings.set("showLbls", com.melsanex.common.CommonUtil.toBoolean(showLabelsAttr));
            }
            String showLinesAttr = alertEl.getAttribute("showLines");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLinesAttr)) {
                alertSettings.set("showLines", com.melsanex.common.CommonUtil.toBoolean(showLinesAttr));
            }
            String showAlertAttr = alertEl.getAttribute("showAlert");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAlertAttr)) {
                alertSettings.set("showAlert", com.melsanex.common.CommonUtil.toBoolean(showAlertAttr));
            }
            String playSoundAttr = alertEl.getAttribute("playSound");
            if (!com.melsanex.common.CommonUtil.isEmpty(playSoundAttr)) {
                alertSettings.set("playSound", com.melsanex.common.CommonUtil.toBoolean(playSoundAttr));
            }
            String usePresetSoundAttr = alertEl.getAttribute("usePresetSound");
            if (!com.melsanex.common.CommonUtil.isEmpty(usePresetSoundAttr)) {
                alertSettings.set("presetSound", com.melsanex.common.CommonUtil.toBoolean(usePresetSoundAttr));
            }
            String soundFileAttr = alertEl.getAttribute("soundFile");
            if (!com.melsanex.common.CommonUtil.isEmpty(soundFileAttr)) {
                File file = new File(soundFileAttr);
                if (file.exists()) {
                    alertSettings.set("soundFile", file);
                }
            }
            String sendEmailAttr = alertEl.getAttribute("sendEmail");
            if (!com.melsanex.common.CommonUtil.isEmpty(sendEmailAttr)) {
                alertSettings.set("sendEmail", com.melsanex.common.CommonUtil.toBoolean(sendEmailAttr));
            }
            String attachImageAttr = alertEl.getAttribute("attachImage");
            if (!com.melsanex.common.CommonUtil.isEmpty(attachImageAttr)) {
                alertSettings.set("attachImage", com.melsanex.common.CommonUtil.toBoolean(attachImageAttr));
            }
        }
        // Each general font is applied only when it differs from the DefaultFonts value, so a
        // stored default leaves BrandConfig untouched.
        Element generalFontsEl = com.melsanex.common.util.XmlUtil.getChild("general_fonts", element);
        if (generalFontsEl != null) {
            Element tableCellFontEl = com.melsanex.common.util.XmlUtil.getChild("tableCellFont", generalFontsEl);
            if (tableCellFontEl != null) {
                Font font = UIUtil.readFont(tableCellFontEl);
                if (!com.melsanex.common.CommonUtil.isEqual(font, DefaultFonts.getTableCellFont())) {
                    brand.BrandConfig.setTableCellFont(font);
                }
            }
            Element tableNewsFontEl = com.melsanex.common.util.XmlUtil.getChild("tableNewsFont", generalFontsEl);
            if (tableNewsFontEl != null) {
                Font font = UIUtil.readFont(tableNewsFontEl);
                if (!com.melsanex.common.CommonUtil.isEqual(font, DefaultFonts.getTableNewsFont())) {
                    brand.BrandConfig.setTableNewsFont(font);
                }
            }
            Element groupFontEl = com.melsanex.common.util.XmlUtil.getChild("groupFont", generalFontsEl);
            if (groupFontEl != null) {
                Font font = UIUtil.readFont(groupFontEl);
                if (!com.melsanex.common.CommonUtil.isEqual(font, DefaultFonts.getGroupFont())) {
                    brand.BrandConfig.setGroupFont(font);
                }
            }
        }
        // Replay and strategy panel settings read their own elements in place.
        Element replayEl = com.melsanex.common.util.XmlUtil.getChild("replay", element);
        if (replayEl != null) {
            replaySettings.read(replayEl);
        }
        Element strategyPanelEl = com.melsanex.common.util.XmlUtil.getChild("strategy_panel", element);
        if (strategyPanelEl != null) {
            strategyPanelSettings.read(strategyPanelEl);
        }
        // DOM attributes are applied only when present, unknown enum names are ignored, and the
        // font only when it differs from the default.
        Element domEl = com.melsanex.common.util.XmlUtil.getChild("dom", element);
        if (domEl != null) {
            String rowsAttr = domEl.getAttribute("rows");
            if (!com.melsanex.common.CommonUtil.isEmpty(rowsAttr)) {
                domSettings.set("rows", com.melsanex.common.CommonUtil.toInt(rowsAttr));
            }
            String tifAttr = domEl.getAttribute("tif");
            if (!com.melsanex.common.CommonUtil.isEmpty(tifAttr)) {
                try {
                    domSettings.set("tif", Enums.TIF.valueOf(tifAttr));
                } catch (Exception e) {}
            }
            String orderExpiryAttr = domEl.getAttribute("orderExpiry");
            if (!com.melsanex.common.CommonUtil.isEmpty(orderExpiryAttr)) {
                try {
                    domSettings.set("orderExpiry", Enums.OrderExpiry.valueOf(orderExpiryAttr));
                } catch (Exception e) {}
            }
            String showOrderTicketAttr = domEl.getAttribute("showOrderTicket");
            if (!com.melsanex.common.CommonUtil.isEmpty(showOrderTicketAttr)) {
                domSettings.set("orderTicket", com.melsanex.common.CommonUtil.toBoolean(showOrderTicketAttr));
            }
            String doubleClickOrderAttr = domEl.getAttribute("doubleClickOrder");
            if (!com.melsanex.common.CommonUtil.isEmpty(doubleClickOrderAttr)) {
                domSettings.set("doubleClickOrder", com.melsanex.common.CommonUtil.toBoolean(doubleClickOrderAttr));
            }
            String usePipsAttr = domEl.getAttribute("usePips");
            if (!com.melsanex.common.CommonUtil.isEmpty(usePipsAttr)) {
                domSettings.set("usePips", com.melsanex.common.CommonUtil.toBoolean(usePipsAttr));
            }
            String gridAttr = domEl.getAttribute("grid");
            if (!com.melsanex.common.CommonUtil.isEmpty(gridAttr)) {
                domSettings.set("grid", com.melsanex.common.CommonUtil.toBoolean(gridAttr));
            }
            String showTotalsAttr = domEl.getAttribute("showTotals");
            if (!com.melsanex.common.CommonUtil.isEmpty(showTotalsAttr)) {
                domSettings.set("totals", com.melsanex.common.CommonUtil.toBoolean(showTotalsAttr));
            }
            String showEntryExitAttr = domEl.getAttribute("showEntryExit");
            if (!com.melsanex.common.CommonUtil.isEmpty(showEntryExitAttr)) {
                domSettings.set("entryExit", com.melsanex.common.CommonUtil.toBoolean(showEntryExitAttr));
            }
            String showPLAttr = domEl.getAttribute("showPL");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPLAttr)) {
                domSettings.set("showPl", com.melsanex.common.CommonUtil.toBoolean(showPLAttr));
            }
            String showQSAttr = domEl.getAttribute("showQS");
            if (!com.melsanex.common.CommonUtil.isEmpty(showQSAttr)) {
                domSettings.set("qs", com.melsanex.common.CommonUtil.toBoolean(showQSAttr));
            }
            String showBidAskAttr = domEl.getAttribute("showBidAsk");
            if (!com.melsanex.common.CommonUtil.isEmpty(showBidAskAttr)) {
                domSettings.set("bidAsk", com.melsanex.common.CommonUtil.toBoolean(showBidAskAttr));
            }
            String showHistogramAttr = domEl.getAttribute("showHistogram");
            if (!com.melsanex.common.CommonUtil.isEmpty(showHistogramAttr)) {
                domSettings.set("histogram", com.melsanex.common.CommonUtil.toBoolean(showHistogramAttr));
            }
            Element fontEl = com.melsanex.common.util.XmlUtil.getChild("font", domEl);
            if (fontEl != null) {
                Font font = UIUtil.readFont(fontEl);
                if (!com.melsanex.common.CommonUtil.isEqual(font, DefaultFonts.getDOMFont())) {
                    brand.BrandConfig.setDOMFont(font);
                }
            }
        }
        // Time and sales rows, lock and grid, plus a font that is applied only when it differs
        // from the default.
        Element timeSalesEl = com.melsanex.common.util.XmlUtil.getChild("time_sales", element);
        if (timeSalesEl != null) {
            String rowsAttr = timeSalesEl.getAttribute("rows");
            if (!com.melsanex.common.CommonUtil.isEmpty(rowsAttr)) {
                timeSalesSettings.set("rows", com.melsanex.common.CommonUtil.toInt(rowsAttr));
            }
            String lockedAttr = timeSalesEl.getAttribute("locked");
            if (!com.melsanex.common.CommonUtil.isEmpty(lockedAttr)) {
                timeSalesSettings.set("locked", com.melsanex.common.CommonUtil.toBoolean(lockedAttr));
            }
            String gridAttr = timeSalesEl.getAttribute("grid");
            if (!com.melsanex.common.CommonUtil.isEmpty(gridAttr)) {
                timeSalesSettings.set("grid", com.melsanex.common.CommonUtil.toBoolean(gridAttr));
            }
            Element fontEl = com.melsanex.common.util.XmlUtil.getChild("font", timeSalesEl);
            if (fontEl != null) {
                Font font = UIUtil.readFont(fontEl);
                if (!com.melsanex.common.CommonUtil.isEqual(font, DefaultFonts.getTimeSalesFont())) {
                    brand.BrandConfig.setTimeSalesFont(font);
                }
            }
        }
        // Option chain attributes are applied only when present, and an unknown view type is
        // ignored.
        Element optionChainEl = com.melsanex.common.util.XmlUtil.getChild("option_chain", element);
        if (optionChainEl != null) {
            String maxRowsAttr = optionChainEl.getAttribute("maxRows");
            if (!com.melsanex.common.CommonUtil.isEmpty(maxRowsAttr)) {
                optionChainSettings.set("rows", com.melsanex.common.CommonUtil.toInt(maxRowsAttr));
            }
            String showAllOptionsAttr = optionChainEl.getAttribute("showAllOptions");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAllOptionsAttr)) {
                optionChainSettings.set("allOptions", com.melsanex.common.CommonUtil.toBoolean(showAllOptionsAttr));
            }
            String viewTypeAttr = optionChainEl.getAttribute("viewType");
            if (!com.melsanex.common.CommonUtil.isEmpty(viewTypeAttr)) {
                try {
                    optionChainSettings.set("viewType", Enums.OptionChainView.valueOf(viewTypeAttr));
                } catch (Exception e) {}
            }
            String gridAttr = optionChainEl.getAttribute("grid");
            if (!com.melsanex.common.CommonUtil.isEmpty(gridAttr)) {
                optionChainSettings.set("grid", com.melsanex.common.CommonUtil.toBoolean(gridAttr));
            }
            String showOrderTicketAttr = optionChainEl.getAttribute("showOrderTicket");
            if (!com.melsanex.common.CommonUtil.isEmpty(showOrderTicketAttr)) {
                optionChainSettings.set("orderTicket", com.melsanex.common.CommonUtil.toBoolean(showOrderTicketAttr));
            }
            String showOrderPanelAttr = optionChainEl.getAttribute("showOrderPanel");
            if (!com.melsanex.common.CommonUtil.isEmpty(showOrderPanelAttr)) {
                optionChainSettings.set("orderPanel", com.melsanex.common.CommonUtil.toBoolean(showOrderPanelAttr));
            }
            String showQuotePanelAttr = optionChainEl.getAttribute("showQuotePanel");
            if (!com.melsanex.common.CommonUtil.isEmpty(showQuotePanelAttr)) {
                optionChainSettings.set("quotePanel", com.melsanex.common.CommonUtil.toBoolean(showQuotePanelAttr));
            }
            String sortDescendingAttr = optionChainEl.getAttribute("sortDescending");
            if (!com.melsanex.common.CommonUtil.isEmpty(sortDescendingAttr)) {
                optionChainSettings.set("desc", com.melsanex.common.CommonUtil.toBoolean(sortDescendingAttr));
            }
            Element tableFontEl = com.melsanex.common.util.XmlUtil.getChild("table_font", optionChainEl);
            if (tableFontEl != null) {
                optionChainSettings.set("font", UIUtil.readFont(tableFontEl));
            }
            // Columns are matched by property against the full call column list and cloned, in the
            // order listed. Unknown properties are dropped.
            Element callColumnsEl = com.melsanex.common.util.XmlUtil.getChild("call_columns", optionChainEl);
            if (callColumnsEl != null) {
                ArrayList columns = new ArrayList<>();
                for (String property : (List<String>) com.melsanex.common.CommonUtil.split(com.melsanex.common.util.XmlUtil.getText(callColumnsEl),
                        ',')) {
                    for (TableColumnInfo info : Columns.CallPut.ALL_CALL_COLS) {
                        if (com.melsanex.common.CommonUtil.isEqual(property, info.getProperty())) {
                            columns.add(info.clone());
                            break;
                        }
                    }
                }
                optionChainSettings.set("callColumns", columns);
            }
            Element putColumnsEl = com.melsanex.common.util.XmlUtil.getChild("put_columns", optionChainEl);
            if (putColumnsEl != null) {
                ArrayList columns = new ArrayList<>();
                for (String property : (List<String>) com.melsanex.common.CommonUtil.split(com.melsanex.common.util.XmlUtil.getText(putColumnsEl),
                        ',')) {
                    for (TableColumnInfo info : Columns.CallPut.ALL_PUT_COLS) {
                        if (com.melsanex.common.CommonUtil.isEqual(property, info.getProperty())) {
                            columns.add(info.clone());
                            break;
                        }
                    }
                }
                optionChainSettings.set("putColumns", columns);
            }
        }
        // bar_sizes lists minute values and linear_bar_sizes lists seconds. Both clear barSizes,
        // so the later element wins when both exist. The result is sorted.
        Element barSizesEl = com.melsanex.common.util.XmlUtil.getChild("bar_sizes", element);
        if (barSizesEl != null) {
            List values = com.melsanex.common.CommonUtil.split(barSizesEl.getAttribute("values"), ',');
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) values)) {
                barSizes.clear();
                for (String value : (List<String>) values) {
                    int size = com.melsanex.common.CommonUtil.toInt(value);
                    barSizes.add(BarSize.getBarSize(BarSizeType.LINEAR, size));
                }
                com.melsanex.common.CommonUtil.sort(barSizes);
            }
        }
        Element linearBarSizesEl = com.melsanex.common.util.XmlUtil.getChild("linear_bar_sizes", element);
        if (linearBarSizesEl != null) {
            List values = com.melsanex.common.CommonUtil.split(linearBarSizesEl.getAttribute("values"), ',');
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) values)) {
                barSizes.clear();
                for (String value : (List<String>) values) {
                    // values are in seconds; whole minutes become minute bar sizes
                    int seconds = com.melsanex.common.CommonUtil.toInt(value);
                    // For example 300 gives 300 % 60 == 0 and becomes a 5-minute bar, while 90
                    // stays a 90-second bar.
                    if (seconds % 60 == 0) {
                        barSizes.add(BarSize.getBarSize(BarSizeType.LINEAR, seconds / 60));
                        continue;
                    }
                    barSizes.add(BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.SECOND, seconds));
                }
                com.melsanex.common.CommonUtil.sort(barSizes);
            }
        }
        // The selector is cleared as soon as the element exists, so an element with no valid bar
        // sizes leaves it empty.
        Element barSizeSelectorEl = com.melsanex.common.util.XmlUtil.getChild("bar_size_selector", element);
        if (barSizeSelectorEl != null) {
            barSizeSelector.clear();
            for (Element barSizeEl : (List<Element>) com.melsanex.common.util.XmlUtil.getChildren("barSize", barSizeSelectorEl)) {
                BarSize size = ChartUtil.readBarSize(barSizeEl);
                if (!ChartUtil.isValidBarSize(size)) {
                    continue;
                }
                barSizeSelector.add(size);
            }
        }
        // logMaxEntries goes into logMaxEntries and logLevel into sdkLogLevel.
        Element sdkEl = com.melsanex.common.util.XmlUtil.getChild("sdk", element);
        if (sdkEl != null) {
            String logMaxEntriesAttr = sdkEl.getAttribute("logMaxEntries");
            if (!com.melsanex.common.CommonUtil.isEmpty(logMaxEntriesAttr)) {
                logMaxEntries = com.melsanex.common.CommonUtil.toInt(logMaxEntriesAttr);
            }
            String logLevelAttr = sdkEl.getAttribute("logLevel");
            if (!com.melsanex.common.CommonUtil.isEmpty(logLevelAttr)) {
                sdkLogLevel = com.melsanex.common.CommonUtil.toInt(logLevelAttr);
            }
            String autoLoadStudiesAttr = sdkEl.getAttribute("autoLoadStudies");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoLoadStudiesAttr)) {
                chartSettings.set("autoLoadStudies", com.melsanex.common.CommonUtil.toBoolean(autoLoadStudiesAttr));
            }
        }
        Element warningsEl = com.melsanex.common.util.XmlUtil.getChild("warnings", element);
        if (warningsEl != null) {
            String alertOrderAttr = warningsEl.getAttribute("alertOrder");
            if (!com.melsanex.common.CommonUtil.isEmpty(alertOrderAttr)) {
                alertSettings.set("orderWarning", com.melsanex.common.CommonUtil.toBoolean(alertOrderAttr));
            }
            String alertClearHistoryAttr = warningsEl.getAttribute("alertClearHistory");
            if (!com.melsanex.common.CommonUtil.isEmpty(alertClearHistoryAttr)) {
                alertSettings.set("clearHistory", com.melsanex.common.CommonUtil.toBoolean(alertClearHistoryAttr));
            }
            String alertDeactivateAttr = warningsEl.getAttribute("alertDeactivate");
            if (!com.melsanex.common.CommonUtil.isEmpty(alertDeactivateAttr)) {
                alertSettings.set("deactivateWarning", com.melsanex.common.CommonUtil.toBoolean(alertDeactivateAttr));
            }
        }
        // Default columns are replaced only when the element lists at least one column; unknown
        // ids are skipped.
        Element defaultColumnsEl = com.melsanex.common.util.XmlUtil.getChild("default_columns", element);
        if (defaultColumnsEl != null) {
            List columnEls = com.melsanex.common.util.XmlUtil.getChildren("column", defaultColumnsEl);
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) columnEls)) {
                defaultColumns = new ArrayList<>();
                for (Element columnEl : (List<Element>) columnEls) {
                    TableColumnInfo tickerColumn = TableColumnInfo.getTickerColumn(columnEl.getAttribute("id"));
                    if (tickerColumn != null) {
                        defaultColumns.add(tickerColumn);
                    }
                }
            }
        }
        // Every compact flag is set from its attribute, present or not.
        Element compactModeEl = com.melsanex.common.util.XmlUtil.getChild("compact_mode", element);
        if (compactModeEl != null) {
            setCompactShowTabs(com.melsanex.common.CommonUtil.toBoolean(compactModeEl.getAttribute("showTabs")));
            setCompactShowPages(com.melsanex.common.CommonUtil.toBoolean(compactModeEl.getAttribute("showPages")));
            setCompactShowToolbar(com.melsanex.common.CommonUtil.toBoolean(compactModeEl.getAttribute("showToolbar")));
            setCompactShowMenubar(com.melsanex.common.CommonUtil.toBoolean(compactModeEl.getAttribute("showMenubar")));
            setCompactShowStatusbar(com.melsanex.common.CommonUtil.toBoolean(compactModeEl.getAttribute("showStatusbar")));
        }
        // Listeners are told about every option once the XML has been applied.
        applySettings();
    }

  // --------------- General Settings ---------------

  private static boolean showTradeLabels = false;
  // autoSaveEnabled and showTradeLabels are not saved by getNVPs.
  private static boolean autoSaveEnabled = true;

  // Backed by maxJournalEntries, so it is saved and loaded under the maxJournalEntries key with
  // default 2000.
  public static int getLinearBarLimit()
  {
    return maxJournalEntries;
  }

  public static void setLinearBarLimit(int limit)
  {
    maxJournalEntries = limit;
  }

  // Backed by maxTradeHistory, saved under that key with default 2000.
  public static int getNonLinearBarLimit()
  {
    return maxTradeHistory;
  }

  public static void setNonLinearBarLimit(int limit)
  {
    maxTradeHistory = limit;
  }

  // Backed by maxAlertHistory, saved under that key with default 2000.
  public static int getIntradayBarLimit()
  {
    return maxAlertHistory;
  }

  public static void setIntradayBarLimit(int limit)
  {
    maxAlertHistory = limit;
  }

  // Returns the customTools list, which fromJSON fills with allowed CustomTool objects and getNVPs
  // saves under customTools.
  public static List getRecentInstruments()
  {
    return customTools;
  }

  // Replaces the customTools reference itself; getNVPs and fromJSON then work on the new list.
  public static void setRecentInstruments(List keys)
  {
    customTools = keys;
  }

  // Returns toolGroups, which fromJSON fills with ToolGroup objects and getNVPs saves under
  // toolGroups.
  public static List getRecentStudies()
  {
    return toolGroups;
  }

  public static void setRecentStudies(List infos)
  {
    toolGroups = infos;
  }

  // Returns the current object; reset and a dock group in fromJSON replace it.
  public static DockSettings getDockSettings()
  {
    return dockSettings;
  }

  public static Enums.WheelAction getTimeWheelAction()
  {
    return wheelAction;
  }

  public static void setTimeWheelAction(Enums.WheelAction timeWheel)
  {
    wheelAction = timeWheel;
  }

  // Reads mouseEnabled, saved as mouse.enabled.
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

  // Reads autoSave2, which reset sets false and getNVPs does not save.
  public static boolean isShowOrderLines()
  {
    return autoSave2;
  }

  public static void setShowOrderLines(boolean showOrders)
  {
    AppConfig.autoSave2 = showOrders;
  }

  // Reads invertShiftWheel, saved as mouse.invertShift.
  public static boolean isConfirmOrders()
  {
    return invertShiftWheel;
  }

  public static void setConfirmOrders(boolean confirm)
  {
    AppConfig.invertShiftWheel = confirm;
  }

  // Reads altWheelAction, saved as mouse.altWheelAction.
  public static Enums.WheelAction getBarWidthWheelAction()
  {
    return altWheelAction;
  }

  public static void setBarWidthWheelAction(Enums.WheelAction altWheel)
  {
    altWheelAction = altWheel;
  }

  // Reads shiftWheelAction, saved as mouse.shiftWheelAction; the XML format has no attribute for
  // it.
  public static Enums.WheelAction getVerticalSpaceWheelAction()
  {
    return shiftWheelAction;
  }

  public static void setVerticalSpaceWheelAction(Enums.WheelAction shiftWheel)
  {
    shiftWheelAction = shiftWheel;
  }

  // --------------- Trading Settings ---------------

  public static OrderSettings getOrderSettings()
  {
    // Null until the first reset.
    return orderSettings;
  }

  public static AlertSettings getAlertSettings()
  {
    // Replaced by reset, by an alert group in JSON and by an alert element in XML.
    return alertSettings;
  }

  // --------------- Account Settings ---------------

  public static Enums.TradeHistoryDisplay getTradeHistoryDisplay()
  {
    return tradeHistoryDisplay;
  }

  public static void setTradeHistoryDisplay(Enums.TradeHistoryDisplay display)
  {
    tradeHistoryDisplay = display;
  }

  public static Enums.Size getPanelSize()
  {
    return panelSize;
  }

  public static void setPanelSize(Enums.Size panelSize)
  {
    AppConfig.panelSize = panelSize;
  }

  // Reads confirmExit2, saved under confirmExit; setShowOrderBook writes the same field.
  public static boolean isConfirmClose()
  {
    return confirmExit2;
  }

  public static void setShowOrderBook(boolean confirmExit)
  {
    AppConfig.confirmExit2 = confirmExit;
  }

  // Reads clock24, saved under clock24.
  public static boolean isShowBid()
  {
    return clock24;
  }

  public static void setShowBid(boolean clock24)
  {
    AppConfig.clock24 = clock24;
  }

  // Reads autoSave3, saved under autoSave. scheduleRefresh schedules only when it is true, and
  // setConnected does not reschedule by itself.
  public static boolean isConnected()
  {
    return autoSave3;
  }

  public static void setConnected(boolean autoSave)
  {
    AppConfig.autoSave3 = autoSave;
  }

  // Seconds. Saved as autoSaveInterval with default 300, and multiplied by 1000 in
  // scheduleRefresh.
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
    // Returning early when the value is unchanged avoids clearing every instrument's analysis
    // directory map for nothing.
    if (useSystemTime == AppConfig.useCommonMapping)
      return;

    AppConfig.useCommonMapping = useSystemTime;
    // The cached analysis directories depend on this flag, so each instrument's map is cleared
    // when it changes.
    for(MWInstrument mi : (List<MWInstrument>) MWInstrument.getAll())
      mi.clearAnalysisDirMap();
  }

  public static boolean isIqOddLotTicks()
  {
    return iqOddLotTicks;
  }

  public static void setIqOddLotTicks(boolean iqOddLotTicks)
  {
    AppConfig.iqOddLotTicks = iqOddLotTicks;
  }

  // Reads the poll interval saved with the data-feed options, default 5 after reset.
  public static int getHeartbeatSeconds()
  {
    return googlePollInterval;
  }

  public static void setHeartbeatSeconds(int heartbeat)
  {
    // Values below 2 are raised to 2, so 0, 1 or any negative value store 2.
    if (heartbeat < 2)
      heartbeat = 2;

    AppConfig.googlePollInterval = heartbeat;
  }

  // Reads autoLogin2, which is not saved.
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

  // Reads the tick-data flag saved with the data-feed options. It starts true but loads as false
  // when its key is missing.
  public static boolean isShowNews2()
  {
    return ibTickDataEnabled;
  }

  public static void setShowNews2(boolean showNews)
  {
    AppConfig.ibTickDataEnabled = showNews;
  }

  // Reads the poll interval saved with the data-feed options under default 500.
  public static int getPopupDelay()
  {
    return fxcmPollInterval;
  }

  public static void setPopupDelay(int popupDelay)
  {
    AppConfig.fxcmPollInterval = popupDelay;
  }

  // Reads autoScaleEnabled, which is not saved.
  public static boolean isShowTemplates()
  {
    return autoScaleEnabled;
  }

  public static void setShowTemplates(boolean showTickers)
  {
    AppConfig.autoScaleEnabled = showTickers;
  }

  // Reads useForwardContracts, saved under its own key.
  public static boolean isShowAlerts()
  {
    return useForwardContracts;
  }

  public static void setShowAlerts(boolean showAlerts)
  {
    AppConfig.useForwardContracts = showAlerts;
  }

  // The trade-history flags are reached through these accessors: legend is pips, watermark is pl,
  // grid is quantity, volume3 is price, crosshair2 is hover, tooltip is labels, price axis is
  // lines and time axis is indicators. All are saved in the tradeHistory group.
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

  // Delegates to the current quoteSettings, so it follows any replacement made by a load.
  public static boolean isBSGreen()
  {
    return quoteSettings.isBSGreen();
  }

  // --------------- ChartSettings ---------------

  public static TimeZone getTimeZone()
  {
    // The time zone comes from chartSettings; read stores the zone named in the XML.
    return chartSettings.getTimeZone();
  }

  public static boolean isDefaultTimeZone()
  {
    // Compares with the JVM's default zone, so this is true when the chart uses the machine's
    // zone.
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

  public static Enums.BarType getBarType()
  {
    return (Enums.BarType) chartSettings.get("barType");
  }

  public static boolean isStudyBarUpdates()
  {
    // Returns false rather than failing when chartSettings is null.
    return chartSettings == null ? false : chartSettings.is("studyBarUpdates");
  }

  public static boolean isStudyUseAccountPosition()
  {
    return chartSettings == null ? false : chartSettings.is("studyUseAccountPosition");
  }

  public static int getMaxLinearBars()
  {
    // Chart settings are read with a fallback of 0 when unset.
    return (Integer) chartSettings.get("maxLinearBars", 0);
  }

  public static int getMaxNonLinearBars()
  {
    return (Integer) chartSettings.get("maxNonLinearBars", 0);
  }

  public static Enums.Tool getDefaultTool()
  {
    return (Enums.Tool) chartSettings.get("defaultTool");
  }

  public static boolean isDoubleClickProperties()
  {
    return chartSettings.is("doubleClickProperties");
  }

  // Minutes. An instrument without intraday data always gets 1440, a daily bar. A null instrument,
  // or one with intraday data, gets the configured size, which read replaces with 15 when it comes
  // out as 0.
  public static int getBarSize(MWInstrument instr)
  {
    if (instr != null && !instr.hasIntradayData())
      return 24*60; // Daily bar size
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

  public static com.melsanex.platform.sdk.common.Enums.BarData getBarData()
  {
    return (com.melsanex.platform.sdk.common.Enums.BarData) chartSettings.get("barData");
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

  public static Enums.TemplateTitle getTemplateTitle()
  {
    return templateTitle;
  }

  public static void setTemplateTitle(Enums.TemplateTitle title)
  {
    templateTitle = title;
  }

  // Reads overwriteStudies, saved as templates.overwriteStudies.
  public static boolean isShowFooter()
  {
    return overwriteStudies;
  }

  public static void setShowFooter(boolean showFooter)
  {
    AppConfig.overwriteStudies = showFooter;
  }

  // Reads linkTemplates, saved as templates.link.
  public static boolean isShowHeader()
  {
    return linkTemplates;
  }

  public static void setShowHeader(boolean showHeader)
  {
    AppConfig.linkTemplates = showHeader;
  }

  // Reads confirmOverwriteStudies, saved as templates.confirmOverwriteStudies.
  public static boolean isShowToolbar()
  {
    return confirmOverwriteStudies;
  }

  public static void setShowToolbar2(boolean showToolbar)
  {
    AppConfig.confirmOverwriteStudies = showToolbar;
  }

  // Reads defaultTemplate, saved as templates.default.
  public static String getActiveLicenseKey()
  {
    return defaultTemplate;
  }

  public static void setActiveLicenseKey(String defaultTemplate)
  {
    AppConfig.defaultTemplate = defaultTemplate;
  }

  // Reads useDefaultTemplate, saved as templates.useDefault.
  public static boolean isUseProxy()
  {
    return useDefaultTemplate;
  }

  public static void setUseProxy(boolean useDefaultTemplate)
  {
    AppConfig.useDefaultTemplate = useDefaultTemplate;
  }

  // Reads useDefaultScanner, saved as templates.useDefaultScanner.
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
    // Requires all three conditions. Because of short-circuit evaluation, BrandConfig.isLicensed()
    // is only called when the flag is set and a non-empty key is stored.
    return useDefaultTemplate && !CommonUtil.isEmpty(getActiveLicenseKey()) && BrandConfig.isLicensed();
  }

  // Reads a file under the install directory's templates folder; applyDefaults passes relative
  // names such as tsu/tpl1.xml.
  private static String readTemplate(String name)
  {
    return CommonUtil.readFile(new File(new File(Workspace.getInstallDir(), "templates").getPath() + "/" + name));
  }

  // --------------- Scanner ---------------

  // --------------- Advanced ---------------

  public static boolean isShowNotes()
  {
    // Reads toolShowSrcLine, saved in the ratios group.
    return toolShowSrcLine;
  }

  public static void setShowNotes(boolean showNotes)
  {
    AppConfig.toolShowSrcLine = showNotes;
  }

  public static boolean isShowDrawings()
  {
    // Reads toolShowRange, saved in the ratios group.
    return toolShowRange;
  }

  public static void setShowDrawings(boolean showDrawings)
  {
    AppConfig.toolShowRange = showDrawings;
  }

  public static boolean isEnableLogging()
  {
    // Reads verticalResize, saved in the ratios group.
    return verticalResize;
  }

  public static void setEnableLogging(boolean logging)
  {
    AppConfig.verticalResize = logging;
  }

  // These getters return the current instance, which a load or reset may replace.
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

  public static RollSettings getRollSettings(MWInstrument instr)
  {
    HistDataSettings settings = getHistDataSettings();
    // Without an instrument, or with contract defaults off, the single roll setting in
    // histDataSettings applies.
    if (instr == null || !settings.isContractDefaults())
      return settings.getRollSettings();

    // Otherwise the per-symbol entry for the instrument's common base is used, for example CL for
    // an instrument whose base is CL. A base with no entry falls back to the general setting.
    RollSettings rs = rollSettings.get(instr.getCommonBase());
    if (rs != null)
      return rs;

    return settings.getRollSettings();
  }

  // Returns the live map. Changes made through it are saved by getNVPs when they differ from the
  // defaults.
  public static Map getRollSettingsByInstrument()
  {
    return rollSettings;
  }

  public static void setRollSettingsByInstrument(Map settings)
  {
    rollSettings = settings;
  }

  public static boolean isShowAnnotations()
  {
    // Reads animateCharts, the TOP2 toolbar's enabled flag.
    return animateCharts;
  }

  public static void setShowAnnotations(boolean showAnnotations)
  {
    AppConfig.animateCharts = showAnnotations;
  }

  // --------------- Recent Lists ---------------

  private static List accountColumns = new ArrayList<String>();

  // TOP toolbar actions; after reset this is defaultList itself.
  public static List getFavoriteList()
  {
    return favoriteList;
  }

  public static void setFavoriteList(List favorites)
  {
    favoriteList = favorites;
  }

  // Points TOP back at defaultList, sharing it rather than copying.
  public static void resetFavoriteList()
  {
    favoriteList = defaultList;
  }

  // BS_SELECTOR toolbar actions.
  public static List getRecentList()
  {
    return activeList;
  }

  public static void setRecentList(List recents)
  {
    activeList = recents;
  }

  // Points BS_SELECTOR back at bottomActions, sharing it.
  public static void resetRecentList()
  {
    activeList = bottomActions;
  }

  // Writes autoLogin, the BS_SELECTOR toolbar's enabled flag.
  public static void setShowFills(boolean autoLogin)
  {
    AppConfig.autoLogin = autoLogin;
  }

  public static boolean isShowFills()
  {
    return autoLogin;
  }

  // Reads confirmExit, which is not saved.
  public static boolean isShowSessions()
  {
    return confirmExit;
  }

  public static void setShowSessions(boolean prompt)
  {
    AppConfig.confirmExit = prompt;
  }

  // TOP2 toolbar actions.
  public static List getPinnedList()
  {
    return alertList;
  }

  public static void setPinnedList(List alerts)
  {
    AppConfig.alertList = alerts;
  }

  // The BOTTOM toolbar's enabled flag.
  public static boolean isShowPivots()
  {
    return bottomEnabled;
  }

  public static void setShowPivots(boolean pivots)
  {
    AppConfig.bottomEnabled = pivots;
  }

  // BOTTOM toolbar actions.
  public static List getHiddenList()
  {
    return bottomToolbarActions;
  }

  public static void setHiddenList(List hidden)
  {
    AppConfig.bottomToolbarActions = hidden;
  }

  // The LEFT toolbar's enabled flag.
  public static boolean isShowVolumeProfile()
  {
    return leftToolbarEnabled;
  }

  public static void setShowVolumeProfile(boolean leftToolbarEnabled)
  {
    AppConfig.leftToolbarEnabled = leftToolbarEnabled;
  }

  // LEFT toolbar actions.
  public static List getLockedList()
  {
    return excludedStudies;
  }

  public static void setLockedList(List locked)
  {
    AppConfig.excludedStudies = locked;
  }

  // Backs isDualAxis and is not saved.
  private static boolean sessionsEnabled = false;

  public static boolean isDualAxis()
  {
    return sessionsEnabled;
  }

  public static void setDualAxis(boolean sessions)
  {
    AppConfig.sessionsEnabled = sessions;
  }

  // RIGHT toolbar actions.
  public static List getSharedList()
  {
    return currentDrawingToolbarActions;
  }

  public static void setSharedList(List shared)
  {
    AppConfig.currentDrawingToolbarActions = shared;
  }

  // The default BS_SELECTOR actions, the fallback that getNVPs and fromJSON use for that toolbar.
  public static List getDefaultList()
  {
    return bottomActions;
  }

  // The default TOP and BOTTOM actions.
  public static List getSavedList()
  {
    return defaultList;
  }

  // The default drawing-tool row, the fallback for TOP2, LEFT and RIGHT.
  public static List getActiveList()
  {
    return bsSelectorActions;
  }

  // Moves the name to the front and keeps at most 14 entries
  public static void addRecentCommand(String name)
  {
    // Empty names are ignored.
    if (CommonUtil.isEmpty(name))
      return;

    // Removing first moves an existing entry to the front: [a, b, c] plus b gives [b, a, c].
    accountColumns.remove(name);
    accountColumns.add(0, name);
    // When the list grows past 14, a new list of the first 14 replaces it, dropping the oldest.
    // Callers holding the old reference keep the longer list.
    if (accountColumns.size() > 14)
    {
      List list = new ArrayList();
      for(int i = 0; i < 14; i++)
        list.add(accountColumns.get(i));
      accountColumns = list;
    }
  }

  private static boolean showTickerTape = false;

  // Updated in place by fromJSON and saved as pageExportSchedule.
  private static PageExportSchedule pageExportSchedule = new PageExportSchedule();

  // --------------- Default Settings ---------------
  private static Settings alertHistorySettings = new AlertSettings2();
  
  private static MWInstrument parseInstrument(Element root)
  {
    if (root == null)
      return null;

    String symbol = root.getAttribute("symbol");
    String exch = root.getAttribute("exchange");

    if (!CommonUtil.isEmpty(symbol))
      return MWInstrument.get(symbol, exch);

    int id = CommonUtil.parseInt(root.getAttribute("id"));
    return MWInstrument.get(id);
  }

  private static Enums.ClickShortcut parseClickShortcut(String name)
  {
    // Returns null for an empty name, a name that is not a ClickShortcut, or one that is not
    // supported, and read then leaves the setting unchanged.
    if (CommonUtil.isEmpty(name)) return null;
    try
    {
      Enums.ClickShortcut shortcut = Enums.ClickShortcut.valueOf(name);
      if (shortcut.isSupported())
        return shortcut;
      return null;
    }
    catch (Exception notFound) { }
    return null;
  }

  public static void scheduleRefresh()
  {
    // Any pending refresh is cancelled, with interruption allowed, before a new one is considered.
    if (refreshTask != null) {
      refreshTask.cancel(true);
      refreshTask = null;
    }
    // Seconds become milliseconds as a long, so 300 gives 300000.
    long millis = getRefreshIntervalSeconds() * 1000L; 
    // Nothing is scheduled for a non-positive interval or when isConnected is false, so the cancel
    // above then stops refreshing.
    if (millis <= 0 || !isConnected()) return;
    refreshTask = AsyncRunner.schedule(new RefreshTask(), millis);
  }

  // Turns saved study keys into supported StudyInfo objects. An empty key list gives an empty new
  // list, and keys that are not found, not supported or fail to look up are skipped.
  private static List loadStudies(List keys)
  {
    List list = new ArrayList();
    if (CommonUtil.isEmpty((Collection) keys)) return list;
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

  private static List parseActions(String list)
  {
    list = list.trim();
    if (CommonUtil.isEmpty(list))
      return null;

    List actions = new ArrayList();
    for(String name : (List<String>) CommonUtil.split(list, ','))
    {
      Enum action = Enums.Action.find(name);
      if (action == null)
        action = Enums.Tool.find(name);
      if (action == null)
        CommonUtil.logger.warning("Config::readActions() action/tool not found: "+name);
      if (action != null)
        actions.add(action);
    }
    return actions;
  }

  // Turns saved action keys into allowed StrategyFilter values. An empty key list, or one where no
  // key is found or allowed, returns defaultValue itself. For example, a toolbar saved with only a
  // feature that is now disabled falls back to its default row.
  private static List loadAllowedStrategies(List keys, List defaultValue)
  {
    if (CommonUtil.isEmpty((Collection) keys)) return defaultValue;
    List filters = new ArrayList();
    for(Iterator itr = keys.iterator(); itr.hasNext();) {
      StrategyFilter filter = Enums.Action.find((String)itr.next());
      if (filter == null || !filter.isAllowed()) continue;
      filters.add(filter);
    }
    if (CommonUtil.isEmpty((Collection) filters)) return defaultValue;
    return filters;
  }

  // Per-instrument template directories, read by getTemplateDirForInstrument and not saved.
  private static Map<MWInstrument, File> chartTemplateDir = new HashMap<>();
  // Backs getRecentSearches and addRecentSearch, and is saved as recentEmails.
  private static List<String> recentEmails = new ArrayList<>();
  // recentIndicators is not saved; recentStrategies is saved as recentStrategies.
  private static List<StudyInfo> recentIndicators = new ArrayList<>(), recentStrategies = new ArrayList<>();
  private static List connections;
  private static List<LiveTicker> hiddenSymbols;
  // The bar size selector list; getBarSizes filters it per instrument.
  private static List<BarSize> barSizeSelector = new ArrayList<BarSize>();
  private static List favoriteStudies = new ArrayList();
  private static boolean showToolbar = true, shLabel = false, shDefStrat = false;
  private static boolean compactTabs = false, compactStatusBar = false, showTimestamps = false, soundEnabled = false;

  public static List getFavoriteStudies() {
    return favoriteStudies;
  }

  public static void updateRecentIndicator(StudyInfo info) {
    if (info == null) return;
    // The study is removed first and re-added at the front only when it is a supported
    // non-strategy, so passing a strategy just removes it.
    recentIndicators.remove(info);
    if (!info.isStrategy() && info.isSupported())
      recentIndicators.add(0, info);
    // Trimmed to maxRecentInstruments (15) by copying the first entries into a new list.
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

  // Same pattern for strategies, capped by hoverPopupDelay (15).
  public static void updateRecentStrategy(StudyInfo info) {
    if (info == null) return;
    recentStrategies.remove(info);
    if (info.isStrategy() && info.isSupported())
      recentStrategies.add(0, info);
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
    // Files that do not exist are ignored.
    if (!f.exists()) return;
    // Compares canonical paths on a copy of the list, so entries can be removed while iterating. A
    // path that cannot be resolved is left alone.
    for (File rf : new ArrayList<File>(recentFiles))
      try {
        if (CommonUtil.isEqual(rf.getCanonicalPath(), f.getCanonicalPath()))
          recentFiles.remove(rf);
      }
      catch (Exception ex) {}
    recentFiles.add(0, f);
    // Capped at 20 through CommonUtil.subList, which replaces the reference.
    if (recentFiles.size() > 20)
      recentFiles = CommonUtil.subList(recentFiles, 0, 20);
  }

  public static List<String> getRecentSearches() {
    return recentEmails;
  }

  public static void addRecentSearch(String s) {
    // The text is trimmed and blanks are ignored. Entries equal by isSameText are removed before
    // the new one is added at the front, and at most 20 are kept.
    s = CommonUtil.trim(s);
    if (CommonUtil.isBlank(s)) return;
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

  private static boolean hintsEnabled = false;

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

  // importExportDir, the general directory saved in importExport.
  public static File getDataDir() {
    return importExportDir;
  }

  public static void setDataDir(File f) {
    importExportDir = f;
  }

  // The per-instrument directory when set, else the general one, which may be null.
  public static File getDataDirForInstrument(MWInstrument instr) {
    File f = dataDirByInstrument.get(instr);
    return f == null ? importExportDir : f;
  }

  public static void setDataDirForInstrument(MWInstrument instr, File f) {
    dataDirByInstrument.put(instr, f);
  }

  // saveImageDir, saved in the saveImage group.
  public static File getTemplateDir() {
    return saveImageDir;
  }

  public static void setTemplateDir(File f) {
    saveImageDir = f;
  }

  // cacheDirectory, which is not saved.
  public static File getIndicatorDir() {
    return cacheDirectory;
  }

  public static void setIndicatorDir(File f) {
    cacheDirectory = f;
  }

  // soundDir, saved under soundDir.
  public static File getBackupDir() {
    return soundDir;
  }

  public static void setBackupDir(File f) {
    soundDir = f;
  }

  // The per-instrument entry in chartTemplateDir, else saveImageDir.
  public static File getTemplateDirForInstrument(MWInstrument instr) {
    File f = chartTemplateDir.get(instr);
    return f == null ? saveImageDir : f;
  }

  public static void setTemplateDirForInstrument(MWInstrument instr, File f) {
    chartTemplateDir.put(instr, f);
  }

  // Free-form string settings, not saved by getNVPs.
  private static Map stringSettings = new HashMap();
  public static String getStringSetting(String key) {
    return (String) stringSettings.get(key);
  }

  public static void setStringSetting(String key, String val) {
    stringSettings.put(key, val);
  }

  // backupDir, saved under backupDir.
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
    // A list equal to the default chart labels is stored as null rather than as a copy of the
    // defaults.
    if (CommonUtil.isSameList(labels, (List) chartSettings.get("defaultChartLabels")))
      labels = null;
    chartSettings.set("chartLabels", labels);
  }

  @SuppressWarnings("unchecked")
  public static List<String> getChartLabels() {
    // Falls back to defaultChartLabels when chartSettings has no chartLabels entry.
    return chartSettings.has("chartLabels") ? (List<String>) chartSettings.get("chartLabels") : (List<String>) chartSettings.get("defaultChartLabels");
  }

  // Null means the 14-point plain default.
  public static Font getChartFont() {
    return tickerTapeFont == null ? FontProvider.getFont14Plain() : tickerTapeFont;
  }

  public static void setChartFont(Font font) {
    tickerTapeFont = CommonUtil.isEqual(font, FontProvider.getFont14Plain()) ? null : font;
  }

  /**
   * The ticker tape and quick-search instruments, read with the configuration before the login,
   * resolved from their keys as the layout's are once the services have logged in.
   */
  public static void resolveInstruments() {
    // replaceAll edits both lists in place, so references to them stay valid.
    tickerTapeInstruments.replaceAll(i -> MWInstrument.resolve(i.getKey()));
    quickSearchInstruments.replaceAll(i -> MWInstrument.resolve(i.getKey()));
  }

  // With no instruments chosen, a default list is built from AppServices' symbols. It is rebuilt
  // on every call and not stored, skipping unknown and duplicate symbols.
  public static List<MWInstrument> getWatchedInstruments() {
    // Nothing selected: fall back to the default symbols
    if (CommonUtil.isEmpty(tickerTapeInstruments)) {
      List<MWInstrument> list = new ArrayList<MWInstrument>();
      for (String symbol : (List<String>) AppServices.getDefaultSymbols()) {
        MWInstrument instr = MWInstrument.get(symbol, (String)null);
        if (instr != null && !list.contains(instr))
          list.add(instr);
      }
      return list;
    }
    if (tickerTapeInstruments == null) return new ArrayList<MWInstrument>();
    return tickerTapeInstruments;
  }

  public static void setWatchedInstruments(List<MWInstrument> list) {
    if (CommonUtil.isSameList(list, getWatchedInstruments())) return;
    tickerTapeInstruments = list;
    hiddenSymbols = null;
  }

  public static List<LiveTicker> getTickers() {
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

  /** The ticker tape's speed, saved as the tickerTape speed. */
  public static Enums.Speed getTickerTapeSpeed() {
    return tickerTapeSpeed;
  }

  public static void setTickerTapeSpeed(Enums.Speed speed) {
    tickerTapeSpeed = speed;
  }

  private static boolean watermarkEnabled2 = false;
  public static boolean isTickerTapeChangePer() {
    return tickerTapeChangePer;
  }

  public static void setTickerTapeChangePer(boolean enabled) {
    tickerTapeChangePer = enabled;
  }

  public static boolean isTickerTapeChange() {
    return tickerTapeChange;
  }

  public static void setTickerTapeChange(boolean enabled) {
    tickerTapeChange = enabled;
  }

  public static boolean isTickerTapeEnabled() {
    return tickerTapeEnabled;
  }

  public static void setTickerTapeEnabled(boolean enabled) {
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

  public static File getWatermarkFile() {
    return watermarkFile;
  }

  public static void setWatermarkFile(File file) {
    if (CommonUtil.isEqual(watermarkFile, file)) return;
    watermarkFile = file;
    watermarkImage = null;
    lastUpdateTime = 0;
    showPriceLabels = false;
  }

  public static Image getWatermarkImage() {
    if (watermarkFile == null || !watermarkFile.exists() || showPriceLabels) return null;
    if (watermarkFile.lastModified() <= lastUpdateTime) return watermarkImage;
    synchronized (AppConfig.class) {
      try {
        watermarkImage = ImageIO.read(watermarkFile);
        lastUpdateTime = watermarkFile.lastModified();
      }
      catch (IOException e) {
        CommonUtil.logger.severe("getWatermarkImage() Unable to read image: " + watermarkFile.getAbsolutePath());
        e.printStackTrace();
        showPriceLabels = true;
      }
    }
    return watermarkImage;
  }

  public static float getWatermarkOpacity() {
    return watermarkAlpha;
  }

  public static void setWatermarkOpacity(float alpha) {
    watermarkAlpha = alpha;
  }

  public static Enums.Location getWatermarkLocation() {
    return watermarkLocation;
  }

  public static void setWatermarkLocation(Enums.Location loc) {
    watermarkLocation = loc;
  }

  public static Enums.WatermarkDisplay getWatermarkDisplay() {
    return watermarkDisplay;
  }

  public static void setWatermarkDisplay(Enums.WatermarkDisplay display) {
    watermarkDisplay = display;
  }

  public static Insets getWatermarkInsets() {
    return watermarkInsets;
  }

  public static void setWatermarkInsets(Insets insets) {
    watermarkInsets = insets;
  }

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

  private static List<String> excludedFeeds = new ArrayList<String>();
  public static List<String> getExcludedFeeds() {
    return excludedFeeds;
  }

  public static void setExcludedFeeds(List<String> list) {
    excludedFeeds = list;
  }

  public static Enums.EmailMethod getEmailMethod() {
    return emailMethod;
  }

  public static void setEmailMethod(Enums.EmailMethod emailMethod) {
    AppConfig.emailMethod = emailMethod;
  }

  public static String getSmtpServer() {
    return smtpServer;
  }

  public static void setSmtpServer(String smtpServer) {
    AppConfig.smtpServer = smtpServer;
  }

  public static Enums.EmailProtocol getEmailProtocol() {
    return emailProtocol;
  }

  public static void setEmailProtocol(Enums.EmailProtocol emailProtocol) {
    AppConfig.emailProtocol = emailProtocol;
  }

  public static int getEmailPort() {
    return smtpPort;
  }

  public static void setEmailPort(int emailPort) {
    AppConfig.smtpPort = emailPort;
  }

  public static String getSmtpUsername() {
    return smtpUsername;
  }

  public static void setSmtpUsername(String emailUser) {
    AppConfig.smtpUsername = emailUser;
  }

  // The password is kept encrypted in memory
  public static String getEmailPassword() {
    // The stored value is the encrypted form. This returns whatever CommonUtil.decrypt yields
    // for it.
    return CommonUtil.decrypt(smtpPassword);
  }

  public static void setEmailPassword(String password) {
    String pwd = CommonUtil.trim(password);
    if (CommonUtil.isBlank(pwd)) {
      smtpPassword = null;
    }
    else {
      try {
        AppConfig.smtpPassword = CommonUtil.encrypt(pwd);
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  public static String getSmtpFrom() {
    return smtpFrom;
  }

  public static void setSmtpFrom(String from) {
    AppConfig.smtpFrom = from;
  }

  public static String getSmtpTo() {
    return smtpTo;
  }

  public static void setSmtpTo(String recipients) {
    AppConfig.smtpTo = recipients;
  }

  public static int getMaxLoadedBars() {
    return tickHistoryLimit;
  }

  public static void setMaxLoadedBars(int limit) {
    tickHistoryLimit = limit;
  }

  public static int getMaxReplayBars() {
    return domHistoryLimit;
  }

  public static void setMaxReplayBars(int limit) {
    domHistoryLimit = limit;
  }

  public static int getTradeHistorySize() {
    return domSnapshotInterval;
  }

  public static void setTradeHistorySize(int size) {
    domSnapshotInterval = size;
  }

  public static ReplaySettings getReplaySettings() {
    return replaySettings;
  }

  public void setReplaySettings(ReplaySettings settings) {
    replaySettings = settings;
  }

  public static StrategyPanelSettings getStrategyPanelSettings() {
    return strategyPanelSettings;
  }

  public void setStrategyPanelSettings(StrategyPanelSettings settings) {
    strategyPanelSettings = settings;
  }

  private static boolean autoLoadLastFile = true, showDebugInfo = false, tickerChangeEnabled = true;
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
    boolean changed = AppConfig.tickerChangeEnabled != tickerChangeEnabled;
    AppConfig.tickerChangeEnabled = tickerChangeEnabled;
    if (changed) {
      for (LiveTicker ticker : (List<LiveTicker>) LiveTicker.getAllLoaded())
        ticker.updateChange();
    }
  }

  public static Enums.VAMethod getVolumeAnalysisMethod() {
    return volumeAnalysisMethod;
  }

  public static void setVolumeAnalysisMethod(Enums.VAMethod volumeAnalysisMethod) {
    AppConfig.volumeAnalysisMethod = volumeAnalysisMethod;
  }

  public static boolean autoLoadLastFile() {
    return autoLoadLastFile;
  }

  public static void setAutoLoadLastFile(boolean enabled) {
    autoLoadLastFile = enabled;
  }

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

  public static Settings getAlertHistorySettings() {
    return alertHistorySettings;
  }

  public static void setDefaultSettings(Settings settings) {
    alertHistorySettings = settings;
  }

  /** Keeps only the bar sizes that are available for the given instrument (or for any instrument if null) */
  private static List filterBarSizesFor(List barSizes, MWInstrument instr) {
    List barSizes2 = new ArrayList();
    if (CommonUtil.isEmpty(barSizes)) return barSizes2;
    boolean intradayData = instr == null || instr.hasIntradayData();
    for (BarSize bs : (List<BarSize>) barSizes) {
      boolean inc = bs.isPointAndFigure() ? intradayData && DataFeatures.isPointAndFigureEnabled()
          : bs.isReversal() ? intradayData && DataFeatures.isPointAndFigureEnabled() : bs.isRenko() || bs.isHybridRenko() || bs.getType() == BarSizeType.NT_RENKO ? intradayData && DataFeatures.isRenkoEnabled() : bs.isOFAProbe() || bs.isOFALinear() ? intradayData && DataFeatures.isOFAEnabled() : bs.isRange() ? intradayData && DataFeatures.isRangeBarsEnabled() : CommonUtil.isOneOf(bs.getIntervalType(), new Object[]{IntervalType.SECOND, IntervalType.MILLISECOND}) ? intradayData && DataFeatures.isSecondBarsEnabled() : bs.isConstantVolume() ? intradayData && DataFeatures.isTickDataEnabled() && AppServices.supportsConstantVolume(instr) : bs.isLinear() ? true : intradayData && DataFeatures.isTickDataEnabled() && AppServices.supportsTickBars(instr);
      if (inc) {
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
    barSizes = filterBarSizesFor(barSizes, null);
    if (CommonUtil.isSameList(barSizes, AppConfig.barSizeSelector)) return;
    AppConfig.barSizeSelector = barSizes;
    fireConfigUpdated(Enums.ConfigOption.BAR_SELECTOR);
  }

  private static List<BarSize> barSizes = new ArrayList<BarSize>(), editableBarSizes = new ArrayList<BarSize>();
  public static List<BarSize> getBarSizeChoices() {
    return CommonUtil.isEmpty(barSizes) ? new ArrayList<BarSize>(editableBarSizes) : new ArrayList<BarSize>(barSizes);
  }

  public static List<BarSize> getDefaultBarSizes() {
    return new ArrayList<BarSize>(editableBarSizes);
  }

  private static List<Enums.BarType> positionColumns = new ArrayList<Enums.BarType>();
  public static List<Enums.BarType> getReplayBarSizes() {
    return new ArrayList<Enums.BarType>(positionColumns);
  }

  private static Map chartLinks = new HashMap<>();

  private static int autoBackupMax = 20;

  private static Color tableEvenRowColor, tableOddRowColor, dockActiveChartColor, dockActiveColor;
  private static Dimension2D dockSize = new Dimension2D(800.0, 600.0);

 public static List getAvailableBarSizes(MWInstrument instrument) {
  List list = new ArrayList<>();
  boolean realtime = (instrument == null || instrument.hasIntradayData());

  if (DataFeatures.isOFAEnabled() && realtime)
   list.add(BarSize.getBarSize(BarSizeType.OFA, -1));
  if (DataFeatures.isRenkoEnabled() && realtime)
   list.add(BarSize.getBarSize(BarSizeType.RENKO, -1));

  if (DataFeatures.isRenkoEnabled() && realtime)
   list.add(BarSize.getBarSize(BarSizeType.HYBRID_RENKO, -1, -1));
  if (DataFeatures.isRenkoEnabled() && realtime)
   list.add(BarSize.getBarSize(BarSizeType.NT_RENKO, -1));
  if (DataFeatures.isRangeBarsEnabled() && realtime)
   list.add(BarSize.getBarSize(BarSizeType.RANGE, -1));

  if (DataFeatures.isPointAndFigureEnabled()) {
   list.add(BarSize.getBarSize(BarSizeType.POINT_AND_FIGURE, -1, -1));
   list.add(BarSize.getBarSize(BarSizeType.REVERSAL, -1, -1));
  }

  if (DataFeatures.isTickBarsEnabled() && realtime) {
   if (AppServices.hasConstantVolume(instrument))
    list.add(BarSize.getBarSize(BarSizeType.CONSTANT_VOLUME, -1));
   if (AppServices.hasBidAsk(instrument))
    list.add(BarSize.getBarSize(BarSizeType.BID_ASK, 1));
   if (AppServices.hasTick(instrument))
    list.add(BarSize.getBarSize(BarSizeType.TICK, -1));

  }
  if (realtime) {
   if (!CommonUtil.isEmpty(barSizes))
    list.addAll(barSizes);
   else
    list.addAll(defaultBarSizes);
  }
  else {
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 1440));
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 2880));
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 4320));
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 10080));
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 20160));
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 43200));
  }
  return list;
 }

 public static List getDefaultBarSizes(MWInstrument instrument) {
  List list = new ArrayList<>();
  boolean realtime = (instrument == null || instrument.hasIntradayData());
  if (AppServices.hasBidAsk(instrument))
   list.add(BarSize.getBarSize(BarSizeType.BID_ASK, 1));
  if (realtime) {
   if (!CommonUtil.isEmpty(barSizes))
    list.addAll(barSizes);
   else
    list.addAll(defaultBarSizes);
  }
  else {
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 1440));
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 2880));
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 4320));
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 10080));
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 20160));
   list.add(BarSize.getBarSize(BarSizeType.LINEAR, 43200));
  }
  return list;
 }

 public static BarSizeType[] getBarSizeTypes(MWInstrument instrument) {
  boolean realtime = (instrument == null || instrument.hasIntradayData());
  List list = new ArrayList<>();
  list.add(BarSizeType.LINEAR);
  if (DataFeatures.isOFAEnabled() && realtime) {
   list.add(BarSizeType.OFA);
   list.add(BarSizeType.OFA_LINEAR);
  }

  if (DataFeatures.isTickBarsEnabled() && realtime) {
   if (AppServices.hasBidAsk(instrument))
    list.add(BarSizeType.BID_ASK);
   if (AppServices.hasTick(instrument))
    list.add(BarSizeType.TICK);
   if (AppServices.hasConstantVolume(instrument))
    list.add(BarSizeType.CONSTANT_VOLUME);
  }
  if (DataFeatures.isRenkoEnabled() && realtime) {
   list.add(BarSizeType.RANGE);
   list.add(BarSizeType.RENKO);
   list.add(BarSizeType.HYBRID_RENKO);
   list.add(BarSizeType.NT_RENKO);
  }
  if (DataFeatures.isPointAndFigureEnabled()) {
   list.add(BarSizeType.POINT_AND_FIGURE);
   list.add(BarSizeType.REVERSAL);

  }
  return (BarSizeType[]) list.toArray(new BarSizeType[0]);
 }

 public static void setCustomBarSizes(List list) {
  barSizes.clear();
  barSizes.addAll(list);
 }

 public static void clearCustomBarSizes() {
  barSizes.clear();
 }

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
  return logLevel;
 }

 public static void setDisplayRows(int rows) {
  logLevel = rows;
 }

 public static boolean isAutoSave() {
  return autoSave;
 }

 public static void setAutoSave(boolean b) {
  autoSave = b;
 }

 public static List getTableColumns() {
  if (CommonUtil.isEmpty(defaultColumns))
   return AppServices.getDefaultColumns();
  return defaultColumns;
 }

 public static List copyTableColumns() {
  List<TableColumnInfo> list = getTableColumns();
  if (CommonUtil.isEmpty(list))
   return list;
  List<TableColumnInfo> retList = new ArrayList<>();
  for (TableColumnInfo i : list)
   retList.add(i.clone());
  return retList;
 }

 public static void setTableColumns(List list) {
  if (list == null)
   defaultColumns = null;
  else
   defaultColumns = new ArrayList<>(list);
 }

 public static int getUpdateInterval() {
  return uiUpdateInterval;
 }

 public static void setHistoryLimit(int limit) {
  uiUpdateInterval = limit;
 }

 public static File getDataDirectory() {
  return (lastDir == null || !lastDir.exists()) ? CommonUtil.getHomeDirectory() : lastDir;
 }

 public static void setDataDirectory(File dir) {
  lastDir = dir;
 }

 public static boolean isCompactShowTabs() {
  return compactTabs;
 }

 public static void setVerboseLogging(boolean b) {
  compactTabs = b;
 }

 public static boolean isCompactShowPages() {
  return compactPages;
 }

 public static void setCompactMode(boolean b) {
  compactPages = b;
 }

 public static boolean isCompactShowToolbar() {
  return compactToolbar;
 }

 public static void setAlertsEnabled(boolean b) {
  compactToolbar = b;
 }

 public static boolean isCompactShowStatusbar() {
  return compactStatusBar;
 }

 public static void setLockLayout(boolean b) {
  compactStatusBar = b;
 }

 public static boolean isCompactShowMenubar() {
  return compactMenubar;
 }

 public static void setFullScreen(boolean b) {
  compactMenubar = b;
 }

 public static Map getInstrumentLinks() {
  return chartLinks;
 }

 public static Enums.LinkType getLinkType() {
  return linkType;
 }

 public static void setLinkType(Enums.LinkType type) {
  linkType = type;
 }

 private static boolean showPriceLabels2 = true;

 public static boolean isShowPriceLabels() {
  return showPriceLabels2;
 }

 public static void setShowPriceLabels(boolean b) {
  showPriceLabels2 = b;
 }

 private static com.melsanex.common.util.ItemList listeners = new com.melsanex.common.util.ItemList();

 public static void addSettingsListener(ConfigurableComponent listener) {
  listeners.add(listener);
 }

 public static void removeSettingsListener(ConfigurableComponent listener) {
  listeners.remove(listener);
 }

 public static void fireConfigUpdated(Enums.ConfigOption option) {
  if (option == Enums.ConfigOption.SYSTEM_FONTS)
   BrandConfig.refreshSystemFonts();
  for (ConfigurableComponent l : (List<ConfigurableComponent>) listeners.getItems()) {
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

 private static boolean backupOnShutdown = true;

 public static boolean isAntialiasing() {
  return backupOnShutdown;
 }

 public static void setAntialiasing(boolean b) {
  backupOnShutdown = b;
 }

 private static int backupInterval = -1;

 public static int getDefaultTabIndex() {
  return backupInterval;
 }

 public static void setDefaultTabIndex(int i) {
  backupInterval = i;
 }

 private static File backupDirectory;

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

 public static int getUndoDepth() {
  return autoBackupMax;
 }

 public static void setUndoDepth(int i) {
  autoBackupMax = i;
 }

 public static String getUserName() {
  return lastPackExport;
 }

 public static void setUserName(String name) {
  lastPackExport = name;
 }

 public static String getServerUrl() {
  return lastPackImport;
 }

 public static void setServerUrl(String url) {
  lastPackImport = url;
 }

 public static String getLicenseKey() {
  return lastPageExport;
 }

 public static void setLicenseKey(String key) {
  lastPageExport = key;
 }

 public static PageExportSchedule getPageExportSchedule() {
  return pageExportSchedule;
 }

 public static String getAccountId() {
  return accountId;
 }

 public static void setAccountId(String s) {
  accountId = s;
 }

 public static Color getBackgroundColor() {
  if (BrandConfig.hasCustomTheme()) {
   if (BrandConfig.getWindowTheme() == Enums.WindowTheme.LIGHT)
    return UIUtil.rgb(245, 245, 245);
   return UIUtil.rgb(40, 40, 40);
  }
  return tableEvenRowColor;
 }

 public static void setBackgroundColor(Color c) {
  tableEvenRowColor = c;
 }

 public static Color getPanelColor() {
  if (BrandConfig.hasCustomTheme()) {
   if (BrandConfig.getWindowTheme() == Enums.WindowTheme.LIGHT)
    return UIUtil.rgb(235, 235, 235);
   return UIUtil.rgb(30, 30, 30);
  }
  return tableOddRowColor;
 }

 public static void setPanelColor(Color c) {
  tableOddRowColor = c;
 }

 public static Color getGridColor() {
  return dockActiveChartColor;
 }

 public static void setGridColor(Color c) {
  dockActiveChartColor = c;
 }

 private static boolean useDefaultDockColors = true;

 public static boolean isShowVolume2() {
  return useDefaultDockColors;
 }

 public static void setShowVolume2(boolean b) {
  useDefaultDockColors = b;
 }

 public static Color getTextColor() {
  return dockActiveColor;
 }

 public static void setTextColor(Color c) {
  dockActiveColor = c;
 }

 private static boolean useDefaultActiveColor = true;

 public static boolean isShowGridLines() {
  return useDefaultActiveColor;
 }

 public static void setShowGridLines(boolean b) {
  useDefaultActiveColor = b;
 }

 public static Dimension2D getDefaultWindowSize() {
  return dockSize;
 }

 public static void setDefaultWindowSize(Dimension2D d) {
  dockSize = d;
 }

 private static boolean rithmicMbo = true;

 public static boolean isDboEnabled() {
  return rithmicMbo;
 }

 public static void setSnapToGrid(boolean b) {
  rithmicMbo = b;
 }

 private static boolean showStartupTips = true;

 public static boolean isShowStartupTips() {
  return showStartupTips;
 }

 public static void setShowStartupTips(boolean b) {
  showStartupTips = b;
 }

 private static boolean updatesEnabled = true;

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

 public static Enums.QuoteBoardColorMode getQuoteBoardColorMode() {
  return quoteBoardColorMode;
 }

 public static void setQuoteBoardColorMode(Enums.QuoteBoardColorMode mode) {
  quoteBoardColorMode = mode;
 }

 public static boolean isDeltaQuoteColoring() {
  return quoteBoardColorMode == Enums.QuoteBoardColorMode.DELTA;
 }

 private static List pinnedColumns = Collections.emptyList();

 public static List getPinnedColumns() {
  return pinnedColumns;
 }

 public static void setPinnedColumns(List newPinnedColumns) {
  pinnedColumns = (newPinnedColumns == null) ? Collections.emptyList() : Collections.unmodifiableList(newPinnedColumns);
 }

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
 private static Enums.WheelAction ctrlWheelAction = Enums.WheelAction.BAR_WIDTH;
 private static boolean startMinimized = false;
 private static boolean alwaysOnTop = false;
 private static boolean minimizeToTray = false;
 private static boolean showStatusBar = true;
 private static String currency = "USD";
 private static CurrencySettings currencySettings;
 private static Enums.Size iconSize = Enums.Size.SMALL;
 private static boolean largeIcons = false;
 private static boolean showTabs = true;
 private static boolean showCloseButtons = true;
 private static boolean confirmClose = true;
 private static boolean confirmDelete = true;
 private static boolean confirmOrders = true;
 private static boolean showOrderTicket = true;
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
 private static boolean showVolumeProfile = false;
 private static Enums.VAMethod vaMethod = Enums.VAMethod.STANDARD;
 private static Map instrumentSettingsMap = Collections.synchronizedMap(new HashMap<>());
 private static boolean playSounds = true;
 private static boolean showPopups = true;
 private static boolean flashAlerts = true;
 private static String alertSound;
 private static boolean emailAlerts = false;
 private static boolean hideTemplates = false;
 private static boolean showSystemTemplates = false;
 private static boolean confirmTemplateSave = true;
 private static boolean autoLoadTemplates = true;
 private static EWSettings ewSettings = new EWSettings();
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
 private static List favoriteDrawings = new ArrayList<>();
 private static boolean useCustomFont = false;
 private static Font customFont = null;
 private static List recentInstruments = new ArrayList<>();
 private static List recentSymbols;
 private static Enums.Speed animationSpeed = Enums.Speed.MEDIUM;
 private static boolean animate = true;
 private static boolean fadeWindows = false;
 private static boolean transparentWindows = false;
 private static boolean roundedCorners = false;
 private static boolean showShadows = true;
 private static boolean showWatermark = false;
 private static float watermarkOpacity = 0.75F;
 private static File watermarkImageFile;
 private static boolean showWatermarkImage = false;
 private static long watermarkTimestamp = 0L;
 private static boolean showLogo = true;
 private static boolean showProductName = true;
 private static List emailRecipients = new ArrayList<>();
 private static String emailHost;
 private static int emailPort = 25;
 private static String emailUser;
 private static String emailPassword;
 private static String emailFrom;
 private static String emailTo;
 private static List emailAttachments = new ArrayList<>();
 private static int logLevel = 15;
 private static boolean compactPages = false;
 private static boolean compactToolbar = false;
 private static boolean compactMenubar = false;
 private static List strategyList = new ArrayList<>();
 private static List strategyFavorites = new ArrayList<>();
 private static List defaultBarSizes = new ArrayList<>();
 private static List recentBarSizes = new ArrayList<>();
 private static List favoriteBarSizes = new ArrayList<>();
 private static List hiddenBarSizes = new ArrayList<>();
}
