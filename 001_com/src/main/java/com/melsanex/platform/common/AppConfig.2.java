package com.melsanex.platform.common;

import app.settings.types.EnumInfo;
import alerts.AlertSettings2;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.FormatUtil;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.databean.AlertSettings;
import com.melsanex.platform.databean.ChartSettings;
import com.melsanex.platform.databean.CustomTool;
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
import com.melsanex.platform.databean.RollSettings;
import com.melsanex.platform.databean.StrategyPanelSettings;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.ToolGroup;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums$BarData;
import com.melsanex.platform.sdk.common.Enums$BarSizeType;
import colors.ColorEditor;
import support.BrandConfig;
import support.Cipher;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import tradepanel.SessionState;
import copytrade.CopyTradeAccount;
import ordersettings.OrderSettings;

import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Application-wide preferences kept in static fields. fromJSON restores them from the config
 * document, and saveConfig and loadConfig move that document between disk and the workspace.
 */
public class AppConfig implements SettingsProvider {

  public static final String CONNECTION_KEY = "connection";
  public static final String MID = "mid";
  public static final String TRIAL_EXPIRES = "trialExpires";
  public static final String TRIAL_EXPIRED = "trialExpired";
  public static final String LEASE_EXPIRES = "leaseExpires";

  private static String lastPackExport, lastPackImport;
  private static String lastPageExport, accountId;
  private static File lastDir, importExportDir, saveImageDir, backupDir, soundDir;
  /**
   * Raw maps. fromJSON fills both with parseInstrumentKey keys and File values.
   */
  private static Map dataDirByInstrument = new HashMap<>(), chartTemplates = new HashMap<>();
  private static Map<String, String> saveImageNames = new HashMap<>();
  private static List<File> recentFiles = new ArrayList<>();
  /**
   * fromJSON falls back to the same 2000 limits when a key is missing.
   */
  private static int maxJournalEntries = 2000, maxTradeHistory=2000, maxAlertHistory=2000;
  private static Enums$WheelAction wheelAction = Enums$WheelAction.TIME_SHIFT;
  private static Enums$WheelAction altWheelAction = Enums$WheelAction.BAR_WIDTH;
  private static Enums$WheelAction shiftWheelAction = Enums$WheelAction.VERTICAL_SPACE;
  private static boolean mouseEnabled = true;
  private static boolean invertWheel = false, invertAltWheel = false, invertShiftWheel=false;
  private static Enums$QuoteBoardColorMode quoteBoardColorMode = Enums$QuoteBoardColorMode.LAST_PRICE;
  private static DockSettings dockSettings = new DockSettings();
  private static String defaultCurrency = "USD";
  private static OrderSettings orderSettings;
  private static Enums$TradeHistoryDisplay tradeHistoryDisplay = Enums$TradeHistoryDisplay.ENTRY_EXIT;
  private static Enums$Size panelSize = Enums$Size.SMALL;
  private static boolean tradeHistoryQuantity = true, tradeHistoryPrice = false, tradeHistoryPips = true, tradeHistoryPl = true;
  private static boolean tradeHistoryHover = true, tradeHistoryLabels = true, tradeHistoryLines = true, tradeHistoryIndicators=true;
  private static QuoteSettings quoteSettings = new QuoteSettings();
  private static boolean clock24 = true, autoSave3 = false;
  private static int autoSaveInterval = 300;
  static long lastRefreshTime = 0;
  static boolean loadingInProgress;
  private static boolean confirmExit2 = true;
  private static int googlePollInterval=30;
  private static boolean iqOddLotTicks = false, iqFilterNTRF = false;
  private static int fxcmPollInterval = 500;
  private static boolean ibGoogleExtData = false;
  private static boolean ibTickDataEnabled = true, useForwardContracts=true;
  private static int tickHistoryLimit=2000, domHistoryLimit=5000, domSnapshotInterval=500;
  private static boolean oauthBrowserLogin = true, linkStackedCharts = true, filterBadTicks = false, plLastPrice=true, changeUseSettle=true;
  private static int uiUpdateInterval = 200;
  private static boolean useCommonMapping=false;
  private static Enums$VAMethod volumeAnalysisMethod = Enums$VAMethod.STANDARD;
  private static GeneralSettings generalSettings = new GeneralSettings();
  private static HistDataSettings histDataSettings = new HistDataSettings();
  /**
   * fromJSON clears and refills this map in separate synchronized calls. Another thread can
   * therefore see it empty or partly filled while a load runs.
   */
  private static Map<String, RollSettings> rollSettings = Collections.synchronizedMap(new HashMap<>());
  private static ChartSettings chartSettings = new ChartSettings();
  private static AlertSettings alertSettings = new AlertSettings();
  private static boolean overwriteStudies = true, linkTemplates = true, confirmOverwriteStudies = true;
  private static String defaultTemplate;
  private static boolean useDefaultTemplate = false;
  private static Enums$TemplateTitle templateTitle = Enums$TemplateTitle.NAME_ONLY;
  private static boolean useDefaultScanner = false, verticalResize = false, showNotes = true, toolShowRange = true;
  private static EWSettings elliottWaveSettings = new EWSettings();
  private static HarmonicSettings harmonicSettings = new HarmonicSettings();
  private static boolean leftToolbarEnabled = false, dualAxis = false, topToolbarEnabled = true, animateCharts = false, bottomEnabled = false, autoLogin = true;
  private static List favoriteList, alertList, bottomToolbarActions, excludedStudies, currentDrawingToolbarActions, activeList;
  private static List defaultList, bsSelectorActions, bottomActions;
  private static List<CustomTool> customTools = new ArrayList<>();
  private static List<ToolGroup> toolGroups = new ArrayList<>();
  private static boolean deleteExisting = false;
  private static Font chartFont = null;
  private static List<MWInstrument> tickerTapeInstruments = new ArrayList<>();
  private static Enums$Speed tickerTapeSpeed = Enums$Speed.MEDIUM;
  private static boolean tickerTapeChangePer = true, tickerTapeChange = false, tickerTapeEnabled = false, newsInBrowser = false, watermarkEnabled = false;
  private static float watermarkAlpha = 0.75f;
  private static File watermarkFile;
  private static boolean showPriceLabels = false;
  private static Enums$Location watermarkLocation = Enums$Location.BOTTOM_LEFT;
  private static Enums$WatermarkDisplay watermarkDisplay = Enums$WatermarkDisplay.ALL;
  private static long lastTimestamp = 0;
  private static Insets watermarkInsets = new Insets(0, 0, 0, 0);
  private static boolean quickSearchAll = true, quickSearchAutoComplete = true;
  private static List<MWInstrument> quickSearchInstruments = new ArrayList<>();
  private static Enums$EmailMethod emailMethod = Enums$EmailMethod.NONE;
  private static String smtpServer;
  private static int smtpPort = 25;
  private static String smtpUsername, smtpPassword, smtpFrom, smtpTo;
  private static Enums$EmailProtocol emailProtocol = null;
  private static List recentEmails = new ArrayList<>();
  private static boolean autoSave = true;
  private static List barSizeSelector = new ArrayList<>();

