/*
 * Keeps the same registry as BarTheme, but for a chart's background colours: a static list unique
 * by id and a current theme chosen by init or setTheme. The protected constructor derives every
 * colour from the dark flag. CustomChartTheme builds a throwaway instance of it as its source of
 * defaults.
 */
package com.melsanex.platform.common.themes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import com.melsanex.platform.common.LogMessages;

/**
 * The colours of a chart's background and furniture: the zoom box and the background of
 * cancelled orders among them. The themes are registered by id; one of them is the current theme.
 */
public class ChartTheme {
  private static final List<ChartTheme> themes = new ArrayList<>();
  private static ChartTheme current;

  protected String id, name;
  protected boolean dark;
  /**
   * Public mutable fields that painting code reads directly; the no-argument constructor leaves
   * them all null until a subclass assigns them.
   */
  public Color BACKGROUND, GRID, TEXT, ZOOM_FILL, ZOOM_LINE, CANCEL_BG, ALERT_LINE;

  protected ChartTheme() {
  }

  protected ChartTheme(String id, String nameKey, boolean dark) {
    this.id = id;
    // The name is looked up once here, not on every toString.
    this.name = LogMessages.get(nameKey);
    this.dark = dark;
    BACKGROUND = dark ? new Color(20, 24, 32) : Color.WHITE;
    GRID = dark ? new Color(50, 58, 72) : new Color(220, 225, 232);
    TEXT = dark ? new Color(210, 210, 210) : Color.BLACK;
    // The zoom fill carries alpha, 40 of 255 on dark and 30 on light, so the chart shows through
    // the box.
    ZOOM_FILL = dark ? new Color(255, 255, 255, 40) : new Color(0, 0, 128, 30);
    ZOOM_LINE = dark ? Color.LIGHT_GRAY : Color.DARK_GRAY;
    CANCEL_BG = dark ? new Color(90, 90, 90) : new Color(200, 200, 200);
    ALERT_LINE = dark ? new Color(255, 170, 0) : new Color(230, 120, 0);
  }

  /** Registers the built-in themes; twilight becomes the current one. */
  public static void init() {
    register(new ChartTheme("twilight", "THEME_CHART_TWILIGHT", true));
    register(new ChartTheme("light", "THEME_CHART_LIGHT", false));
    // Sets current only when nothing was chosen before, so a saved choice applied first survives.
    if (current == null) current = getTheme("twilight");
  }

  /** Adds the theme, replacing a registered theme with the same id. */
  public static synchronized void register(ChartTheme theme) {
    // The same replace-by-id rule as BarTheme, so a custom theme registered under a built-in id
    // takes the built-in's place.
    themes.removeIf(t -> t.getId().equals(theme.getId()));
    themes.add(theme);
  }

  public static synchronized List<ChartTheme> getThemes() {
    return new ArrayList<>(themes);
  }

  /** The theme with the id, or null when none is registered under it. */
  public static synchronized ChartTheme getTheme(String id) {
    for (ChartTheme t : themes) if (t.getId().equals(id)) return t;
    return null;
  }

  public static ChartTheme getTheme() {
    return current;
  }

  /** Makes the theme current; null leaves the current theme. */
  public static void setTheme(ChartTheme theme) {
    if (theme != null) current = theme;
  }

  public String getId() { return id; }
  public String getName() { return name; }
  public boolean isDark() { return dark; }

  @Override
  public String toString() { return name == null ? id : name; }
}
