/*
 * Keeps one shared SoundSettings object behind a singleton. The setters store each event's sound
 * as an absolute path under a fixed key, and the static accessors hand out that same object for
 * saving and reloading. Until a setter runs, the definition gives every event an empty path and
 * disableAll false.
 */
package com.melsanex.platform.common;

import com.melsanex.platform.databean.Settings;

import java.io.File;

/**
 * The sounds played on order and connection events: one sound file per event, and a switch that
 * turns them all off. The choices are kept in settings that AppConfig writes and reads back.
 */
public class SoundManager
{
  /**
   * Created when the class loads, so getInstance never returns null and every caller shares one
   * settings object.
   */
  private static final SoundManager instance = new SoundManager();

  private final SoundSettings settings = new SoundSettings();

  public static SoundManager getInstance() { return instance; }

  /** The settings to save; getSoundSettings is the same object, for reading them back. */
  public static SoundSettings getSounds() { return instance.settings; }
  public static SoundSettings getSoundSettings() { return instance.settings; }

  public void setDisableAll(boolean b) { settings.set("disableAll", b); }
  public void setOrderCreatedSound(File f) { setSound("orderCreated", f); }
  public void setOrderModifiedSound(File f) { setSound("orderModified", f); }
  public void setOrderRejectedSound(File f) { setSound("orderRejected", f); }
  public void setOrderCancelledSound(File f) { setSound("orderCancelled", f); }
  public void setOrderFilledSound(File f) { setSound("orderFilled", f); }
  public void setOrderPartiallyFilledSound(File f) { setSound("orderPartiallyFilled", f); }
  public void setConnectedSound(File f) { setSound("connected", f); }
  public void setDisconnectedSound(File f) { setSound("disconnected", f); }
  public void setAlertActivatedSound(File f) { setSound("alertActivated", f); }

  /** A null file leaves the event silent. */
  private void setSound(String event, File f)
  {
    // The empty string is the value the definition maps as the default, so passing null puts the
    // event back in its unset state.
    settings.set(event, f == null ? "" : f.getAbsolutePath());
  }

  public static class SoundSettings extends Settings
  {
    private static final Definition DEFINITION = new Definition() {
      @Override
      protected void doMapping()
      {
        map("disableAll", false);
        // Each name here matches one that a setter above passes to setSound, so a new event needs
        // both a setter and an entry here.
        for (String event : new String[] { "orderCreated", "orderModified", "orderRejected", "orderCancelled",
            "orderFilled", "orderPartiallyFilled", "connected", "disconnected", "alertActivated" })
          map(event, "");
      }
    };

    @Override
    protected Definition getDefinition() { return DEFINITION; }
  }
}
