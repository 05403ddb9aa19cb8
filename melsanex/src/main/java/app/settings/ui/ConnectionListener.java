/*
 * Copies a study's bar settings into editable fields when constructed. It falls back to the
 * descriptor's default and then to built-in defaults. save writes all three values back as one new
 * BarInfo, and the settings are not changed until then.
 */
package app.settings.ui;

import com.melsanex.platform.sdk.common.BarInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.BarDescriptor;

import java.awt.Color;

/**
 * The bars setting of a study as BarPropertiesDialog edits it: colour, display flag and bar width
 * (null for automatic width, stored as a fixed width of 0). save writes them back to the settings.
 */
public class ConnectionListener {
  private final BarDescriptor descriptor;
  private final Settings settings;
  private Color color;
  private Integer barWidth;
  private boolean displayed;

  public ConnectionListener(BarDescriptor descriptor, Settings settings) {
    this.descriptor = descriptor;
    this.settings = settings;
    BarInfo info = settings.getBars(descriptor.getId());
    // Settings without an entry for this id fall back to the descriptor's default value.
    if (info == null) info = (BarInfo) descriptor.getDefaultValue();
    color = info == null ? null : info.getColor();
    // A fixed width of 0 or below reads as null, meaning automatic, while a width of 3 stays 3.
    barWidth = info == null || info.getFixedWidth() <= 0 ? null : info.getFixedWidth();
    // With no info at all, the bars are shown, the colour is null and the width is automatic.
    displayed = info == null || info.isEnabled();
  }

  public BarDescriptor getDescriptor() { return descriptor; }

  public Color getColor() { return color; }

  public void setColor(Color color) { this.color = color; }

  public boolean isDisplayed() { return displayed; }

  public void setDisplayed(boolean displayed) { this.displayed = displayed; }

  public Integer getBarWidth() { return barWidth; }

  public void setBarWidth(Integer barWidth) { this.barWidth = barWidth; }

  public void save() {
    // A null width is saved as 0, so a width that was automatic reads back as null the next time.
    settings.setBars(descriptor.getId(), new BarInfo(color, barWidth == null ? 0 : barWidth, displayed));
  }
}
