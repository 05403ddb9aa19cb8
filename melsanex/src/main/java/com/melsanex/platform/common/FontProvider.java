/*
 * Supplies AWT fonts and one text style for the UI, mostly by passing a Mac and a Windows font
 * spec to createFont. createFont picks a spec by operating system, maps Arial names to SansSerif
 * on Mac and adds a size offset from the brand font size setting. The uncached getters build a new
 * Font on each call, so a changed setting shows up in fonts fetched later. The two button fonts
 * and the bold white style are computed once and kept in static fields. The public static Font
 * fields are built at class load with fixed sizes and get no offset.
 */
package com.melsanex.platform.common;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.TextStyle;
import brand.BrandConfig;

import java.awt.Color;
import java.awt.Font;

import javafx.scene.control.Button;

/** Provides commonly used font objects */
public class FontProvider
{
  /**
   * Derives the font JavaFX gives a plain button: a throwaway Button has its CSS applied so
   * getFont reflects the styled value, and the result is converted to AWT. The static cache is
   * read after UIUtil.runAndWait returns, and later calls return that cached font without touching
   * JavaFX.
   */
  public static Font getDefaultButtonFont()
  {
    if (defaultButtonFontCache != null) return defaultButtonFontCache;
    UIUtil.runAndWait(() -> {
      Button fxButton = new Button();
      fxButton.applyCss();
      defaultButtonFontCache = UIUtil.toAwtFont(fxButton.getFont());
    });
    return defaultButtonFontCache;
  }
  private static Font defaultButtonFontCache;

  /**
   * Works like getDefaultButtonFont but sets an inline bold font-weight before CSS is applied.
   * Unlike the other getters it is an instance method, yet its cache is static and so shared by
   * all instances.
   */
  public Font getBoldButtonFont()
  {
    if (boldButtonFontCache != null) return boldButtonFontCache;
    UIUtil.runAndWait(() -> {
      Button fxButton = new Button();
      fxButton.setStyle("-fx-font-weight: bold;");
      fxButton.applyCss();
      boldButtonFontCache = UIUtil.toAwtFont(fxButton.getFont());
    });
    return boldButtonFontCache;
  }
  private static Font boldButtonFontCache;


  /**
   * With no setting offset this gives 13pt on both systems; with a LARGE setting (+8) it gives
   * 21pt.
   */
  public static Font getStandardFont() {
    return createFont("Arial", Font.PLAIN, 13f, "Default", Font.PLAIN, 13f);
  }

  public static Font getFont9() {
    return createFont("Arial", Font.PLAIN, 9f, "Default", Font.PLAIN, 9f);
  }

  public static Font getDefaultFont13() {
    return createFont("Arial", Font.PLAIN, 13f, "Default", Font.PLAIN, 13f);
  }

  /**
   * Sizes differ by system: 14pt on Mac and others, 13pt on Windows, each before the setting
   * offset.
   */
  public static Font getLargeFont14() {
    return createFont("Arial", Font.PLAIN, 14f, "Default", Font.PLAIN, 13f);
  }

  /**
   * Only Windows gets 11pt here; Mac and other systems get 12pt.
   */
  public static Font getSmallFont11() {
    return createFont("Arial", Font.PLAIN, 12f, "Default", Font.PLAIN, 11f);
  }

  public static Font getFont12() {
    return createFont("Arial", Font.PLAIN, 12f, "Default", Font.PLAIN, 12f);
  }

  public static Font getBoldSansFont12() {
    return createFont("SansSerif", Font.BOLD, 12f, "Default", Font.BOLD, 12f);
  }

  public static Font getBoldFont13() {
    return createFont("Arial", Font.BOLD, 13f, "Default", Font.BOLD, 13f);
  }

  public static Font getPlainFont13() {
    return createFont("Arial", Font.PLAIN, 13f, "Default", Font.PLAIN, 13f);
  }

  public static Font getPlainFont13Alt() {
    return createFont("Arial", Font.PLAIN, 13f, "Default", Font.PLAIN, 13f);
  }

  public static Font getPlainFont13Alt2() {
    return createFont("Arial", Font.PLAIN, 13f, "Default", Font.PLAIN, 13f);
  }

  public static Font getFont12Plain() {
    return createFont("Arial", Font.PLAIN, 12f, "Default", Font.PLAIN, 12f);
  }

  public static Font getFont11Plain() {
    return createFont("Arial", Font.PLAIN, 11f, "Default", Font.PLAIN, 11f);
  }

  public static Font getBoldFont12() {
    return createFont("Arial", Font.BOLD, 12f, "Default", Font.BOLD, 12f);
  }

