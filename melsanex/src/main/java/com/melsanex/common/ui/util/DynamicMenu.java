/*
 * Clears the items on every showing event and passes the live, emptied list to the builder, which
 * must add everything the menu shows. The blank item is there only until the first opening.
 */
package com.melsanex.common.ui.util;

import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;

/**
 * A menu whose items are built again each time it opens, by the builder given to it, so that they
 * follow the current state.
 */
public class DynamicMenu extends Menu
{
  public DynamicMenu(String text, Consumer<ObservableList<MenuItem>> builder)
  {
    super(text);
    // A menu with no items does not open, so an empty item holds its place until the first build.
    getItems().add(new MenuItem());
    setOnShowing(e -> {
      getItems().clear();
      // The builder fills the list just before the menu appears, so it sees the current state.
      builder.accept(getItems());
    });
  }
}
