/*
 * Draws one order per DOM price row from the row's order list, preferring the first unfilled
 * order. It hides filled orders unless the DOM settings show them. Mouse helpers test whether a
 * click falls in the cancel area at the right edge of a cell that holds an unfilled order.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import java.util.List;

import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.input.MouseEvent;

public class DOMOrderCell extends DOMBaseCell {

  public DOMOrderCell(TableColumnInfo info, RowFormatSource source) {
    super(info, source);
  }

  @Override
  protected boolean isClearOnEmpty() {
    return false;
  }

  @SuppressWarnings("unchecked")
  @Override
  protected void format(PropertyHolder item, Object value) {
    DOMRow row = (DOMRow)item;
    List<MWOrder> orders = (List<MWOrder>)item.getProperty(getProperty());
    DOMSettings settings = (DOMSettings)this.settings;
    // Without DOM settings the cell is left untouched, and no update is posted.
    if (settings == null)
      return;
    OrderRenderer r = (OrderRenderer) renderer;
    // The highlight is applied before the empty check, so rows with no orders still show it.
    r.setOrderHighlight(row.getOrderHighlight(), row.getHighlightQty());

    if (CommonUtil.isEmpty(orders)) {
      fillRowBg(row);
      r.setOrder(null);
      r.setText("");
      r.postUpdate();
      return;
    }
    // Prefer the first order that has not been filled
    MWOrder order = orders.get(0);
    for (MWOrder o : orders) {
      if (!o.isFilled()) {
        order = o;
        break;
      }
    }
    // When every order is filled, the first one stays selected and is hidden unless filled orders
    // are shown.
    if (order.isFilled() && !((DOMSettings)settings).isShowFilledOrders()) {
      fillRowBg(row);
      r.setOrder(null);
      r.setText("");
    } else {
      r.setOrder(order);
      r.setText(item.format(getProperty()));
      r.setAlignment(Pos.CENTER_LEFT);
    }
    r.postUpdate();
  }

  public boolean isCancel(MouseEvent e) {
    // Event coordinates are already local only when this cell is the target. Otherwise they are
    // mapped from scene coordinates.
    if (e.getTarget() == this)
      return isCancel(e.getX());
    Point2D p = sceneToLocal(e.getSceneX(), e.getSceneY());
    return isCancel(p.getX());
  }

  // The cancel area is the rightmost 20 pixels of an unfilled order's cell
  public boolean isCancel(double xloc) {
    OrderRenderer r = (OrderRenderer) renderer;
    if (r.getOrder() == null || r.getOrder().isFilled())
      return false;
    // For example, a cell 100 wide treats x from 80 to 100 inclusive as a cancel click.
    return (xloc >= (getWidth() - 20) && xloc <= getWidth());
  }

  public void setShowCancel(boolean val) {
    OrderRenderer r = (OrderRenderer) renderer;
    r.setShowCancel(val);
  }

  public MWOrder getOrder() {
    OrderRenderer r = (OrderRenderer) renderer;
    return r.getOrder();
  }

  @Override
  protected TextRenderer createRenderer() {
    return new OrderRenderer();
  }
}
