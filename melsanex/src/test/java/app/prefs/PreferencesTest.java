/*
 * Checks three things about preferences. AppConfig writes settings to the workspace config and
 * reads them back; a config whose tickCharts section lacks the minute bars key still loads the
 * sections after it; and OK in the preferences dialog applies the changed pages and notifies the
 * settings listeners. start points the home at a temporary directory, starts the FX toolkit and
 * initialises the themes before the first load. The round trip saves one set of values, overwrites
 * them in memory with another set and then loads, so only values that really came from the file
 * pass.
 */
package app.prefs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import brand.BrandConfig;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.ConfigurableComponent;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.themes.BarTheme;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.databean.Workspace;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;

import java.awt.Color;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Preferences: what the user sets is saved in the workspace and read back; the dialog applies a page. */
class PreferencesTest {

  @BeforeAll
  static void start() throws Exception {
    System.setProperty("melsanex.home", Files.createTempDirectory("prefs-home").toString());
    // startup throws IllegalStateException when the toolkit is already running in this JVM, and
    // that case is ignored.
    try { Platform.startup(() -> {}); } catch (IllegalStateException alreadyStarted) {}
    // As the start does, before the preferences are read.
    ChartTheme.init();
    BarTheme.init();
    AppConfig.loadConfig();
  }

  /** Sets one value of each kind; a second call with other values stands for changes not saved. */
  static void set(boolean b, Color c, int n, Enums.Speed speed, List<BarSize> bars) {
    AppConfig.setShowGridLines(b);
    AppConfig.setBackgroundColor(c);
    AppConfig.setGridColor(c);
    AppConfig.getQuoteSettings().set("bsGreen", b);
    AppConfig.setTickerTapeEnabled(b);
    AppConfig.setTickerTapeSpeed(speed);
    AppConfig.getAlertSettings().set("historyDays", n);
    AppConfig.getAlertSettings().set("showBtns", b);
    AppConfig.getHistDataSettings().set("tickInterval", n);
    AppConfig.getDockSettings().set("tabWLCount", b);
    AppConfig.getDomSettings().set("showMBO", b);
    AppConfig.getDomSettings().set("askColor", c);
    AppConfig.getTimeSalesSettings().set("stripe", b);
    AppConfig.getTimeSalesSettings().set("aggPeriod", n);
    AppConfig.setChartBarSizes(bars);
    AppConfig.setTableColumns(List.of(b ? Columns.Instrument.SYMBOL : Columns.Ticker.LAST_PRICE));
    BrandConfig.setWindowTheme(b ? Enums.WindowTheme.DARK : Enums.WindowTheme.LIGHT);
  }

  @Test
  void theSavedSettingsComeBackWhenTheConfigIsLoaded() {
    Color c = new Color(10, 20, 30);
    List<BarSize> bars = List.of(BarSize.getBarSize(3), BarSize.getBarSize(BarSizeType.LINEAR, 15));
    set(false, c, 17, Enums.Speed.FAST, bars);
    AppConfig.saveConfig();
    set(true, Color.RED, 3, Enums.Speed.SLOW, List.of(BarSize.getBarSize(60)));
    // Loading replaces the unsaved true, red, 3 and SLOW values with the saved ones.
    AppConfig.loadConfig();

    assertFalse(AppConfig.isShowGridLines());
    assertEquals(c, AppConfig.getBackgroundColor());
    assertEquals(c, AppConfig.getGridColor());
    assertFalse(AppConfig.isBSGreen());
    assertFalse(AppConfig.isTickerTapeEnabled());
    assertEquals(Enums.Speed.FAST, AppConfig.getTickerTapeSpeed());
    assertEquals(17, AppConfig.getAlertSettings().get("historyDays"));
    assertFalse(AppConfig.getAlertSettings().is("showBtns"));
    assertEquals(17, AppConfig.getHistDataSettings().get("tickInterval"));
    assertFalse(AppConfig.getDockSettings().isTabWLCount());
    assertFalse(AppConfig.getDomSettings().isShowMBO());
    assertEquals(c, AppConfig.getDomSettings().get("askColor"));
    assertFalse(AppConfig.getTimeSalesSettings().isStripe());
    assertEquals(17, AppConfig.getTimeSalesSettings().getAggPeriod());
    // The list of bar sizes must come back equal, in the same order.
    assertEquals(bars, AppConfig.getBarSizes(null));
    // false picked LAST_PRICE, whose property is lastPrice.
    assertEquals("lastPrice", ((TableColumnInfo)AppConfig.getTableColumns().get(0)).getProperty());
    assertEquals(Enums.WindowTheme.LIGHT, BrandConfig.getWindowTheme());
    // Dark, the default, comes back as well.
    BrandConfig.setWindowTheme(Enums.WindowTheme.DARK);
    AppConfig.saveConfig();
    BrandConfig.setWindowTheme(Enums.WindowTheme.LIGHT);
    AppConfig.loadConfig();
    assertEquals(Enums.WindowTheme.DARK, BrandConfig.getWindowTheme());
  }

