/*
 * Shows the totals for one side of an order book, chosen by askSide, under the matching table
 * columns. These are the side's size total, its value total, an empty sum cell and a net figure
 * under the ask or bid price column. Only update events on the given DepthBookTotals are heard,
 * and each one queues this pane so that doUpdate re-reads that side's properties.
 */
package app.ui.totals;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.DepthBookTotals;
import com.melsanex.platform.databean.cell.UIUpdater;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class OrderBookTotalsPane extends ColumnAlignedPane implements PropertyChangeListener {
  private boolean askSide = true;
  private Label totalLabel;
  private Label valueLabel;
  private Label netLabel;
  private Label sumLabel;
  private DepthBookTotals totals;
  private TableColumn sideColumn;

  public OrderBookTotalsPane(TableView table, DepthBookTotals totals, boolean askSide) {
    super(table);
    this.askSide = askSide;
    this.totals = totals;
    totals.addPropertyChangeListener("update", this);

    totalLabel = new Label(totals.format(askSide ? "askTotal" : "bidTotal"));
    totalLabel.setAlignment(Pos.CENTER_RIGHT);
    valueLabel = new Label(totals.format(askSide ? "askTotalValue" : "bidTotalValue"));
    valueLabel.setAlignment(Pos.CENTER_RIGHT);
    // The sum cell is always blank, but it is still keyed to the sum column, so layoutHeaders
    // gives it a place in the strip.
    sumLabel = new Label("");
    sumLabel.setAlignment(Pos.CENTER_RIGHT);
    netLabel = new Label(totals.format(askSide ? "askNet" : "net"));
    netLabel.setAlignment(Pos.CENTER_RIGHT);

    addLabel(Columns.OrderBook.SIZE.getLabel(), totalLabel);
    addLabel(Columns.OrderBook.VALUE.getLabel(), valueLabel);
    addLabel(askSide ? Columns.OrderBook.ASK.getLabel() : Columns.OrderBook.BID.getLabel(), netLabel);
    addLabel(Columns.OrderBook.SUM.getLabel(), sumLabel);

    // load the sideColumn, to enable setting the net label
    for (Iterator<TableColumn> it = table.getColumns().iterator(); it.hasNext(); ) {
      TableColumn col = it.next();
      if (CommonUtil.isEqual(col.getText(),
          askSide ? Columns.OrderBook.ASK.getLabel() : Columns.OrderBook.BID.getLabel())) {
        sideColumn = col;
        break;
      }
    }
  }

  @Override
  public void destroy() {
    super.destroy();
    totals.removePropertyChangeListener(this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    UIUpdater.postAndReplace(this);
  }

  @Override
  public void doUpdate() {
    totalLabel.setText(totals.format(askSide ? "askTotal" : "bidTotal"));
    valueLabel.setText(totals.format(askSide ? "askTotalValue" : "bidTotalValue"));
    sumLabel.setText("");

    double w = sideColumn.getWidth();
    String s = totals.format(askSide ? "askNetRatio" : "netRatio");
    // The fit rule matches the depth pane: ratio text wider than the side column minus 6 px falls
    // back to the net form, so a 60 px column allows at most 54 px of ratio text.
    if (UIUtil.getTextWidth(s, netLabel.getFont()) > w - 6) {
      netLabel.setText(totals.format(askSide ? "askNet" : "net"));
    } else {
      netLabel.setText(s);
    }
  }
}
