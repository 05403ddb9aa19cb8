/*
 * Builds the menu once from ChartLink.availableLinks with a no-link item first, and keeps it in
 * step with the property by hand: a menu item sets the property, and a listener on the property
 * updates the button's text and icon.
 */
package com.melsanex.platform.ui.component;

import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums.ChartLink;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;

/**
 * The status bar's chart link: a button showing the window's link colour, whose menu sets the
 * link or clears it. The link that joins every group (ALL) is offered only where the window can
 * link all its charts at once (the console). The bar is hidden when the brand has no chart linking.
 */
public class LinkButtonBar extends HBox
{
  private final MenuButton button = new MenuButton();

  public LinkButtonBar(ObjectProperty chartLink, boolean allowAll)
  {
    setAlignment(Pos.CENTER_LEFT);
    button.getStyleClass().add("link-button");
    button.setTooltip(new Tooltip(MessagePane.text("LBL_CHART_LINK")));
    MenuItem none = new MenuItem(MessagePane.text("LBL_NO_LINK"));
    // Clearing sets null, which show turns into the no-link text and no icon.
    none.setOnAction(e -> chartLink.set(null));
    button.getItems().addAll(none, new SeparatorMenuItem());
    for (ChartLink link : ChartLink.availableLinks()) {
      if (link == ChartLink.ALL && !allowAll) continue;
      // Each item gets its own ImageView because a JavaFX node has only one parent; show makes
      // another for the button.
      MenuItem mi = new MenuItem(link.toString(), new ImageView(link.getFXIcon()));
      mi.setOnAction(e -> chartLink.set(link));
      button.getItems().add(mi);
    }
    // The listener does not fire for the value already held, so show is also called once directly.
    chartLink.addListener((o, old, link) -> show((ChartLink)link));
    show((ChartLink)chartLink.get());
    getChildren().add(button);
    // A hidden bar is also unmanaged, so it takes no room in the layout; the setting is read once,
    // at construction.
    setVisible(DataFeatures.isChartLinkingEnabled());
    setManaged(isVisible());
  }

  private void show(ChartLink link)
  {
    button.setText(link == null ? MessagePane.text("LBL_NO_LINK") : link.toString());
    button.setGraphic(link == null ? null : new ImageView(link.getFXIcon()));
  }
}
