/*
 * Holds the pages in a map keyed by their ids and shows one at a time in a border pane, and the
 * three navigation buttons act on whichever page showPanel last made current. Next runs the page's
 * isValid and onNext before moving to its next id. Back moves to its previous id without any
 * check. Finish runs isValid and then the subclass's finish before closing. Every page must go
 * through addPanel before showPanel can reach it, and hiding the dialog destroys every page and
 * then the dialog itself.
 */
package wizards;

import controls.BaseDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.stage.Window;

/**
 * A dialog that leads through its pages one at a time: Back and Next follow the ids each page
 * names, and Finish (on a finish page) calls finish, which closes the dialog when it returns true.
 */
public abstract class WizardDialog extends BaseDialog implements Wizard {
  /**
   * Insertion order is kept, and a second page added with the same id replaces the first.
   */
  private final Map<Object, WizardPanel> panels = new LinkedHashMap<>();
  private final BorderPane pageHolder = new BorderPane();
  private final Button backButton;
  private final Button nextButton;
  private final Button finishButton;
  private final String finishText;
  /**
   * Null until the first showPanel, which is why every button handler checks it first.
   */
  private WizardPanel current;

  public WizardDialog(Window owner, boolean modal) {
    super(owner, modal);
    setContent(pageHolder);
    backButton = createButton("BTN_BACK", e -> go(current == null ? null : current.getPreviousId()));
    nextButton = createButton("BTN_NEXT", e -> {
      if (current != null && current.isValid() && current.onNext()) go(current.getNextId());
    });
    finishButton = createButton("BTN_FINISH", e -> {
      if (current != null && current.isValid() && finish()) close(false);
    });
    // Kept so that a page without its own finish text puts the dialog's default label back.
    finishText = finishButton.getText();
    nextButton.setDefaultButton(true);
    setButtons(backButton, nextButton, finishButton, createCancelButton());
    setOnHidden(e -> {
      for (WizardPanel p : panels.values()) p.destroy();
      destroy();
    });
  }

  /** Called by Finish; returns true when the dialog may close. */
  public abstract boolean finish();

  public void addPanel(WizardPanel panel) {
    panel.setWizard(this);
    panels.put(panel.getPanelId(), panel);
  }

  public WizardPanel getPanel(Object id) {
    return panels.get(id);
  }

  @Override
  public WizardPanel getPage(Object id) {
    return getPanel(id);
  }

  /** Shows the page with the id and sets the buttons for it. */
  public void showPanel(Object id) {
    WizardPanel panel = panels.get(id);
    if (panel == null) return;
    current = panel;
    panel.ensureContent();
    pageHolder.setCenter(panel);
    panel.onShow();
    // Back is also disabled when the previous id names a page that was never added, because go
    // would then find nothing to show.
    backButton.setDisable(panel.getPreviousId() == null || !panels.containsKey(panel.getPreviousId()));
    nextButton.setVisible(panel.getNextId() != null);
    nextButton.setManaged(nextButton.isVisible());
    finishButton.setVisible(panel.isFinishPage());
    finishButton.setManaged(finishButton.isVisible());
    finishButton.setText(panel.getFinishText() != null ? panel.getFinishText() : finishText);
    finishButton.setDefaultButton(panel.isFinishPage());
    nextButton.setDefaultButton(!panel.isFinishPage());
    // Runs after onShow, so validity reflects what onShow set up, and after the button setup
    // above, so the enabling it sets is not overwritten.
    panel.updateNavigation();
    // The window takes the size of the page, so its buttons stay in view.
    sizeToScene();
  }

  private void go(Object id) {
    if (id != null) showPanel(id);
  }

  @Override
  public void setNextEnabled(boolean enabled) {
    nextButton.setDisable(!enabled);
    // Finish follows the same flag as Next, so an invalid finish page cannot be finished either.
    finishButton.setDisable(!enabled);
  }

  /** The space around the pages. */
  public void setContentPadding(Insets insets) {
    pageHolder.setPadding(insets);
  }
}
