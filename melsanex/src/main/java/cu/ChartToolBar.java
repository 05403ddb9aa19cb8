/*
 * Builds one chart toolbar from an action list kept in the configuration. actionsOf picks the list
 * by the toolbar's side, and each entry becomes a separator, a growing spacer or a button. A
 * button runs its action through the window's menu builder on the active chart. destroy empties
 * the bar.
 */
package cu;

import com.melsanex.platform.common.AppConfig;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.Action;

import java.util.List;

import javafx.geometry.Orientation;
import javafx.scene.control.Button;
import javafx.scene.control.Separator;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

/**
 * One of the console's chart toolbars: a button for each action of the toolbar's list in the
 * configuration, run by the window's actions on the active chart.
 */
public class ChartToolBar extends ToolBar {
  public ChartToolBar(ChartContext context, Enums.ToolBar side) {
    // LEFT and RIGHT toolbars are vertical; every other side is horizontal.
    boolean vertical = side == Enums.ToolBar.LEFT || side == Enums.ToolBar.RIGHT;
    setOrientation(vertical ? Orientation.VERTICAL : Orientation.HORIZONTAL);
    getStyleClass().add("chart-toolbar");
    for (Object o : actionsOf(side)) {
      // Entries may be Action values or their names; a name that Action.find does not know gives
      // null and is skipped, as is an action that is not allowed.
      Action action = o instanceof Action ? (Action)o : Action.find(String.valueOf(o));
      if (action == null || !action.isAllowed()) continue;
      // A separator runs across the bar, so its orientation is the opposite of the bar's.
      if (action == Action.TB_SEPARATOR) getItems().add(new Separator(vertical ? Orientation.HORIZONTAL : Orientation.VERTICAL));
      else if (action == Action.TB_SPACER) {
        Region r = new Region();
        // The spacer takes the spare length of the bar, pushing the buttons after it to the far
        // end.
        if (vertical) VBox.setVgrow(r, Priority.ALWAYS);
        else HBox.setHgrow(r, Priority.ALWAYS);
        getItems().add(r);
      }
      else {
        // The label is the window's text for the action's name.
        Button b = new Button(context.getWindow().getString(action.name()));
        b.setFocusTraversable(false);
        // The window's menu builder is looked up on each click, not when the bar is built.
        b.setOnAction(e -> context.getWindow().getMenuBuilder().perform(action));
        getItems().add(b);
      }
    }
  }

  /** The actions the configuration keeps for the toolbar. */
  private static List actionsOf(Enums.ToolBar side) {
    // RIGHT and any other side not listed here fall to the shared list.
    switch (side) {
      case TOP: return AppConfig.getFavoriteList();
      case TOP2: return AppConfig.getPinnedList();
      case BOTTOM: return AppConfig.getHiddenList();
      case LEFT: return AppConfig.getLockedList();
      default: return AppConfig.getSharedList();
    }
  }

  /** Removes the buttons, which hold the window's actions. */
  public void destroy() {
    getItems().clear();
  }
}
