/*
 * Wraps a model object in a chart component and decides once, in the constructor, whether its
 * feature is enabled. A disabled proxy is never selectable, never reports a hit and does not free
 * its target input. Subclasses create their pieces in createComponents, lay them out in
 * updateLayout, and refresh does both the layout and the repaint. The menu helpers add items whose
 * text is looked up by key and separate them from items already there.
 */
package com.melsanex.platform.ui.draw.component;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.ImageLoader;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.LogMessages;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.ui.draw.Graph;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.image.ImageView;

/**
 * A chart component that draws an object kept elsewhere (its model), such as an alert. When the
 * feature the model belongs to is not enabled the proxy is disabled: it neither paints nor
 * answers the pointer. Subclasses build their pieces in createComponents, which runs at the end
 * of construction, and lay them out in updateLayout.
 */
public class ComponentProxy extends ChartComponent
{
  /**
   * Set only in the constructor; a proxy built with no feature is never disabled.
   */
  protected boolean disabled;
  private final Object model;
  private Insets margins = new Insets(0, 0, 0, 0);
  private boolean changed;

  public ComponentProxy(Object model, Graph graph, Enums.Feature feature)
  {
    super(graph);
    this.model = model;
    // Read once, so enabling the feature later does not re-enable a proxy that already exists.
    disabled = feature != null && !DataFeatures.isEnabled(feature);
    // Runs before a subclass's own field initializers, so an override must not rely on fields that
    // the subclass initializes itself.
    createComponents();
  }

  public Object getModel() { return model; }

  /** Builds the pieces the proxy paints. */
  protected void createComponents()
  {
  }

  /** Room kept free around the bounds when the proxy is painted. */
  public void setMargins(int top, int left, int bottom, int right) { margins = new Insets(top, left, bottom, right); }

  /** The area the proxy paints: its bounds and margins, in whole pixels. */
  public Rectangle getPaintBounds()
  {
    Rectangle2D b = getBounds();
    // The origin is floored, the size ceiled, then margins are added: x 10.4, width 20.2, left
    // margin 2 and right margin 3 give x 8 and width 26.
    return new Rectangle((int)Math.floor(b.getX()) - margins.left, (int)Math.floor(b.getY()) - margins.top,
        (int)Math.ceil(b.getWidth()) + margins.left + margins.right, (int)Math.ceil(b.getHeight()) + margins.top + margins.bottom);
  }

  public ChartTheme getTheme()
  {
    Graph g = getGraph();
    // Without a graph the global theme is used, so a proxy not yet on a chart can still pick
    // colours.
    return g == null ? ChartTheme.getTheme() : g.getSettings().getTheme();
  }

  public boolean isChanged() { return changed; }
  public void setChanged(boolean changed) { this.changed = changed; }

  /** Lays the proxy out again from its model and paints it. */
  public void refresh()
  {
    updateLayout();
    repaint();
  }

  /** Whether the user may move the model's target value on the chart. */
  public boolean isTargetInputFree() { return !disabled; }

  /** The same test, for proxies whose target is given by another input. */
  public boolean isTargetInputFree2() { return isTargetInputFree(); }

  @Override
  public boolean isSelectable() { return !disabled && super.isSelectable(); }

  @Override
  public boolean hitTest(double x, double y) { return !disabled && super.hitTest(x, y); }

  public String getString(String key) { return LogMessages.get(key); }

  /** Separates the proxy's items from those already in the menu. */
  public void initMenu(ContextMenu menu)
  {
    // A separator goes in only after existing items, so the menu never starts with one.
    if (!menu.getItems().isEmpty()) menu.getItems().add(new SeparatorMenuItem());
  }

  /** Adds an item for the action when the action is allowed. */
  public MenuItem addActionItem(ContextMenu menu, Enums.Action action, EventHandler<ActionEvent> handler)
  {
    // Returns null when the action is not allowed, so callers check before using the item.
    if (!action.isAllowed()) return null;
    // The action's enum name doubles as the message key.
    return addMenuItem(menu, action.name(), null, handler);
  }

  public MenuItem addMenuItem(ContextMenu menu, String key, Icon icon, EventHandler<ActionEvent> handler)
  {
    // The label is looked up through getString, so a subclass can change where item text comes
    // from.
    MenuItem mi = new MenuItem(getString(key));
    if (icon != null) {
      // The icon file is the lower-cased enum name under images/icons; when no image comes back
      // the item is shown without one.
      javafx.scene.image.Image img = ImageLoader.getImage("images/icons/" + icon.name().toLowerCase() + ".png");
      if (img != null) mi.setGraphic(new ImageView(img));
    }
    mi.setOnAction(handler);
    menu.getItems().add(mi);
    return mi;
  }
}