  @Override
  public void fromJSON(JSONObject json) {
    confirmExit2 = json.is("confirmExit");
    newsInBrowser = json.is("newsInBrowser", false);
    linkStackedCharts = json.is("linkStackedCharts");
    filterBadTicks = json.is("filterBadTicks");
    plLastPrice = json.is("plLastPrice");
    changeUseSettle = json.is("changeUseSettle");
    // An unrecognized name is ignored and the previous value kept. The unguarded valueOf calls
    // elsewhere in this method throw IllegalArgumentException out of fromJSON instead, and every
    // later section is then left unread.
    if (json.has("vaMethod")) {
      try {
        volumeAnalysisMethod = Enums$VAMethod.valueOf(json.str("vaMethod"));
      } catch (Exception ex) { /* Ignore */ }
    }
    histDataSettings.set("backFillEnabled", json.is("backFillEnabled", true));
    clock24 = json.is("clock24");
    // Unlike vaMethod, a missing key resets the mode to LAST_PRICE. A present but unknown name
    // keeps the previous mode.
    if (json.has("quoteBoardMode")) {
      try {
        quoteBoardColorMode = Enums$QuoteBoardColorMode.valueOf(json.str("quoteBoardMode"));
      } catch (Exception ex) { /* Ignore */ }
    }
    else
      quoteBoardColorMode = Enums$QuoteBoardColorMode.LAST_PRICE;

    autoSave3 = json.is("autoSave", false);
    autoSaveInterval = json.getInt("autoSaveInterval", 300);
    if (json.has("volume")) chartSettings.set("showVolume", json.is("volume"));
    if (json.has("overlayVolume")) chartSettings.set("overlayVolume", json.is("overlayVolume"));
    // Read only when BrandConfig.isEnabled(); otherwise useCommonMapping keeps its value.
    if (BrandConfig.isEnabled()) useCommonMapping = json.is("useCommonMapping", false);
    tickHistoryLimit = json.getInt("tickHistoryLimit", 2000);
    domHistoryLimit = json.getInt("domHistoryLimit", 5000);
    domSnapshotInterval = json.getInt("domSnapshotInterval", 500);
    soundDir = json.getFile("soundDir");
    backupDir = json.getFile("backupDir");
    lastDir = json.getFile("lastDir");
    lastPackExport = json.str("lastPackExport");
    lastPackImport = json.str("lastPackImport");
    lastPageExport = json.str("lastPageExport");
    accountId = json.str("lastPageImport");
    if (json.has("pageExportSchedule"))
      pageExportSchedule.fromJSON(json.obj("pageExportSchedule"));
    histDataSettings.set("dataImportDir", json.getFile("dataImportDir"));
    maxJournalEntries = json.getInt("maxJournalEntries", 2000);
    maxAlertHistory = json.getInt("maxAlertHistory", 2000);
    maxTradeHistory = json.getInt("maxTradeHistory", 2000);
    showTooltips = json.is("autoBackup");
    antialiasing = json.is("backupOnShutdown", true);
    backupInterval = json.getInt("backupInterval", -1);
    backupDirectory = json.getFile("backupFolder");
    historyLimit = json.getInt("autoBackupMax", 10);
    uiUpdateInterval = json.getInt("uiUpdateInterval", 200);
    snapToGrid = json.is("rithmicMBO");
    updatesEnabled = json.is("cqgMBO");
    backgroundColor = json.getColor("tableEvenRowColor");
    panelColor = json.getColor("tableOddRowColor");
    showAxes = json.is("useDefaultTableColors", true);
    axisColor = json.getColor("dockActiveChartColor");
    showVolume = json.is("useDefaultDockColors", true);
    borderColor = json.getColor("dockActiveColor");
    showGridLines = json.is("useDefaultActiveColor", true);
    if (json.has("pointSize"))
      defaultWindowSize = json.getDimension2D("dockSize");
    oauthBrowserLogin = json.is("oauthBrowserLogin");
    useForwardContracts = json.is("useForwardContracts");
    // A missing key gives 5 here, not the field's initial 30.
    googlePollInterval = json.getInt("googlePollInterval", 5);
    iqOddLotTicks = json.is("iqOddLotTicks", false);
    iqFilterNTRF = json.is("iqFilterNTRF", false);
    fxcmPollInterval = json.getInt("FXCMPollInterval", 500);
    ibGoogleExtData = json.is("ibGoogleExtData");
    ibTickDataEnabled = json.is("ibTickDataEnabled");

    // These values land on the current histDataSettings, which a histData section further down
    // replaces wholesale.
    JSONObject tickJO = json.obj("tickCharts");
    if (tickJO != null) {
      histDataSettings.set("tickInterval", tickJO.getInt("tickInterval", 10));
      histDataSettings.set("volumeInterval", tickJO.getInt("volumeInterval", 100));
      histDataSettings.set("rangeInterval", tickJO.getInt("rangeInterval", 3));
      histDataSettings.set("renkoInterval", tickJO.getInt("renkoInterval", 3));
      histDataSettings.set("ntRenkoInterval", tickJO.getInt("ntRenkoInterval", 4));
      histDataSettings.set("hrenkoInterval", tickJO.getInt("hRenkoInterval", 3));
      histDataSettings.set("hrenkoReverseInterval", tickJO.getInt("hRenkoReverseInterval", 8));
      histDataSettings.set("pfInterval", tickJO.getInt("pfInterval", 5));
      histDataSettings.set("pfReverseInterval", tickJO.getInt("pfReverseInterval", 3));
      histDataSettings.set("intervalPoints", tickJO.is("intervalPoints", false));
      histDataSettings.set("showRenkoTails", tickJO.is("renkoTails", false));
      histDataSettings.set("showHRenkoTails", tickJO.is("hRenkoTails"));
      histDataSettings.set("normalizeHRenko", tickJO.is("normalizeHRenko"));
      histDataSettings.set("rangeAllowGaps", tickJO.is("rangeAllowGaps", false));
      histDataSettings.set("showPFColors", tickJO.is("pfColors"));
      histDataSettings.set("useHistorical", tickJO.getBoolean("useMinuteBarsForTickCharts"));
      histDataSettings.set("restartDaily", tickJO.is("restartTickBarsDaily"));
      if (tickJO.has("rangeOutline"))
        chartSettings.set("rangeOutline", tickJO.is("rangeOutline"));
    }

    JSONObject dockJO = json.obj("dock");
    if (dockJO != null) dockSettings = new DockSettings(dockJO);

    JSONObject jo = json.obj("backup");
    if (jo != null) deleteExisting = jo.is("deleteExisting", false);

    jo = json.obj("link");
    if (jo != null) {
      linkType = jo.has("defaultType") ? Enums$LinkType.valueOf(jo.str("defaultType")) : Enums$LinkType.INSTRUMENT;
      showPriceLabels2 = jo.is("useDefault");
      // Existing links are cleared first. An entry with an unknown link or type is logged and
      // skipped without affecting the others.
      chartLinks.clear();
      for (JSONObject linkJO : (List<JSONObject>) jo.getObjList("map")) {
        try {
          Enums$ChartLink chartLink = Enums$ChartLink.fromString(linkJO.str("link"));
          chartLinks.put(chartLink, Enums$LinkType.valueOf(linkJO.str("type")));
        }
        catch (Exception ex) { ex.printStackTrace(); }
      }
      if (jo.has("linkMinRestore"))
        chartSettings.set("linkMinRestore", jo.is("linkMinRestore"));
    }

    jo = json.obj("mouse");
    if (jo != null) {
      mouseEnabled = jo.is("enabled");
      invertWheel = jo.is("invert", false);
      invertAltWheel = jo.is("invertAlt", false);
      invertShiftWheel = jo.is("invertShift", false);
      wheelAction = jo.has("wheelAction") ? Enums$WheelAction.valueOf(jo.str("wheelAction")) : Enums$WheelAction.TIME_SHIFT;
      altWheelAction = jo.has("altWheelAction") ? Enums$WheelAction.valueOf(jo.str("altWheelAction")) : Enums$WheelAction.BAR_WIDTH;
      shiftWheelAction = jo.has("shiftWheelAction") ? Enums$WheelAction.valueOf(jo.str("shiftWheelAction")) : Enums$WheelAction.VERTICAL_SPACE;
    }

    // A combined order section is used when present. Otherwise the settings are rebuilt from the
    // separate orderDisplay, orderSubmit, orderNotification and warnings sections.
    JSONObject orderJO = json.obj("order");
    if (orderJO != null)
      orderSettings.fromJson(orderJO.toMap());
    else {
      if (json.has("orderDisplay")) {
        orderJO = json.obj("orderDisplay");
        if (orderJO.has("align"))
          orderSettings.set("align", new EnumInfo(Enums$Align.valueOf(orderJO.str("align"))));
        if (orderJO.has("filledOrders"))
          orderSettings.set("showFilled", orderJO.is("filledOrders"));
        if (orderJO.has("buttons"))
          orderSettings.set("showCancel", orderJO.is("buttons"));
      }

      orderJO = json.obj("orderSubmit");
      if (orderJO != null) {
        orderSettings.set("confirmClosePosition", orderJO.is("confirmClosePosition"));
        orderSettings.set("submitOrder", new EnumInfo(orderJO.has("submitOrder") ? Enums$MouseClick.valueOf(orderJO.str("submitOrder")) : Enums$MouseClick.DOUBLE_CLICK));
        orderSettings.set("paNoKey", new EnumInfo(orderJO.has("paNoModifier") ? Enums$OrderCombo.valueOf(orderJO.str("paNoModifier")) : Enums$OrderCombo.LIMIT));
        orderSettings.set("paShift", new EnumInfo(orderJO.has("paShiftModifier") ? Enums$OrderCombo.valueOf(orderJO.str("paShiftModifier")) : Enums$OrderCombo.MARKET));
        orderSettings.set("paCtrl", new EnumInfo(orderJO.has("paCtrlModifier") ? Enums$OrderCombo.valueOf(orderJO.str("paCtrlModifier")) : Enums$OrderCombo.STOP));
        orderSettings.set("paCtrlShift", new EnumInfo(orderJO.has("paCtrlShiftModifier") ? Enums$OrderCombo.valueOf(orderJO.str("paCtrlShiftModifier")) : Enums$OrderCombo.NONE));
      }

      orderJO = json.obj("orderNotification");
      if (orderJO != null) {
        // confirmClosePosition is also written from orderSubmit. When both sections exist, this
        // value takes precedence.
        orderSettings.set("confirmClosePosition", orderJO.is("confirmClosePosition"));
        orderSettings.set("sendEmailOnFill", orderJO.is("emailOnFilled", false));
        orderSettings.set("sendEmailOnReject", orderJO.is("emailOnRejected", false));
      }

      orderJO = json.obj("warnings");
      if (orderJO != null) {
        orderSettings.set("ocoWarning", orderJO.is("clientOCO"));
        orderSettings.set("attachWarning", orderJO.is("clientAttach"));
        orderSettings.set("mitWarning", orderJO.is("clientMIT"));
      }
    }

    orderJO = json.obj("tradeHistory");
    if (orderJO != null) {
      tradeHistoryDisplay = orderJO.has("displayMode") ? Enums$TradeHistoryDisplay.valueOf(orderJO.str("displayMode")): Enums$TradeHistoryDisplay.ENTRY_EXIT;
      panelSize = orderJO.has("size") ? Enums$Size.valueOf(orderJO.str("size")) : Enums$Size.SMALL;
      tradeHistoryQuantity = orderJO.is("quantity");
      tradeHistoryPrice = orderJO.is("price", false);
      tradeHistoryPl = orderJO.is("pl");
      tradeHistoryPips = orderJO.is("pips");
      tradeHistoryHover = orderJO.is("hover");
      tradeHistoryLines = orderJO.is("lines");
      tradeHistoryIndicators = orderJO.is("indicators");
      tradeHistoryLabels = orderJO.is("labels");
    }

    orderJO = json.obj("importExport");
    if (orderJO != null) {
      importExportDir = orderJO.getFile("dir");
      dataDirByInstrument.clear();
      for (JSONObject instJO : (List<JSONObject>) orderJO.getObjList("map"))
        dataDirByInstrument.put(parseInstrumentKey(instJO, "instr"), instJO.getFile("dir"));

      // Every entry whose key parses to null lands on the one null key. Removing it drops all such
      // entries at once.
      dataDirByInstrument.remove(null);
    }

    orderJO = json.obj("dataExport");
    if (orderJO != null) {
      histDataSettings.set("dataExportDir", orderJO.getFile("dir"));
      histDataSettings.set("deBarSize", orderJO.getInt("barSize", 1));
      histDataSettings.set("deBarCount", orderJO.getInt("barCount", 500));
      histDataSettings.set("deBarData", orderJO.has("barData") ? Enums$BarData.valueOf(orderJO.str("barData")) : null);
      histDataSettings.set("deFormat", orderJO.has("format") ? Enums$DataFormat.valueOf(orderJO.str("format")) : Enums$DataFormat.CSV1);
      // The export map held by histDataSettings is cleared and refilled, so entries absent from
      // the saved list do not survive.
      Map deMap = (Map)histDataSettings.get("dataExportMap");
      deMap.clear();
      for (JSONObject instJO : (List<JSONObject>) orderJO.getObjList("map"))
        deMap.put(parseInstrumentKey(instJO, "instr"), instJO.getFile("dir"));
      // Drops the entry collected under a null key, as for the import/export map.
      deMap.remove(null);
    }

    orderJO = json.obj("saveImage");
    if (orderJO != null) {
      saveImageDir = orderJO.getFile("dir");
      chartTemplates.clear();
      for (JSONObject instJO : (List<JSONObject>) orderJO.getObjList("map"))
        chartTemplates.put(parseInstrumentKey(instJO, "instr"), instJO.getFile("dir"));
      // Drops the entry collected under a null key, as for the import/export map.
      chartTemplates.remove(null);
    }

    // The new map is swapped in only when saveImageName exists; otherwise the previous names stay.
    if (json.has("saveImageName")) {
      Map<String, String> map = new HashMap<>();
      orderJO = json.obj("saveImageName");
      for (String tf : (Set<String>) orderJO.keySet()) {
        String val = orderJO.str(tf);
        map.put(tf, val);
      }
      saveImageNames = map;
    }

    JSONObject fontJO = json.obj("fonts");
    if (fontJO != null) {
      if (fontJO.has("watchList"))
        BrandConfig.setWatchListFont(fontJO.getFont("watchList"));
      if (fontJO.has("tableNews"))
        BrandConfig.setTableNewsFont(fontJO.getFont("tableNews"));
      if (fontJO.has("group"))
        BrandConfig.setGroupFont(fontJO.getFont("group"));
      if (fontJO.has("verticalAxisFont"))
        BrandConfig.setVerticalAxisFont(fontJO.getFont("verticalAxisFont"));
      if (fontJO.has("indicatorFont"))
        BrandConfig.setIndicatorFont(fontJO.getFont("indicatorFont"));
      if (fontJO.has("ratioLabelFont"))
        BrandConfig.setRatioLabelFont(fontJO.getFont("ratioLabelFont"));
      if (fontJO.has("commentFont"))
        BrandConfig.setCommentFont(fontJO.getFont("commentFont"));
      if (fontJO.has("infoLabelFont"))
        BrandConfig.setInfoLabelFont(fontJO.getFont("infoLabelFont"));
      if (fontJO.has("timeAxisFont"))
        BrandConfig.setTimeAxisFont(fontJO.getFont("timeAxisFont"));
      if (fontJO.has("birdsEyeFont"))
        BrandConfig.setBirdsEyeFont(fontJO.getFont("birdsEyeFont"));
      if (fontJO.has("chartTitleFont"))
        BrandConfig.setChartTitleFont(fontJO.getFont("chartTitleFont"));
      if (fontJO.has("chartLabelFont"))
        BrandConfig.setChartLabelFont(fontJO.getFont("chartLabelFont"));
      if (fontJO.has("studyLabelFont"))
        BrandConfig.setStudyLabelFont(fontJO.getFont("studyLabelFont"));
      if (fontJO.has("legendFont"))
        BrandConfig.setLegendFont(fontJO.getFont("legendFont"));
      if (fontJO.has("histLabelFont"))
        BrandConfig.setHistLabelFont(fontJO.getFont("histLabelFont"));
      if (fontJO.has("histInfoFont"))
        BrandConfig.setHistInfoFont(fontJO.getFont("histInfoFont"));
      if (fontJO.has("histArrowFont"))
        BrandConfig.setHistArrowFont(fontJO.getFont("histArrowFont"));
      chartFont = fontJO.getFont("tickerTapeFont");
    }

    orderJO  = json.obj("templates");
    if (orderJO != null) {
      defaultTemplate = orderJO.str("default");
      useDefaultTemplate = orderJO.is("useDefault", false);
      useDefaultScanner = orderJO.is("useDefaultScanner", false);
      overwriteStudies = orderJO.is("overwriteStudies");
      linkTemplates = orderJO.is("link");
      confirmOverwriteStudies = orderJO.is("confirmOverwriteStudies");
      templateTitle = orderJO.has("title") ? Enums$TemplateTitle.valueOf(orderJO.str("title")) : Enums$TemplateTitle.NAME_ONLY;
    }

    orderJO = json.obj("chart");
    if (orderJO != null) {
      chartSettings.fromJSON(orderJO);
      JSONObject guideJO = orderJO.obj("guide");
      if (guideJO != null) {
        guideSettings.fromJSON(guideJO);
        // These setters run after guideSettings.fromJSON, so these keys take precedence over
        // anything it read.
        if (guideJO.has("lineColor"))
          guideSettings.setLineColor(guideJO.getColor("lineColor"));
        if (guideJO.has("width"))
          guideSettings.setWidth(guideJO.getFloat("width"));
        if (guideJO.has("dash"))
          guideSettings.setDash(guideJO.getDash("dash"));
      }
      jo = orderJO.obj("symbolWatermark");
      if (jo != null) {
        chartSettings.set("showWM", jo.is("enabled", false));
        chartSettings.set("wmShowDesc", jo.is("desc", false));
        chartSettings.set("wmShowSymbol", jo.is("symbol"));
        chartSettings.set("wmLoc", jo.has("location") ? Enums$Location.valueOf(jo.str("location")) : Enums$Location.CENTER);
        chartSettings.set("wmUseDefColor", jo.is("useDefaultColor"));
        chartSettings.set("wmOpacity", jo.getInt("opacity", 35));
        chartSettings.set("wmSymbolFont", jo.getFont("symbolFont"));
        chartSettings.set("wmDescFont", jo.getFont("descFont"));
        chartSettings.set("wmColor", jo.getColor("color"));
      }
    }
    if (json.has("priceIndicators"))
      chartSettings.fromJSON("priceIndicators", json);

    if (json.has("chartLabels"))
      chartSettings.fromJSON("chartLabels", json);

    // Runs once every chart input above has been applied. autoLoadStudies from the sdk section is
    // set later, so this call does not see it.
    chartSettings.migrate();

    // Read after the guide nested under chart, so a top-level guide section overrides it.
    orderJO = json.obj("guide");
    if (orderJO != null) {
      guideSettings.fromJSON(orderJO);
      if (orderJO.has("lineColor"))
        guideSettings.setLineColor(orderJO.getColor("lineColor"));
      if (orderJO.has("width"))
        guideSettings.setWidth(orderJO.getFloat("width"));
      if (orderJO.has("dash"))
        guideSettings.setDash(orderJO.getDash("dash"));
    }

    orderJO = json.obj("watermark");
    if (orderJO != null) {
      watermarkEnabled = orderJO.is("enabled", false);
      watermarkFile = orderJO.getFile("file");
      watermarkAlpha = orderJO.getFloat("alpha", 0.75f);
      watermarkLocation = orderJO.has("location") ? Enums$Location.valueOf(orderJO.str("location")) : Enums$Location.BOTTOM_LEFT;
      watermarkInsets = orderJO.getInsets("insets");
      watermarkDisplay = orderJO.has("display") ? Enums$WatermarkDisplay.valueOf(orderJO.str("display")) : Enums$WatermarkDisplay.ALL;
      showPriceLabels = false;
    }

    orderJO = json.obj("ratios");
    if (orderJO != null) {
      showNotes = orderJO.is("toolShowSrcLine");
      toolShowRange = orderJO.is("toolShowRange");
      verticalResize = orderJO.is("verticalResize", false);
      for ( JSONObject defJO : (List<JSONObject>) orderJO.getObjList("defaultPresets"))
        RatioPreset.getDefaults().put(Enums$RatioComponent.valueOf(defJO.str("type")), defJO.str("preset"));
      for ( JSONObject presetJO : (List<JSONObject>) orderJO.getObjList("ratioPresets") ) {
        RatioPreset preset = new RatioPreset(presetJO);
        // Reserved names are skipped, so a saved preset is never registered under one of them.
        if (RatioPreset.isReserved(preset.getName())) continue;
        RatioPreset.register(preset);
      }
    }

    JSONObject waveJO = json.obj("elliottWave");
    if (waveJO != null) {
      // Starts from a fresh EWSettings rather than updating the existing one, so earlier values do
      // not carry over.
      elliottWaveSettings = new EWSettings();
      elliottWaveSettings.fromJSON(waveJO);
    }

    // Harmonic settings may be stored under either key
    String key = json.has("gartley") ? "gartley" : "harmonic";
    // gartley is used when both keys exist. With neither key, the current harmonicSettings stay.
    if (json.has(key)) {
      harmonicSettings = new HarmonicSettings();
      harmonicSettings.fromJSON(json.obj(key));
    }

    JSONObject generalJO = json.obj("general");
    if (generalJO != null) {
      generalSettings = new GeneralSettings();
      generalSettings.fromJSON(generalJO);
    }

    orderJO = json.obj("histData");
    if (orderJO != null) {
      String backFillURL = (String)histDataSettings.get("backFillURL");
      // Replaces the whole object, so everything already set on histDataSettings in this method is
      // discarded when a histData section exists. That covers backFillEnabled, dataImportDir, the
      // tickCharts values and the dataExport section. Only a non-blank backFillURL from the old
      // object is carried across.
      histDataSettings = new HistDataSettings();
      histDataSettings.fromJSON(orderJO);
      if (!CommonUtil.isBlank(backFillURL))
        histDataSettings.set("backFillURL", backFillURL);
    }

    JSONObject rollJO = json.obj("rollSettings");
    if (rollJO != null) {
      // Saved entries are loaded first and take precedence. buildRollSettings only supplies
      // symbols the saved object lacks. Without a rollSettings section the map is left untouched.
      rollSettings.clear();
      for (String symbol : (Set<String>) rollJO.keySet())
        rollSettings.put(symbol, new RollSettings(rollJO.obj(symbol)));

      Map<String, RollSettings> def = buildRollSettings();
      for (String symbol : def.keySet())
        if (!rollSettings.containsKey(symbol))
          rollSettings.put(symbol, def.get(symbol));
    }

    orderJO = json.obj("buySellBox");
    if (orderJO != null) {
      quoteSettings.set("bsGreen", orderJO.is("greenBoxes", false));
      quoteSettings.set("bsPrice", orderJO.is("price"));
      quoteSettings.set("bsSpread", orderJO.is("spread"));
      quoteSettings.set("bsRoll", orderJO.is("roll"));
      quoteSettings.set("bsSize", orderJO.has("size") ? Enums$Size.valueOf(orderJO.str("size")) : Enums$Size.TINY);
    }

    orderJO = json.obj("quote");
    if (orderJO != null) {
      // The buySellBox values written above are lost when a quote section is also present, because
      // they went into the QuoteSettings this replaces.
      quoteSettings = new QuoteSettings();
      quoteSettings.fromJSON(orderJO);
    }

    // Cleared whether or not the key is present. Tools that fail isAllowed are dropped.
    customTools.clear();
    for (JSONObject tool : (List<JSONObject>) json.getObjList("customTools")) {
      CustomTool ct = new CustomTool(tool);
      if (ct.isAllowed()) customTools.add(ct);
    }

    toolGroups.clear();
    for (JSONObject group : (List<JSONObject>) json.getObjList("toolGroups"))
      toolGroups.add(new ToolGroup(group));

    // A toolbar name not matched by a case is ignored. Toolbars missing from the list keep their
    // current state.
    for (JSONObject tbJO : (List<JSONObject>) json.getObjList("toolbars")) {
      switch (tbJO.str("name")) {
        case "TOP" :
          topToolbarEnabled = tbJO.is("enabled");
          favoriteList = loadAllowedStrategies(tbJO.getStringList("actions"), defaultList);
          break;
        case "BOTTOM" :
          bottomEnabled = tbJO.is("enabled");
          bottomToolbarActions = loadAllowedStrategies(tbJO.getStringList("actions"), defaultList);
          break;
        case "BS_SELECTOR" :
          autoLogin = tbJO.is("enabled");
          activeList = loadAllowedStrategies(tbJO.getStringList("actions"), bottomActions);
          break;
        case "TOP2" :
          animateCharts = tbJO.is("enabled");
          alertList = loadAllowedStrategies(tbJO.getStringList("actions"), bsSelectorActions);
          break;
        case "RIGHT" :
          dualAxis = tbJO.is("enabled");
          currentDrawingToolbarActions = loadAllowedStrategies(tbJO.getStringList("actions"), bsSelectorActions);
          break;
        case "LEFT" :
          leftToolbarEnabled = tbJO.is("enabled");
          excludedStudies = loadAllowedStrategies(tbJO.getStringList("actions"), bsSelectorActions);
          break;
      }
    }

    if (json.has("sounds")) {
      SoundManager.getSoundSettings().fromJSON(json.obj("sounds"));
    }

    ColorEditor.setRecentColors(json.getFXColors("recentColors"));
    recentStudies = loadStudies(json.getStringList("recentStudies"));
    if (CommonUtil.isEmpty((Collection)accountColumns))
      accountColumns = new ArrayList<>();
    recentStrategies = loadStudies(json.getStringList("recentStrategies"));
    recentFiles = new ArrayList<>();
    // Recent sound files that no longer exist on disk are dropped.
    for (String rs : (List<String>) json.getStringList("recentSounds")) {
      File f = new File(rs);
      if (f.exists())
        recentFiles.add(f);
    }
    recentEmails = new ArrayList<>(json.getStringList("recentEmails"));
    accountColumns = new ArrayList<>(json.getStringList("recentFlags"));

    orderJO  = json.obj("quickSearch");
    if (orderJO != null) {
      quickSearchAll = orderJO.is("all");
      quickSearchAutoComplete = orderJO.is("autoComplete");
      quickSearchInstruments = new ArrayList<>();
      // Symbols that findInstrument cannot resolve are skipped.
      for (String symbol : (List<String>) orderJO.getStringList("instruments")) {
        MWInstrument inst = findInstrument(symbol);
        if (inst != null)
          quickSearchInstruments.add(inst);
      }
    }

    orderJO  = json.obj("tickerTape");
    if (orderJO != null) {
      tickerTapeEnabled = orderJO.is("enabled", false);
      tickerTapeChangePer = orderJO.is("changePer");
      tickerTapeChange = orderJO.is("change", false);
      tickerTapeSpeed = orderJO.has("speed") ? Enums$Speed.valueOf(orderJO.str("speed")) : Enums$Speed.MEDIUM;
      tickerTapeInstruments = new ArrayList<>();
      // Symbols that findInstrument cannot resolve are skipped.
      for (String symbol : (List<String>) orderJO.getStringList("instruments")) {
        MWInstrument inst = findInstrument(symbol);
        if (inst != null)
          tickerTapeInstruments.add(inst);
      }
    }

    orderJO = json.obj("smtp");
    if (orderJO != null) {
      // A boolean enabled key takes precedence over method. An unknown method name is ignored, and
      // with neither key emailMethod keeps its value.
      if (orderJO.has("enabled"))
        emailMethod = orderJO.is("enabled", false) ? Enums$EmailMethod.SMTP : Enums$EmailMethod.NONE;
      else if (orderJO.has("method"))
        try {emailMethod = Enums$EmailMethod.valueOf(orderJO.str("method")); } catch (Exception ex) {}
      smtpServer = orderJO.str("server");
      emailProtocol = orderJO.has("protocol") ? Enums$EmailProtocol.valueOf(orderJO.str("protocol")) : null;
      smtpPort = orderJO.getInt("port", 25);
      smtpUsername = orderJO.str("username");
      // The saved password is in Cipher's form; the field holds the decrypted text.
      smtpPassword = Cipher.decrypt(orderJO.str("password"));
      smtpFrom = orderJO.str("from");
      smtpTo = orderJO.str("to");
    }

    JSONObject alertJO = json.obj("alert");
    if (alertJO != null) {
      alertSettings = new AlertSettings();
      alertSettings.fromJSON(alertJO);
    }

    if (json.has("replay"))
      replaySettings = new ReplaySettings(json.obj("replay"));

    if (json.has("strategyPanel"))
      strategyPanelSettings = new StrategyPanelSettings(json.obj("strategyPanel"));

    JSONObject domJO = json.obj("dom");
    if (domJO != null) {
      domSettings = new DOMSettings();
      domSettings.fromJSON(domJO);
    }

    domJO = json.obj("orderBook");
    if (domJO != null) {
      orderBookSettings = new OrderBookSettings();
      orderBookSettings.fromJSON(domJO);
    }

    domJO = json.obj("tradePanel");
    // Trade panel state is restored only when trading is enabled. Otherwise sessionState keeps its
    // current value.
    if (domJO != null && DataFeatures.isTradingEnabled()) {
      sessionState = new SessionState();
      sessionState.fromJSON(domJO);
    }

    domJO = json.obj("timeSales");
    if (domJO != null) {
      timeSalesSettings = new TSSettings();
      timeSalesSettings.fromJSON(domJO);
      if (domJO.has("font"))
        BrandConfig.setTimeSalesFont(domJO.getFont("font"));
    }

    domJO = json.obj("optionChain");
    if (domJO != null) {
      optionChainSettings = new OptionChainSettings();
      optionChainSettings.fromJSON(domJO);
    }

    domJO = json.obj("alertHist");
    if (domJO != null) {
      defaultSettings = new AlertSettings2();
      defaultSettings.fromJSON(domJO);
    }

    // Both bar size lists are rebuilt on every load rather than merged with earlier entries.
    barSizes = new ArrayList<>();
    for (String bs : (List<String>) json.getStringList("linearBarSizes"))
      barSizes.add(SettingsProvider.parseBarSize(bs));

    barSizeSelector = new ArrayList<>();
    for (String bs : (List<String>) json.getStringList("barSizeSelector"))
      barSizeSelector.add(SettingsProvider.parseBarSize(bs));

    JSONObject sdk = json.obj("sdk");
    if (sdk != null) {
      logMaxEntries = sdk.getInt("logMaxEntries", 4000);
      displayRows = sdk.getInt("logLevel", 15);
      if (sdk.has("autoLoadStudies"))
        chartSettings.set("autoLoadStudies", sdk.is("autoLoadStudies"));
    }

    JSONObject warnings = json.obj("warnings");
    if (warnings != null) {
      // Applied after the alert section replaced alertSettings, so these flags override what it
      // read.
      if (warnings.has("alertOrder"))
        alertSettings.set("orderWarning", warnings.is("alertOrder"));
      if (warnings.has("alertClearHistory"))
        alertSettings.set("clearHistory", warnings.is("alertClearHistory"));
      if (warnings.has("alertDeactivate"))
        alertSettings.set("deactivateWarning", warnings.is("alertDeactivate"));

      autoSave = warnings.is("cqgTrial");
    }

    defaultColumns = new ArrayList<>();
    // Column names unknown to getTickerColumn are dropped.
    for (String s : (List<String>) json.getStringList("defaultWLColumns")) {
      TableColumnInfo info = TableColumnInfo.getTickerColumn(s);
      if (info != null) defaultColumns.add(info);
    }

    JSONObject modeJO = json.obj("compactMode");
    if (modeJO != null) {
      autoConnect = modeJO.is("tabs", false);
      autoReconnect = modeJO.is("pages", false);
      alertsEnabled = modeJO.is("toolbar", false);
      compactMenubar = modeJO.is("menubar", false);
      compactStatusBar = modeJO.is("statusBar", false);
    }

    modeJO = json.obj("contContracts");
    if (modeJO != null) {
      // Runs after the histData replacement above, so these values stick. Each is parsed on its
      // own, so a bad rollMethod does not stop adjustMethod from loading.
      try { histDataSettings.set("rollMethod", Enums$RollMethod.valueOf(modeJO.str("rollMethod"))); } catch (Exception e) { e.printStackTrace(); }
      try { histDataSettings.set("adjustMethod", Enums$BackAdjustMethod.valueOf(modeJO.str("adjustMethod"))); } catch (Exception e) { e.printStackTrace(); }
    }

    // The list is built completely before being assigned, so pinnedColumns is replaced only when
    // the key exists.
    if (json.has("copyTradeAccounts")) {
      List<CopyTradeAccount> cta2 = new ArrayList<>();
      for (JSONObject item : (List<JSONObject>) json.getObjList("copyTradeAccounts"))
        cta2.add(CopyTradeAccount.parse(item.toMap()));
      pinnedColumns = cta2;
    }

    // Called last, once every section has been applied.
    scheduleRefresh();
  }

