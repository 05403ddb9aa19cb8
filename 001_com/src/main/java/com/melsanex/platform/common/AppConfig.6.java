package com.melsanex.platform.common;

import ca.ChartPreferenceStore;
import com.melsanex.common.Enums$TabLocation;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.common.themes.CustomBarTheme;
import com.melsanex.platform.common.themes.CustomChartTheme;
import com.melsanex.platform.databean.AlertSettings;
import com.melsanex.platform.databean.ChartSettings;
import com.melsanex.platform.databean.ChartTemplate;
import com.melsanex.platform.databean.Columns$CallPut;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.DegreeDescriptor;
import com.melsanex.platform.databean.DockSettings;
import com.melsanex.platform.databean.EWSettings;
import com.melsanex.platform.databean.HarmonicSettings;
import com.melsanex.platform.databean.HistDataSettings;
import com.melsanex.platform.databean.IndicatorHome;
import com.melsanex.platform.databean.IndicatorSettings;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.OptionChainSettings;
import com.melsanex.platform.databean.QuoteSettings;
import com.melsanex.platform.databean.RatioPreset;
import com.melsanex.platform.databean.ReplaySettings;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.StrategyPanelSettings;
import com.melsanex.platform.databean.StudyInfo;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums$BarData;
import com.melsanex.platform.sdk.common.Enums$BarSizeType;
import com.melsanex.platform.sdk.common.Enums$IntervalType;
import com.melsanex.platform.sdk.common.FontInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import org.w3c.dom.Element;

/**
 * Application-wide settings held in static fields and shared settings objects. read fills them
 * from the configuration XML, and fields keep the initial values below for anything the file does
 * not contain.
 */
public class AppConfig implements SettingsProvider {
    public static final String CONNECTION_KEY = "connection";
    public static final String MID = "mid";
    public static final String TRIAL_EXPIRES = "trialExpires";
    public static final String TRIAL_EXPIRED = "trialExpired";
    public static final String LEASE_EXPIRES = "leaseExpires";
    private static String cachedLabel;
    private static String startupDir;
    private static String cachedSystemId;
    private static String machineId;
    private static File saveAllAsImageDir;
    /**
     * Recent sound files, rebuilt from the recent_sounds section and limited to paths that existed
     * when read.
     */
    private static List recentFiles = new ArrayList<>();
    private static boolean mouseEnabled = true;
    private static boolean invertWheel = false;
    private static boolean invertAltWheel = false;
    private static DockSettings dockSettings = new DockSettings();
    private static boolean oauthBrowserLogin = true;
    private static boolean useForwardContracts = true;
    private static QuoteSettings quoteSettings = new QuoteSettings();
    private static boolean tradeHistoryShowPnl = false;
    /**
     * Package-private, unlike the other trade history flags; it is changed through
     * setTradeHistoryShowQuantity during read.
     */
    static boolean tradeHistoryShowQuantity = false;
    private static boolean tradeHistoryShowPrice = true;
    private static boolean tradeHistoryShowLabels = false;
    private static boolean tradeHistoryShowLines = false;
    private static boolean tradeHistoryShowIndicators = true;
    private static boolean linkStackedCharts = true;
    private static boolean ratioToolShowSrcLine = true;
    private static boolean ratioToolShowRange = false;
    private static HistDataSettings histDataSettings = new HistDataSettings();
    private static ChartSettings chartSettings = new ChartSettings();
    private static AlertSettings alertSettings = new AlertSettings();
    private static boolean overwriteStudies = true;
    private static boolean linkTemplates = true;
    private static boolean confirmOverwriteStudies = true;
    private static String defaultTemplate;
    private static boolean useDefaultTemplate = false;
    private static Enums$TemplateTitle templateTitle = Enums$TemplateTitle.NAME_ONLY;
    private static boolean bottomToolbarEnabled = false;
    private static boolean leftToolbarEnabled = false;
    private static boolean rightToolbarEnabled = true;
    private static EWSettings elliottWaveSettings = new EWSettings();
    private static HarmonicSettings harmonicSettings = new HarmonicSettings();
    private static boolean deleteExisting = false;
    private static boolean showNewsInBrowser = false;
    private static boolean newsEnabled = true;
    private static boolean watermarkEnabled = false;
    private static List tickerTapeInstruments = new ArrayList<>();
    private static Enums$Speed tickerTapeSpeed = Enums$Speed.MEDIUM;
    private static boolean tickerTapeChangePer = true;
    private static boolean tickerTapeChange = false;
    private static boolean tickerTapeEnabled = false;
    private static boolean quickSearchAll = true;
    private static boolean quickSearchAutoComplete = true;
    private static List quickSearchInstruments = new ArrayList<>();
    private static Enums$EmailMethod emailMethod = Enums$EmailMethod.NONE;
    private static String smtpServer;
    /**
     * Port 25 matches none of the ports used to infer a protocol, so with the default port and no
     * protocol attribute, emailProtocol stays null.
     */
    private static int smtpPort = 25;
    private static String smtpUsername;
    private static String smtpPassword;
    private static String smtpFrom;
    private static String smtpTo;
    /**
     * Null until an smtp section names a protocol or uses one of the ports that infer one.
     */
    private static Enums$EmailProtocol emailProtocol = null;
    private static List recentEmails = new ArrayList<>();
    private static ReplaySettings replaySettings = new ReplaySettings();
    private static DOMSettings domSettings = new DOMSettings();
    private static TSSettings timeSalesSettings = new TSSettings();
    private static Settings optionChainSettings = new OptionChainSettings();
    private static ChartPreferenceStore guideSettings = new ChartPreferenceStore();
    private static int logMaxEntries = 4000;
    private static int sdkLogLevel = 15;
    private static boolean compactShowToolbar = true;
    private static boolean compactShowStatusbar = false;
    private static boolean compactShowMenubar = false;
    private static StrategyPanelSettings strategyPanelSettings = new StrategyPanelSettings();
    private static List recentStudies = new ArrayList<>();
    private static List recentStrategies = new ArrayList<>();
    private static List barSizes = new ArrayList<>();
    private static List barSizeSelector = new ArrayList<>();
    /**
     * Maps each chart link to the kind of linking it uses; read fills it from either the link
     * element or the linkTimeGroups list.
     */
    private static Map chartLinks = new HashMap<>();
    private static Enums$LinkType linkType = Enums$LinkType.INSTRUMENT;
    private static boolean useDefaultLinkType = true;
    /**
     * Null until a default_columns section with column children is read.
     */
    private static List defaultColumns;

