/*
 * Builds a TabHost with five preference pages in a fixed order. It remembers, in a static field
 * shared by every instance, which page was open when a dialog last closed.
 */
package app.prefs;

import com.melsanex.common.Enums.Icon;

import cv.TabHost;

/**
 * The application's preferences: theme, alerts, e-mail, tick charts and ticker tape pages.
 */
public class PreferencesDialog extends TabHost {
  /** The page that was shown when the dialog last closed; selectPage opens it again. */
  private static int lastPage = 0;

  public PreferencesDialog() {
    super();
    setTitle(getString("TITLE_PREFERENCES"));
    setIcon(Icon.PREFERENCES);
    // The order of these calls fixes the tab indices that lastPage stores.
    addTab(new ThemePreferencesPage(this));
    addTab(new AlertsPage(this));
    addTab(new EmailPage(this));
    addTab(new TickChartsPage(this));
    addTab(new TickerTapePage(this));
    setButtons(okButton, cancelButton, helpButton);
  }

  /** Shows the page that was open when the dialog was last closed. */
  public void selectPage() {
    selectTab(lastPage);
  }

  @Override
  protected void onClose() {
    // Recorded before the superclass closes the dialog.
    lastPage = getSelectedIndex();
    super.onClose();
  }

  @Override
  public int getPreferredWidth() { return 700; }

  @Override
  public int getPreferredHeight() { return 600; }
}
