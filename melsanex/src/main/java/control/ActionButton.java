/*
 * Builds its single child by calling the factory with this pane, and only when the action is
 * allowed. The handler is added as an ACTION event handler on that child. When there is no child,
 * because the action is not allowed or the factory returned null, the pane is hidden and
 * unmanaged, so layouts give it no room.
 */
package control;

import com.melsanex.platform.common.Enums.Action;

import java.util.function.Function;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 * A tool bar item for an action whose control is made by the caller, such as a menu button: the
 * factory makes the control, and the handler runs when the control fires. The item is left out
 * (hidden and taking no room) while the action is not allowed.
 */
public class ActionButton extends StackPane {
  public ActionButton(Action action, Function<ActionButton, Node> factory, EventHandler<ActionEvent> handler) {
    Node control = action.isAllowed() ? factory.apply(this) : null;
    if (control != null) {
      if (handler != null) control.addEventHandler(ActionEvent.ACTION, handler);
      getChildren().add(control);
    }
    setVisible(control != null);
    setManaged(control != null);
  }
}
