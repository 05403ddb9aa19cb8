/*
 * Listens to a SettingsPane's settings on behalf of one InputDependency. After each change of the
 * dependency's source property, it lets the dependency update the pane's controls. For
 * dependencies that hide controls, it also rebuilds the pane when the hidden state changes.
 */
package app.settings.ui;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.desc.InputDependency;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Follows the source setting of one input dependency of a SettingsPane. When the source changes,
 * the dependency updates its dependent controls; when it hides controls and its conditions flip,
 * the form is built again so the controls are placed or left out.
 */
class DependencyHandler implements PropertyChangeListener {
  private final SettingsPane pane;
  private final InputDependency depend;
  /** Whether the dependent controls are hidden as the form was last built. */
  boolean hidden;

  DependencyHandler(SettingsPane pane, InputDependency depend) {
    this.pane = pane;
    this.depend = depend;
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    // Changes to other properties are ignored.
    if (!depend.isSource(event.getPropertyName())) return;
    // Deferred, as a rebuild replaces the listeners that the settings are notifying now.
    UIUtil.runLater(() -> {
      depend.onSourceUpdated(pane.getSettings(), pane.controls);
      // Dependencies that only update controls stop here and never cause a rebuild.
      if (!depend.isHideControl()) return;
      boolean hide = !depend.areConditionsMet(pane.getSettings());
      // Example: with hidden false and the conditions now unmet, hide is true, so hidden becomes
      // true and the form is rebuilt once. Later changes that keep the conditions unmet rebuild
      // nothing.
      if (hide == hidden) return;
      hidden = hide;
      pane.rebuild();
    });
  }
}