  /**
   * Writes config.json in the workspace config directory. A throwaway instance is enough because
   * the fields declared here are static.
   */
  public static void saveConfig() {
    File file = new File(Workspace.findDir("config"), "config.json");
    CommonUtil.saveFile(file, new AppConfig().toJSON());
  }

  /**
   * Produces the same JSON as saveConfig, but to a file chosen by the caller.
   */
  public static void saveConfigTo(File file) {
    CommonUtil.writeFile(file, new AppConfig().toJSON());
  }

  /**
   * Reads the config file when it exists, otherwise the config text stored in the workspace. reset
   * and applyDefaults run first, so anything the saved text omits falls back to defaults.
   */
  public static void loadConfig() {
    File file = Workspace.findFile("config");
    reset();
    applyDefaults();

    String ws = "";
    if (file != null && file.exists())
      ws = CommonUtil.readFile(file);
    else
      ws = Workspace.get("config");

    // With nothing saved, only the default bar size is added, and BrandConfig.refresh is skipped.
    if (CommonUtil.isBlank(ws)) {
      addDefaultBarSize();
      return;
    }

    // JSON text goes through readJson; anything else is treated as XML and passed to readConfig2.
    if (FormatUtil.isJson(ws))
      new AppConfig().readJson(ws);
    else {
      Document doc = null;
      // On a parse failure the raw text is logged and the method returns. Defaults stay in place
      // and BrandConfig.refresh is skipped.
      try {doc = XmlUtil.parse(ws);}
      catch (Exception e) { CommonUtil.logger.severe(ws); e.printStackTrace(); return; }
      readConfig2(doc.getDocumentElement(), false);
    }

    BrandConfig.refresh();
  }

  /**
   * Acts only when OFA is enabled. The bar size is inserted at the front of the selector unless
   * barSizeSelector already contains it, so repeated calls do not stack copies.
   */
  private static void addDefaultBarSize() {
    if (!DataFeatures.isOfaEnabled()) return;
    BarSize bs = BarSize.getBarSize(Enums$BarSizeType.OFA, 8, 3, histDataSettings.is("intervalPoints"));
    if (!barSizeSelector.contains(bs))
      barSizeSelector.add(0, bs);
  }

}
