/*
 * Hosts the general, colors and filter tabs around a TimeSalesPanel, and each tab reads its
 * settings through the shared settingsModel field. A defaults menu saves the current settings as
 * the stored Time & Sales defaults, applies the stored defaults to the panel, or resets them to a
 * fresh TSSettings. Each change to the panel is followed by reloading its ticks and rebuilding its
 * toolbar.
 */
package app.dom;

import com.melsanex.common.Enums;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.TSSettings;

import cv.TabHost;

import javafx.scene.control.MenuButton;

public class TsPreferencesDialog extends TabHost {
  TimeSalesPanel settingsModel;

  public TsPreferencesDialog(TimeSalesPanel settingsModel) {
    super();
    this.settingsModel = settingsModel;
    setTitle(getString("TITLE_TS_PREFERENCES"));
    setIcon(Enums.Icon.PREFERENCES);
    setResizable(false);

    addTab(new GeneralTab(this, this));
    addTab(new ColorsTab(this, this));
    addTab(new FilterTab(this, this));

    MenuButton mb = new MenuButton(getString("BTN_DEFAULTS"));
    // Fields are loaded from the default settings first, and then a clone of the panel's
    // TSSettings is stored, so AppConfig does not hold the panel's own instance.
    addMenuItem(mb.getItems(), "BTN_SAVE_DEFAULTS", e -> {
      loadFields(getDefaultSettings());
      TSSettings cdpSettings = (TSSettings) settingsModel.getTSSettings().clone();
      AppConfig.setTimeSalesSettings(cdpSettings);
      enableFields();
    });
    addMenuItem(mb.getItems(), "BTN_APPLY_DEFAULTS", e -> {
      // The stored defaults are copied into the panel through a JSON round trip. Apply is then
      // disabled, because the panel already holds these values.
      settingsModel.fromJSON(new org.json.JSONObject(AppConfig.getTimeSalesSettings().toJSON()));
      settingsModel.reloadTicks();
      settingsModel.rebuildToolBar();
      setApplyEnabled(false);
    });
    addMenuItem(mb.getItems(), "BTN_RESET_DEFAULTS", e -> {
      // A new TSSettings replaces the stored defaults and then goes into the panel by the same
      // path as applying defaults.
      AppConfig.setTimeSalesSettings(new TSSettings());
      settingsModel.fromJSON(new org.json.JSONObject(AppConfig.getTimeSalesSettings().toJSON()));
      settingsModel.reloadTicks();
      settingsModel.rebuildToolBar();
      setApplyEnabled(false);
    });
    setButtons(okButton, cancelButton, mb, createHelpButton());
  }

  @Override
  public int getPreferredWidth() {
    return 700;
  }

  @Override
  public int getPreferredHeight() {
    return 600;
  }

  @Override
  protected void applyChanges() {
    // The superclass runs first, so the settings are written before the panel restyles its grid
    // and reloads.
    super.applyChanges();
    settingsModel.updateGridStyle();
    settingsModel.reloadTicks();
    settingsModel.rebuildToolBar();
  }
}
