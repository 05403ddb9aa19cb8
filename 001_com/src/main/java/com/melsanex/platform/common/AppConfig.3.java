package com.melsanex.platform.common;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.databean.BorderInfo;
import com.melsanex.platform.databean.ChartSettings;
import com.melsanex.platform.databean.ChartTemplate;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.IndicatorHome;
import com.melsanex.platform.databean.IndicatorSettings;
import com.melsanex.platform.databean.QuoteSettings;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.ColorInfo;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;
import com.melsanex.platform.sdk.common.Enums.IntervalType;
import com.melsanex.platform.service.AppServices;
import brand.BrandConfig;
import chartlabels.ChartLabelItem;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppConfig implements SettingsProvider {

  private static List defaultList;

  public static final String CONNECTION = "connection";

  public static final String TRIAL_EXPIRES = "trialExpires";

  public static final String TRIAL_EXPIRED = "trialExpired";

  public static final String LEASE_EXPIRES = "leaseExpires";

  private static String stringSetting;
  /**
   * These fields are static, so the defaults are shared by the whole process. applyDefaults
   * changes them in place, and every later reader sees the result.
   */
  private static QuoteSettings quoteSettings = new QuoteSettings();
  private static boolean showFooter = true;
  private static boolean showHeader = true;
  private static boolean linkStackedCharts = true;
  private static boolean useProxy = false;
  private static ChartSettings chartSettings = new ChartSettings();
  private static boolean enabledFlag = false;
  private static DOMSettings domSettings = new DOMSettings();
  private static TSSettings tsSettings = new TSSettings();
  private static List barSizeSelector = new ArrayList<>();

  // Adjusts the default settings depending on the active product configuration
  public static void applyDefaults() {
    // The blocks run in order and later ones overwrite earlier ones, so the order decides which
    // value wins. With the brand active and OHLC defaults on, the bar type ends as OHLC rather
    // than FLATSTICK. With demo layout also on, the bar size ends as 1440 rather than 5. Each flag
    // is tested on its own, so any number of blocks can apply in one call.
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
      // This replaces the selector list outright, so any entries present before are dropped. There
      // are nine choices: six built from a single number, then one day, one week and one month.
      barSizeSelector = CommonUtil.toList(new BarSize[]{BarSize.getBarSize(1), BarSize.getBarSize(3), BarSize.getBarSize(5), BarSize.getBarSize(15),
        BarSize.getBarSize(30), BarSize.getBarSize(60), BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.DAY, 1),
        BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.WEEK, 1), BarSize.getBarSize(BarSizeType.LINEAR, IntervalType.MONTH, 1)});

      // The DOM overrides below apply only while the brand is active. Without the brand, the DOM
      // settings keep the values from new DOMSettings() unless something else changes them.
      domSettings.set("bidDivider", new BorderInfo(.75f, UIUtil.getColor(255, 255, 0), true));
      domSettings.set("showSpread", false);
      domSettings.set("totals", false);
      domSettings.set("priceSessionFill", new ColorInfo(UIUtil.getColor(128, 128, 128), true));
      domSettings.set("bidPrice", new ColorInfo(UIUtil.getColor(192, 192, 192), true));
      domSettings.set("askPrice", new ColorInfo(UIUtil.getColor(192, 192, 192), true));
      domSettings.set("lastPrice", new ColorInfo(UIUtil.getColor(255, 255, 255), true));
      domSettings.set("bidColFill", new ColorInfo(UIUtil.getColor(30, 90, 170), true));
      domSettings.set("askColFill", new ColorInfo(UIUtil.getColor(170, 30, 60), true));
      domSettings.set("showBidAskHist", false);
      domSettings.set("atAskHighlight", new ColorInfo(UIUtil.getColor(75, 255, 75), true));
      domSettings.set("atBidHighlight", new ColorInfo(UIUtil.getColor(255, 75, 75), true));
      domSettings.set("volumeAlign", Enums.Align.LEFT);
      domSettings.set("volBarColor", UIUtil.getColor(120, 120, 120));
      domSettings.set("showValueArea", true);
      domSettings.set("vaBarColor", UIUtil.getColor(0, 100, 100));
      domSettings.set("avgEntry", new ColorInfo(UIUtil.getColor(73, 86, 255), true));
      domSettings.set("avgEntryLong", UIUtil.getColor(240, 0, 0));
      domSettings.set("showLastSize", false);
    }
    else {
      // This runs only when the brand is not active. Bid/ask connections get bid and ask on with
      // last off, and the last-price and broker connections get the reverse. If none of the
      // connection tests match, the indicators keep their current state.
      if (AppServices.isBidAskConnection()) {
        IndicatorSettings inds = getChartSettings().getIndicators();
        // The value returned by setEnabled is what gets stored under the key. The previous entry
        // is replaced rather than relying on the call alone to change it.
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
      // This is separate from the indicator choice above. A broker connection with no config file
      // in the workspace has extended data turned off. A null result and a path that does not
      // exist are treated the same.
      if (AppServices.isBrokerConnection() || AppServices.isAltBrokerConnection()) {
        File file = Workspace.findFile("config");
        if (file == null || !file.exists()) {
          getChartSettings().set("extendedData", false);
        }
      }
    }

    if (DataFeatures.useOhlcDefaults()) {
      chartSettings.set("barType", Enums.BarType.OHLC);
      // This runs after the connection branch, so whatever this call sets for bid, ask and last is
      // what remains, whatever the connection type chose.
      chartSettings.getIndicators().set(IndicatorHome.of("bid", false, true), IndicatorHome.of("ask", false, true), IndicatorHome.of("last", true, true),
          IndicatorHome.of("midpoint", false), IndicatorHome.of("high", true), IndicatorHome.of("low", true), IndicatorHome.of("open", true), IndicatorHome.of("close", false),
          IndicatorHome.of("prevHigh", false), IndicatorHome.of("prevLow", false), IndicatorHome.of("settle", false));

      chartSettings.set("chartSymbol", Enums.ChartSymbol.TITLE);
      chartSettings.set("majorTimes", false);
      chartSettings.set("crossHair", true);
      chartSettings.set("autoScale", false);
      chartSettings.set("doubleCrossHair", false);
      chartSettings.set("barWidth", 70);
      chartSettings.set("defaultChartLabels", CommonUtil.toList(new ChartLabelItem[]{new ChartLabelItem(Enums.ChartLabel.BAR_COUNT_DOWN)}));
    }

    if (DataFeatures.hasLogoWatermark()) {
      quoteSettings.set("bsGreen", false);
      ChartTheme.setTheme(ChartTheme.getTheme("twilight"));
      BarTheme.setTheme(BarTheme.getTheme("light_blue"));

      setEnabledFlag(true);
      setWatermarkOpacity(.75f);
      // The path is built by appending a forward-slash path to the install directory. java.io.File
      // accepts '/' as a separator on Windows as well.
      setWatermarkFile(new File(Workspace.getInstallDir().getAbsolutePath() + "/images/logos/itg_futures.png"));
      setWatermarkLocation(Enums.Location.TOP_LEFT);
      setWatermarkDisplay(Enums.WatermarkDisplay.ALL);
      // java.awt.Insets takes top, left, bottom and right. The logo therefore sits 40 down and 10
      // in from the top-left corner chosen above, with no bottom or right inset.
      setWatermarkInsets(new java.awt.Insets(40, 10, 0, 0));
    }

    if (DataFeatures.isDemoLayout()) {
      // All of the demo setup shares one try. A failure partway, such as an unreadable template
      // file, keeps the templates registered so far and skips every later step in this block,
      // including the proxy, header, footer, watermark settings and the removal from the default
      // list. The exception is only printed, so the preset templates below are still attempted.
      try {
        // This runs after the watermark block, which may have set bsGreen to false. When both
        // features are on, true is what remains.
        quoteSettings.set("bsGreen", true);
        chartSettings.set("barSize", 1440);
        chartSettings.set("ctrlClick", Enums.ClickShortcut.HORIZONTAL_LINE);
        IndicatorSettings ind = chartSettings.getIndicators();
        // Bid, ask, high and low are turned off starting from their current entries. All other
        // indicators keep whatever earlier blocks set.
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
        setActiveLicenseKey("Default");
        setUseProxy(true);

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

        // This removes the quick search action from the shared default list. List.remove(Object)
        // drops only the first match and leaves the list unchanged if the action is absent.
        defaultList.remove(Enums.Action.TB_QUICK_SEARCH);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }



    if (DataFeatures.hasPresetTemplates()) {
      // Each template is registered before the next one is built. An exception therefore keeps the
      // templates already registered and drops the rest, and the exception is only printed.
      try {
        ChartTemplate t = new ChartTemplate("DD Tpl 1");
        // Each figure's tplName repeats the name given to ChartTemplate, so renaming a template
        // means changing both to keep them matching. The EMA figure takes its input from the key
        // "CCI:_STUDY_", which uses the CCI figure's sid and its "_STUDY_" id in the same entry.
        // Changing either breaks that link.
        String data = "[{\"type\":\"PRICE\",\"id\":\"price\"},{\"type\":\"STUDY\",\"id\":\"com.melsanex;CCI:14\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"CCI\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 1\",\"settings\":{\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":14}],\"paths\":[{\"name\":\"line\",\"width\":2,\"c1\":\"0,255,0\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\"}],\"bars\":[{\"name\":\"bar\",\"enabled\":false,\"color\":\"135,206,235\"}],\"shades\":[{\"name\":\"topFill\",\"type\":\"ABOVE\",\"enabled\":false,\"value\":0,\"key1\":\"topGuide\",\"key2\":\"line\",\"color\":\"200,230,255,120\"},{\"name\":\"bottomFill\",\"type\":\"BELOW\",\"enabled\":false,\"value\":0,\"key1\":\"bottomGuide\",\"key2\":\"line\",\"color\":\"255,200,210,120\"}],\"guides\":[{\"name\":\"topGuide\",\"value\":100,\"ind\":false,\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"},{\"name\":\"bottomGuide\",\"value\":-100,\"ind\":false,\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"},{\"name\":\"centerGuide\",\"value\":0,\"ind\":false,\"line\":true,\"dash\":\"3,3\",\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"}]}},{\"type\":\"study\",\"id\":1,\"ns\":\"com.melsanex\",\"sid\":\"EMA\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 1\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"dataInput\":{\"key\":\"CCI:_STUDY_\"}}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":9},{\"name\":\"shift\",\"type\":\"int\",\"value\":0},{\"name\":\"fillForward\",\"type\":\"boolean\"},{\"name\":\"enableBarColor\",\"type\":\"boolean\",\"value\":false}],\"colors\":[{\"name\":\"upColor\",\"color\":\"120,255,120\"},{\"name\":\"neutralColor\",\"color\":\"255,255,245\"},{\"name\":\"downColor\",\"color\":\"255,90,90\"}],\"paths\":[{\"name\":\"line\",\"dash\":\"3,3\",\"c1\":\"62,62,255\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"ind\",\"enabled\":false,\"dash\":\"3,3\"}]}}]},{\"type\":\"STUDY\",\"id\":\"com.melsanex;TRIX:12:8\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"TRIX\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 1\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"barInput\":\"CLOSE\"}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":12},{\"name\":\"period2\",\"type\":\"int\",\"value\":8}],\"paths\":[{\"name\":\"line\",\"width\":2,\"c1\":\"0,255,0\"},{\"name\":\"signalLine\",\"dash\":\"3,3\",\"c1\":\"255,70,70\",\"c2\":\"255,90,90\",\"c3\":\"255,70,70\",\"c4\":\"255,90,90\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\"},{\"name\":\"signalInd\",\"enabled\":false,\"dash\":\"3,3\"}]}}]},{\"type\":\"STUDY\",\"id\":\"com.melsanex;DSS_BRESSERT:10:5:10\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"DSS_BRESSERT\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 1\",\"settings\":{\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":10},{\"name\":\"period2\",\"type\":\"int\",\"value\":5},{\"name\":\"period3\",\"type\":\"int\",\"value\":10}],\"paths\":[{\"name\":\"line\",\"width\":2,\"c1\":\"62,62,255\"},{\"name\":\"line2\",\"c1\":\"255,70,70\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\",\"bg\":\"255,255,245\"},{\"name\":\"ind2\",\"dash\":\"3,3\",\"bg\":\"255,70,70\"}],\"shades\":[{\"name\":\"topFill\",\"type\":\"ABOVE\",\"value\":0,\"key1\":\"topGuide\",\"key2\":\"line\",\"color\":\"200,230,255,120\"},{\"name\":\"bottomFill\",\"type\":\"BELOW\",\"value\":0,\"key1\":\"bottomGuide\",\"key2\":\"line\",\"color\":\"255,200,210,120\"}],\"guides\":[{\"name\":\"topGuide\",\"value\":80,\"line\":true,\"lc\":\"255,70,70\"},{\"name\":\"middleGuide\",\"value\":50,\"enabled\":false,\"line\":true,\"dash\":\"3,3\"},{\"name\":\"bottomGuide\",\"value\":20,\"line\":true,\"lc\":\"80,255,80\"}]}}]}]";
        t.setData(data);
        ChartTemplate.register(t);

        t = new ChartTemplate("DD Tpl 2");
        data = "[{\"type\":\"PRICE\",\"id\":\"price\",\"figures\":[{\"type\":\"study\",\"id\":4,\"ns\":\"com.melsanex\",\"sid\":\"ID_MA_RIBBON\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 2\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"barInput\":\"CLOSE\"}],\"methods\":[{\"name\":\"method\",\"value\":\"SMA\"}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":20},{\"name\":\"step\",\"type\":\"int\",\"value\":5},{\"name\":\"count\",\"type\":\"int\",\"value\":12}],\"paths\":[{\"name\":\"line\",\"c1\":\"70,160,255\"},{\"name\":\"line2\",\"c1\":\"255,0,0\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\",\"bg\":\"70,160,255\"}]}}]},{\"type\":\"STUDY\",\"id\":\"com.melsanex;MACD:CLOSE:EMA:12:26:9\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"MACD\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 2\",\"settings\":{\"inputs\":[{\"name\":\"input\",\"barInput\":\"CLOSE\"}],\"methods\":[{\"name\":\"method\",\"value\":\"EMA\"},{\"name\":\"signalMethod\",\"value\":\"SMA\"}],\"values\":[{\"name\":\"period\",\"type\":\"int\",\"value\":12},{\"name\":\"period2\",\"type\":\"int\",\"value\":26},{\"name\":\"signalPeriod\",\"type\":\"int\",\"value\":9}],\"paths\":[{\"name\":\"macdLine\",\"width\":1.5,\"c1\":\"0,255,0\"},{\"name\":\"signalLine\",\"dash\":\"3,3\",\"c1\":\"255,70,70\"},{\"name\":\"bar\",\"bars\":true,\"c1\":\"135,206,235\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"macdInd\",\"dash\":\"3,3\"},{\"name\":\"signalInd\",\"enabled\":false,\"dash\":\"3,3\",\"bg\":\"255,70,70\"},{\"name\":\"histInd\",\"enabled\":false,\"dash\":\"3,3\",\"bg\":\"135,206,235\"}],\"shades\":[{\"name\":\"topFill\",\"type\":\"ABOVE\",\"enabled\":false,\"value\":0,\"key1\":\"macdLine\",\"key2\":\"signalLine\",\"color\":\"200,230,255,120\"},{\"name\":\"bottomFill\",\"type\":\"BELOW\",\"enabled\":false,\"value\":0,\"key1\":\"macdLine\",\"key2\":\"signalLine\",\"color\":\"255,200,210,120\"}]}}]},{\"type\":\"STUDY\",\"id\":\"com.melsanex;SMI:2:14:9:9\",\"figures\":[{\"type\":\"study\",\"id\":\"_STUDY_\",\"ns\":\"com.melsanex\",\"sid\":\"SMI\",\"overlayPosition\":\"FULL\",\"tplName\":\"DD Tpl 2\",\"settings\":{\"methods\":[{\"name\":\"method\",\"value\":\"EMA\"}],\"values\":[{\"name\":\"hlPeriod\",\"type\":\"int\",\"value\":2},{\"name\":\"maPeriod\",\"type\":\"int\",\"value\":14},{\"name\":\"smoothPeriod\",\"type\":\"int\",\"value\":9},{\"name\":\"signalPeriod\",\"type\":\"int\",\"value\":9}],\"paths\":[{\"name\":\"line\",\"width\":1.5,\"c1\":\"62,62,255\"},{\"name\":\"signalLine\",\"c1\":\"255,70,70\"}],\"markers\":[{\"name\":\"upMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"80,255,80\",\"outline\":\"255,255,245\"},{\"name\":\"downMarker\",\"type\":\"TRIANGLE\",\"size\":\"VERY_SMALL\",\"enabled\":false,\"fill\":\"255,70,70\",\"outline\":\"255,255,245\"}],\"indicators\":[{\"name\":\"ind\",\"dash\":\"3,3\"},{\"name\":\"signalInd\",\"enabled\":false,\"dash\":\"3,3\",\"bg\":\"255,70,70\"}],\"guides\":[{\"name\":\"topGuide\",\"value\":40,\"enabled\":false,\"line\":true,\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"},{\"name\":\"middleGuide\",\"value\":0,\"enabled\":false,\"line\":true,\"dash\":\"3,3\",\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"},{\"name\":\"bottomGuide\",\"value\":-40,\"enabled\":false,\"line\":true,\"lc\":\"255,255,255\",\"label\":\"255,255,255\",\"text\":\"0,0,0\"}]}}]}]";
        t.setData(data);
        ChartTemplate.register(t);

        t = new ChartTemplate("DD Tpl 3");
        // Unlike the other templates, the two study entries come first and carry "top":true, and
        // the price entry comes last.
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

}
