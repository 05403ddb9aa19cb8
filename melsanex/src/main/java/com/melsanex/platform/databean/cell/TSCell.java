/*
 * Renders one column of a time-and-sales row: it colours the cell by comparing the tick's trade
 * price with its bid and ask, then writes the price, time or other property as text. format
 * applies its styles in rising precedence (panel text colour, row format, at-bid or at-ask font,
 * above-ask or below-bid font, big-size font), because each later setFrom overwrites what an
 * earlier one set. fixFg and fixBg fill in a missing foreground or background with up or down
 * colours before a font is applied. Price and time text are shortened by the formats chosen in the
 * panel settings.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Colors2;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.RowFormat;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TSSettings;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.sdk.common.FontInfo;

import app.dom.TimeSalesPanel;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;

import bars.Tick2;
import com.melsanex.platform.common.TimeFormatter;

public class TSCell extends BaseCell {
  /**
   * Shared by every instance and set only once, by the first constructor, from the theme in effect
   * at that moment.
   */
  static Color UP_FG, DOWN_FG;

  public TSCell(TableColumnInfo col, RowFormatSource formatSrc) {
    super(col, formatSrc);
    if (UP_FG == null) {
      UP_FG = UIUtil.toAwtColor(BaseCell.getPriceUpColor(UIUtil.darkTheme));
      DOWN_FG = UIUtil.toAwtColor(BaseCell.getPriceDownColor(UIUtil.darkTheme));
    }
  }

  /**
   * Returns a copy that uses the up or down colour when an enabled font has no text colour of its
   * own; null or disabled fonts come back unchanged, and setFrom then ignores them.
   */
  FontInfo fixFg(FontInfo font, boolean up) {
    if (font == null || !font.isEnabled()) return font;
    if (font.getColor() == null)
      return new FontInfo(font.getFont(), up ? UP_FG : DOWN_FG, font.getBgColor(), font.isEnabled());
    return font;
  }

  /**
   * Like fixFg but for the background: an enabled font without a background gets green for up
   * ticks and red for down ticks.
   */
  FontInfo fixBg(FontInfo font, boolean up) {
    if (font == null || !font.isEnabled()) return font;
    if (font.getBgColor() == null)
      return new FontInfo(font.getFont(), font.getColor(), up ? Colors2.GREEN : Colors2.RED, font.isEnabled());
    return font;
  }

  @Override
  protected void format(PropertyHolder source, Object value) {
    // Without a config there are no settings to style from, so the cell keeps whatever text and
    // colours it had.
    if (info == null || info.getConfig() == null) return;
    // The cast assumes the column's config is always a TimeSalesPanel.
    TSSettings settings = ((TimeSalesPanel)info.getConfig()).getTSSettings();
    Tick2 tick = (Tick2)source;

    if (settings.getTextColor() != null)
      renderer.setTextColor(UIUtil.toFxColor(settings.getTextColor()));
    else if (isDark())
      renderer.setTextWhite();
    else renderer.setTextBlack();

    // The row format comes after the base text colour so it can override it.
    if (formatSrc != null) {
      RowFormat format = formatSrc.getFormat(getTableRow());
      if (format != null) {
        if (format.getBackground() != null) renderer.setBGColor(format.getBackground());
        if (format.getForeground() != null) renderer.setTextColor(format.getForeground());
      }
    }

    renderer.setFrom(tick.isAskTick() ? fixFg(settings.getAtAskFont(), true) : fixFg(settings.getAtBidFont(), false));
    // A zero ask or bid is treated as absent and skips the comparison; for example, with ask 10.05
    // and price 10.06 the above-ask font replaces the at-ask one.
    if (tick.getAskPrice() != 0 && tick.getPrice() > tick.getAskPrice())
      renderer.setFrom(fixFg(settings.getAboveAskFont(), true));
    if (tick.getBidPrice() != 0 && tick.getPrice() < tick.getBidPrice())
      renderer.setFrom(fixFg(settings.getBelowBidFont(), false));
    // Big trades are those with volume at or above the threshold; with big-size-only set, only the
    // volume column gets the big font, otherwise every column of the row does.
    if (settings.isBigSizeEnabled() && tick.getVolumeAsFloat() >= settings.getBigSize() && (!settings.isBigSizeOnly() || "volume".equals(info.getProperty())))
      renderer.setFrom(tick.isAskTick() ? fixBg(settings.getAtAskBigFont(), true) : fixBg(settings.getAtBidBigFont(), false));

    String text = "";
    // Price properties are first formatted by the row item, then trimmed to the configured number
    // of trailing digits.
    if (CommonUtil.isOneOf(getProperty(), "price", "askPrice", "bidPrice"))
      text = formatPrice(settings.getPriceFormat(), source.format(getProperty()));
    else if ("time".equals(getProperty())) {
      text = formatTime(settings.getTimeFormat(), tick.getTime());
    }
    else
      text = source.format(getProperty());
    renderer.setText(text);
    renderer.postUpdate();
  }

  private static String formatPrice(Enums.TSPriceFormat pfmt, String price) {
    if (pfmt == null) pfmt = Enums.TSPriceFormat.FULL;
    switch(pfmt) {
    case FULL:
      return price;
    case LAST6:
      return formatPrice(price, 6);
    case LAST5:
      return formatPrice(price, 5);
    case LAST4:
      return formatPrice(price, 4);
    case LAST3:
      return formatPrice(price, 3);
    case LAST2:
      return formatPrice(price, 2);
    }
    return price;
  }

  /**
   * A null format falls back to the full timestamp; every other value picks one of the shared
   * SimpleDateFormat instances below.
   */
  private static String formatTime(Enums.TSTimeFormat fmt, long time) {
    if (fmt == null) fmt = Enums.TSTimeFormat.FULL;
    switch(fmt) {
    case FULL:
      return TimeFormatter.format(time);
    case HH_MM_SS:
      return formatTime(HH_mm_ss, time);
    case MM_SS:
      return formatTime(mm_ss, time);
    case HH_MM:
      return formatTime(HH_mm, time);
    case MM:
      return formatTime(mm, time);
    case SS:
      return formatTime(ss, time);

    case HH_MM_SS_ZZZ:
      return formatTime(HH_mm_ss_SSS, time);
    case MM_SS_ZZZ:
      return formatTime(mm_ss_SSS, time);
    case SS_ZZZ:
      return formatTime(ss_SSS, time);
    }
    return TimeFormatter.format(time);
  }

  private static String formatTime(SimpleDateFormat sdf, long time) {
    // SimpleDateFormat is not thread-safe and these instances are shared statically, so each one
    // is locked while in use; its time zone is reset whenever AppConfig returns a different
    // TimeZone object.
    synchronized(sdf) {
      if (sdf.getTimeZone() != AppConfig.getTimeZone())
        sdf.setTimeZone(AppConfig.getTimeZone());
      return sdf.format(new Date(time));
    }
  }

  /**
   * Scans from the end, counting only digits, so separators are kept but not counted: "1234.56"
   * with 4 digits returns "34.56". A string with fewer digits than asked for is returned whole.
   */
  private static String formatPrice(String price, int digitsLeft) {
    for(int i = price.length()-1; i >= 0; i--) {
      if (Character.isDigit(price.charAt(i))) digitsLeft--;
      if (digitsLeft == 0) return price.substring(i);
    }
    return price;
  }

  /**
   * Shared by every cell; formatTime synchronizes on each instance before using it.
   */
  static SimpleDateFormat HH_mm_ss = new SimpleDateFormat("HH:mm:ss");
  static SimpleDateFormat mm_ss = new SimpleDateFormat("mm:ss");
  static SimpleDateFormat HH_mm = new SimpleDateFormat("HH:mm");
  static SimpleDateFormat mm = new SimpleDateFormat("mm");
  static SimpleDateFormat ss = new SimpleDateFormat("ss");
  static SimpleDateFormat HH_mm_ss_SSS = new SimpleDateFormat("HH:mm:ss.SSS");
  static SimpleDateFormat mm_ss_SSS = new SimpleDateFormat("mm:ss.SSS");
  static SimpleDateFormat ss_SSS = new SimpleDateFormat("ss.SSS");
}
