/*
 * Builds a titled message panel with a button bar and shows it in a stage of its own over an owner
 * window. The constructor resolves the title and message through text, styles the pane by its type
 * and puts in a single OK button that calls close. show creates the stage, blocks until the stage
 * is hidden and then forgets it, so close only has an effect while show is running. setButtons
 * replaces the OK button.
 */
package com.melsanex.platform.ui.component;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * A message with a title, shown over a window or inside a dialog's overlay. The title and the
 * message are text keys of this package's strings, or plain text when no such key exists. Its
 * buttons are the ones set; without any it offers OK, which closes it.
 */
public class MessagePane extends BorderPane
{
  /** The kind of message, which gives the pane its style. */
  public enum Type { GENERIC, WARNING }

  /**
   * Loaded on the first text call and then reused; it stays null, and loading is retried on every
   * call, while the bundle can't be found.
   */
  private static ResourceBundle strings;

  /**
   * The bottom row of buttons, eight pixels apart; setButtons swaps its children.
   */
  private final HBox buttonBar = new HBox(8);
  /**
   * Set only while show is waiting on the stage; close reads it.
   */
  private Stage stage;

  public MessagePane(Type type, String title, String message, double width)
  {
    // The type's lower-case name becomes a style class, so WARNING adds the class "warning" next
    // to "message-pane".
    getStyleClass().addAll("message-pane", type.name().toLowerCase());
    setPadding(new Insets(12));
    setPrefWidth(width);
    // show reads this label back from the top slot to get the stage's title, so the top must stay
    // a Label.
    Label titleLabel = new Label(text(title));
    titleLabel.getStyleClass().add("title");
    titleLabel.setStyle("-fx-font-weight: bold;");
    setTop(titleLabel);
    Label messageLabel = new Label(text(message));
    messageLabel.setWrapText(true);
    messageLabel.setMaxWidth(width);
    BorderPane.setMargin(messageLabel, new Insets(8, 0, 8, 0));
    setCenter(messageLabel);
    buttonBar.setAlignment(Pos.CENTER_RIGHT);
    setBottom(buttonBar);
    // The OK button is the default button, so Enter presses it.
    Button ok = new Button(text("BTN_OK"));
    ok.setDefaultButton(true);
    ok.setOnAction(e -> close());
    buttonBar.getChildren().add(ok);
  }

  /** Replaces the buttons. */
  public void setButtons(Button[] buttons)
  {
    // Buttons set here don't close the pane by themselves; a caller that wants them to must call
    // close from their handlers.
    buttonBar.getChildren().setAll(buttons);
  }

  /** Shows the pane in a window of its own over the owner and returns when it is closed. */
  public void show(Window owner)
  {
    // Each call makes a new stage, because a stage's owner and modality can only be set before it
    // is first shown.
    stage = new Stage();
    // With an owner only that window is blocked; without one the whole application is blocked.
    if (owner != null) {
      stage.initOwner(owner);
      stage.initModality(Modality.WINDOW_MODAL);
      // The owner's style sheets are copied so the pane looks like the window it covers.
      if (owner.getScene() != null) getStylesheets().setAll(owner.getScene().getStylesheets());
    }
    else stage.initModality(Modality.APPLICATION_MODAL);
    stage.setTitle(((Label)getTop()).getText());
    stage.setScene(new Scene(this));
    // showAndWait returns only when the stage is hidden, by close or by the user, and JavaFX
    // allows it only on the FX thread.
    stage.showAndWait();
    // Clearing the stage makes a later close do nothing until the pane is shown again.
    stage = null;
  }

  /** Closes the window the pane was shown in. */
  public void close()
  {
    // Does nothing when the pane is not currently shown.
    if (stage != null) stage.close();
  }

  /** The text of the key in this package's strings, or the key itself when there is none. */
  static String text(String key)
  {
    // A null key gives an empty string, so a null title or message leaves an empty label.
    if (key == null) return "";
    try {
      // Loaded lazily; if getBundle throws, the catch below returns the key and strings stays
      // null.
      if (strings == null) strings = ResourceBundle.getBundle("com.melsanex.platform.ui.component.strings");
      // containsKey is checked first because getString throws for a key the bundle lacks.
      return strings.containsKey(key) ? strings.getString(key) : key;
    }
    catch (MissingResourceException e) {
      return key;
    }
  }
}
