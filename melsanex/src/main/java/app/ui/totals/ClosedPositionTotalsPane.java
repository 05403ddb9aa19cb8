/*
 * Shows the closed-position P&L and roll totals from the shared PositionTotal under the matching
 * table columns. It listens only to the closedPnl and closedRoll properties, and any such change
 * queues this pane so that doUpdate rewrites both labels.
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

/**
 * Displays the totals of Closed Position data.
 */
public class ClosedPositionTotalsPane extends ColumnAlignedPane implements PropertyChangeListener {
  Label pnlLabel;
  Label rollLabel;

  public ClosedPositionTotalsPane(TableView table) {
    super(table);
    PositionTotal.getInstance().addPropertyChangeListener("closedPnl", this);
    PositionTotal.getInstance().addPropertyChangeListener("closedRoll", this);

    pnlLabel = new Label(PositionTotal.getInstance().format("closedPnl"));
    pnlLabel.setAlignment(Pos.CENTER_RIGHT);
    rollLabel = new Label(PositionTotal.getInstance().format("closedRoll"));
    rollLabel.setAlignment(Pos.CENTER_RIGHT);

    addLabel(Columns.ClosedPosition.PNL.getLabel(), pnlLabel);
    // When roll is disabled, the roll label is never keyed to a column, so layoutHeaders never
    // places it, though doUpdate still keeps its text current.
    if (AppServices.isRollEnabled()) {
      addLabel(Columns.ClosedPosition.ROLL.getLabel(), rollLabel);
    }
  }

  @Override
  public void destroy() {
    // The base destroy detaches the column listeners, then both named property subscriptions are
    // dropped, so later total changes stop queuing updates for this pane.
    super.destroy();
    PositionTotal.getInstance().removePropertyChangeListener("closedPnl", this);
    PositionTotal.getInstance().removePropertyChangeListener("closedRoll", this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    UIUpdater.postAndReplace(this);
  }

  @Override
  public void doUpdate() {
    pnlLabel.setText(PositionTotal.getInstance().format("closedPnl"));
    rollLabel.setText(PositionTotal.getInstance().format("closedRoll"));
  }
}
