package com.melsanex.platform.common;

import chart.ChartPreferenceStore;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.AlertSettings;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.DockSettings;
import com.melsanex.platform.databean.EWSettings;
import com.melsanex.platform.databean.GeneralSettings;
import com.melsanex.platform.databean.HarmonicSettings;
import com.melsanex.platform.databean.HistDataSettings;
import com.melsanex.platform.databean.OptionChainSettings;
import com.melsanex.platform.databean.OrderBookSettings;
import com.melsanex.platform.databean.QuoteSettings;
import com.melsanex.platform.databean.RatioPreset;
import com.melsanex.platform.databean.ReplaySettings;
import com.melsanex.platform.databean.StrategyPanelSettings;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;
import com.melsanex.platform.sdk.common.Enums.IntervalType;
import com.melsanex.platform.service.AppServices;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;

import javafx.geometry.Dimension2D;

/**
 * Persistent application settings
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AppConfig implements SettingsProvider {
    // All settings are static, so one copy serves the whole application. Each field initializer
    // repeats a value that reset() assigns again, so a default changed in one place must be
    // changed in the other too.
    public static final String CONNECTION_KEY = "connection";
    public static final String TRIAL_EXPIRED = "trialExpired";

    private static String lastPackExport;
    private static String lastPackImport;
    private static String accountId;
    private static File lastDir;

    private static Map dataDirByInstrument = new HashMap();
    private static Map chartTemplates = new HashMap();
    private static List recentFiles = new ArrayList();
    // All three history limits start at 2000, and reset() restores them with one chained
    // assignment.
    private static int maxJournalEntries = 2000, maxTradeHistory = 2000, maxAlertHistory = 2000;
    private static boolean autoSave2 = false;
    private static Enums.WheelAction wheelAction = Enums.WheelAction.TIME_SHIFT, altWheelAction = Enums.WheelAction.BAR_WIDTH, shiftWheelAction = Enums.WheelAction.VERTICAL_SPACE;
    private static boolean mouseEnabled = true, invertAltWheel = false, invertShiftWheel = false;

    private static Enums.QuoteBoardColorMode quoteBoardColorMode = Enums.QuoteBoardColorMode.LAST_PRICE;

    private static boolean autoSave3 = false, autoLogin2 = false, iqOddLotTicks = false, ibTickDataEnabled = true, useForwardContracts = true;
    private static int autoSaveInterval = 300, googlePollInterval = 30, fxcmPollInterval = 500, tickHistoryLimit = 2000, domHistoryLimit = 5000, domSnapshotInterval = 500;
    private static boolean confirmExit2 = true, debugLogging = false;
    static ScheduledFuture refreshTask = null;
    private static boolean autoScaleEnabled = true;
    private static boolean linkStackedCharts = true;
    private static boolean compactLayout = false;
    private static boolean plLastPrice = true;
    private static boolean changeUseSettle = true;

    static long lastRefreshTime = 0;
    static boolean loadingInProgress = false;
    private static boolean overwriteStudies = true, linkTemplates = true, confirmOverwriteStudies = true;
    private static String defaultTemplate;
    private static boolean useDefaultTemplate = false;
    private static Enums.TemplateTitle templateTitle = Enums.TemplateTitle.NAME_ONLY;

    private static boolean useDefaultScanner = false;
    private static boolean verticalResize = false;
    private static boolean showNotes = true;
    private static boolean toolShowRange = true;
    private static int uiUpdateInterval = 200;

    private static Enums.VAMethod volumeAnalysisMethod = Enums.VAMethod.STANDARD;

    private static AlertSettings alertSettings = new AlertSettings();
    private static EWSettings elliottWaveSettings = new EWSettings();
    private static HarmonicSettings harmonicSettings = new HarmonicSettings();
    private static GeneralSettings generalSettings = new GeneralSettings();
    private static HistDataSettings histDataSettings = new HistDataSettings();
    private static DockSettings dockSettings = new DockSettings();
    private static DOMSettings domSettings = new DOMSettings();
    private static OrderBookSettings orderBookSettings = new OrderBookSettings();
    private static session.SessionState sessionState;

    private static int maxRecentInstruments = 15, hoverPopupDelay = 15;
    private static boolean leftToolbarEnabled = false, dualAxis = false, animateCharts = true;
    private static boolean confirmExit = false;
    private static boolean bottomEnabled = false;
    private static String defaultCurrency = "USD";
    private static boolean autoLogin = true;
    private static Enums.TradeHistoryDisplay tradeHistoryDisplay = Enums.TradeHistoryDisplay.ENTRY_EXIT;
    private static Enums.Size panelSize = Enums.Size.SMALL;
    private static boolean tradeHistoryQuantity = true, tradeHistoryPrice = false, tradeHistoryPips = true, tradeHistoryPl = true, tradeHistoryHover = true,
            tradeHistoryLabels = true, tradeHistoryLines = true, tradeHistoryIndicators = true;
    private static ordersettings.OrderSettings orderSettings;
    private static QuoteSettings quoteSettings = new QuoteSettings();
    private static boolean clock24 = true;
    private static boolean showPriceLabels = false;

    private static List favoriteList, bottomActions, alertList, bsSelectorActions, activeList, bottomToolbarActions, excludedStudies, currentDrawingToolbarActions, defaultList;
    private static List customTools = new ArrayList();
    private static List toolGroups = new ArrayList();

    private static boolean pendingUpdate = false;
    private static Font chartFont = null;

    private static List tickerTapeInstruments = new ArrayList();
    private static List hiddenSymbols;
    private static Enums.Speed tickerTapeSpeed = Enums.Speed.MEDIUM;
    private static boolean tickerTapeChangePer = true, tickerTapeChange = false, tickerTapeEnabled = false, newsInBrowser = false, showDateAxis = true;

    private static boolean watermarkEnabled = false;
    private static float watermarkAlpha = .75f;
    private static File watermarkFile;
    private static Enums.Location watermarkLocation = Enums.Location.BOTTOM_LEFT;
    private static Enums.WatermarkDisplay watermarkDisplay = Enums.WatermarkDisplay.ALL;
    private static Image watermarkImage = null;
    private static long lastUpdateTime = 0;
    private static Insets watermarkInsets = new Insets(0, 0, 0, 0);

    private static boolean quickSearchAll = true, quickSearchAutoComplete = true;
    private static List quickSearchInstruments = new ArrayList();

    private static Enums.EmailMethod emailMethod = Enums.EmailMethod.NONE;
    private static String smtpServer, smtpUsername, smtpPassword, smtpFrom, smtpTo;
    private static int smtpPort = 25;
    private static Enums.EmailProtocol emailProtocol = null;

    private static List recentEmails = new ArrayList();
    private static ReplaySettings replaySettings = new ReplaySettings();

    /**
     * Restores every setting to its default value.
     */
    public static void reset() {
        defaultColumns = null;
        // Chained assignment: all three limits become 2000.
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
        // Only the reference is cleared here; nothing in this method cancels the task it pointed
        // to.
        refreshTask = null;
        lastRefreshTime = 0;
        loadingInProgress = false;
        confirmExit2 = true;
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
        verticalResize = false;
        showNotes = true;
        toolShowRange = true;

        alertSettings = new AlertSettings();

        elliottWaveSettings = new EWSettings();
        harmonicSettings = new HarmonicSettings();
        // the configured back-fill URL survives the reset
        String backFillURL = (String) histDataSettings.get("backFillURL");
        // The URL must be read before this line replaces the old settings object, or it is lost.
        histDataSettings = new HistDataSettings();
        // When isEmpty reports the saved URL as empty, the fresh settings keep their own default.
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
        // These collections are cleared in place rather than replaced, so any code still holding a
        // reference sees them emptied.
        dataDirByInstrument.clear();
        chartTemplates.clear();
        recentFiles.clear();
        recentEmails.clear();

        pendingUpdate = false;
        chartFont = null;

        tickerTapeInstruments.clear();
        // This list is set to null rather than emptied, so readers must handle null until it is
        // assigned again.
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
        sessionState = new session.SessionState();

        optionChainSettings = new OptionChainSettings();
        guideSettings = new ChartPreferenceStore();

        defaultSettings = new alerts.AlertSettings2();

        logMaxEntries = 4000;

        displayRows = 15;
        autoSave = true;
        lastDir = null;
        lastPackExport = lastPackImport = null;
        autoConnect = alertsEnabled = false;
        autoReconnect = false;
        compactStatusBar = compactMenubar = false;

        strategyPanelSettings = new StrategyPanelSettings();
        // Also cleared in place; the same list objects stay shared with any earlier holders.
        quoteColumns.clear();
        recentStrategies.clear();
        accountColumns.clear();
        barSizes.clear();
        chartLinks.clear();
        linkType = Enums.LinkType.INSTRUMENT;
        showPriceLabels2 = true;

        positionColumns = CommonUtil.toList(Enums.BarType.CANDLESTICK, Enums.BarType.OHLC, Enums.BarType.LINE);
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

        // Every entry here also appears in defaultBarSizes above. For example, 1, 5 and 360 are in
        // both lists, and so are DAY 1, WEEK 1, WEEK 2, MONTH 1 and MONTH 3.
        barSizeSelector = CommonUtil.toList(BarSize.getBarSize(1), BarSize.getBarSize(5),
                BarSize.getBarSize(10), BarSize.getBarSize(15), BarSize.getBarSize(20), BarSize.getBarSize(30),
                BarSize.getBarSize(45), BarSize.getBarSize(60), BarSize.getBarSize(120),
                BarSize.getBarSize(360),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.DAY, 1),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.WEEK, 1),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.WEEK, 2),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 1),
                BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 3));

        // A new list is built on every reset. Code that kept the previous list keeps its old
        // contents and does not see the rebuilt one.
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

        // Entries are added in toolbar order. The conditional ones depend on the feature flags at
        // the moment reset() runs, and a later change to those flags only shows up after the next
        // reset.
        if (DataFeatures.isTradingEnabled()) {
            defaultList.add(Enums.Action.SHOW_ORDERS);
            defaultList.add(Enums.Action.SHOW_HISTORY);
            // Positions are added only when trading is enabled and the services report that
            // positions are supported.
            if (AppServices.isPositionsSupported())
                defaultList.add(Enums.Action.SHOW_POSITIONS);
        }
        // This separator is added whether or not the trading block above added anything.
        defaultList.add(Enums.Action.TB_SEPARATOR);
        defaultList.add(Enums.Action.SHOW_COMPONENT_PANEL);

        if (DataFeatures.hasFeature(Enums.Feature.REPLAY))
            defaultList.add(Enums.Action.SHOW_REPLAY_MODE);

        // DOM, order book, time and sales, and AlgoX entries each need trading enabled plus their
        // own feature. SHOW_TRADE_PANEL needs only trading.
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

        // bottomActions holds only fixed entries and does not depend on any feature flag.
        bottomActions = new ArrayList();
        bottomActions.add(Enums.Action.OFA_MODE);
        bottomActions.add(Enums.Action.TB_CHOOSE_OFA_TOOL);
        bottomActions.add(Enums.Action.TB_CHOOSE_OFA_ACTIVE_TOOL);
        bottomActions.add(Enums.Action.SEMI_LOG);
        bottomActions.add(Enums.Action.APPLY_TEMPLATE);
        bottomActions.add(Enums.Action.SHOW_BIRDS_EYE_VIEW);
        bottomActions.add(Enums.Action.TIME_SPAN);
        bottomActions.add(Enums.Action.GOTO_DATE);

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
        // Each tool group appears only when its feature is enabled. With all five features off,
        // the selector goes straight from the second separator to the spacer.
        if (DataFeatures.isElliottWaveEnabled())
            bsSelectorActions.add(Enums.Action.TB_CHOOSE_EW_TOOL);
        if (DataFeatures.isHarmonicEnabled())
            bsSelectorActions.add(Enums.Action.TB_CHOOSE_HARMONIC_TOOL);
        if (DataFeatures.isFibonacciEnabled())
            bsSelectorActions.add(Enums.Action.TB_CHOOSE_FIB_TOOL);
        if (DataFeatures.isRegressionEnabled())
            bsSelectorActions.add(Enums.Action.TB_CHOOSE_REGRESSION_TOOL);
        // The marker feature controls both the marker and commentary tools.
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

        // The fields assigned below share list objects rather than copying them:
        // currentDrawingToolbarActions, excludedStudies and alertList all point at
        // bsSelectorActions. A change made through any one of them shows in the others.
        currentDrawingToolbarActions = bsSelectorActions;
        excludedStudies = bsSelectorActions;

        // favoriteList and bottomToolbarActions both point at defaultList, and activeList points
        // at bottomActions. These are the same objects, not copies.
        favoriteList = defaultList;
        activeList = bottomActions;
        alertList = bsSelectorActions;
        bottomToolbarActions = defaultList;

        // Cleared in place, like the collections above.
        customTools.clear();
        toolGroups.clear();

        showTooltips = true;
        antialiasing = true;
        defaultTabIndex = -1;
        backupDirectory = null;
        historyLimit = 20;

        // A null colour here means no explicit colour is set. The branded block below may override
        // some of these values.
        backgroundColor = null;
        panelColor = null;
        showAxes = true;
        showVolume = true;
        axisColor = null;
        showGridLines = true;
        borderColor = null;
        // Default window size is 800 by 600.
        defaultWindowSize = new Dimension2D(800, 600);

        // This block must stay after the plain defaults above. It overrides axis and border
        // colours and turns off grid lines and volume, and moving it earlier would let those
        // defaults undo it.
        if (brand.BrandConfig.isBranded()) {
            axisColor = borderColor = UIUtil.getColor(0xfd, 0x6a, 0x02);
            showGridLines = showVolume = false;
        }
        // Ratio presets and roll settings are set up again only after all the fields above have
        // their defaults.
        RatioPreset.initDefaults();
        initRollSettings();

        orderSettings = new ordersettings.OrderSettings();
    }

}
