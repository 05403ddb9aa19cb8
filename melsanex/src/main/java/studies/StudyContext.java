/*
 * Wraps one settings object and hands it out under every role the settings pages ask for: the held
 * settings, the toolbar settings and the source of the descriptor.
 */
package studies;

import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.SettingsDescriptor;

import model.SettingsHolder;

/**
 * A study as its settings pages see it: its settings (which also hold the toolbar editor's
 * choices) and the descriptor that lays them out.
 */
public class StudyContext implements SettingsHolder
{
  private final Settings settings;

  public StudyContext(Settings settings)
  {
    this.settings = settings;
  }

  @Override
  public Settings getSettings() { return settings; }

  /**
   * Returns the holder the settings pages write their changes to.
   */
  public SettingsHolder getSettingsHolder() { return this; }

  /**
   * Returns the settings that carry the names shown in the study's toolbar editor.
   */
  public Settings getToolbarSettings() { return settings; }

  /**
   * The descriptor is read from the settings on each call, so it always matches the wrapped
   * settings.
   */
  public SettingsDescriptor getSettingsDescriptor() { return settings.getDescriptor(); }
}
