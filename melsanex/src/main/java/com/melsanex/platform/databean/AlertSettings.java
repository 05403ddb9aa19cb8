/*
 * Declares each alert preference key with its default in one shared Definition, which the Settings
 * base reads through getDefinition. Values are then read by key with get or is, as Alert's
 * constructor does for the drawing keys. The e-mail switches for fills and rejections come from
 * the order settings instead, and read as false when those settings are missing.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums.Align;

import java.io.File;

/**
 * The user's alert preferences: how alerts are drawn on charts (alignment, buttons, labels, lines),
 * how a triggered alert is told (window, sound, e-mail), how long the history is kept and the warnings
 * shown. Whether fills and rejections of orders are sent by e-mail it reads from the order settings.
 */
public class AlertSettings extends Settings
{
  private static final Definition definition = new Definition()
  {
    @Override
    protected void doMapping()
    {
      map("align", Align.RIGHT);
      map("showBtns", true);
      map("showLbls", true);
      map("showLines", true);
      map("showAlert", true);
      map("playSound", true);
      map("presetSound", true);
      // soundFile is mapped by its type, File, rather than by a default value.
      map("soundFile", File.class);
      map("sendEmail", false);
      map("attachImage", false);
      map("disableWindow", false);
      map("historyDays", 30);
      map("showHistory", true);
      map("orderWarning", true);
      map("deactivateWarning", true);
      map("clearHistory", true);
    }
  };

  @Override
  protected Definition getDefinition() { return definition; }

  /** True when the fills of orders are sent by e-mail, as the order settings say. */
  public boolean isFillAlertEnabled() { return AppConfig.getOrderSettings() != null && AppConfig.getOrderSettings().isEmailOnFill(); }

  /** True when the rejections of orders are sent by e-mail, as the order settings say. */
  public boolean isRejectAlertEnabled() { return AppConfig.getOrderSettings() != null && AppConfig.getOrderSettings().isEmailOnReject(); }

  /** True when a triggered alert is sent by e-mail. */
  public boolean isSendEmail() { return is("sendEmail"); }
}
