/*
 * Builds one radio item per WatchListType in a shared toggle group, preselecting the property's
 * current value; choosing an item sets the property. The property is read only here, so a change
 * made elsewhere later is not shown by a menu already built.
 */
package frame;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.LogMessages;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;

/**
 * The menu that chooses how a watch list shows its instruments: as a table, a quote board or buy
 * and sell panels. The chosen type is written to the watch list's type property. A quote sheet
 * shows its groups only as a table, so it is offered the table alone.
 */
public class WatchListTypeChooser extends ContextMenu {
  public WatchListTypeChooser(ObjectProperty typeProperty, boolean quoteSheet) {
    ToggleGroup group = new ToggleGroup();
    for (Enums.WatchListType type : Enums.WatchListType.values()) {
      // The label key is WATCH_LIST_TYPE_ followed by the enum constant's name.
      RadioMenuItem item = new RadioMenuItem(LogMessages.get("WATCH_LIST_TYPE_" + type.name()));
      item.setToggleGroup(group);
      item.setSelected(typeProperty.get() == type);
      item.setDisable(quoteSheet && type != Enums.WatchListType.TABLE);
      item.setOnAction(e -> typeProperty.set(type));
      getItems().add(item);
    }
  }
}