  public static Font getFont11PlainAlt() {
    return createFont("Arial", Font.PLAIN, 11f, "Default", Font.PLAIN, 11f);
  }

  public static Font getFont12PlainAlt() {
    return createFont("Arial", Font.PLAIN, 12f, "Default", Font.PLAIN, 12f);
  }

  public static Font getBoldFont12Alt() {
    return createFont("Arial", Font.BOLD, 12f, "Default", Font.BOLD, 12f);
  }

  public static Font getFont12PlainAlt2() {
    return createFont("Arial", Font.PLAIN, 12f, "Default", Font.PLAIN, 12f);
  }

  public static Font getFont12PlainAlt3() {
    return createFont("Arial", Font.PLAIN, 12f, "Default", Font.PLAIN, 12f);
  }

  public static Font getBoldFont13Alt() {
    return createFont("Arial", Font.BOLD, 13f, "Default", Font.BOLD, 13f);
  }

  public static Font getBoldFont12Alt2() {
    return createFont("Arial", Font.BOLD, 12f, "Default", Font.BOLD, 12f);
  }

  public static Font getBoldFont12Alt3() {
    return createFont("Arial", Font.BOLD, 12f, "Default", Font.BOLD, 12f);
  }

  public static Font getFont11PlainAlt2() {
    return createFont("Arial", Font.PLAIN, 11f, "Default", Font.PLAIN, 11f);
  }

  public static Font getBoldFont12Point5() {
    return createFont("Arial", Font.BOLD, 12.5f, "Default", Font.BOLD, 12.5f);
  }

  /**
   * Built on the first call and reused, so the setting offset in effect at that first call stays
   * fixed for later callers; the font is bold 12.5pt plus that offset.
   */
  public static TextStyle getBoldWhiteTextStyle() {
    if (boldWhiteTextStyle != null) return boldWhiteTextStyle;
    return boldWhiteTextStyle = new TextStyle(createFont("Arial", Font.BOLD, 12.5f, "Default", Font.BOLD, 12.5f), Color.white, null);
  }
  private static TextStyle boldWhiteTextStyle;

  public static Font getFont11PlainAlt3() {
    return createFont("Arial", Font.PLAIN, 11f, "Default", Font.PLAIN, 11f);
  }

  public static Font getBoldFont11() {
    return createFont("Arial", Font.BOLD, 11f, "Default", Font.BOLD, 11f);
  }

  public static Font getFont11PlainAlt4() {
    return createFont("Arial", Font.PLAIN, 11f, "Default", Font.PLAIN, 11f);
  }

  public static Font getBoldFont11Alt() {
    return createFont("Arial", Font.BOLD, 11f, "Default", Font.BOLD, 11f);
  }

  public static Font getBoldFont12Alt4() {
    return createFont("Arial", Font.BOLD, 12f, "Default", Font.BOLD, 12f);
  }

  public static Font getHugeFont40() {
    return createFont("Arial", Font.BOLD, 40f, "Default", Font.BOLD, 40f);
  }

  public static Font getBoldFont22() {
    return createFont("Arial", Font.BOLD, 22f, "Default", Font.BOLD, 22f);
  }

  /**
   * Goes straight to UIUtil.createPlatformFont, so neither this class's Mac name mapping nor its
   * size offset applies; the same holds for getFont12Default and getBlackFont10.
   */
  public static Font getTitleFont20() {
    return UIUtil.createPlatformFont("Arial", Font.PLAIN, 20, "Arial", Font.PLAIN, 20);
  }

  public static Font getFont14Plain() {
    return createFont("Arial", Font.PLAIN, 14f, "Default", Font.PLAIN, 14f);
  }

  public static Font getBoldFont15() {
    return createFont("Arial", Font.BOLD, 15f, "Default", Font.BOLD, 15f);
  }

  public static Font getBoldFont13Alt2() {
    return createFont("Arial", Font.BOLD, 13f, "Default", Font.BOLD, 13f);
  }

  public static Font getFont12PlainAlt4() {
    return createFont("Arial", Font.PLAIN, 12f, "Default", Font.PLAIN, 12f);
  }

  /**
   * Mac and other systems get 13pt, Windows 12pt.
   */
  public static Font getFont13Plain12() {
    return createFont("Arial", Font.PLAIN, 13f, "Default", Font.PLAIN, 12f);
  }

