/*
 * Shows open-position totals from the shared PositionTotal under the matching table columns:
 * openPnl under the realized P&L column, unrealized P&L, and roll when it is enabled. It
 * subscribes to unrealizedPnl and roll changes. Each event queues this pane, and doUpdate re-reads
 * all three values, so openPnl refreshes only alongside those events.
 */
package app.ui.totals;

import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.PositionTotal;
import com.melsanex.platform.databean.cell.UIUpdater;
import com.melsanex.platform.service.AppServices;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

public class PositionTotalsPane extends ColumnAlignedPane implements PropertyChangeListener {
  private Label openPnlLabel;
  private Label unrealizedPnlLabel;
  private Label rollLabel;

  public PositionTotalsPane(TableView table) {
    super(table);
    PositionTotal.getInstance().addPropertyChangeListener("unrealizedPnl", this);
    PositionTotal.getInstance().addPropertyChangeListener("roll", this);

    openPnlLabel = new Label(PositionTotal.getInstance().format("openPnl"));
    openPnlLabel.setAlignment(Pos.CENTER_RIGHT);
    unrealizedPnlLabel = new Label(PositionTotal.getInstance().format("unrealizedPnl"));
    unrealizedPnlLabel.setAlignment(Pos.CENTER_RIGHT);
    rollLabel = new Label(PositionTotal.getInstance().format("roll"));
    rollLabel.setAlignment(Pos.CENTER_RIGHT);

    // The openPnl value is keyed to the column titled with the realized P&L label, so that header
    // text decides where it is drawn.
    addLabel(Columns.Position.REALIZED_PNL.getLabel(), openPnlLabel);
    addLabel(Columns.Position.UNREALIZED_PNL.getLabel(), unrealizedPnlLabel);
    // Without roll, this label is never keyed to a column and stays out of the layout.
    if (AppServices.isRollEnabled()) {
      addLabel(Columns.Position.ROLL.getLabel(), rollLabel);
    }
  }

  @Override
  public void destroy() {
    super.destroy();
    PositionTotal.getInstance().removePropertyChangeListener("unrealizedPnl", this);
    PositionTotal.getInstance().removePropertyChangeListener("roll", this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    UIUpdater.postAndReplace(this);
  }

  @Override
  public void doUpdate() {
    unrealizedPnlLabel.setText(PositionTotal.getInstance().format("unrealizedPnl"));
    openPnlLabel.setText(PositionTotal.getInstance().format("openPnl"));
    rollLabel.setText(PositionTotal.getInstance().format("roll"));
  }
}
