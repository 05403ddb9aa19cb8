package com.melsanex.platform.common;

import com.melsanex.common.Enums$DayOfWeek;
import com.melsanex.platform.databean.GeneralSettings;
import com.melsanex.platform.databean.RollSettings;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Static state for the default currency and general settings, and the default roll settings
// per futures symbol.
public class AppConfig implements SettingsProvider {
  public static final String CONNECTION_KEY = "connection";
  private static String defaultCurrency = "USD";
  private static boolean iqOddLotTicks = false;
  private static GeneralSettings generalSettings = new GeneralSettings();
  /**
   * Single get and put calls are synchronized, but iterating this map needs a lock on the map
   * itself.
   */
  private static Map rollSettings = Collections.synchronizedMap(new HashMap());

  private static void initRollSettings() {
    // Replaces the whole table, so entries added to the old map since it was built are dropped.
    rollSettings = buildRollSettings();
  }

  /**
   * Returns a new map on each call, so callers can change it without touching the shared table.
   */
  public static Map buildRollSettings() {
    Map map = new HashMap();

    // One settings object serves each group of symbols. The clone in addRollSettings keeps a later
    // change to one symbol from reaching the others in its group.
    addRollSettings(
        map,
        RollSettings.of(Enums$RollMethod.BEFORE_SOM, 3, true),
        "ZC",
        "ZS",
        "ZM",
        "LE",
        "GF",
        "HE"); // Grains, Livestock
    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_SOM, 6, true), "ZL"); // Soybean Oil
    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_SOM, 9, true), "ZW", "ZO"); // Wheat, Oats
    addRollSettings(
        map,
        RollSettings.of(Enums$RollMethod.DOW_BEFORE_SOM, Enums$RollWeekOfMonth.THIRD, Enums$DayOfWeek.FRI, 0, true),
        "ZR"); // Rice

    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_DOM, 26, 7, true), "CL", "QM"); // Oil
    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_SOM, 5, true), "NG"); // Natural Gas
    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_SOM, 9, true), "RB"); // Gasoline

    addRollSettings(
        map,
        RollSettings.of(Enums$RollMethod.BEFORE_DOW, Enums$RollWeekOfMonth.THIRD, Enums$DayOfWeek.FRI, 4, false),
        "ES",
        "NQ",
        "YM",
        "RTY",
        "MES",
        "MNQ",
        "MYM",
        "M2K"); // Stock Index Futures Index

    addRollSettings(
        map, RollSettings.of(Enums$RollMethod.BEFORE_DOW, Enums$RollWeekOfMonth.THIRD, Enums$DayOfWeek.WED, 3, true),
        "6E", "6J", "6B", "6A", "6S", "6N", "6M", "6C"); // Currency

    addRollSettings(
        map, RollSettings.of(Enums$RollMethod.BEFORE_DOW, Enums$RollWeekOfMonth.THIRD, Enums$DayOfWeek.FRI, 1, true),
        "FDAX", "FDXM", "FDXS", "FESX", "FSXE", "FESB"); // Eurex

    addRollSettings(
        map, RollSettings.of(Enums$RollMethod.BEFORE_DOM, 10, 3, true), "FGBL", "FGBL", "FGBM",
        "FGBS", "FGBX"); // Eurex Bonds

    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_SOM, 3, true), "ZT"); // Treasuries
    addRollSettings(
        map, RollSettings.of(Enums$RollMethod.BEFORE_SOM, 1, true), "ZF", "ZN", "ZB", "TN",
        "UB"); // Treasuries

    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_BD_SOM, 0, true), "GE"); // Eurodollar
    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_SOM, 2, true), "GC"); // Gold
    addRollSettings(
        map, RollSettings.of(Enums$RollMethod.BEFORE_SOM, 3, true), "HG", "SI", "PL", "PA"); // Metals

    // Softs
    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_BD_SOM, 8, true), "CT");
    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_BD_SOM, 12, true), "CC");
    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_BD_SOM, 14, true), "KC");
    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_SOM, 3, true), "OJ");
    addRollSettings(map, RollSettings.of(Enums$RollMethod.BEFORE_SOM, 10, true), "SB");
    return map;
  }

  // Each symbol gets its own copy of the settings.
  private static void addRollSettings(Map map, RollSettings rs, String... symbols) {
    // A symbol listed twice, or again in a later call, keeps only the last settings put for it. An
    // empty symbol list adds nothing.
    for (String symbol : symbols) map.put(symbol, rs.clone());
  }

}
