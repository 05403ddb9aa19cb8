package app.ui.totals;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.cell.UIUpdater;

import cu.ConfigListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;

/**
 * Abstract class for panes with cells aligned directly under the columns of the supplied table.
 */
public abstract class ColumnAlignedPane extends AnchorPane implements UIUpdater.Task, ConfigListener {
  /**
   * Keyed by column header text. A column gets a cell only when its text matches a key here, and
   * adding a cell under the same text replaces the earlier one.
   */
  protected Map<String, Region> labelsByColumn = new HashMap<>();
  protected TableView table;

  // Scroll driven updates are posted through the UIUpdater so that pending ones get replaced
  private UIUpdater.Task updateTask = () -> layoutHeaders();

  public ColumnAlignedPane(TableView table) {
    this.table = table;
    table.widthProperty().addListener((v, o, n) -> layoutHeaders());
    // Iterates a copy of the column list, so the live list is not walked while listeners are being
    // registered.
    for (TableColumn col : new ArrayList<TableColumn>(table.getColumns())) {
      col.widthProperty().addListener(widthLst);
      col.visibleProperty().addListener(visibleLst);
    }
    // Column list changes need a relayout and listeners on any new columns. Rebinding removes each
    // listener before adding it, so a column never holds it twice.
    listenColumns(table.getColumns(), () -> {
      layoutHeaders();
      rebindColumnListeners();
    });

    // catch the manual scroll bar drags
    table.addEventFilter(MouseEvent.MOUSE_DRAGGED, e -> {
      // Only drags on a scroll bar move the columns; other drags leave the layout alone.
      if (UIUtil.findParent(e.getTarget(), ScrollBar.class) == null) return;
      layoutHeaders();
    });

    // catch the mouse-wheel scroll event
    table.addEventFilter(ScrollEvent.ANY, e -> updateHeaders());

    // catch the manual scrollbar moves
    table.widthProperty().addListener((v, o, n) -> UIUtil.runLater(() -> {
      // Only the first sizing, from no width or zero, installs the scroll bar listener, so later
      // resizes never stack more listeners.
      if (o != null && o.intValue() > 0) return;

      // delay the listener addition
      UIUtil.runDelayed(() -> {
        // The scroll bar may not exist right after the first sizing. If it is still missing after
        // the 2 s delay, no scroll listener is added.
        ScrollBar sb = UIUtil.getVerticalScrollBar(table);
        if (sb != null) {
          sb.valueProperty().addListener((vv, oo, nn) -> UIUpdater.postAndReplace(updateTask));
        }
      }, 2000L);
    }));
    rebindColumnListeners();
    setMinHeight(14);

    // add the self-resizing code
    parentProperty().addListener((v, o, n) -> {
      if (o != null) ((Region) o).widthProperty().removeListener(parentLst);
      if (n != null) ((Region) n).widthProperty().addListener(parentLst);
    });
  }

  @Override
  public void destroy() {
    ConfigListener.super.destroy();
    for (Iterator<TableColumn> it = table.getColumns().iterator(); it.hasNext(); ) {
      TableColumn col = it.next();
      col.widthProperty().removeListener(widthLst);
      col.visibleProperty().removeListener(visibleLst);
    }
  }

  // the parent may change, so this listener is moved to the width of each new parent
  private ChangeListener<? super Object> parentLst = (v, o, n) -> {
    UIUtil.runLater(() -> layoutHeaders());
  };

  private ChangeListener<? super Object> visibleLst = (v, o, n) -> {
    layoutHeaders();
  };

  private ChangeListener<? super Object> widthLst = (v, o, n) -> {
    layoutHeaders();
  };

  private void updateHeaders() {
    UIUpdater.postAndReplaceHighPriority(updateTask);
  }


  private void rebindColumnListeners() {
    for (Iterator<TableColumn> it = table.getColumns().iterator(); it.hasNext(); ) {
      TableColumn col = it.next();
      col.widthProperty().removeListener(widthLst);
      col.widthProperty().addListener(widthLst);
      col.visibleProperty().removeListener(visibleLst);
      col.visibleProperty().addListener(visibleLst);
    }
  }

  /**
   * Right-anchors each mapped cell 5 px inside its column's right edge. The position is measured
   * through the header label's scene position, so horizontal scrolling is accounted for. Does
   * nothing until a header label has been rendered.
   */
  public void layoutHeaders() {
    Node header = table.lookup(".column-header > .label");
    if (header == null) return;

    List<Region> list = new ArrayList<>();
    double tw = getWidth();
    double x = 0;
    for (Iterator<TableColumn> it = table.getColumns().iterator(); it.hasNext(); ) {
      TableColumn col = it.next();

      if (!col.isVisible()) continue;

      // x sums the widths of every visible column, including those without a cell, so later cells
      // keep the right offset.
      double w = col.getWidth();  // also do this before the ignore test
      x += w;
      Region img = labelsByColumn.get(col.getText());
      if (img == null) continue;
      img.setMaxWidth(w - 3);

      // JavaFX is imprecise at pixel measuring so give it slack, which may cause a small
      // amount of right-aligned content to drift if the last (partially hidden) col goes to 0, etc.
      Point2D p = table.sceneToLocal(header.localToScene(x - 5, 0));
      // Example: a 500 px table and a column edge mapped to 420 give a right anchor of 80.
      double rAnch = table.getWidth() - p.getX(); // anchor value we want

      // the very last col should not be added unless it aligns with this table
      if (tw > 0 && rAnch > (tw - w + 1)) continue;
      list.add(img);

      if (CommonUtil.valueOrDefault(AnchorPane.getRightAnchor(img), 0.0) != rAnch) {
        AnchorPane.setRightAnchor(img, rAnch);
      }

      // Once laid out with a height under 30, the pane keeps that height as its minimum.
      if (getHeight() > 0 && getHeight() < 30) {
        setMinHeight(getHeight());
      }
    }
    // Children are replaced only when the shown set changes, not on every scroll or resize.
    if (!CommonUtil.isSameList(list, this.getChildren())) {
      getChildren().setAll(list);
    }
  }

  protected void addLabel(String column, Region img) {
    labelsByColumn.put(column, img);
  }
}