  /**
   * Evaluated once at class load, so the platform choice is fixed then and the sizes ignore the
   * font size setting; the Alt and Alt2 fields are separate but equal Font objects.
   */
  public static Font sansFont24 = new Font(CommonUtil.isMac() ? "SansSerif" : "Arial", Font.PLAIN, 24);
  public static Font sansFont24Alt = new Font(CommonUtil.isMac() ? "SansSerif" : "Arial", Font.PLAIN, 24);
  public static Font sansFont24Alt2 = new Font(CommonUtil.isMac() ? "SansSerif" : "Arial", Font.PLAIN, 24);
  public static Font serifFont22 = new Font(CommonUtil.isMac() ? "Serif" : "Times New Roman", Font.PLAIN, 22);
  public static Font serifFont22Alt = new Font(CommonUtil.isMac() ? "Serif" : "Times New Roman", Font.PLAIN, 22);
  public static Font serifFont22Alt2 = new Font(CommonUtil.isMac() ? "Serif" : "Times New Roman", Font.PLAIN, 22);
  public static Font sansFont20 = new Font(CommonUtil.isMac() ? "SansSerif" : "Arial", Font.PLAIN, 20);
  public static Font sansFont20Alt = new Font(CommonUtil.isMac() ? "SansSerif" : "Arial", Font.PLAIN, 20);
  public static Font sansFont20Alt2 = new Font(CommonUtil.isMac() ? "SansSerif" : "Arial", Font.PLAIN, 20);
  public static Font serifFont18 = new Font(CommonUtil.isMac() ? "Serif" : "Times New Roman", Font.PLAIN, 18);
  public static Font serifFont18Alt = new Font(CommonUtil.isMac() ? "Serif" : "Times New Roman", Font.PLAIN, 18);
  public static Font serifFont18Alt2 = new Font(CommonUtil.isMac() ? "Serif" : "Times New Roman", Font.PLAIN, 18);
  public static Font sansFont12 = new Font(CommonUtil.isMac() ? "SansSerif" : "Arial", Font.PLAIN, 12);
  public static Font sansFont12Alt = new Font(CommonUtil.isMac() ? "SansSerif" : "Arial", Font.PLAIN, 12);
  public static Font sansFont12Alt2 = new Font(CommonUtil.isMac() ? "SansSerif" : "Arial", Font.PLAIN, 12);
  public static Font serifFont12 = new Font(CommonUtil.isMac() ? "Serif" : "Times New Roman", Font.PLAIN, 12);
  public static Font serifFont12Alt = new Font(CommonUtil.isMac() ? "Serif" : "Times New Roman", Font.PLAIN, 12);
  public static Font serifFont12Alt2 = new Font(CommonUtil.isMac() ? "Serif" : "Times New Roman", Font.PLAIN, 12);

  public static Font getFont12Default() {
    return UIUtil.createPlatformFont("Arial", Font.PLAIN, 12, "Default", Font.PLAIN, 12);
  }

  public static Font getBlackFont10() {
    // Passes three name, style and size triples, where the other createPlatformFont calls pass
    // two.
    return UIUtil.createPlatformFont("Arial Black", Font.PLAIN, 10, "Arial", Font.PLAIN, 10, "Arial", Font.PLAIN, 10);
  }

  /** Picks the platform's font and adds the size adjustment of the user's font size setting. */
  public static Font createFont(String macName, int macStyle, float macSize, String winName, int winStyle, float winSize) {
    // Only the Mac values are rewritten: Arial becomes SansSerif and Arial Black becomes bold
    // SansSerif, while the Windows name is passed through as given.
    if (com.melsanex.common.CommonUtil.isMac()) {
      if (com.melsanex.common.CommonUtil.isEqual(macName, "Arial")) macName = "SansSerif";
      if (com.melsanex.common.CommonUtil.isEqual(macName, "Arial Black")) {
        macName = "SansSerif";
        macStyle = Font.BOLD;
      }
    }
    // Windows uses the win values and every other system, Mac or not, uses the possibly rewritten
    // mac values. The offset is added to the float size, so getSmallFont11 with a SMALL setting
    // gives 12 - 2 = 10pt on Mac.
    if (com.melsanex.common.CommonUtil.isWindows())
      return UIUtil.createFont(winName, winStyle, winSize + getSizeAdjustment());
    else
      return UIUtil.createFont(macName, macStyle, macSize + getSizeAdjustment());
  }

  /**
   * Maps the brand font size setting to a point offset. Any setting not listed here adds 0, and
   * the switch throws NullPointerException if the setting is null.
   */
  private static int getSizeAdjustment() {
    switch (BrandConfig.getFontSize()) {
      case SMALL: return -2;
      case MEDIUM: return 2;
      case MED_LARGE: return 4;
      case LARGE: return 8;
      case EXTRA_LARGE: return 12;
      default: return 0;
    }
  }
}