  @Test
  void aTickChartsSectionWithoutTheMinuteBarsKeyLeavesTheLaterSectionsRead() throws Exception {
    // Replaces the config file with hand-written JSON whose tickCharts section holds only
    // tickInterval; both that section and the dock section after it must load. This also
    // overwrites whatever the other test saved.
    Files.writeString(Workspace.findFile("config").toPath(), "{\"tickCharts\":{\"tickInterval\":12},\"dock\":{\"tabWLCount\":false}}");
    AppConfig.loadConfig();
    assertEquals(12, AppConfig.getHistDataSettings().get("tickInterval"));
    assertFalse(AppConfig.getDockSettings().isTabWLCount());
  }

  static <T> T fx(Callable<T> c) throws Exception {
    FutureTask<T> t = new FutureTask<>(c);
    Platform.runLater(t);
    // Unlike a plain get, this waits at most 10 seconds and throws TimeoutException if the FX
    // thread never runs the task.
    return t.get(10, TimeUnit.SECONDS);
  }

  @Test
  void okAppliesTheChangedPageAndTellsTheListeners() throws Exception {
    List<Enums.ConfigOption> told = new ArrayList<>();
    // The listener records every ConfigOption it is told about.
    ConfigurableComponent listener = told::add;
    AppConfig.addSettingsListener(listener);
    // These presets make the dialog's changes visible: bsGreen starts off and order lines start
    // on.
    AppConfig.getQuoteSettings().set("bsGreen", false);
    AppConfig.getAlertSettings().set("showLines", true);
    try {
      fx(() -> {
        PreferencesDialog dlg = new PreferencesDialog();
        ThemePreferencesPage theme = (ThemePreferencesPage)dlg.getTabs().get(0);
        // Every theme combo that holds a Boolean is set to TRUE; bsGreen is expected to be among
        // them.
        for (Object n : theme.lookupAll(".combo-box"))
          if (((ComboBox)n).getValue() instanceof Boolean) ((ComboBox)n).setValue(Boolean.TRUE);
        AlertsPage alerts = (AlertsPage)dlg.getTabs().get(1);
        // The check box labelled for order lines is cleared, which is expected to map to
        // showLines.
        for (Object n : alerts.lookupAll(".check-box"))
          if (((CheckBox)n).getText().equals(dlg.getString("LBL_SHOW_ORDER_LINES"))) ((CheckBox)n).setSelected(false);
        // Firing the default button applies the pages.
        for (Object n : dlg.getScene().getRoot().lookupAll(".button"))
          if (((Button)n).isDefaultButton()) ((Button)n).fire();
        return null;
      });
    }
    finally {
      // Removed in finally, so a failed dialog step leaves no listener registered for the other
      // tests.
      AppConfig.removeSettingsListener(listener);
    }
    assertTrue(AppConfig.isBSGreen());
    assertFalse(AppConfig.getAlertSettings().is("showLines"));
    // The recorded list is the failure message, showing which options were reported.
    assertTrue(told.contains(Enums.ConfigOption.THEMES), told.toString());
  }
}
