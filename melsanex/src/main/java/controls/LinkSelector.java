/*
 * Shows and sets the chart link of the page behind a trade panel's selected group. fillMenu
 * rebuilds the items each time the menu opens and labels the button from the page. Choosing an
 * item goes through setLink, which writes the link to the page and then relabels the button with
 * show. While the panel has no selected group there is no page, and a choice changes nothing.
 */
package controls;

import com.melsanex.platform.common.Enums.ChartLink;

import app.dom.TradeGroupPane;
import app.dom.TradePanel;

import chart.DockPage;

import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

/**
 * The link group of the chart page a trade panel belongs to: the button shows the page's link and
 * its menu sets the link or clears it, so that the page follows (and leads) the instrument of the
 * other windows of the group.
 */
public class LinkSelector extends MenuButton {
  private final TradePanel panel;

  public LinkSelector(TradePanel panel) {
    this.panel = panel;
    getStyleClass().add("link-button");
    setTooltip(new Tooltip(BaseDialog.getString("LBL_CHART_LINK")));
    setFocusTraversable(false);
    // The page is known once the panel has built its groups, so the menu is made when it opens.
    setOnShowing(e -> fillMenu());
    fillMenu();
  }

  private DockPage getPage() {
    TradeGroupPane group = panel.getSelectedGroup();
    // No selected group means no page, so every caller checks for null.
    return group == null ? null : group.getContext();
  }

  private void fillMenu() {
    MenuItem none = new MenuItem(BaseDialog.getString("LBL_NO_LINK"));
    none.setOnAction(e -> setLink(null));
    // setAll drops the items of the last opening, so reopening the menu never adds them twice.
    getItems().setAll(none, new SeparatorMenuItem());
    for (ChartLink link : ChartLink.availableLinks()) {
      MenuItem item = new MenuItem(link.toString(), new ImageView(link.getFXIcon()));
      item.setOnAction(e -> setLink(link));
      getItems().add(item);
    }
    DockPage page = getPage();
    show(page == null ? null : page.getChartLink());
  }

  private void setLink(ChartLink link) {
    DockPage page = getPage();
    // Without a page the choice is ignored and the label stays as it was.
    if (page == null) return;
    page.setChartLink(link);
    show(link);
  }

  private void show(ChartLink link) {
    setText(link == null ? BaseDialog.getString("LBL_NO_LINK") : link.toString());
    // A new ImageView each time, since a JavaFX node can sit in only one place in the scene graph
    // and the menu items keep their own.
    setGraphic(link == null ? null : new ImageView(link.getFXIcon()));
  }
}
