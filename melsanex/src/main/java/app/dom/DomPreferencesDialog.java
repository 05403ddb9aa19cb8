/*
 * Builds a tabbed preferences dialog for one DOMPanel and passes the dialog itself to every tab as
 * both constructor arguments. A Defaults menu moves settings between that DOM and the
 * application-wide defaults in AppConfig. Each copy goes through a toJSON and fromJSON round trip,
 * so the two settings objects never share state. Saving writes the config to disk; applying and
 * resetting close the dialog.
 */
package app.dom;

import com.melsanex.common.Enums;
import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.databean.DOMSettings;

import cv.TabHost;

import javafx.scene.control.MenuButton;

import org.json.JSONObject;

/**
 * Preferences dialog of one DOMPanel. Its tabs read and edit the settings of context.
 */
public class DomPreferencesDialog extends TabHost {
  final DOMPanel context;

  public DomPreferencesDialog(DOMPanel context) {
    super();
    this.context = context;
    setTitle(getString("TITLE_DOM_PREFERENCES"));
    setIcon(Enums.Icon.PREFERENCES);

    addTab(new GeneralTab2(this, this));
    addTab(new PriceColumnSettings(this, this));
    addTab(new BidAskTab2(this, this));
    addTab(new BidAskAtTab(this, this));
    addTab(new BidAskCountsTab(this, this));
    addTab(new BidAskDeltaTab(this, this));
    addTab(new LtqTab(this, this));
    addTab(new VolumeSettingsTab(this, this));
    addTab(new DividersTab(this, this));
    addTab(new NotesTab(this, this));
    addTab(new OrderTabSettings(this, this));

    MenuButton mb = new MenuButton(getString("BTN_DEFAULTS"));
    // A clone of the DOM's settings, not the live object, becomes the default of new DOMs.
    addMenuItem(mb.getItems(), "BTN_SAVE_DEFAULTS", e -> {
      // onClose runs before the DOM's settings are serialized, so anything it does takes effect
      // before the copy is made.
      onClose();
      AppConfig.getDomSettings().fromJSON(new JSONObject(context.getDomSettings().toJSON()));
      AppConfig.saveConfig();
    });
    addMenuItem(mb.getItems(), "BTN_APPLY_DEFAULTS", e -> {
      // This overwrites the DOM's own settings in place with a JSON copy of the stored defaults.
      context.getDomSettings().fromJSON(new JSONObject(AppConfig.getDomSettings().toJSON()));
      close(false);
    });
    addMenuItem(mb.getItems(), "BTN_RESET_DEFAULTS", e -> {
      // A freshly constructed DOMSettings replaces the stored defaults, and the DOM then receives
      // a copy of them. The reset defaults are not saved here.
      AppConfig.getDomSettings().fromJSON(new JSONObject(new DOMSettings().toJSON()));
      context.getDomSettings().fromJSON(new JSONObject(AppConfig.getDomSettings().toJSON()));
      close(false);
    });
    setButtons(okButton, cancelButton, mb, helpButton);
  }

  @Override
  public int getPreferredWidth() { return 750; }

  @Override
  public int getPreferredHeight() { return 620; }
}
