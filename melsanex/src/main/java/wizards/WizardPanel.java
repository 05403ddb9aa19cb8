/*
 * A page builds its content lazily through createContent, and the dialog drives it through
 * ensureContent, onShow, updateNavigation, isValid and onNext. Its own id and its neighbours' ids
 * are fixed at construction, and the dialog uses them to route Back and Next. The finish flag and
 * finish text can change at any time and are read again each time the page is shown. The helper
 * methods build localized messages, stacked layouts and buttons from string keys.
 */
package wizards;

import controls.BaseDialog;

import java.util.Arrays;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

/**
 * A page of a wizard. It knows its own id and the ids of the pages before and after it (null at
 * either end), and builds its content the first time it is shown. The wizard the page is added to
 * is kept in the wizard field.
 */
public abstract class WizardPanel extends BorderPane {
  private final Object id;
  private final Object previousId;
  private final Object nextId;
  private boolean finishPage;
  private String finishText;
  /** The wizard the page was added to; null until then. */
  protected Wizard wizard;

  public WizardPanel(Object id, Object previousId, Object nextId) {
    this.id = id;
    this.previousId = previousId;
    this.nextId = nextId;
  }

  /** Builds the page's content; called once, before the page is first shown. */
  protected abstract Pane createContent();

  public Object getPanelId() {
    return id;
  }

  public Object getPreviousId() {
    return previousId;
  }

  public Object getNextId() {
    return nextId;
  }

  public Wizard getWizard() {
    return wizard;
  }

  /**
   * Package-private, so only the dialog's addPanel sets it.
   */
  void setWizard(Wizard wizard) {
    this.wizard = wizard;
  }

  /** Builds the content when it has not been built yet. */
  void ensureContent() {
    // Built content is recognised by the center being set, so a createContent that returns null is
    // called again on the next show.
    if (getCenter() == null) setCenter(createContent());
  }

  /** Whether the page may be left forward (Next or Finish). */
  public boolean isValid() {
    return true;
  }

  /** Called each time the page is shown. */
  public void onShow() {
  }

  /** Called when Next is pressed; false keeps the page shown. */
  public boolean onNext() {
    return true;
  }

  /** Enables the way forward while the page is valid. */
  public void updateNavigation() {
    // Nothing happens while the page has not been added to a wizard. A subclass can call this
    // whenever its input changes, to re-enable or disable the buttons.
    if (wizard != null) wizard.setNextEnabled(isValid());
  }

  /** Called when the wizard is closed; pages release their listeners here. */
  public void destroy() {
  }

  /** Whether the wizard may be finished from this page. */
  public boolean isFinishPage() {
    return finishPage;
  }

  public void setFinishPage(boolean finishPage) {
    this.finishPage = finishPage;
  }

  /** The text of the Finish button on this page, or null for the wizard's own. */
  public String getFinishText() {
    return finishText;
  }

  public void setFinishText(String text) {
    finishText = text;
  }

  public String getString(String key) {
    return BaseDialog.getString(key);
  }

  /** The text of the key, wrapped at the width. */
  protected Pane createMessage(String key, int width) {
    TextFlow flow = new TextFlow(new Text(getString(key)));
    flow.setPrefWidth(width);
    // Setting both widths keeps the flow from growing past the width, so the text wraps there.
    flow.setMaxWidth(width);
    return new VBox(flow);
  }

  /** The nodes one above the other; the one before a last button, or else the last, grows. */
  protected VBox createPane(Node... nodes) {
    VBox box = new VBox(8, nodes);
    box.setPadding(new Insets(8, 0, 8, 0));
    // Picks the last node that is not a Button, wherever it stands. For (label, list, button) and
    // for (label, button, list) the list grows, and when every node is a button none grows.
    Node grow = Arrays.stream(nodes).filter(n -> !(n instanceof Button)).reduce((a, b) -> b).orElse(null);
    if (grow != null) VBox.setVgrow(grow, Priority.ALWAYS);
    return box;
  }

  protected Button createButton(String key, EventHandler<ActionEvent> handler) {
    Button b = new Button(getString(key));
    b.setOnAction(handler);
    return b;
  }
}
