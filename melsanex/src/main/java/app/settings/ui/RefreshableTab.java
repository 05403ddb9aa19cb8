package app.settings.ui;

/**
 * An extra settings tab that SettingsPane.refreshExtraTabs builds again, so that it shows changes
 * made on the other tabs.
 */
public interface RefreshableTab {
}