    /**
     * Loads application settings from the root config element into the static fields and settings
     * objects. Every section is optional. Most attributes are applied only when non-empty, so
     * anything absent keeps its current or default value. forceTheme applies the saved theme even
     * when the UI theme is locked. Enum values parsed without a try must match a constant name
     * exactly, or the exception ends the read early.
     */
    public static void read(Element element, boolean forceTheme) {
        Element linkTimeGroupsEl = com.melsanex.common.util.XMLUtil.getChild("linkTimeGroups", element);
        if (linkTimeGroupsEl != null) {
            String groups = com.melsanex.common.util.XMLUtil.getText(linkTimeGroupsEl);
            if (!com.melsanex.common.CommonUtil.isEmpty(groups)) {
                for (String link : (List<String>) com.melsanex.common.CommonUtil.split(groups, ',')) {
                    // Every link named in this comma list is linked on bar size. The link element
                    // read next clears the map, so when both are present its entries replace
                    // these.
                    chartLinks.put(Enums$ChartLink.fromString(link), Enums$LinkType.BAR_SIZE);
                }
            }
        }
        Element linkEl = com.melsanex.common.util.XMLUtil.getChild("link", element);
        if (linkEl != null) {
            try {
                // One try covers the whole block. A bad enum name in defaultType or in any map
                // type ends the block at that point, and whatever was already assigned or put
                // stays in place.
                linkType = Enums$LinkType.valueOf(linkEl.getAttribute("defaultType"));
                useDefaultLinkType = com.melsanex.common.CommonUtil.toBoolean((Object) linkEl.getAttribute("useDefault"));
                // The map is cleared only after defaultType and useDefault have parsed. If
                // defaultType names no constant, valueOf throws first, and the entries built from
                // linkTimeGroups are kept.
                chartLinks.clear();
                for (Element mapEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("map", linkEl)) {
                    // A repeated link name replaces the earlier entry, so the last map element for
                    // a link decides its type.
                    chartLinks.put(Enums$ChartLink.fromString(mapEl.getAttribute("link")),
                            Enums$LinkType.valueOf(mapEl.getAttribute("type")));
                }
            } catch (Exception e) {}
        }
        Element logEl = com.melsanex.common.util.XMLUtil.getChild("log", element);
        // INFO is the fallback when the log element is absent or its level does not parse. The
        // level is applied on every read, so a config without this element resets logging to INFO.
        Level level = Level.INFO;
        if (logEl != null) {
            try {
                // Level.parse accepts a level name or an integer value. Anything else throws, is
                // swallowed here, and leaves the INFO fallback.
                level = Level.parse(logEl.getAttribute("level"));
            } catch (Exception e) {}
        }
        com.melsanex.common.CommonUtil.log.setLevel(level);
        // Custom bar and chart themes must be registered before the theme element below looks
        // names up. Otherwise a saved name that refers to a custom theme would not be found.
        Element telmeRaEl = com.melsanex.common.util.XMLUtil.getChild("bar_themes", element);
        if (telmeRaEl != null) {
            for (Element barThemeEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("bar_theme", telmeRaEl)) {
                CustomBarTheme theme = new CustomBarTheme();
                theme.readXML(barThemeEl);
                BarTheme.register(theme);
            }
        }
        Element chartThemesEl = com.melsanex.common.util.XMLUtil.getChild("chart_themes", element);
        if (chartThemesEl != null) {
            for (Element chartThemeEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("chart_theme", chartThemesEl)) {
                CustomChartTheme theme = new CustomChartTheme();
                theme.readXML(chartThemeEl);
                ChartTheme.register(theme);
            }
        }
        Element themeEl = com.melsanex.common.util.XMLUtil.getChild("theme", element);
        if (themeEl != null) {
            // Both theme names are resolved even when the theme is locked. Only applying them
            // depends on forceTheme.
            ChartTheme theme = ChartTheme.getTheme(themeEl.getAttribute("chart"));
            BarTheme barTheme = BarTheme.getTheme(themeEl.getAttribute("bar"));
            // forceTheme overrides a locked theme. Without it, a locked UI keeps its current
            // themes even though the names are still resolved above.
            if (forceTheme || !UIUtil.themeLocked) {
                ChartUtil.setThemes(theme, barTheme);
            }
        }
        Element mouseEl = com.melsanex.common.util.XMLUtil.getChild("mouse", element);
        if (mouseEl != null) {
            String enabledAttr = mouseEl.getAttribute("enabled");
            if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                mouseEnabled = com.melsanex.common.CommonUtil.toBoolean((Object) enabledAttr);
            }
            String invertAttr = mouseEl.getAttribute("invert");
            if (!com.melsanex.common.CommonUtil.isEmpty(invertAttr)) {
                invertWheel = com.melsanex.common.CommonUtil.toBoolean((Object) invertAttr);
            }
            String invertAltAttr = mouseEl.getAttribute("invertAlt");
            if (!com.melsanex.common.CommonUtil.isEmpty(invertAltAttr)) {
                invertAltWheel = com.melsanex.common.CommonUtil.toBoolean((Object) invertAltAttr);
            } else {
                // When invertAlt is absent the alternate wheel follows the main setting. This
                // relies on invert being read just above, so the two reads must keep this order.
                invertAltWheel = invertWheel;
            }
            String wheelActionAttr = mouseEl.getAttribute("wheelAction");
            if (!com.melsanex.common.CommonUtil.isEmpty(wheelActionAttr)) {
                // This valueOf and the similar unguarded ones in this method need an exact
                // constant name. Any other text throws IllegalArgumentException out of read, and
                // none of the later sections are applied.
                setWheelAction(Enums$WheelAction.valueOf(wheelActionAttr));
            }
            String altWheelActionAttr = mouseEl.getAttribute("altWheelAction");
            if (!com.melsanex.common.CommonUtil.isEmpty(altWheelActionAttr)) {
                setAltWheelAction(Enums$WheelAction.valueOf(altWheelActionAttr));
            }
        }
        Element tradeHistoryEl = com.melsanex.common.util.XMLUtil.getChild("trade_history", element);
        if (tradeHistoryEl != null) {
            String displayModeAttr = tradeHistoryEl.getAttribute("displayMode");
            if (!com.melsanex.common.CommonUtil.isEmpty(displayModeAttr)) {
                setTradeHistoryDisplay(Enums$TradeHistoryDisplay.valueOf(displayModeAttr));
            }
            String showQuantityAttr = tradeHistoryEl.getAttribute("showQuantity");
            if (!com.melsanex.common.CommonUtil.isEmpty(showQuantityAttr)) {
                setTradeHistoryShowQuantity(com.melsanex.common.CommonUtil.toBoolean((Object) showQuantityAttr));
            }
            String showPriceAttr = tradeHistoryEl.getAttribute("showPrice");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPriceAttr)) {
                setTradeHistoryShowPrice(com.melsanex.common.CommonUtil.toBoolean((Object) showPriceAttr));
            }
            String showPnlAttr = tradeHistoryEl.getAttribute("showPnl");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPnlAttr)) {
                setTradeHistoryShowPnl(com.melsanex.common.CommonUtil.toBoolean((Object) showPnlAttr));
            }
            String showPipsAttr = tradeHistoryEl.getAttribute("showPips");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPipsAttr)) {
                setTradeHistoryShowPips(com.melsanex.common.CommonUtil.toBoolean((Object) showPipsAttr));
            }
            String showHoverAttr = tradeHistoryEl.getAttribute("showHover");
            if (!com.melsanex.common.CommonUtil.isEmpty(showHoverAttr)) {
                setTradeHistoryShowHover(com.melsanex.common.CommonUtil.toBoolean((Object) showHoverAttr));
            }
            String showLabelsAttr = tradeHistoryEl.getAttribute("showLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLabelsAttr)) {
                setTradeHistoryShowLabels(com.melsanex.common.CommonUtil.toBoolean((Object) showLabelsAttr));
            }
            String showLinesAttr = tradeHistoryEl.getAttribute("showLines");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLinesAttr)) {
                setTradeHistoryShowLines(com.melsanex.common.CommonUtil.toBoolean((Object) showLinesAttr));
            }
            String showIndicatorsAttr = tradeHistoryEl.getAttribute("showIndicators");
            if (!com.melsanex.common.CommonUtil.isEmpty(showIndicatorsAttr)) {
                setTradeHistoryShowIndicators(com.melsanex.common.CommonUtil.toBoolean((Object) showIndicatorsAttr));
            }
        }
        Element miscEl = com.melsanex.common.util.XMLUtil.getChild("misc", element);
        if (miscEl != null) {
            String confirmExitAttr = miscEl.getAttribute("confirmExit");
            if (!com.melsanex.common.CommonUtil.isEmpty(confirmExitAttr)) {
                setConfirmExit(com.melsanex.common.CommonUtil.toBoolean((Object) confirmExitAttr));
            }
            String tickIntervalAttr = miscEl.getAttribute("tickInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(tickIntervalAttr)) {
                // These intervals and flags go into the shared historical data settings under the
                // keys given here, not into AppConfig fields.
                histDataSettings.set("tickInterval", com.melsanex.common.CommonUtil.toInt(tickIntervalAttr));
            }
            String volumeIntervalAttr = miscEl.getAttribute("volumeInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(volumeIntervalAttr)) {
                histDataSettings.set("volumeInterval", com.melsanex.common.CommonUtil.toInt(volumeIntervalAttr));
            }
            String intervalPointsAttr = miscEl.getAttribute("intervalPoints");
            if (!com.melsanex.common.CommonUtil.isEmpty(intervalPointsAttr)) {
                histDataSettings.set("intervalPoints", com.melsanex.common.CommonUtil.toBoolean((Object) intervalPointsAttr));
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
                histDataSettings.set("showRenkoTails", com.melsanex.common.CommonUtil.toBoolean((Object) showRenkoTailsAttr));
            }
            String hRenkoIntervalAttr = miscEl.getAttribute("hRenkoInterval");
            // The attribute is spelled hRenkoInterval but the stored key is hrenkoInterval, and
            // the same applies to the reverse interval. Keep the attribute names and the setting
            // keys separate when editing.
            if (!com.melsanex.common.CommonUtil.isEmpty(hRenkoIntervalAttr)) {
                histDataSettings.set("hrenkoInterval", com.melsanex.common.CommonUtil.toInt(hRenkoIntervalAttr));
            }
            String hRenkoReverseIntervalAttr = miscEl.getAttribute("hRenkoReverseInterval");
            if (!com.melsanex.common.CommonUtil.isEmpty(hRenkoReverseIntervalAttr)) {
                histDataSettings.set("hrenkoReverseInterval", com.melsanex.common.CommonUtil.toInt(hRenkoReverseIntervalAttr));
            }
            String showHRenkoTailsAttr = miscEl.getAttribute("showHRenkoTails");
            if (!com.melsanex.common.CommonUtil.isEmpty(showHRenkoTailsAttr)) {
                histDataSettings.set("showHRenkoTails", com.melsanex.common.CommonUtil.toBoolean((Object) showHRenkoTailsAttr));
            }
            String normalizeHRenkoAttr = miscEl.getAttribute("normalizeHRenko");
            if (!com.melsanex.common.CommonUtil.isEmpty(normalizeHRenkoAttr)) {
                histDataSettings.set("normalizeHRenko", com.melsanex.common.CommonUtil.toBoolean((Object) normalizeHRenkoAttr));
            }
            String rangeAllowGapsAttr = miscEl.getAttribute("rangeAllowGaps");
            if (!com.melsanex.common.CommonUtil.isEmpty(rangeAllowGapsAttr)) {
                histDataSettings.set("rangeAllowGaps", com.melsanex.common.CommonUtil.toBoolean((Object) rangeAllowGapsAttr));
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
                histDataSettings.set("showPFColors", com.melsanex.common.CommonUtil.toBoolean((Object) showPFColorsAttr));
            }
            String clock24Attr = miscEl.getAttribute("clock24");
            if (!com.melsanex.common.CommonUtil.isEmpty(clock24Attr)) {
                setClock24(com.melsanex.common.CommonUtil.toBoolean((Object) clock24Attr));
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
                setOAuthBrowserLogin(com.melsanex.common.CommonUtil.toBoolean((Object) oauthBrowserLoginAttr));
            }
            String useForwardContractsAttr = miscEl.getAttribute("useForwardContracts");
            if (!com.melsanex.common.CommonUtil.isEmpty(useForwardContractsAttr)) {
                setUseForwardContracts(com.melsanex.common.CommonUtil.toBoolean((Object) useForwardContractsAttr));
            }
            String tabPlacementAttr = miscEl.getAttribute("tabPlacement");
            if (!com.melsanex.common.CommonUtil.isEmpty(tabPlacementAttr)) {
                try {
                    // An unknown tab or page location name is swallowed, so the dock keeps its
                    // current placement.
                    dockSettings.set("tabLoc", Enums$TabLocation.valueOf(tabPlacementAttr));
                } catch (Exception e) {}
            }
            String pagePlacementAttr = miscEl.getAttribute("pagePlacement");
            if (!com.melsanex.common.CommonUtil.isEmpty(pagePlacementAttr)) {
                try {
                    dockSettings.set("pageLoc", Enums$TabLocation.valueOf(pagePlacementAttr));
                } catch (Exception e) {}
            }
            String dividerSizeAttr = miscEl.getAttribute("dividerSize");
            if (!com.melsanex.common.CommonUtil.isEmpty(dividerSizeAttr)) {
                dockSettings.set("dividerSize", com.melsanex.common.CommonUtil.toInt(dividerSizeAttr));
            }
            String dockTabIconsAttr = miscEl.getAttribute("dockTabIcons");
            if (!com.melsanex.common.CommonUtil.isEmpty(dockTabIconsAttr)) {
                dockSettings.set("tabIcons", com.melsanex.common.CommonUtil.toBoolean((Object) dockTabIconsAttr));
            }
            String dockConfirmClosePageAttr = miscEl.getAttribute("dockConfirmClosePage");
            if (!com.melsanex.common.CommonUtil.isEmpty(dockConfirmClosePageAttr)) {
                dockSettings.set("confirmClosePage", com.melsanex.common.CommonUtil.toBoolean((Object) dockConfirmClosePageAttr));
            }
            String showNewsInBrowserAttr = miscEl.getAttribute("showNewsInBrowser");
            if (!com.melsanex.common.CommonUtil.isEmpty(showNewsInBrowserAttr)) {
                setShowNewsInBrowser(com.melsanex.common.CommonUtil.toBoolean((Object) showNewsInBrowserAttr));
            }
            String newsEnabledAttr = miscEl.getAttribute("newsEnabled");
            if (!com.melsanex.common.CommonUtil.isEmpty(newsEnabledAttr)) {
                setNewsEnabled(com.melsanex.common.CommonUtil.toBoolean((Object) newsEnabledAttr));
            }
            String linkStackedChartsAttr = miscEl.getAttribute("linkStackedCharts");
            if (!com.melsanex.common.CommonUtil.isEmpty(linkStackedChartsAttr)) {
                linkStackedCharts = com.melsanex.common.CommonUtil.toBoolean((Object) linkStackedChartsAttr);
            }
            String showTabBarSizeAttr = miscEl.getAttribute("showTabBarSize");
            if (!com.melsanex.common.CommonUtil.isEmpty(showTabBarSizeAttr)) {
                dockSettings.set("tabBarSize", com.melsanex.common.CommonUtil.toBoolean((Object) showTabBarSizeAttr));
            }
            String showTabWLCountAttr = miscEl.getAttribute("showTabWLCount");
            if (!com.melsanex.common.CommonUtil.isEmpty(showTabWLCountAttr)) {
                dockSettings.set("tabWLCount", com.melsanex.common.CommonUtil.toBoolean((Object) showTabWLCountAttr));
            }
            String importExportDirAttr = miscEl.getAttribute("importExportDir");
            if (!com.melsanex.common.CommonUtil.isEmpty(importExportDirAttr)) {
                setImportExportDir(new File(importExportDirAttr));
            }
            String lastDirAttr = miscEl.getAttribute("lastDir");
            if (!com.melsanex.common.CommonUtil.isEmpty(lastDirAttr)) {
                // Only an existing directory becomes the last directory; a missing or plain-file
                // path is ignored. The import/export, backup and sound directories above and below
                // are set with no such check.
                File file = new File(lastDirAttr);
                if (file.exists() && file.isDirectory()) {
                    setLastDir(file);
                }
            }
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
                setDeleteExisting(com.melsanex.common.CommonUtil.toBoolean((Object) deleteExistingAttr));
            }
            String overlayVolumeAttr = miscEl.getAttribute("overlayVolume");
            if (!com.melsanex.common.CommonUtil.isEmpty(overlayVolumeAttr)) {
                chartSettings.set("overlayVolume", com.melsanex.common.CommonUtil.toBoolean((Object) overlayVolumeAttr));
            }
            String showVolumeAttr = miscEl.getAttribute("showVolume");
            if (!com.melsanex.common.CommonUtil.isEmpty(showVolumeAttr)) {
                chartSettings.set("showVolume", com.melsanex.common.CommonUtil.toBoolean((Object) showVolumeAttr));
            }
        }
        Element importExportEl = com.melsanex.common.util.XMLUtil.getChild("import_export", element);
        if (importExportEl != null) {
            String dirAttr = importExportEl.getAttribute("dir");
            if (!com.melsanex.common.CommonUtil.isEmpty(dirAttr)) {
                // The import_export section comes after misc, so its dir attribute overrides a
                // misc importExportDir when both are present.
                setImportExportDir(new File(dirAttr));
            }
            for (Element instrumentEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("instrument", importExportEl)) {
                // Instruments that readInstrument cannot resolve are skipped, so their directory
                // entry is dropped rather than stored against a null key.
                MWInstrument instrument = readInstrument(instrumentEl);
                if (instrument == null) {
                    continue;
                }
                // The per-instrument dir is taken without an emptiness or existence check, unlike
                // the shared dir above.
                setImportExportDir(instrument, new File(instrumentEl.getAttribute("dir")));
            }
        }
        Element dataImportExportEl = com.melsanex.common.util.XMLUtil.getChild("data_import_export", element);
        if (dataImportExportEl != null) {
            String dirAttr = dataImportExportEl.getAttribute("dir");
            if (!com.melsanex.common.CommonUtil.isEmpty(dirAttr)) {
                histDataSettings.set("dataExportDir", new File(dirAttr));
            }
            for (Element instrumentEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("instrument", dataImportExportEl)) {
                MWInstrument instrument = readInstrument(instrumentEl);
                if (instrument == null) {
                    continue;
                }
                // As with the other sections, an unresolved instrument is skipped and its
                // directory is not stored.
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
                histDataSettings.set("deBarData", Enums$BarData.valueOf(barDataAttr));
            }
            String formatAttr = dataImportExportEl.getAttribute("format");
            if (!com.melsanex.common.CommonUtil.isEmpty(formatAttr)) {
                histDataSettings.set("deFormat", Enums$DataFormat.valueOf(formatAttr));
            }
        }
        Element dataImportEl = com.melsanex.common.util.XMLUtil.getChild("data_import", element);
        if (dataImportEl != null) {
            String dirAttr = dataImportEl.getAttribute("dir");
            if (!com.melsanex.common.CommonUtil.isEmpty(dirAttr)) {
                File file = new File(dirAttr);
                // The import directory is stored only when the path exists, so a removed folder
                // leaves the previous value in place.
                if (file.exists()) {
                    histDataSettings.set("dataImportDir", file);
                }
            }
        }
        Element saveImageEl = com.melsanex.common.util.XMLUtil.getChild("save_image", element);
        if (saveImageEl != null) {
            String dirAttr = saveImageEl.getAttribute("dir");
            if (!com.melsanex.common.CommonUtil.isEmpty(dirAttr)) {
                setSaveImageDir(new File(dirAttr));
            }
            for (Element instrumentEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("instrument", saveImageEl)) {
                MWInstrument instrument = readInstrument(instrumentEl);
                if (instrument == null) {
                    continue;
                }
                setSaveImageDir(instrument, new File(instrumentEl.getAttribute("dir")));
            }
        }
        Element saveAllAsImageEl = com.melsanex.common.util.XMLUtil.getChild("save_all_as_image", element);
        if (saveAllAsImageEl != null) {
            String dirAttr = saveAllAsImageEl.getAttribute("dir");
            if (!com.melsanex.common.CommonUtil.isEmpty(dirAttr)) {
                // Stored directly without an existence check, unlike the data import directory.
                saveAllAsImageDir = new File(dirAttr);
            }
        }
        Element priceIndicatorsEl = com.melsanex.common.util.XMLUtil.getChild("price_indicators", element);
        if (priceIndicatorsEl != null) {
            ArrayList priceIndicators = new ArrayList<>();
            for (Element indicatorEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("indicator", priceIndicatorsEl)) {
                priceIndicators.add(IndicatorHome.readXML(indicatorEl));
            }
            // The whole price indicator list is replaced by the elements in this section, in
            // document order.
            chartSettings.set("priceIndicators", priceIndicators);
        }
        Element chartLabelsEl = com.melsanex.common.util.XMLUtil.getChild("chart_labels", element);
        if (chartLabelsEl != null) {
            ArrayList labels = new ArrayList<>();
            for (Element chartLabelEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("chart_label", chartLabelsEl)) {
                try {
                    String enabledAttr = chartLabelEl.getAttribute("enabled");
                    // A label with no enabled attribute, or with enabled false, is dropped
                    // entirely rather than stored as disabled.
                    if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr) && com.melsanex.common.CommonUtil.toBoolean((Object) enabledAttr)) {
                        ca.ChartLabel label = new ca.ChartLabel(chartLabelEl);
                        // Labels are unique by type. When two share a type the first one read is
                        // kept, and each later one is logged and skipped.
                        int duplicate = 0;
                        for (ca.ChartLabel existing : (ArrayList<ca.ChartLabel>) labels) {
                            if (existing.getType() == label.getType()) {
                                com.melsanex.common.CommonUtil.log.warning("Config::read() ignoring duplicate chart label: "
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
            // The list is stored even when it is empty. A chart_labels element with no enabled
            // labels therefore clears the labels instead of keeping the defaults.
            chartSettings.set("chartLabels", labels);
        }
        Element chartEl = com.melsanex.common.util.XMLUtil.getChild("chart", element);
        if (chartEl != null) {
            String gridAttr = chartEl.getAttribute("grid");
            if (!com.melsanex.common.CommonUtil.isEmpty(gridAttr)) {
                chartSettings.set("grid", com.melsanex.common.CommonUtil.toBoolean((Object) gridAttr));
            }
            String majorTimesAttr = chartEl.getAttribute("majorTimes");
            if (!com.melsanex.common.CommonUtil.isEmpty(majorTimesAttr)) {
                chartSettings.set("majorTimes", com.melsanex.common.CommonUtil.toBoolean((Object) majorTimesAttr));
            }
            String tradeVisibleAttr = chartEl.getAttribute("tradeVisible");
            if (!com.melsanex.common.CommonUtil.isEmpty(tradeVisibleAttr)) {
                chartSettings.set("tradeVisible", com.melsanex.common.CommonUtil.toBoolean((Object) tradeVisibleAttr));
            }
            String domVisibleAttr = chartEl.getAttribute("DOMVisible");
            if (!com.melsanex.common.CommonUtil.isEmpty(domVisibleAttr)) {
                chartSettings.set("DOMVisible", com.melsanex.common.CommonUtil.toBoolean((Object) domVisibleAttr));
            }
            String calendarDaysAttr = chartEl.getAttribute("calendarDays");
            if (!com.melsanex.common.CommonUtil.isEmpty(calendarDaysAttr)) {
                chartSettings.set("calendarDays", com.melsanex.common.CommonUtil.toBoolean((Object) calendarDaysAttr));
            }
            String useTitleAttr = chartEl.getAttribute("useTitle");
            if (!com.melsanex.common.CommonUtil.isEmpty(useTitleAttr)) {
                chartSettings.set("chartSymbol",
                        com.melsanex.common.CommonUtil.toBoolean((Object) useTitleAttr) ? Enums$ChartSymbol.TITLE
                        : Enums$ChartSymbol.SYMBOL);
            }
            // The tool name is looked up with find rather than valueOf, so an unknown name does
            // not throw.
            String defaultToolAttr = chartEl.getAttribute("defaultTool");
            if (!com.melsanex.common.CommonUtil.isEmpty(defaultToolAttr)) {
                Enums$Tool tool = Enums$Tool.find(defaultToolAttr);
                // An unknown tool name, or a tool that is not currently allowed, falls back to the
                // drag tool rather than leaving the stored default untouched.
                if (tool == null || !tool.isAllowed()) {
                    tool = Enums$Tool.DRAG_TOOL;
                }
                chartSettings.set("defaultTool", tool);
            }
            String revertToolAttr = chartEl.getAttribute("revertTool");
            if (!com.melsanex.common.CommonUtil.isEmpty(revertToolAttr)) {
                chartSettings.set("revertTool", com.melsanex.common.CommonUtil.toBoolean((Object) revertToolAttr));
            }
            String shadeHorizontalAttr = chartEl.getAttribute("shadeHorizontal");
            // Shade can come from three attributes, and the last one applied wins: horizontal,
            // then vertical, then the explicit shade name. A false boolean here never resets
            // shade; it only skips the assignment.
            if (!com.melsanex.common.CommonUtil.isEmpty(shadeHorizontalAttr) && com.melsanex.common.CommonUtil.toBoolean((Object) shadeHorizontalAttr)) {
                chartSettings.set("shade", Enums$ChartShade.HORIZONTAL);
            }
            String shadeVerticalAttr = chartEl.getAttribute("shadeVertical");
            if (!com.melsanex.common.CommonUtil.isEmpty(shadeVerticalAttr) && com.melsanex.common.CommonUtil.toBoolean((Object) shadeVerticalAttr)) {
                chartSettings.set("shade", Enums$ChartShade.VERTICAL);
            }
            String shadeAttr = chartEl.getAttribute("shade");
            if (!com.melsanex.common.CommonUtil.isEmpty(shadeAttr)) {
                try {
                    // An unrecognized shade name is swallowed, so the value from the boolean
                    // attributes above remains.
                    chartSettings.set("shade", Enums$ChartShade.valueOf(shadeAttr));
                } catch (Exception e) {}
            }
            String rangeUseBarsAttr = chartEl.getAttribute("rangeUseBars");
            if (com.melsanex.common.CommonUtil.isEmpty(rangeUseBarsAttr)) {
                // fall back to the alternate attribute name
                rangeUseBarsAttr = chartEl.getAttribute("useMinuteBarsForTickCharts");
            }
            // The stored key is useHistorical, filled from either attribute name.
            if (!com.melsanex.common.CommonUtil.isEmpty(rangeUseBarsAttr)) {
                histDataSettings.set("useHistorical", com.melsanex.common.CommonUtil.toBoolean((Object) rangeUseBarsAttr));
            }
            String restartTickBarsDailyAttr = chartEl.getAttribute("restartTickBarsDaily");
            if (!com.melsanex.common.CommonUtil.isEmpty(restartTickBarsDailyAttr)) {
                histDataSettings.set("restartDaily", com.melsanex.common.CommonUtil.toBoolean((Object) restartTickBarsDailyAttr));
            }
            String snapOpenCloseAttr = chartEl.getAttribute("snapOpenClose");
            if (!com.melsanex.common.CommonUtil.isEmpty(snapOpenCloseAttr)) {
                chartSettings.set("snapOpenClose", com.melsanex.common.CommonUtil.toBoolean((Object) snapOpenCloseAttr));
            }
            String studyLabelsAttr = chartEl.getAttribute("studyLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyLabelsAttr)) {
                chartSettings.set("studyLabels", com.melsanex.common.CommonUtil.toBoolean((Object) studyLabelsAttr));
            }
            String studyTitleSimpleAttr = chartEl.getAttribute("studyTitleSimple");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyTitleSimpleAttr)) {
                chartSettings.set("studyTitleSimple", com.melsanex.common.CommonUtil.toBoolean((Object) studyTitleSimpleAttr));
            }
            String studyLayoutAttr = chartEl.getAttribute("studyLayout");
            // An unknown layout name is swallowed, and the current study layout stays.
            if (!com.melsanex.common.CommonUtil.isEmpty(studyLayoutAttr)) {
                try {
                    chartSettings.set("studyLayout", Enums$Layout.valueOf(studyLayoutAttr));
                } catch (Exception e) {}
            }
            String groupStudiesAttr = chartEl.getAttribute("groupStudies");
            if (!com.melsanex.common.CommonUtil.isEmpty(groupStudiesAttr)) {
                chartSettings.set("groupStudies", com.melsanex.common.CommonUtil.toBoolean((Object) groupStudiesAttr));
            }
            String rangeOutlineAttr = chartEl.getAttribute("rangeOutline");
            if (!com.melsanex.common.CommonUtil.isEmpty(rangeOutlineAttr)) {
                chartSettings.set("rangeOutline", com.melsanex.common.CommonUtil.toBoolean((Object) rangeOutlineAttr));
            }
            String crossHairAttr = chartEl.getAttribute("crossHair");
            if (!com.melsanex.common.CommonUtil.isEmpty(crossHairAttr)) {
                chartSettings.set("crossHair", com.melsanex.common.CommonUtil.toBoolean((Object) crossHairAttr));
            }
            String doubleCrossHairAttr = chartEl.getAttribute("doubleCrossHair");
            if (!com.melsanex.common.CommonUtil.isEmpty(doubleCrossHairAttr)) {
                chartSettings.set("doubleCrossHair", com.melsanex.common.CommonUtil.toBoolean((Object) doubleCrossHairAttr));
            }
            String globalCrossHairAttr = chartEl.getAttribute("globalCrossHair");
            if (!com.melsanex.common.CommonUtil.isEmpty(globalCrossHairAttr)) {
                chartSettings.set("globalCrossHair", com.melsanex.common.CommonUtil.toBoolean((Object) globalCrossHairAttr));
            }
            String solidCrossHairAttr = chartEl.getAttribute("solidCrossHair");
            if (!com.melsanex.common.CommonUtil.isEmpty(solidCrossHairAttr)) {
                chartSettings.set("solidCrossHair", com.melsanex.common.CommonUtil.toBoolean((Object) solidCrossHairAttr));
            }
            String lockScrollAttr = chartEl.getAttribute("lockScroll");
            if (!com.melsanex.common.CommonUtil.isEmpty(lockScrollAttr)) {
                chartSettings.set("lockScroll", com.melsanex.common.CommonUtil.toBoolean((Object) lockScrollAttr));
            }
            String studyBarUpdatesAttr = chartEl.getAttribute("studyBarUpdates");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyBarUpdatesAttr)) {
                chartSettings.set("studyBarUpdates", com.melsanex.common.CommonUtil.toBoolean((Object) studyBarUpdatesAttr));
            }
            String studyDockLongNamesAttr = chartEl.getAttribute("studyDockLongNames");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyDockLongNamesAttr)) {
                chartSettings.set("studyDockLongNames", com.melsanex.common.CommonUtil.toBoolean((Object) studyDockLongNamesAttr));
            }
            String studyUseAccountPositionAttr = chartEl.getAttribute("studyUseAccountPosition");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyUseAccountPositionAttr)) {
                chartSettings.set("studyUseAccountPosition", com.melsanex.common.CommonUtil.toBoolean((Object) studyUseAccountPositionAttr));
            }
            String studyLegendValuesAttr = chartEl.getAttribute("studyLegendValues");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyLegendValuesAttr)) {
                chartSettings.set("studyLegendValues", com.melsanex.common.CommonUtil.toBoolean((Object) studyLegendValuesAttr));
            }
            String showButtonsAttr = chartEl.getAttribute("showButtons");
            if (!com.melsanex.common.CommonUtil.isEmpty(showButtonsAttr)) {
                chartSettings.set("buttons", com.melsanex.common.CommonUtil.toBoolean((Object) showButtonsAttr));
            }
            String plLadderAttr = chartEl.getAttribute("plLadder");
            if (!com.melsanex.common.CommonUtil.isEmpty(plLadderAttr)) {
                chartSettings.set("plLadder", com.melsanex.common.CommonUtil.toBoolean((Object) plLadderAttr));
            }
            String showExchangeAttr = chartEl.getAttribute("showExchange");
            if (!com.melsanex.common.CommonUtil.isEmpty(showExchangeAttr)) {
                chartSettings.set("showExchange", com.melsanex.common.CommonUtil.toBoolean((Object) showExchangeAttr));
            }
            String showSymbolAttr = chartEl.getAttribute("showSymbol");
            if (!com.melsanex.common.CommonUtil.isEmpty(showSymbolAttr)) {
                chartSettings.set("showSymbol", com.melsanex.common.CommonUtil.toBoolean((Object) showSymbolAttr));
            }
            String showBarSizeAttr = chartEl.getAttribute("showBarSize");
            if (!com.melsanex.common.CommonUtil.isEmpty(showBarSizeAttr)) {
                chartSettings.set("showBarSize", com.melsanex.common.CommonUtil.toBoolean((Object) showBarSizeAttr));
            }
            String showAnalysisNameAttr = chartEl.getAttribute("showAnalysisName");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAnalysisNameAttr)) {
                chartSettings.set("showAnalysisName", com.melsanex.common.CommonUtil.toBoolean((Object) showAnalysisNameAttr));
            }
            String autoScaleAttr = chartEl.getAttribute("autoScale");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoScaleAttr)) {
                chartSettings.set("autoScale", com.melsanex.common.CommonUtil.toBoolean((Object) autoScaleAttr));
            }
            String lockStudiesAttr = chartEl.getAttribute("lockStudies");
            if (!com.melsanex.common.CommonUtil.isEmpty(lockStudiesAttr)) {
                chartSettings.set("lockStudies", com.melsanex.common.CommonUtil.toBoolean((Object) lockStudiesAttr));
            }
            String autoScalePriceOnlyAttr = chartEl.getAttribute("autoScalePriceOnly");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoScalePriceOnlyAttr)) {
                chartSettings.set("autoScalePriceOnly", com.melsanex.common.CommonUtil.toBoolean((Object) autoScalePriceOnlyAttr));
            }
            String infoOnSelectAttr = chartEl.getAttribute("infoOnSelect");
            if (!com.melsanex.common.CommonUtil.isEmpty(infoOnSelectAttr)) {
                chartSettings.set("infoOnSelect", com.melsanex.common.CommonUtil.toBoolean((Object) infoOnSelectAttr));
            }
            String wedgeUseAngleAttr = chartEl.getAttribute("wedgeUseAngle");
            if (!com.melsanex.common.CommonUtil.isEmpty(wedgeUseAngleAttr)) {
                chartSettings.set("wedgeUseAngle", com.melsanex.common.CommonUtil.toBoolean((Object) wedgeUseAngleAttr));
            }
            String linkMinRestoreAttr = chartEl.getAttribute("linkMinRestore");
            if (!com.melsanex.common.CommonUtil.isEmpty(linkMinRestoreAttr)) {
                chartSettings.set("linkMinRestore", com.melsanex.common.CommonUtil.toBoolean((Object) linkMinRestoreAttr));
            }
            String confirmExitAttr = chartEl.getAttribute("confirmExit");
            if (!com.melsanex.common.CommonUtil.isEmpty(confirmExitAttr)) {
                chartSettings.set("confirmExit", com.melsanex.common.CommonUtil.toBoolean((Object) confirmExitAttr));
            }
            String autoBidAskIndAttr = chartEl.getAttribute("autoBidAskInd");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoBidAskIndAttr)) {
                chartSettings.set("autoBidAskInd", com.melsanex.common.CommonUtil.toBoolean((Object) autoBidAskIndAttr));
            }
            String barLineWidthAttr = chartEl.getAttribute("barLineWidth");
            if (!com.melsanex.common.CommonUtil.isEmpty(barLineWidthAttr)) {
                // Bar line width is parsed as a float, while most other sizes in this section are
                // integers.
                chartSettings.set("barLineWidth", com.melsanex.common.CommonUtil.toFloat(barLineWidthAttr));
            }
            String barTypeAttr = chartEl.getAttribute("barType");
            if (!com.melsanex.common.CommonUtil.isEmpty(barTypeAttr)) {
                chartSettings.set("barType", Enums$BarType.valueOf(barTypeAttr));
            }
            String barDataAttr = chartEl.getAttribute("barData");
            if (!com.melsanex.common.CommonUtil.isEmpty(barDataAttr)) {
                chartSettings.set("barData", Enums$BarData.valueOf(barDataAttr));
            }
            String barSchemeAttr = chartEl.getAttribute("barScheme");
            if (!com.melsanex.common.CommonUtil.isEmpty(barSchemeAttr)) {
                chartSettings.set("barScheme", Enums$BarScheme.valueOf(barSchemeAttr));
            }
            String barSizeAttr = chartEl.getAttribute("barSize");
            if (!com.melsanex.common.CommonUtil.isEmpty(barSizeAttr)) {
                chartSettings.set("barSize", com.melsanex.common.CommonUtil.toInt(barSizeAttr));
                // fall back to 15 when the stored bar size resolves to nothing
                if (getBarSize((MWInstrument) null) == 0) {
                    chartSettings.set("barSize", 15);
                }
            }
            String studyPrefHeightAttr = chartEl.getAttribute("studyPrefHeight");
            if (!com.melsanex.common.CommonUtil.isEmpty(studyPrefHeightAttr)) {
                chartSettings.set("studyPrefHeight", com.melsanex.common.CommonUtil.toInt(studyPrefHeightAttr));
            }
            String showHighIndicatorAttr = chartEl.getAttribute("showHighIndicator");
            // The indicator settings are fetched once, and every showXxxIndicator and showXxxLine
            // attribute below changes them through IndicatorHome.
            IndicatorSettings indicators = chartSettings.getIndicators();
            if (!com.melsanex.common.CommonUtil.isEmpty(showHighIndicatorAttr)) {
                IndicatorHome.setEnabled(indicators.getHigh(), com.melsanex.common.CommonUtil.toBoolean((Object) showHighIndicatorAttr));
            }
            String showLowIndicatorAttr = chartEl.getAttribute("showLowIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLowIndicatorAttr)) {
                IndicatorHome.setEnabled(indicators.getLow(), com.melsanex.common.CommonUtil.toBoolean((Object) showLowIndicatorAttr));
            }
            String showMidpointIndicatorAttr = chartEl.getAttribute("showMidpointIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showMidpointIndicatorAttr)) {
                IndicatorHome.setEnabled(indicators.getMidpoint(), com.melsanex.common.CommonUtil.toBoolean((Object) showMidpointIndicatorAttr));
            }
            String showPriceIndicatorAttr = chartEl.getAttribute("showPriceIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPriceIndicatorAttr)) {
                IndicatorHome.setEnabled(indicators.getLast(), com.melsanex.common.CommonUtil.toBoolean((Object) showPriceIndicatorAttr));
            }
            String showBidIndicatorAttr = chartEl.getAttribute("showBidIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showBidIndicatorAttr)) {
                IndicatorHome.setEnabled(indicators.getBid(), com.melsanex.common.CommonUtil.toBoolean((Object) showBidIndicatorAttr));
            }
            String showAskIndicatorAttr = chartEl.getAttribute("showAskIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAskIndicatorAttr)) {
                IndicatorHome.setEnabled(indicators.getAsk(), com.melsanex.common.CommonUtil.toBoolean((Object) showAskIndicatorAttr));
            }
            String showCloseIndicatorAttr = chartEl.getAttribute("showCloseIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showCloseIndicatorAttr)) {
                IndicatorHome.setEnabled(indicators.getClose(), com.melsanex.common.CommonUtil.toBoolean((Object) showCloseIndicatorAttr));
            }
            String showOpenIndicatorAttr = chartEl.getAttribute("showOpenIndicator");
            if (!com.melsanex.common.CommonUtil.isEmpty(showOpenIndicatorAttr)) {
                IndicatorHome.setEnabled(indicators.getOpen(), com.melsanex.common.CommonUtil.toBoolean((Object) showOpenIndicatorAttr));
            }
            String showHighLineAttr = chartEl.getAttribute("showHighLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showHighLineAttr)) {
                IndicatorHome.setShowLine(indicators.getHigh(), com.melsanex.common.CommonUtil.toBoolean((Object) showHighLineAttr));
            }
            String showLowLineAttr = chartEl.getAttribute("showLowLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLowLineAttr)) {
                IndicatorHome.setShowLine(indicators.getLow(), com.melsanex.common.CommonUtil.toBoolean((Object) showLowLineAttr));
            }
            String showAskLineAttr = chartEl.getAttribute("showAskLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAskLineAttr)) {
                IndicatorHome.setShowLine(indicators.getAsk(), com.melsanex.common.CommonUtil.toBoolean((Object) showAskLineAttr));
            }
            String showBidLineAttr = chartEl.getAttribute("showBidLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showBidLineAttr)) {
                IndicatorHome.setShowLine(indicators.getBid(), com.melsanex.common.CommonUtil.toBoolean((Object) showBidLineAttr));
            }
            String showPriceLineAttr = chartEl.getAttribute("showPriceLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPriceLineAttr)) {
                IndicatorHome.setShowLine(indicators.getLast(), com.melsanex.common.CommonUtil.toBoolean((Object) showPriceLineAttr));
            }
            String showMidpointLineAttr = chartEl.getAttribute("showMidpointLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(showMidpointLineAttr)) {
                IndicatorHome.setShowLine(indicators.getMidpoint(), com.melsanex.common.CommonUtil.toBoolean((Object) showMidpointLineAttr));
            }
            String showExtendedDataAttr = chartEl.getAttribute("showExtendedData");
            if (!com.melsanex.common.CommonUtil.isEmpty(showExtendedDataAttr)) {
                chartSettings.set("extendedData", com.melsanex.common.CommonUtil.toBoolean((Object) showExtendedDataAttr));
            }
            String barSizeSelectorAttr = chartEl.getAttribute("barSizeSelector");
            if (!com.melsanex.common.CommonUtil.isEmpty(barSizeSelectorAttr)) {
                chartSettings.set("barSizeSelector", com.melsanex.common.CommonUtil.toBoolean((Object) barSizeSelectorAttr));
            }
            String birdsEyeViewAttr = chartEl.getAttribute("birdsEyeView");
            if (!com.melsanex.common.CommonUtil.isEmpty(birdsEyeViewAttr)) {
                chartSettings.set("birdsEyeView", com.melsanex.common.CommonUtil.toBoolean((Object) birdsEyeViewAttr));
            }
            String birdsEyeLinesAttr = chartEl.getAttribute("birdsEyeLines");
            if (!com.melsanex.common.CommonUtil.isEmpty(birdsEyeLinesAttr)) {
                chartSettings.set("birdsEyeLines", com.melsanex.common.CommonUtil.toBoolean((Object) birdsEyeLinesAttr));
            }
            String hoverPopupEnabledAttr = chartEl.getAttribute("hoverPopupEnabled");
            if (!com.melsanex.common.CommonUtil.isEmpty(hoverPopupEnabledAttr)) {
                chartSettings.set("hoverPopupEnabled", com.melsanex.common.CommonUtil.toBoolean((Object) hoverPopupEnabledAttr));
            }
            String hoverPopupDelayAttr = chartEl.getAttribute("hoverPopupDelay");
            if (!com.melsanex.common.CommonUtil.isEmpty(hoverPopupDelayAttr)) {
                chartSettings.set("hoverPopupDelay", com.melsanex.common.CommonUtil.toInt(hoverPopupDelayAttr));
            }
            String drawCandleOutlineAttr = chartEl.getAttribute("drawCandleOutline");
            if (!com.melsanex.common.CommonUtil.isEmpty(drawCandleOutlineAttr)) {
                chartSettings.set("drawCandleOutline", com.melsanex.common.CommonUtil.toBoolean((Object) drawCandleOutlineAttr));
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
                chartSettings.set("axisStyle", Enums$AxisStyle.valueOf(axisStyleAttr));
            }
            String middleLineAttr = chartEl.getAttribute("middleLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(middleLineAttr)) {
                chartSettings.set("middleLine", com.melsanex.common.CommonUtil.toBoolean((Object) middleLineAttr));
            }
            String infoAttr = chartEl.getAttribute("info");
            if (!com.melsanex.common.CommonUtil.isEmpty(infoAttr)) {
                chartSettings.set("info", com.melsanex.common.CommonUtil.toBoolean((Object) infoAttr));
            }
            String fillAreaAttr = chartEl.getAttribute("fillArea");
            if (!com.melsanex.common.CommonUtil.isEmpty(fillAreaAttr)) {
                chartSettings.set("fillArea", com.melsanex.common.CommonUtil.toBoolean((Object) fillAreaAttr));
            }
            String barWidthAttr = chartEl.getAttribute("barWidth");
            if (!com.melsanex.common.CommonUtil.isEmpty(barWidthAttr)) {
                chartSettings.set("barWidth", com.melsanex.common.CommonUtil.toInt(barWidthAttr));
            }
            String displayBarsAttr = chartEl.getAttribute("displayBars");
            if (!com.melsanex.common.CommonUtil.isEmpty(displayBarsAttr)) {
                // Display bars is parsed as a double, so fractional bar counts are kept.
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
                chartSettings.set("resolveTrendLines", com.melsanex.common.CommonUtil.toBoolean((Object) resolveTrendLinesAttr));
            }
            // A null result from parseClickShortcut means the attribute was missing or not
            // recognized, and the current shortcut is kept.
            Enums$ClickShortcut shiftClick = parseClickShortcut(chartEl.getAttribute("shiftClick"));
            if (shiftClick != null) {
                chartSettings.set("shiftClick", shiftClick);
            }
            Enums$ClickShortcut ctrlClick = parseClickShortcut(chartEl.getAttribute("ctrlClick"));
            if (ctrlClick != null) {
                chartSettings.set("ctrlClick", ctrlClick);
            }
            Enums$ClickShortcut ctrlAltClick = parseClickShortcut(chartEl.getAttribute("ctrlAltClick"));
            if (ctrlAltClick != null) {
                chartSettings.set("ctrlAltClick", ctrlAltClick);
            }
            String timeZoneAttr = chartEl.getAttribute("timeZone");
            if (!com.melsanex.common.CommonUtil.isEmpty(timeZoneAttr)) {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognize, so a
                // misspelled zone silently becomes GMT rather than failing.
                chartSettings.set("timeZone", TimeZone.getTimeZone(timeZoneAttr));
            }
            Element guideEl = com.melsanex.common.util.XMLUtil.getChild("guide", chartEl);
            if (guideEl != null) {
                // Every guide property is overwritten whenever the guide element exists, including
                // attributes or color children that are absent. There is no per-attribute
                // emptiness check here.
                guideSettings.setLineWidth(com.melsanex.common.CommonUtil.toFloat(guideEl.getAttribute("lineWidth")));
                guideSettings.setUseLineColor(com.melsanex.common.CommonUtil.toBoolean((Object) guideEl.getAttribute("useLineColor")));
                guideSettings.setDash(com.melsanex.common.CommonUtil.toDash(guideEl.getAttribute("dash")));
                guideSettings.setLineColor(com.melsanex.common.CommonUtil.toColor(com.melsanex.common.util.XMLUtil.getChild("lineColor", guideEl)));
                guideSettings.setLabelColor(com.melsanex.common.CommonUtil.toColor(com.melsanex.common.util.XMLUtil.getChild("labelColor", guideEl)));
                guideSettings.setTextColor(com.melsanex.common.CommonUtil.toColor(com.melsanex.common.util.XMLUtil.getChild("textColor", guideEl)));
            }
            Element templatesEl = com.melsanex.common.util.XMLUtil.getChild("templates", chartEl);
            if (templatesEl != null) {
                // The default template name and the three flags are assigned unconditionally. A
                // templates element without these attributes changes them to whatever an empty
                // attribute converts to.
                defaultTemplate = templatesEl.getAttribute("default");
                useDefaultTemplate = com.melsanex.common.CommonUtil.toBoolean((Object) templatesEl.getAttribute("useDefault"));
                overwriteStudies = com.melsanex.common.CommonUtil.toBoolean((Object) templatesEl.getAttribute("overwriteStudies"));
                confirmOverwriteStudies = com.melsanex.common.CommonUtil.toBoolean((Object) templatesEl.getAttribute("confirmOverwriteStudies"));
                String showTitleAttr = templatesEl.getAttribute("showTitle");
                if (!com.melsanex.common.CommonUtil.isEmpty(showTitleAttr)) {
                    // showTitle is the boolean form: true maps to NAME_ONLY and false to
                    // LABELS_ONLY. The title attribute read next takes priority when both exist,
                    // and an unknown title name leaves the showTitle result.
                    templateTitle = com.melsanex.common.CommonUtil.toBoolean((Object) showTitleAttr) ? Enums$TemplateTitle.NAME_ONLY
                            : Enums$TemplateTitle.LABELS_ONLY;
                }
                String titleAttr = templatesEl.getAttribute("title");
                if (!com.melsanex.common.CommonUtil.isEmpty(titleAttr)) {
                    try {
                        templateTitle = Enums$TemplateTitle.valueOf(titleAttr);
                    } catch (Exception e) {}
                }
                String linkAttr = templatesEl.getAttribute("link");
                if (!com.melsanex.common.CommonUtil.isEmpty(linkAttr)) {
                    linkTemplates = com.melsanex.common.CommonUtil.toBoolean((Object) linkAttr);
                }
                String orderAttr = templatesEl.getAttribute("order");
                if (!com.melsanex.common.CommonUtil.isEmpty(orderAttr)) {
                    List order = com.melsanex.common.CommonUtil.split(orderAttr, ',');
                    List templates = new ArrayList<>();
                    int missing = 0;
                    for (String name : (List<String>) order) {
                        ChartTemplate template = null;
                        // A numeric entry is tried as a template id first, then as a name. A
                        // template whose name is all digits is still found when no id matches.
                        if (com.melsanex.common.CommonUtil.isNumeric(name)) {
                            template = ChartTemplate.find(com.melsanex.common.CommonUtil.toInt(name));
                        }
                        if (template == null) {
                            template = ChartTemplate.find(name);
                        }
                        if (template == null) {
                            com.melsanex.common.CommonUtil.log.warning("Config::readConfig() unable to find template: " + name);
                            // A name that resolves to nothing is logged and left out, and the flag
                            // makes the block below append every known template not already
                            // listed.
                            missing = 1;
                            continue;
                        }
                        templates.add(template);
                    }
                    // Appending happens only when some name failed to resolve. In that case
                    // templates missing from the saved order go to the end in getAll order, so
                    // none are lost from the list.
                    if (missing != 0) {
                        for (ChartTemplate template : (List<ChartTemplate>) ChartTemplate.getAll()) {
                            if (!templates.contains(template)) {
                                com.melsanex.common.CommonUtil.log.warning("Config::readConfig() adding missing template: "
                                        + template.getName());
                                templates.add(template);
                            }
                        }
                    }
                    // An order that resolves to no templates at all leaves the current template
                    // list unchanged.
                    if (!com.melsanex.common.CommonUtil.isEmpty((Collection) templates)) {
                        ChartTemplate.setAll(templates);
                    }
                }
            }
            Element symbolWatermarkEl = com.melsanex.common.util.XMLUtil.getChild("symbol_watermark", chartEl);
            if (symbolWatermarkEl != null) {
                // These four watermark values are assigned whenever the symbol_watermark element
                // exists. Absent attributes are converted as given rather than skipped, while
                // showSymbol, fonts, color and location are applied only when present.
                chartSettings.set("showWM", com.melsanex.common.CommonUtil.toBoolean((Object) symbolWatermarkEl.getAttribute("enabled")));
                chartSettings.set("wmUseDefColor",
                        com.melsanex.common.CommonUtil.toBoolean((Object) symbolWatermarkEl.getAttribute("useDefaultColor")));
                chartSettings.set("wmShowDesc", com.melsanex.common.CommonUtil.toBoolean((Object) symbolWatermarkEl.getAttribute("showDesc")));
                chartSettings.set("wmOpacity", com.melsanex.common.CommonUtil.toInt(symbolWatermarkEl.getAttribute("opacity")));
                String wmShowSymbolAttr = symbolWatermarkEl.getAttribute("showSymbol");
                if (!com.melsanex.common.CommonUtil.isEmpty(wmShowSymbolAttr)) {
                    chartSettings.set("wmShowSymbol", com.melsanex.common.CommonUtil.toBoolean((Object) wmShowSymbolAttr));
                }
                Font symbolFont = UIUtil.readFont(com.melsanex.common.util.XMLUtil.getChild("symbolFont", symbolWatermarkEl));
                if (symbolFont != null) {
                    chartSettings.set("wmSymbolFont", symbolFont);
                }
                Font descFont = UIUtil.readFont(com.melsanex.common.util.XMLUtil.getChild("descFont", symbolWatermarkEl));
                if (descFont != null) {
                    chartSettings.set("wmDescFont", descFont);
                }
                Color color = com.melsanex.common.CommonUtil.toColor(com.melsanex.common.util.XMLUtil.getChild("color", symbolWatermarkEl));
                if (color != null) {
                    chartSettings.set("wmColor", color);
                }
                String locationAttr = symbolWatermarkEl.getAttribute("location");
                if (!com.melsanex.common.CommonUtil.isEmpty(locationAttr)) {
                    try {
                        // An unknown location name is swallowed, and the previous watermark
                        // location stays.
                        chartSettings.set("wmLoc", Enums$Location.valueOf(locationAttr));
                    } catch (Exception e) {}
                }
            }
        }
        // Migration runs after every chart attribute has been stored, so it sees the values just
        // read. It runs before the watermark, font and later sections.
        chartSettings.migrate();
        // The watermark element is read only when the data features support it. Otherwise any
        // saved watermark settings are ignored, and the current values stay.
        if (DataFeatures.isWatermarkSupported()) {
            Element watermarkEl = com.melsanex.common.util.XMLUtil.getChild("watermark", element);
            if (watermarkEl != null) {
                String enabledAttr = watermarkEl.getAttribute("enabled");
                if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                    setWatermarkEnabled(com.melsanex.common.CommonUtil.toBoolean((Object) enabledAttr));
                }
                // The watermark file is stored without checking that it exists.
                String fileAttr = watermarkEl.getAttribute("file");
                if (!com.melsanex.common.CommonUtil.isEmpty(fileAttr)) {
                    setWatermarkFile(new File(fileAttr));
                }
                String alphaAttr = watermarkEl.getAttribute("alpha");
                if (!com.melsanex.common.CommonUtil.isEmpty(alphaAttr)) {
                    setWatermarkAlpha(com.melsanex.common.CommonUtil.toFloat(alphaAttr));
                }
                String insetsAttr = watermarkEl.getAttribute("insets");
                if (!com.melsanex.common.CommonUtil.isEmpty(insetsAttr)) {
                    // Insets not listed stay 0. The comma order is top, left, bottom, right,
                    // matching the java.awt.Insets constructor. For example, "5,10" gives top 5
                    // and left 10, with bottom and right at 0.
                    Insets insets = new Insets(0, 0, 0, 0);
                    List values = com.melsanex.common.CommonUtil.split(insetsAttr, ',');
                    // Each index is checked before use, so a shorter list leaves the remaining
                    // insets at 0 instead of throwing.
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
                    // Unlike the display attribute below, this valueOf is unguarded, so a bad
                    // location name throws out of read.
                    setWatermarkLocation(Enums$Location.valueOf(locationAttr));
                }
                String displayAttr = watermarkEl.getAttribute("display");
                if (!com.melsanex.common.CommonUtil.isEmpty(displayAttr)) {
                    try {
                        setWatermarkDisplay(Enums$WatermarkDisplay.valueOf(displayAttr));
                    } catch (Exception e) {}
                }
            }
        }
        // The font children are looked up under the chart element, not the root, and each one
        // found replaces that font.
        Element verticalAxisFontEl = com.melsanex.common.util.XMLUtil.getChild("verticalAxisFont", chartEl);
        if (verticalAxisFontEl != null) {
            cz.BrandConfig.setVerticalAxisFont(UIUtil.readFont(verticalAxisFontEl));
        }
        Element indicatorFontEl = com.melsanex.common.util.XMLUtil.getChild("indicatorFont", chartEl);
        if (indicatorFontEl != null) {
            cz.BrandConfig.setIndicatorFont(UIUtil.readFont(indicatorFontEl));
        }
        Element ratioLabelFontEl = com.melsanex.common.util.XMLUtil.getChild("ratioLabelFont", chartEl);
        if (ratioLabelFontEl != null) {
            cz.BrandConfig.setRatioLabelFont(UIUtil.readFont(ratioLabelFontEl));
        }
        Element commentFontEl = com.melsanex.common.util.XMLUtil.getChild("commentFont", chartEl);
        if (commentFontEl != null) {
            cz.BrandConfig.setCommentFont(UIUtil.readFont(commentFontEl));
        }
        Element infoLabelFontEl = com.melsanex.common.util.XMLUtil.getChild("infoLabelFont", chartEl);
        if (infoLabelFontEl != null) {
            cz.BrandConfig.setInfoLabelFont(UIUtil.readFont(infoLabelFontEl));
        }
        Element timeAxisFontEl = com.melsanex.common.util.XMLUtil.getChild("timeAxisFont", chartEl);
        if (timeAxisFontEl != null) {
            cz.BrandConfig.setTimeAxisFont(UIUtil.readFont(timeAxisFontEl));
        }
        Element birdsEyeFontEl = com.melsanex.common.util.XMLUtil.getChild("birdsEyeFont", chartEl);
        if (birdsEyeFontEl != null) {
            cz.BrandConfig.setBirdsEyeFont(UIUtil.readFont(birdsEyeFontEl));
        }
        Element chartTitleFontEl = com.melsanex.common.util.XMLUtil.getChild("chartTitleFont", chartEl);
        if (chartTitleFontEl != null) {
            cz.BrandConfig.setChartTitleFont(UIUtil.readFont(chartTitleFontEl));
        }
        Element chartLabel2FontEl = com.melsanex.common.util.XMLUtil.getChild("chartLabel2Font", chartEl);
        if (chartLabel2FontEl != null) {
            cz.BrandConfig.setChartLabel2Font(UIUtil.readFont(chartLabel2FontEl));
        }
        Element studyLabelFontEl = com.melsanex.common.util.XMLUtil.getChild("studyLabelFont", chartEl);
        if (studyLabelFontEl != null) {
            cz.BrandConfig.setStudyLabelFont(UIUtil.readFont(studyLabelFontEl));
        }
        Element legendFontEl = com.melsanex.common.util.XMLUtil.getChild("legendFont", chartEl);
        if (legendFontEl != null) {
            cz.BrandConfig.setLegendFont(UIUtil.readFont(legendFontEl));
        }
        Element histLabelFontEl = com.melsanex.common.util.XMLUtil.getChild("histLabelFont", chartEl);
        if (histLabelFontEl != null) {
            cz.BrandConfig.setHistLabelFont(UIUtil.readFont(histLabelFontEl));
        }
        Element histInfoFontEl = com.melsanex.common.util.XMLUtil.getChild("histInfoFont", chartEl);
        if (histInfoFontEl != null) {
            cz.BrandConfig.setHistInfoFont(UIUtil.readFont(histInfoFontEl));
        }
        Element histArrowFontEl = com.melsanex.common.util.XMLUtil.getChild("histArrowFont", chartEl);
        if (histArrowFontEl != null) {
            cz.BrandConfig.setHistArrowFont(UIUtil.readFont(histArrowFontEl));
        }
        Element tickerTapeFontEl = com.melsanex.common.util.XMLUtil.getChild("tickerTapeFont", chartEl);
        if (tickerTapeFontEl != null) {
            setTickerTapeFont(UIUtil.readFont(tickerTapeFontEl));
        }
        Element ratiosEl = com.melsanex.common.util.XMLUtil.getChild("ratios", element);
        if (ratiosEl != null) {
            String toolShowSrcLineAttr = ratiosEl.getAttribute("toolShowSrcLine");
            if (!com.melsanex.common.CommonUtil.isEmpty(toolShowSrcLineAttr)) {
                setRatioToolShowSrcLine(com.melsanex.common.CommonUtil.toBoolean((Object) toolShowSrcLineAttr));
            }
            String toolShowRangeAttr = ratiosEl.getAttribute("toolShowRange");
            if (!com.melsanex.common.CommonUtil.isEmpty(toolShowRangeAttr)) {
                setRatioToolShowRange(com.melsanex.common.CommonUtil.toBoolean((Object) toolShowRangeAttr));
            }
            // Vertical resize and ratio presets are read only when ratios are supported. The two
            // tool flags above are always applied.
            if (DataFeatures.isRatioSupported()) {
                String verticalResizeAttr = ratiosEl.getAttribute("verticalResize");
                if (!com.melsanex.common.CommonUtil.isEmpty(verticalResizeAttr)) {
                    setRatioVerticalResize(com.melsanex.common.CommonUtil.toBoolean((Object) verticalResizeAttr));
                }
            }
            if (DataFeatures.isRatioSupported()) {
                List presetEls = com.melsanex.common.util.XMLUtil.getChildren("ratio_preset", ratiosEl);
                // Each preset element is registered as read, and nothing is cleared first, so
                // these presets are added to whatever is already registered.
                if (!com.melsanex.common.CommonUtil.isEmpty((Collection) presetEls)) {
                    for (Element presetEl : (List<Element>) presetEls) {
                        RatioPreset preset = new RatioPreset();
                        preset.readXML(presetEl);
                        RatioPreset.register(preset);
                    }
                }
            }
        }
        Element elliottWaveEl = com.melsanex.common.util.XMLUtil.getChild("elliott_wave", element);
        if (elliottWaveEl != null) {
            // showLines is read through XMLUtil.getBoolean on every elliott_wave element, with no
            // emptiness check. The attributes after it are applied only when present.
            elliottWaveSettings.set("lines", com.melsanex.common.util.XMLUtil.getBoolean("showLines", elliottWaveEl));
            String rangeRightAttr = elliottWaveEl.getAttribute("rangeRight");
            if (!com.melsanex.common.CommonUtil.isEmpty(rangeRightAttr)) {
                elliottWaveSettings.set("rangeRight", com.melsanex.common.CommonUtil.toBoolean((Object) rangeRightAttr));
            }
            String showRatioLinesAttr = elliottWaveEl.getAttribute("showRatioLines");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRatioLinesAttr)) {
                elliottWaveSettings.set("rangeLines", com.melsanex.common.CommonUtil.toBoolean((Object) showRatioLinesAttr));
            }
            String showRatioLabelsAttr = elliottWaveEl.getAttribute("showRatioLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRatioLabelsAttr)) {
                elliottWaveSettings.set("ratioLabels", com.melsanex.common.CommonUtil.toBoolean((Object) showRatioLabelsAttr));
            }
            String waveLabelLocationAttr = elliottWaveEl.getAttribute("waveLabelLocation");
            if (!com.melsanex.common.CommonUtil.isEmpty(waveLabelLocationAttr)) {
                elliottWaveSettings.set("waveLabelLocation", Enums$WaveLabelLocation.valueOf(waveLabelLocationAttr));
            }
            String showRatioRangeAttr = elliottWaveEl.getAttribute("showRatioRange");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRatioRangeAttr)) {
                elliottWaveSettings.set("ratioRange", com.melsanex.common.CommonUtil.toBoolean((Object) showRatioRangeAttr));
            }
            String showRatioColorsAttr = elliottWaveEl.getAttribute("showRatioColors");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRatioColorsAttr)) {
                elliottWaveSettings.set("ratioColors", com.melsanex.common.CommonUtil.toBoolean((Object) showRatioColorsAttr));
            }
            String showFuturePointsAttr = elliottWaveEl.getAttribute("showFuturePoints");
            if (!com.melsanex.common.CommonUtil.isEmpty(showFuturePointsAttr)) {
                elliottWaveSettings.set("futurePoints", com.melsanex.common.CommonUtil.toBoolean((Object) showFuturePointsAttr));
            }
            String showInfoPipsAttr = elliottWaveEl.getAttribute("showInfoPips");
            if (!com.melsanex.common.CommonUtil.isEmpty(showInfoPipsAttr)) {
                elliottWaveSettings.set("infoPips", com.melsanex.common.CommonUtil.toBoolean((Object) showInfoPipsAttr));
            }
            String showInfoBarsAttr = elliottWaveEl.getAttribute("showInfoBars");
            if (!com.melsanex.common.CommonUtil.isEmpty(showInfoBarsAttr)) {
                elliottWaveSettings.set("infoBars", com.melsanex.common.CommonUtil.toBoolean((Object) showInfoBarsAttr));
            }
            String showInfoRatioAttr = elliottWaveEl.getAttribute("showInfoRatio");
            if (!com.melsanex.common.CommonUtil.isEmpty(showInfoRatioAttr)) {
                elliottWaveSettings.set("infoRatio", com.melsanex.common.CommonUtil.toBoolean((Object) showInfoRatioAttr));
            }
            String showTimeLabelsAttr = elliottWaveEl.getAttribute("showTimeLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(showTimeLabelsAttr)) {
                elliottWaveSettings.set("timeLabels", com.melsanex.common.CommonUtil.toBoolean((Object) showTimeLabelsAttr));
            }
            String showRatioSourceAttr = elliottWaveEl.getAttribute("showRatioSource");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRatioSourceAttr)) {
                elliottWaveSettings.set("ratioSource", com.melsanex.common.CommonUtil.toBoolean((Object) showRatioSourceAttr));
            }
            String minPixelsPerWaveAttr = elliottWaveEl.getAttribute("minPixelsPerWave");
            if (!com.melsanex.common.CommonUtil.isEmpty(minPixelsPerWaveAttr)) {
                elliottWaveSettings.set("minPixelsPerWave", com.melsanex.common.CommonUtil.toInt(minPixelsPerWaveAttr));
            }
            String stackLabelsAttr = elliottWaveEl.getAttribute("stackLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(stackLabelsAttr)) {
                elliottWaveSettings.set("stackLabels", com.melsanex.common.CommonUtil.toBoolean((Object) stackLabelsAttr));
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
                elliottWaveSettings.set("analyzeAllData", com.melsanex.common.CommonUtil.toBoolean((Object) analyzeAllDataAttr));
            }
            String analyzeUseDateAttr = elliottWaveEl.getAttribute("analyzeUseDate");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeUseDateAttr)) {
                elliottWaveSettings.set("analyzeUseDate", com.melsanex.common.CommonUtil.toBoolean((Object) analyzeUseDateAttr));
            }
            String analyzeDecomposeLevelsAttr = elliottWaveEl.getAttribute("analyzeDecomposeLevels");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeDecomposeLevelsAttr)) {
                elliottWaveSettings.set("analyzeDecomposeLevels", com.melsanex.common.CommonUtil.toInt(analyzeDecomposeLevelsAttr));
            }
            String analyzeDecomposeAllAttr = elliottWaveEl.getAttribute("analyzeDecomposeAll");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeDecomposeAllAttr)) {
                elliottWaveSettings.set("analyzeDecomposeAll", com.melsanex.common.CommonUtil.toBoolean((Object) analyzeDecomposeAllAttr));
            }
            String analyzeConfirmDeleteWavesAttr = elliottWaveEl.getAttribute("analyzeConfirmDeleteWaves");
            if (!com.melsanex.common.CommonUtil.isEmpty(analyzeConfirmDeleteWavesAttr)) {
                elliottWaveSettings.set("analyzeConfirmDeleteWaves", com.melsanex.common.CommonUtil.toBoolean((Object) analyzeConfirmDeleteWavesAttr));
            }
            String altColorsAttr = elliottWaveEl.getAttribute("altColors");
            if (!com.melsanex.common.CommonUtil.isEmpty(altColorsAttr)) {
                elliottWaveSettings.set("altColors", com.melsanex.common.CommonUtil.toBoolean((Object) altColorsAttr));
            }
            // The ratio line object is changed in place, so width, dash and color take effect on
            // the instance held by the wave settings.
            cg.LineInfo ratioLine = (cg.LineInfo) elliottWaveSettings.get("ratioLine");
            String lineWidthAttr = elliottWaveEl.getAttribute("lineWidth");
            if (!com.melsanex.common.CommonUtil.isEmpty(lineWidthAttr)) {
                ratioLine.setWidth(com.melsanex.common.CommonUtil.toFloat(lineWidthAttr));
            }
            // hasAttribute is used here instead of an emptiness check, so an empty lineDash is
            // still passed to toDash and applied.
            if (elliottWaveEl.hasAttribute("lineDash")) {
                ratioLine.setDash(com.melsanex.common.CommonUtil.toDash(elliottWaveEl.getAttribute("lineDash")));
            }
            Element ratioLineColorEl = com.melsanex.common.util.XMLUtil.getChild("ratioLineColor", elliottWaveEl);
            if (ratioLineColorEl != null) {
                ratioLine.setColor(com.melsanex.common.CommonUtil.toColor(ratioLineColorEl));
            }
            List degreeEls = com.melsanex.common.util.XMLUtil.getChildren("degree", elliottWaveEl);
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) degreeEls)) {
                // A LinkedHashMap keeps degrees in document order. A repeated degree name replaces
                // the earlier descriptor but keeps the position of its first occurrence.
                Map degrees = new LinkedHashMap<>();
                for (Element degreeEl : (List<Element>) degreeEls) {
                    DegreeDescriptor descriptor = new DegreeDescriptor(Enums$WaveDegree.valueOf(degreeEl.getAttribute("name")));
                    // useFontColor and lineDash are applied from whatever the attribute holds,
                    // even when it is absent. lineWidth is applied only when present.
                    descriptor.setLineUseFontColor(com.melsanex.common.CommonUtil.toBoolean((Object) degreeEl.getAttribute("useFontColor")));
                    String degreeLineWidthAttr = degreeEl.getAttribute("lineWidth");
                    if (!com.melsanex.common.CommonUtil.isEmpty(degreeLineWidthAttr)) {
                        descriptor.setLineWidth(com.melsanex.common.CommonUtil.toFloat(degreeLineWidthAttr));
                    }
                    descriptor.setLineDash(com.melsanex.common.CommonUtil.toDash(degreeEl.getAttribute("lineDash")));
                    Element fontEl = com.melsanex.common.util.XMLUtil.getChild("font", degreeEl);
                    if (fontEl != null) {
                        descriptor.setFont(UIUtil.readFont(fontEl));
                    }
                    Element fontColorEl = com.melsanex.common.util.XMLUtil.getChild("fontColor", degreeEl);
                    if (fontColorEl != null) {
                        descriptor.setFontColor(com.melsanex.common.CommonUtil.toColor(fontColorEl));
                    }
                    Element lineColorEl = com.melsanex.common.util.XMLUtil.getChild("lineColor", degreeEl);
                    if (lineColorEl != null) {
                        descriptor.setLineColor(com.melsanex.common.CommonUtil.toColor(lineColorEl));
                    }
                    degrees.put(descriptor.getDegree(), descriptor);
                }
                // The degree map is replaced only when at least one degree element exists, so an
                // empty section keeps the current degrees.
                elliottWaveSettings.setDegrees(degrees);
            }
        }
        Element gartleyEl = com.melsanex.common.util.XMLUtil.getChild("gartley", element);
        if (gartleyEl != null) {
            // Both values are read through XMLUtil on every gartley element, with no emptiness
            // check.
            harmonicSettings.set("lines", com.melsanex.common.util.XMLUtil.getBoolean("showLines", gartleyEl));
            harmonicSettings.set("minPixelsPerLine", com.melsanex.common.util.XMLUtil.getInt("minPixelsPerLine", gartleyEl));
            String showRangesAttr = gartleyEl.getAttribute("showRanges");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRangesAttr)) {
                harmonicSettings.set("ranges", com.melsanex.common.CommonUtil.toBoolean((Object) showRangesAttr));
            }
            String showRegionsAttr = gartleyEl.getAttribute("showRegions");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRegionsAttr)) {
                harmonicSettings.set("regions", com.melsanex.common.CommonUtil.toBoolean((Object) showRegionsAttr));
            }
            String autoXABCDAttr = gartleyEl.getAttribute("autoXABCD");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoXABCDAttr)) {
                harmonicSettings.set("autoXABCD", com.melsanex.common.CommonUtil.toBoolean((Object) autoXABCDAttr));
            }
            Element ratio1FillEl = com.melsanex.common.util.XMLUtil.getChild("ratio1Fill", gartleyEl);
            if (ratio1FillEl != null) {
                harmonicSettings.set("ratio1Fill", com.melsanex.common.CommonUtil.toColor(ratio1FillEl));
            }
            Element ratio2FillEl = com.melsanex.common.util.XMLUtil.getChild("ratio2Fill", gartleyEl);
            if (ratio2FillEl != null) {
                harmonicSettings.set("ratio2Fill", com.melsanex.common.CommonUtil.toColor(ratio2FillEl));
            }
            Element ratio3FillEl = com.melsanex.common.util.XMLUtil.getChild("ratio3Fill", gartleyEl);
            if (ratio3FillEl != null) {
                harmonicSettings.set("ratio3Fill", com.melsanex.common.CommonUtil.toColor(ratio3FillEl));
            }
            Element regionFillEl = com.melsanex.common.util.XMLUtil.getChild("regionFill", gartleyEl);
            if (regionFillEl != null) {
                harmonicSettings.set("regionFill", com.melsanex.common.CommonUtil.toColor(regionFillEl));
            }
            Element labelEl = com.melsanex.common.util.XMLUtil.getChild("label", gartleyEl);
            if (labelEl != null) {
                cg.LineInfo line = (cg.LineInfo) harmonicSettings.get("line");
                // Width and dash are overwritten whenever a label element exists, even when its
                // attributes are absent. The same holds for the ratio element below.
                line.setWidth(com.melsanex.common.CommonUtil.toFloat(labelEl.getAttribute("lineWidth")));
                line.setDash(com.melsanex.common.CommonUtil.toDash(labelEl.getAttribute("lineDash")));
                Element labelLineColorEl = com.melsanex.common.util.XMLUtil.getChild("lineColor", labelEl);
                if (labelLineColorEl != null) {
                    line.setColor(com.melsanex.common.CommonUtil.toColor(labelLineColorEl));
                }
                Element labelFontEl = com.melsanex.common.util.XMLUtil.getChild("font", labelEl);
                Element labelFontColorEl = com.melsanex.common.util.XMLUtil.getChild("fontColor", labelEl);
                // A FontInfo is built when either the font or the font color is present. The
                // missing half gets whatever readFont or toColor return for an absent element.
                if (labelFontEl != null || labelFontColorEl != null) {
                    harmonicSettings.set("font", new FontInfo(UIUtil.readFont(labelFontEl), com.melsanex.common.CommonUtil.toColor(labelFontColorEl)));
                }
            }
            Element ratioEl = com.melsanex.common.util.XMLUtil.getChild("ratio", gartleyEl);
            if (ratioEl != null) {
                cg.LineInfo ratioLine = (cg.LineInfo) harmonicSettings.get("ratioLine");
                ratioLine.setWidth(com.melsanex.common.CommonUtil.toFloat(ratioEl.getAttribute("lineWidth")));
                ratioLine.setDash(com.melsanex.common.CommonUtil.toDash(ratioEl.getAttribute("lineDash")));
                Element ratioLineColorEl = com.melsanex.common.util.XMLUtil.getChild("lineColor", ratioEl);
                if (ratioLineColorEl != null) {
                    ratioLine.setColor(com.melsanex.common.CommonUtil.toColor(ratioLineColorEl));
                }
                Element ratioFontEl = com.melsanex.common.util.XMLUtil.getChild("font", ratioEl);
                Element ratioFontColorEl = com.melsanex.common.util.XMLUtil.getChild("fontColor", ratioEl);
                if (ratioFontEl != null || ratioFontColorEl != null) {
                    harmonicSettings.set("ratioFont", new FontInfo(UIUtil.readFont(ratioFontEl), com.melsanex.common.CommonUtil.toColor(ratioFontColorEl)));
                }
            }
        }
        Element toolbarsEl = com.melsanex.common.util.XMLUtil.getChild("toolbars", element);
        if (toolbarsEl != null) {
            List toolbarEls = com.melsanex.common.util.XMLUtil.getChildren("toolbar", toolbarsEl);
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) toolbarEls)) {
                for (Element toolbarEl : (List<Element>) toolbarEls) {
                    // Actions are parsed before the name is checked. An empty action list leaves
                    // the existing actions in place, but the enabled flag is still applied.
                    List actions = parseToolbarActions(com.melsanex.common.util.XMLUtil.getText(toolbarEl));
                    String nameAttr = toolbarEl.getAttribute("name");
                    if (com.melsanex.common.CommonUtil.isEmpty(nameAttr)) {
                        continue;
                    }
                    // Toolbar names are matched case-sensitively against TOP, TOP2, BOTTOM, LEFT
                    // and RIGHT. Any other name is ignored without a log entry.
                    if (nameAttr.equals("TOP")) {
                        if (!com.melsanex.common.CommonUtil.isEmpty((Collection) actions)) {
                            setTopToolbarActions(actions);
                        }
                        String enabledAttr = toolbarEl.getAttribute("enabled");
                        if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                            setTopToolbarEnabled(com.melsanex.common.CommonUtil.toBoolean((Object) enabledAttr));
                        }
                        continue;
                    }
                    if (nameAttr.equals("TOP2")) {
                        if (!com.melsanex.common.CommonUtil.isEmpty((Collection) actions)) {
                            setTop2ToolbarActions(actions);
                        }
                        String enabledAttr = toolbarEl.getAttribute("enabled");
                        if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                            setTop2ToolbarEnabled(com.melsanex.common.CommonUtil.toBoolean((Object) enabledAttr));
                        }
                        continue;
                    }
                    if (nameAttr.equals("BOTTOM")) {
                        if (!com.melsanex.common.CommonUtil.isEmpty((Collection) actions)) {
                            setBottomToolbarActions(actions);
                        }
                        String enabledAttr = toolbarEl.getAttribute("enabled");
                        if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                            setBottomToolbarEnabled(com.melsanex.common.CommonUtil.toBoolean((Object) enabledAttr));
                        }
                        continue;
                    }
                    if (nameAttr.equals("LEFT")) {
                        if (!com.melsanex.common.CommonUtil.isEmpty((Collection) actions)) {
                            setLeftToolbarActions(actions);
                        }
                        String enabledAttr = toolbarEl.getAttribute("enabled");
                        if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                            setLeftToolbarEnabled(com.melsanex.common.CommonUtil.toBoolean((Object) enabledAttr));
                        }
                        continue;
                    }
                    if (nameAttr.equals("RIGHT")) {
                        if (!com.melsanex.common.CommonUtil.isEmpty((Collection) actions)) {
                            setRightToolbarActions(actions);
                        }
                        String enabledAttr = toolbarEl.getAttribute("enabled");
                        if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                            setRightToolbarEnabled(com.melsanex.common.CommonUtil.toBoolean((Object) enabledAttr));
                        }
                    }
                }
            }
        }
        Element tickerTapeEl = com.melsanex.common.util.XMLUtil.getChild("ticker_tape", element);
        if (tickerTapeEl != null) {
            String speedAttr = tickerTapeEl.getAttribute("speed");
            if (!com.melsanex.common.CommonUtil.isEmpty(speedAttr)) {
                try {
                    // An unknown speed name is swallowed, and the current ticker speed stays.
                    tickerTapeSpeed = Enums$Speed.valueOf(speedAttr);
                } catch (Exception e) {}
            }
            String showAttr = tickerTapeEl.getAttribute("show");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAttr)) {
                tickerTapeEnabled = com.melsanex.common.CommonUtil.toBoolean((Object) showAttr);
            }
            String showChangePerAttr = tickerTapeEl.getAttribute("showChangePer");
            if (!com.melsanex.common.CommonUtil.isEmpty(showChangePerAttr)) {
                tickerTapeChangePer = com.melsanex.common.CommonUtil.toBoolean((Object) showChangePerAttr);
            }
            String showChangeAttr = tickerTapeEl.getAttribute("showChange");
            if (!com.melsanex.common.CommonUtil.isEmpty(showChangeAttr)) {
                tickerTapeChange = com.melsanex.common.CommonUtil.toBoolean((Object) showChangeAttr);
            }
            List instruments = new ArrayList<>();
            for (Element instrumentEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("instrument",
                    com.melsanex.common.util.XMLUtil.getChild("instruments", tickerTapeEl))) {
                MWInstrument instrument = readInstrument(instrumentEl);
                // Duplicate and unresolved instruments are skipped, so each ticker tape entry
                // appears once, in first-seen order.
                if (instrument != null && !instruments.contains(instrument)) {
                    instruments.add(instrument);
                }
            }
            // The ticker tape list is replaced only when at least one instrument resolved.
            // Otherwise the current list stays.
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) instruments)) {
                tickerTapeInstruments = instruments;
            }
        }
        Element soundsEl = com.melsanex.common.util.XMLUtil.getChild("sounds", element);
        if (soundsEl != null) {
            // disableAll is applied whenever a sounds element exists, even if the attribute is
            // absent.
            SoundManager.getInstance().setDisableAll(com.melsanex.common.CommonUtil.toBoolean((Object) soundsEl.getAttribute("disableAll")));
            for (Element soundEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("sound", soundsEl)) {
                // With no file attribute, null is passed to the setter for that event. A file
                // attribute naming a missing file skips the entry entirely, and the current sound
                // stays.
                File file = null;
                if (!com.melsanex.common.CommonUtil.isEmpty(soundEl.getAttribute("file"))) {
                    file = new File(soundEl.getAttribute("file"));
                    if (!file.exists()) {
                        continue;
                    }
                }
                String eventAttr = soundEl.getAttribute("event");
                if (eventAttr.equals("ORDER_CREATED")) {
                    // Each recognized event moves on to the next sound element, so only unmatched
                    // names reach the log line at the end.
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
                // Event names are case-sensitive. An unknown one is logged as severe but does not
                // stop the remaining sounds.
                com.melsanex.common.CommonUtil.log.severe("Unknown sound event: " + eventAttr);
            }
        }
        Element recentColorsEl = com.melsanex.common.util.XMLUtil.getChild("recent_colors", element);
        if (recentColorsEl != null) {
            for (Element colorEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("color", recentColorsEl)) {
                // Colors are normalized before being added to the recent palette, in document
                // order.
                cu.ColorPalette.addRecentColor(UIUtil.normalizeColor(com.melsanex.common.CommonUtil.toColor(colorEl)));
            }
        }
        Element bidAskEl = com.melsanex.common.util.XMLUtil.getChild("bid_ask", element);
        if (bidAskEl != null) {
            String greenBoxesAttr = bidAskEl.getAttribute("greenBoxes");
            if (!com.melsanex.common.CommonUtil.isEmpty(greenBoxesAttr)) {
                quoteSettings.set("bsGreen", com.melsanex.common.CommonUtil.toBoolean((Object) greenBoxesAttr));
            }
            String showPriceAttr = bidAskEl.getAttribute("showPrice");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPriceAttr)) {
                quoteSettings.set("bsPrice", com.melsanex.common.CommonUtil.toBoolean((Object) showPriceAttr));
            }
            String showSpreadAttr = bidAskEl.getAttribute("showSpread");
            if (!com.melsanex.common.CommonUtil.isEmpty(showSpreadAttr)) {
                quoteSettings.set("bsSpread", com.melsanex.common.CommonUtil.toBoolean((Object) showSpreadAttr));
            }
            String showRollAttr = bidAskEl.getAttribute("showRoll");
            if (!com.melsanex.common.CommonUtil.isEmpty(showRollAttr)) {
                quoteSettings.set("bsRoll", com.melsanex.common.CommonUtil.toBoolean((Object) showRollAttr));
            }
            String sizeAttr = bidAskEl.getAttribute("size");
            if (!com.melsanex.common.CommonUtil.isEmpty(sizeAttr)) {
                quoteSettings.set("bsSize", Enums$Size.valueOf(sizeAttr));
            }
        }
        Element quickSearchEl = com.melsanex.common.util.XMLUtil.getChild("quick_search", element);
        if (quickSearchEl != null) {
            // The all flag is overwritten on every read. Instruments are appended to the existing
            // list without clearing it, and duplicates are skipped, unlike the ticker tape, which
            // replaces its list.
            quickSearchAll = com.melsanex.common.CommonUtil.toBoolean((Object) quickSearchEl.getAttribute("all"));
            for (Element instrumentEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("instrument",
                    com.melsanex.common.util.XMLUtil.getChild("instruments", quickSearchEl))) {
                MWInstrument instrument = readInstrument(instrumentEl);
                if (instrument != null && !quickSearchInstruments.contains(instrument)) {
                    quickSearchInstruments.add(instrument);
                }
            }
        }
        Element recentStudiesEl = com.melsanex.common.util.XMLUtil.getChild("recent_studies", element);
        if (recentStudiesEl != null) {
            String refs = com.melsanex.common.util.XMLUtil.getText(recentStudiesEl);
            if (!com.melsanex.common.CommonUtil.isEmpty(refs)) {
                StringTokenizer tokenizer = new StringTokenizer(refs, ",");
                while (tokenizer.hasMoreTokens()) {
                    // References are comma-separated and looked up in the study registry one at a
                    // time.
                    String ref = tokenizer.nextToken();
                    try {
                        StudyInfo info = ce.StudyRegistry.find(ref);
                        if (info == null) {
                            continue;
                        }
                        // Removing before adding moves a known study to the end. The final order
                        // follows the last occurrence of each reference. An unsupported study, or
                        // one that is a strategy, ends up removed even if it was already listed.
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
        Element recentStrategiesEl = com.melsanex.common.util.XMLUtil.getChild("recent_strategies", element);
        if (recentStrategiesEl != null) {
            String refs = com.melsanex.common.util.XMLUtil.getText(recentStrategiesEl);
            if (!com.melsanex.common.CommonUtil.isEmpty(refs)) {
                StringTokenizer tokenizer = new StringTokenizer(refs, ",");
                while (tokenizer.hasMoreTokens()) {
                    String ref = tokenizer.nextToken();
                    try {
                        StudyInfo info = ce.StudyRegistry.find(ref);
                        if (info == null) {
                            continue;
                        }
                        // Same move-to-end rule as recent studies, keeping only supported
                        // strategies.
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
        Element recentSoundsEl = com.melsanex.common.util.XMLUtil.getChild("recent_sounds", element);
        if (recentSoundsEl != null) {
            String paths = com.melsanex.common.util.XMLUtil.getText(recentSoundsEl);
            if (!com.melsanex.common.CommonUtil.isEmpty(paths)) {
                // The recent list is cleared only when the text is non-empty. Entries are
                // newline-separated paths, and paths that no longer exist are dropped.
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
        Element recentEmailsEl = com.melsanex.common.util.XMLUtil.getChild("recent_emails", element);
        if (recentEmailsEl != null) {
            String emails = com.melsanex.common.util.XMLUtil.getText(recentEmailsEl);
            if (!com.melsanex.common.CommonUtil.isEmpty(emails)) {
                // Entries are newline-separated. Each must pass isValidEmail and appear only once;
                // invalid or repeated addresses are dropped.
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
        Element smtpEl = com.melsanex.common.util.XMLUtil.getChild("smtp", element);
        if (smtpEl != null) {
            String serverAttr = smtpEl.getAttribute("server");
            if (!com.melsanex.common.CommonUtil.isEmpty(serverAttr)) {
                // Server, credentials and addresses are replaced only by non-empty attributes, so
                // a blank attribute keeps the earlier value.
                smtpServer = serverAttr;
            }
            String portAttr = smtpEl.getAttribute("port");
            if (!com.melsanex.common.CommonUtil.isEmpty(portAttr)) {
                // The port is parsed before the protocol is inferred from it below, so these two
                // reads must stay in this order.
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
            String protocolAttr = smtpEl.getAttribute("protocol");
            // An explicit protocol always wins, and an unknown name leaves the previous protocol.
            // With no protocol attribute it is inferred from the port: 587 gives TLS, 465 or 995
            // gives SSL. Any other port, including the default 25, leaves it as it was.
            if (!com.melsanex.common.CommonUtil.isEmpty(protocolAttr)) {
                try {
                    emailProtocol = Enums$EmailProtocol.valueOf(protocolAttr);
                } catch (Exception e) {}
            } else if (smtpPort == 587) {
                // no protocol stored: infer it from the port
                emailProtocol = Enums$EmailProtocol.TLS;
            } else if (com.melsanex.common.CommonUtil.isOneOf(Integer.valueOf(smtpPort),
                    new Object[]{Integer.valueOf(465), Integer.valueOf(995)})) {
                emailProtocol = Enums$EmailProtocol.SSL;
            }
            String enabledAttr = smtpEl.getAttribute("enabled");
            boolean smtpEnabled;
            // With no enabled attribute, SMTP counts as enabled whenever a server is known. That
            // server may come from an earlier read, since a blank server attribute does not clear
            // it.
            if (!com.melsanex.common.CommonUtil.isEmpty(enabledAttr)) {
                smtpEnabled = com.melsanex.common.CommonUtil.toBoolean((Object) enabledAttr);
            } else {
                smtpEnabled = !com.melsanex.common.CommonUtil.isEmpty(smtpServer);
            }
            // The email method is set on every smtp read, so this element alone decides between
            // SMTP and NONE.
            emailMethod = smtpEnabled ? Enums$EmailMethod.SMTP : Enums$EmailMethod.NONE;
        }
        Element alertEl = com.melsanex.common.util.XMLUtil.getChild("alert", element);
        if (alertEl != null) {
            // A fresh AlertSettings replaces the old one before any attribute is read. Any alert
            // attribute missing from this element therefore goes back to the AlertSettings
            // defaults rather than keeping its earlier value. The other sections update their
            // shared settings objects in place.
            alertSettings = new AlertSettings();
            String historyDaysAttr = alertEl.getAttribute("historyDays");
            if (!com.melsanex.common.CommonUtil.isEmpty(historyDaysAttr)) {
                alertSettings.set("historyDays", com.melsanex.common.CommonUtil.toInt(historyDaysAttr));
            }
            String showHistoryAttr = alertEl.getAttribute("showHistory");
            if (!com.melsanex.common.CommonUtil.isEmpty(showHistoryAttr)) {
                alertSettings.set("showHistory", com.melsanex.common.CommonUtil.toBoolean((Object) showHistoryAttr));
            }
            String alignAttr = alertEl.getAttribute("align");
            if (!com.melsanex.common.CommonUtil.isEmpty(alignAttr)) {
                alertSettings.set("align", Enums$Align.valueOf(alignAttr));
            }
            String showButtonsAttr = alertEl.getAttribute("showButtons");
            if (!com.melsanex.common.CommonUtil.isEmpty(showButtonsAttr)) {
                alertSettings.set("showBtns", com.melsanex.common.CommonUtil.toBoolean((Object) showButtonsAttr));
            }
            String showLabelsAttr = alertEl.getAttribute("showLabels");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLabelsAttr)) {
                alertSettings.set("showLbls", com.melsanex.common.CommonUtil.toBoolean((Object) showLabelsAttr));
            }
            String showLinesAttr = alertEl.getAttribute("showLines");
            if (!com.melsanex.common.CommonUtil.isEmpty(showLinesAttr)) {
                alertSettings.set("showLines", com.melsanex.common.CommonUtil.toBoolean((Object) showLinesAttr));
            }
            String showAlertAttr = alertEl.getAttribute("showAlert");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAlertAttr)) {
                alertSettings.set("showAlert", com.melsanex.common.CommonUtil.toBoolean((Object) showAlertAttr));
            }
            String playSoundAttr = alertEl.getAttribute("playSound");
            if (!com.melsanex.common.CommonUtil.isEmpty(playSoundAttr)) {
                alertSettings.set("playSound", com.melsanex.common.CommonUtil.toBoolean((Object) playSoundAttr));
            }
            String usePresetSoundAttr = alertEl.getAttribute("usePresetSound");
            if (!com.melsanex.common.CommonUtil.isEmpty(usePresetSoundAttr)) {
                alertSettings.set("presetSound", com.melsanex.common.CommonUtil.toBoolean((Object) usePresetSoundAttr));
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
                alertSettings.set("sendEmail", com.melsanex.common.CommonUtil.toBoolean((Object) sendEmailAttr));
            }
            String attachImageAttr = alertEl.getAttribute("attachImage");
            if (!com.melsanex.common.CommonUtil.isEmpty(attachImageAttr)) {
                alertSettings.set("attachImage", com.melsanex.common.CommonUtil.toBoolean((Object) attachImageAttr));
            }
        }
        Element generalFontsEl = com.melsanex.common.util.XMLUtil.getChild("general_fonts", element);
        if (generalFontsEl != null) {
            Element tableCellFontEl = com.melsanex.common.util.XMLUtil.getChild("tableCellFont", generalFontsEl);
            if (tableCellFontEl != null) {
                Font font = UIUtil.readFont(tableCellFontEl);
                // A font is applied only when it differs from the built-in default, so a saved
                // default font is not pushed as an override. The DOM and time-and-sales fonts
                // below follow the same rule.
                if (!com.melsanex.common.CommonUtil.isEqual(font, DefaultFonts.getTableCellFont())) {
                    cz.BrandConfig.setTableCellFont(font);
                }
            }
            Element tableNewsFontEl = com.melsanex.common.util.XMLUtil.getChild("tableNewsFont", generalFontsEl);
            if (tableNewsFontEl != null) {
                Font font = UIUtil.readFont(tableNewsFontEl);
                if (!com.melsanex.common.CommonUtil.isEqual(font, DefaultFonts.getTableNewsFont())) {
                    cz.BrandConfig.setTableNewsFont(font);
                }
            }
            Element groupFontEl = com.melsanex.common.util.XMLUtil.getChild("groupFont", generalFontsEl);
            if (groupFontEl != null) {
                Font font = UIUtil.readFont(groupFontEl);
                if (!com.melsanex.common.CommonUtil.isEqual(font, DefaultFonts.getGroupFont())) {
                    cz.BrandConfig.setGroupFont(font);
                }
            }
        }
        Element replayEl = com.melsanex.common.util.XMLUtil.getChild("replay", element);
        if (replayEl != null) {
            // Replay settings parse their own element, and no defaults are applied here.
            replaySettings.read(replayEl);
        }
        Element strategyPanelEl = com.melsanex.common.util.XMLUtil.getChild("strategy_panel", element);
        if (strategyPanelEl != null) {
            strategyPanelSettings.read(strategyPanelEl);
        }
        Element domEl = com.melsanex.common.util.XMLUtil.getChild("dom", element);
        if (domEl != null) {
            String rowsAttr = domEl.getAttribute("rows");
            if (!com.melsanex.common.CommonUtil.isEmpty(rowsAttr)) {
                domSettings.set("rows", com.melsanex.common.CommonUtil.toInt(rowsAttr));
            }
            String tifAttr = domEl.getAttribute("tif");
            if (!com.melsanex.common.CommonUtil.isEmpty(tifAttr)) {
                try {
                    // An unknown time-in-force or expiry name is swallowed, and the current value
                    // stays.
                    domSettings.set("tif", Enums$TIF.valueOf(tifAttr));
                } catch (Exception e) {}
            }
            String orderExpiryAttr = domEl.getAttribute("orderExpiry");
            if (!com.melsanex.common.CommonUtil.isEmpty(orderExpiryAttr)) {
                try {
                    domSettings.set("orderExpiry", Enums$OrderExpiry.valueOf(orderExpiryAttr));
                } catch (Exception e) {}
            }
            String showOrderTicketAttr = domEl.getAttribute("showOrderTicket");
            if (!com.melsanex.common.CommonUtil.isEmpty(showOrderTicketAttr)) {
                domSettings.set("orderTicket", com.melsanex.common.CommonUtil.toBoolean((Object) showOrderTicketAttr));
            }
            String doubleClickOrderAttr = domEl.getAttribute("doubleClickOrder");
            if (!com.melsanex.common.CommonUtil.isEmpty(doubleClickOrderAttr)) {
                domSettings.set("doubleClickOrder", com.melsanex.common.CommonUtil.toBoolean((Object) doubleClickOrderAttr));
            }
            String usePipsAttr = domEl.getAttribute("usePips");
            if (!com.melsanex.common.CommonUtil.isEmpty(usePipsAttr)) {
                domSettings.set("usePips", com.melsanex.common.CommonUtil.toBoolean((Object) usePipsAttr));
            }
            String gridAttr = domEl.getAttribute("grid");
            if (!com.melsanex.common.CommonUtil.isEmpty(gridAttr)) {
                domSettings.set("grid", com.melsanex.common.CommonUtil.toBoolean((Object) gridAttr));
            }
            String showTotalsAttr = domEl.getAttribute("showTotals");
            if (!com.melsanex.common.CommonUtil.isEmpty(showTotalsAttr)) {
                domSettings.set("totals", com.melsanex.common.CommonUtil.toBoolean((Object) showTotalsAttr));
            }
            String showEntryExitAttr = domEl.getAttribute("showEntryExit");
            if (!com.melsanex.common.CommonUtil.isEmpty(showEntryExitAttr)) {
                domSettings.set("entryExit", com.melsanex.common.CommonUtil.toBoolean((Object) showEntryExitAttr));
            }
            String showPLAttr = domEl.getAttribute("showPL");
            if (!com.melsanex.common.CommonUtil.isEmpty(showPLAttr)) {
                domSettings.set("pl", com.melsanex.common.CommonUtil.toBoolean((Object) showPLAttr));
            }
            String showQSAttr = domEl.getAttribute("showQS");
            if (!com.melsanex.common.CommonUtil.isEmpty(showQSAttr)) {
                domSettings.set("qs", com.melsanex.common.CommonUtil.toBoolean((Object) showQSAttr));
            }
            String showBidAskAttr = domEl.getAttribute("showBidAsk");
            if (!com.melsanex.common.CommonUtil.isEmpty(showBidAskAttr)) {
                domSettings.set("bidAsk", com.melsanex.common.CommonUtil.toBoolean((Object) showBidAskAttr));
            }
            String showHistogramAttr = domEl.getAttribute("showHistogram");
            if (!com.melsanex.common.CommonUtil.isEmpty(showHistogramAttr)) {
                domSettings.set("histogram", com.melsanex.common.CommonUtil.toBoolean((Object) showHistogramAttr));
            }
            Element fontEl = com.melsanex.common.util.XMLUtil.getChild("font", domEl);
            if (fontEl != null) {
                Font font = UIUtil.readFont(fontEl);
                if (!com.melsanex.common.CommonUtil.isEqual(font, DefaultFonts.getDOMFont())) {
                    cz.BrandConfig.setDOMFont(font);
                }
            }
        }
        Element timeSalesEl = com.melsanex.common.util.XMLUtil.getChild("time_sales", element);
        if (timeSalesEl != null) {
            String rowsAttr = timeSalesEl.getAttribute("rows");
            if (!com.melsanex.common.CommonUtil.isEmpty(rowsAttr)) {
                timeSalesSettings.set("rows", com.melsanex.common.CommonUtil.toInt(rowsAttr));
            }
            String lockedAttr = timeSalesEl.getAttribute("locked");
            if (!com.melsanex.common.CommonUtil.isEmpty(lockedAttr)) {
                timeSalesSettings.set("locked", com.melsanex.common.CommonUtil.toBoolean((Object) lockedAttr));
            }
            String gridAttr = timeSalesEl.getAttribute("grid");
            if (!com.melsanex.common.CommonUtil.isEmpty(gridAttr)) {
                timeSalesSettings.set("grid", com.melsanex.common.CommonUtil.toBoolean((Object) gridAttr));
            }
            Element fontEl = com.melsanex.common.util.XMLUtil.getChild("font", timeSalesEl);
            if (fontEl != null) {
                Font font = UIUtil.readFont(fontEl);
                if (!com.melsanex.common.CommonUtil.isEqual(font, DefaultFonts.getTimeSalesFont())) {
                    cz.BrandConfig.setTimeSalesFont(font);
                }
            }
        }
        Element optionChainEl = com.melsanex.common.util.XMLUtil.getChild("option_chain", element);
        if (optionChainEl != null) {
            String maxRowsAttr = optionChainEl.getAttribute("maxRows");
            if (!com.melsanex.common.CommonUtil.isEmpty(maxRowsAttr)) {
                optionChainSettings.set("rows", com.melsanex.common.CommonUtil.toInt(maxRowsAttr));
            }
            String showAllOptionsAttr = optionChainEl.getAttribute("showAllOptions");
            if (!com.melsanex.common.CommonUtil.isEmpty(showAllOptionsAttr)) {
                optionChainSettings.set("allOptions", com.melsanex.common.CommonUtil.toBoolean((Object) showAllOptionsAttr));
            }
            String viewTypeAttr = optionChainEl.getAttribute("viewType");
            if (!com.melsanex.common.CommonUtil.isEmpty(viewTypeAttr)) {
                try {
                    // An unknown view type is swallowed, and the current option chain view stays.
                    optionChainSettings.set("viewType", Enums$OptionChainView.valueOf(viewTypeAttr));
                } catch (Exception e) {}
            }
            String gridAttr = optionChainEl.getAttribute("grid");
            if (!com.melsanex.common.CommonUtil.isEmpty(gridAttr)) {
                optionChainSettings.set("grid", com.melsanex.common.CommonUtil.toBoolean((Object) gridAttr));
            }
            String showOrderTicketAttr = optionChainEl.getAttribute("showOrderTicket");
            if (!com.melsanex.common.CommonUtil.isEmpty(showOrderTicketAttr)) {
                optionChainSettings.set("orderTicket", com.melsanex.common.CommonUtil.toBoolean((Object) showOrderTicketAttr));
            }
            String showOrderPanelAttr = optionChainEl.getAttribute("showOrderPanel");
            if (!com.melsanex.common.CommonUtil.isEmpty(showOrderPanelAttr)) {
                optionChainSettings.set("orderPanel", com.melsanex.common.CommonUtil.toBoolean((Object) showOrderPanelAttr));
            }
            String showQuotePanelAttr = optionChainEl.getAttribute("showQuotePanel");
            if (!com.melsanex.common.CommonUtil.isEmpty(showQuotePanelAttr)) {
                optionChainSettings.set("quotePanel", com.melsanex.common.CommonUtil.toBoolean((Object) showQuotePanelAttr));
            }
            String sortDescendingAttr = optionChainEl.getAttribute("sortDescending");
            if (!com.melsanex.common.CommonUtil.isEmpty(sortDescendingAttr)) {
                optionChainSettings.set("desc", com.melsanex.common.CommonUtil.toBoolean((Object) sortDescendingAttr));
            }
            Element tableFontEl = com.melsanex.common.util.XMLUtil.getChild("table_font", optionChainEl);
            if (tableFontEl != null) {
                // The table font is stored as read, with no comparison to a default, unlike the
                // general fonts.
                optionChainSettings.set("font", UIUtil.readFont(tableFontEl));
            }
            Element callColumnsEl = com.melsanex.common.util.XMLUtil.getChild("call_columns", optionChainEl);
            if (callColumnsEl != null) {
                // Columns are matched by property name against the full call column set. Unknown
                // names are skipped, and a name listed twice is added twice.
                ArrayList columns = new ArrayList<>();
                for (String property : (List<String>) com.melsanex.common.CommonUtil.split(com.melsanex.common.util.XMLUtil.getText(callColumnsEl),
                        ',')) {
                    for (TableColumnInfo info : Columns$CallPut.ALL_CALL_COLS) {
                        if (com.melsanex.common.CommonUtil.isEqual((Object) property, (Object) info.getProperty())) {
                            // Each matched column is cloned, so later changes to these columns do
                            // not alter the shared ALL_CALL_COLS entries.
                            columns.add(info.clone());
                            break;
                        }
                    }
                }
                // The list is stored even when empty, so an empty call_columns element leaves the
                // call table with no columns. Put columns below follow the same rule.
                optionChainSettings.set("callColumns", columns);
            }
            Element putColumnsEl = com.melsanex.common.util.XMLUtil.getChild("put_columns", optionChainEl);
            if (putColumnsEl != null) {
                ArrayList columns = new ArrayList<>();
                for (String property : (List<String>) com.melsanex.common.CommonUtil.split(com.melsanex.common.util.XMLUtil.getText(putColumnsEl),
                        ',')) {
                    for (TableColumnInfo info : Columns$CallPut.ALL_PUT_COLS) {
                        if (com.melsanex.common.CommonUtil.isEqual((Object) property, (Object) info.getProperty())) {
                            // Each matched column is cloned, so the shared ALL_PUT_COLS entries
                            // stay unchanged.
                            columns.add(info.clone());
                            break;
                        }
                    }
                }
                optionChainSettings.set("putColumns", columns);
            }
        }
        Element barSizesEl = com.melsanex.common.util.XMLUtil.getChild("bar_sizes", element);
        if (barSizesEl != null) {
            List values = com.melsanex.common.CommonUtil.split(barSizesEl.getAttribute("values"), ',');
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) values)) {
                barSizes.clear();
                for (String value : (List<String>) values) {
                    // Each value goes to the same two-argument getBarSize form that the
                    // linear_bar_sizes branch feeds with whole minutes. The list is rebuilt only
                    // when the attribute splits into at least one value.
                    int size = com.melsanex.common.CommonUtil.toInt(value);
                    barSizes.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, size));
                }
                // Sorting happens after every value is added, so the order in the file does not
                // matter.
                com.melsanex.common.CommonUtil.sort(barSizes);
            }
        }
        Element linearBarSizesEl = com.melsanex.common.util.XMLUtil.getChild("linear_bar_sizes", element);
        if (linearBarSizesEl != null) {
            List values = com.melsanex.common.CommonUtil.split(linearBarSizesEl.getAttribute("values"), ',');
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) values)) {
                // This clears the list a second time. When both bar_sizes and linear_bar_sizes are
                // present, the linear list is read second and is the one kept.
                barSizes.clear();
                for (String value : (List<String>) values) {
                    // values are in seconds; whole minutes become minute bar sizes
                    int seconds = com.melsanex.common.CommonUtil.toInt(value);
                    // Whole minutes use the two-argument getBarSize form, and anything else
                    // becomes a second-based size. For example, "60,90,300" gives sizes of 1, 90
                    // seconds and 5, then sorted into that order.
                    if (seconds % 60 == 0) {
                        barSizes.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, seconds / 60));
                        continue;
                    }
                    barSizes.add(BarSize.getBarSize(Enums$BarSizeType.LINEAR, Enums$IntervalType.SECOND, seconds));
                }
                com.melsanex.common.CommonUtil.sort(barSizes);
            }
        }
        Element barSizeSelectorEl = com.melsanex.common.util.XMLUtil.getChild("bar_size_selector", element);
        if (barSizeSelectorEl != null) {
            // The selector is cleared whenever the element exists. If none of its bar sizes are
            // valid, the selector ends up empty.
            barSizeSelector.clear();
            for (Element barSizeEl : (List<Element>) com.melsanex.common.util.XMLUtil.getChildren("barSize", barSizeSelectorEl)) {
                BarSize size = ChartUtil.readBarSize(barSizeEl);
                // Bar sizes that fail ChartUtil.isValidBarSize are dropped rather than stored.
                if (!ChartUtil.isValidBarSize(size)) {
                    continue;
                }
                barSizeSelector.add(size);
            }
        }
        Element sdkEl = com.melsanex.common.util.XMLUtil.getChild("sdk", element);
        if (sdkEl != null) {
            String logMaxEntriesAttr = sdkEl.getAttribute("logMaxEntries");
            if (!com.melsanex.common.CommonUtil.isEmpty(logMaxEntriesAttr)) {
                // Both SDK log values are replaced only when their attributes are non-empty.
                logMaxEntries = com.melsanex.common.CommonUtil.toInt(logMaxEntriesAttr);
            }
            String logLevelAttr = sdkEl.getAttribute("logLevel");
            if (!com.melsanex.common.CommonUtil.isEmpty(logLevelAttr)) {
                sdkLogLevel = com.melsanex.common.CommonUtil.toInt(logLevelAttr);
            }
            String autoLoadStudiesAttr = sdkEl.getAttribute("autoLoadStudies");
            if (!com.melsanex.common.CommonUtil.isEmpty(autoLoadStudiesAttr)) {
                chartSettings.set("autoLoadStudies", com.melsanex.common.CommonUtil.toBoolean((Object) autoLoadStudiesAttr));
            }
        }
        // These warning flags are written into alertSettings, so this section has to stay after
        // the alert section. If it ran first, the new instance created there would drop these
        // values.
        Element warningsEl = com.melsanex.common.util.XMLUtil.getChild("warnings", element);
        if (warningsEl != null) {
            String alertOrderAttr = warningsEl.getAttribute("alertOrder");
            if (!com.melsanex.common.CommonUtil.isEmpty(alertOrderAttr)) {
                alertSettings.set("orderWarning", com.melsanex.common.CommonUtil.toBoolean((Object) alertOrderAttr));
            }
            String alertClearHistoryAttr = warningsEl.getAttribute("alertClearHistory");
            if (!com.melsanex.common.CommonUtil.isEmpty(alertClearHistoryAttr)) {
                alertSettings.set("clearHistory", com.melsanex.common.CommonUtil.toBoolean((Object) alertClearHistoryAttr));
            }
            String alertDeactivateAttr = warningsEl.getAttribute("alertDeactivate");
            if (!com.melsanex.common.CommonUtil.isEmpty(alertDeactivateAttr)) {
                alertSettings.set("deactivateWarning", com.melsanex.common.CommonUtil.toBoolean((Object) alertDeactivateAttr));
            }
        }
        Element defaultColumnsEl = com.melsanex.common.util.XMLUtil.getChild("default_columns", element);
        if (defaultColumnsEl != null) {
            List columnEls = com.melsanex.common.util.XMLUtil.getChildren("column", defaultColumnsEl);
            if (!com.melsanex.common.CommonUtil.isEmpty((Collection) columnEls)) {
                // A new list is created only when at least one column element exists. Unknown ids
                // are skipped, so the list may still end up empty rather than null.
                defaultColumns = new ArrayList<>();
                for (Element columnEl : (List<Element>) columnEls) {
                    TableColumnInfo tickerColumn = TableColumnInfo.getTickerColumn(columnEl.getAttribute("id"));
                    // Ids that getTickerColumn does not recognize are skipped.
                    if (tickerColumn != null) {
                        defaultColumns.add(tickerColumn);
                    }
                }
            }
        }
        Element compactModeEl = com.melsanex.common.util.XMLUtil.getChild("compact_mode", element);
        if (compactModeEl != null) {
            // All five compact-mode flags are assigned whenever the element exists, with no
            // per-attribute emptiness check.
            setCompactShowTabs(com.melsanex.common.CommonUtil.toBoolean((Object) compactModeEl.getAttribute("showTabs")));
            setCompactShowPages(com.melsanex.common.CommonUtil.toBoolean((Object) compactModeEl.getAttribute("showPages")));
            setCompactShowToolbar(com.melsanex.common.CommonUtil.toBoolean((Object) compactModeEl.getAttribute("showToolbar")));
            setCompactShowMenubar(com.melsanex.common.CommonUtil.toBoolean((Object) compactModeEl.getAttribute("showMenubar")));
            setCompactShowStatusbar(com.melsanex.common.CommonUtil.toBoolean((Object) compactModeEl.getAttribute("showStatusbar")));
        }
        // Runs last so that every value read above is pushed out together. Sections added to read
        // should come before this call.
        applySettings();
    }
}
