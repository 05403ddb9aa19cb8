/*
 * Keeps a static registry of bar themes, unique by id, and one current theme; each instance holds
 * the colours a chart reads to paint bars, markers and study lines. init must run before
 * getTheme() returns anything, because current starts null and only init or setTheme assign it.
 * The price-bar colours start null until a theme sets them. The marker, study and indicator
 * colours start with the defaults declared here. The registry list is guarded by the class lock.
 */
package com.melsanex.platform.common.themes;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import com.melsanex.platform.common.LogMessages;

import telmera.AquaBarTheme;
import telmera.CaribbeanBarTheme;
import telmera.EdgeXBarTheme;
import telmera.LightGreenBarTheme;
import telmera.PastelBarTheme;
import telmera.StandardBarTheme;

/**
 * The colours of a chart's bars, markers and study lines. The themes are registered by id; one of
 * them is the current theme. A theme is made for a dark or a light chart background.
 */
public class BarTheme {
  /**
   * Kept in registration order; registering an id again moves that theme to the end.
   */
  private static final List<BarTheme> themes = new ArrayList<>();
  /**
   * Null until init or setTheme; init assigns it only while it is still null, so a theme chosen
   * before init survives it.
   */
  private static BarTheme current;

  protected boolean dark;
  private String id, name;

  /**
   * CustomBarTheme finds these instance Color fields by name through reflection, so renaming a
   * field changes the saved attribute it reads.
   */
  protected Color priceUpBar, priceUpBarFill, priceUpBarFlat;
  protected Color priceDownBar, priceDownBarFill, priceDownBarFlat;
  protected Color priceFlatBar, priceFlatBarFill, priceFlatBarFlat;
  protected Color priceInsideBar, priceInsideBarFill, priceInsideBarFlat;
  protected Color priceOutsideBar, priceOutsideBarFill, priceOutsideBarFlat;
  protected Color priceMarkerFill = Color.BLACK, markerFill = new Color(65, 105, 225);
  protected Color upMarkerFill = new Color(0, 200, 0), downMarkerFill = Color.RED, markerLine = Color.DARK_GRAY;
  protected Color topFill, bottomFill, priceLine, priceUnselected = Color.GRAY;
  protected Color studyLine = new Color(0, 120, 255), studyLine2 = Color.RED, studyLine3 = new Color(0, 170, 0);
  protected Color studyBar = new Color(135, 206, 235), instrumentLine = Color.GRAY;
  protected Color indicatorUp = new Color(0, 200, 0), indicatorDown = Color.RED, indicatorOutline = Color.GRAY;

  /** Registers the built-in themes; the standard theme becomes the current one. */
  public static void init() {
    register(new StandardBarTheme());
    register(new AquaBarTheme());
    register(new CaribbeanBarTheme());
    register(new EdgeXBarTheme());
    register(new LightGreenBarTheme());
    register(new PastelBarTheme());
    // Runs after the registrations so the lookup by id can find the standard theme.
    if (current == null) current = getTheme("standard");
  }

  /** Adds the theme, replacing a registered theme with the same id. */
  public static synchronized void register(BarTheme theme) {
    // Replacing rather than appending keeps ids unique, so getTheme(id) has one answer; calling
    // init twice still leaves six themes.
    themes.removeIf(t -> t.getId().equals(theme.getId()));
    themes.add(theme);
  }

  public static synchronized List<BarTheme> getThemes() {
    // Returns a copy, so callers can iterate over it while another thread registers a theme.
    return new ArrayList<>(themes);
  }

  /** The themes made for a dark (or a light) chart background. */
  public static synchronized List<BarTheme> getThemes(boolean dark) {
    List<BarTheme> list = new ArrayList<>();
    // Filters on the dark flag and keeps the registration order.
    for (BarTheme t : themes) if (t.dark == dark) list.add(t);
    return list;
  }

  /** The theme with the id, or null when none is registered under it. */
  public static synchronized BarTheme getTheme(String id) {
    for (BarTheme t : themes) if (t.getId().equals(id)) return t;
    return null;
  }

  public static BarTheme getTheme() {
    return current;
  }

  /** Makes the theme current; null leaves the current theme. */
  public static void setTheme(BarTheme theme) {
    // Ignoring null means getTheme() stays non-null once any theme has been set.
    if (theme != null) current = theme;
  }

  protected String getString(String key, Object... args) {
    return LogMessages.get(key, args);
  }

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public boolean isDark() { return dark; }

  /** Sets the outline, the fill and the flat (hollow) colour of up bars. */
  public void setBarUp(Color c) { priceUpBar = priceUpBarFill = priceUpBarFlat = c; }
  /**
   * Like setBarUp, each of these setters gives the outline, fill and flat colour one value; assign
   * the fields directly to make them differ.
   */
  public void setBarDown(Color c) { priceDownBar = priceDownBarFill = priceDownBarFlat = c; }
  public void setBarNeutral(Color c) { priceFlatBar = priceFlatBarFill = priceFlatBarFlat = c; }
  public void setBarInside(Color c) { priceInsideBar = priceInsideBarFill = priceInsideBarFlat = c; }
  public void setBarOutside(Color c) { priceOutsideBar = priceOutsideBarFill = priceOutsideBarFlat = c; }
  public void setTopFill(Color c) { topFill = c; }
  public void setBottomFill(Color c) { bottomFill = c; }
  public void setPriceLine(Color c) { priceLine = c; }

  /** The outline and the fill of a bar that closes above (up), below (down) or at its open. */
  public Color getBarLine(boolean up, boolean down) { return up ? priceUpBar : down ? priceDownBar : priceFlatBar; }
  /**
   * As in getBarLine, up wins when both flags are true, and neither flag gives the flat colours.
   */
  public Color getBarFill(boolean up, boolean down) { return up ? priceUpBarFill : down ? priceDownBarFill : priceFlatBarFill; }

  public Color getStudyLine() { return studyLine; }
  public Color getStudyLine2() { return studyLine2; }
  public Color getStudyLine3() { return studyLine3; }
  public Color getStudyBar() { return studyBar; }

  @Override
  public String toString() { return name == null ? id : name; }
}
