/*
 * Hosts settings pages, each a SettingsTab, as the tabs of a preferences dialog. addTab builds
 * each page and keeps it in the tabs list in the same order as the tab pane. loadFields fills
 * every page from the settings. When OK is pressed, onClose applies every page's changes, but only
 * if the applyEnabled flag is set or some page reports a change; then the dialog closes. The pages
 * share the applyEnabled flag through setApplyEnabled. They also get enableFields, destroy and the
 * help button, which shows the selected page's message.
 */
package cv;

import com.melsanex.platform.databean.Settings;

import controls.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

/**
 * A preferences dialog whose pages are SettingsTabs, one tab each. OK applies the pending changes
 * of every page (onClose) and closes; Cancel closes and leaves the settings as they were.
 */
public class TabHost extends BaseDialog {
  private final TabPane tabPane = new TabPane();
  private final List<SettingsTab> tabs = new ArrayList<>();
  /**
   * Set by the pages and by loadFields; onClose clears it after deciding whether to apply.
   */
  private boolean applyEnabled;

  public TabHost() {
    super(null, true);
    // The user can't close tabs, so the tabs list and the tab pane keep the same pages in the same
    // order.
    tabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);
    setContent(tabPane);
    // onClose runs before close, so the pages write their values while the dialog and its controls
    // still exist.
    okButton = createOkButton(e -> {
      onClose();
      close(false);
    });
    cancelButton = createCancelButton();
    helpButton = createHelpButton();
    setButtons(okButton, cancelButton);
    // Size and field state are set on each showing, not once, so fields reflect whatever
    // loadFields put in since the dialog was built.
    setOnShowing(e -> {
      setWidth(getPreferredWidth());
      setHeight(getPreferredHeight());
      enableFields();
    });
  }

  /** Builds the page's content and shows it in a tab of its own. */
  public void addTab(SettingsTab tab) {
    tabs.add(tab);
    // The page builds its controls before it becomes tab content, so the tab never shows an empty
    // page.
    tab.build();
    Tab t = new Tab(getString(tab.getTitleKey()), tab);
    tabPane.getTabs().add(t);
  }

  public List<SettingsTab> getTabs() {
    return tabs;
  }

  public void selectTab(int index) {
    // An out-of-range index, such as 3 with three tabs or -1, is ignored and the selection stays
    // as it was.
    if (index >= 0 && index < tabPane.getTabs().size()) tabPane.getSelectionModel().select(index);
  }

  public int getSelectedIndex() {
    return tabPane.getSelectionModel().getSelectedIndex();
  }

  public int getPreferredWidth() {
    return 600;
  }

  public int getPreferredHeight() {
    return 500;
  }

  /** A help button that shows the message of the selected page. */
  public Button createHelpButton() {
    // The button is made once; later calls return the same button, so its handler is never
    // attached twice.
    if (helpButton == null) {
      helpButton = createButton("BTN_HELP", e -> {
        Tab t = tabPane.getSelectionModel().getSelectedItem();
        // Nothing happens when no tab is selected or the selected page has no message key.
        if (t != null && t.getContent() instanceof SettingsTab st && st.getMessageKey() != null)
          showMessage(st.getTitleKey(), st.getMessageKey());
      });
    }
    return helpButton;
  }

  /** Adds a menu item showing the text of the key that runs the handler. */
  public MenuItem addMenuItem(ObservableList<MenuItem> items, String key, EventHandler<ActionEvent> handler) {
    MenuItem item = new MenuItem(getString(key));
    item.setOnAction(handler);
    items.add(item);
    return item;
  }

  void showMessage(String titleKey, String messageKey) {
    javafx.scene.control.Alert a = new javafx.scene.control.Alert(javafx.scene.control.Alert.AlertType.INFORMATION, getString(messageKey));
    a.initOwner(this);
    a.setTitle(getString(titleKey));
    a.setHeaderText(null);
    a.showAndWait();
  }

  /** Whether there are changes for OK to apply. The pages set it when a control changes. */
  public void setApplyEnabled(boolean enabled) {
    applyEnabled = enabled;
  }

  public boolean isApplyEnabled() {
    if (applyEnabled) return true;
    // Even when the flag is clear, a single page reporting isChanged is enough for OK to apply all
    // pages.
    for (SettingsTab t : tabs) if (t.isChanged()) return true;
    return false;
  }

  /** Writes every page's controls to their settings and runs the pages' apply actions. */
  protected void applyChanges() {
    for (SettingsTab t : tabs) t.applyChanges();
  }

  /** Applies the pending changes, if there are any. */
  protected void onClose() {
    if (isApplyEnabled()) applyChanges();
    // The flag is cleared whether or not anything was applied, so a later OK applies again only if
    // something changes again.
    applyEnabled = false;
  }

  /** Shows the values of the settings in every page's controls bound to its keys. */
  public void loadFields(Settings settings) {
    for (SettingsTab t : tabs) t.loadFields(settings);
    // After a load, the flag is set, so the next OK applies every page even if no control was
    // touched.
    applyEnabled = true;
  }

  /**
   * The defaults of the settings the pages edit: a new instance of their class, which holds the
   * values its definition declares.
   */
  public Settings getDefaultSettings() {
    for (SettingsTab t : tabs) {
      // Only the first page with bound settings counts; null comes back when no page binds any.
      Settings s = t.getBoundSettings();
      if (s == null) continue;
      try {
        // The class is found at run time, so a subclass of Settings gives a fresh instance of that
        // subclass.
        return s.getClass().getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException("Settings class without a public no-argument constructor: " + s.getClass(), e);
      }
    }
    return null;
  }

  @Override
  public void destroy() {
    for (SettingsTab t : tabs) t.destroy();
  }

  @Override
  public void enableFields() {
    super.enableFields();
    for (SettingsTab t : tabs) t.enableFields();
  }
}
