/*
 * Shows aggregated position P&L, buy and sell P&L and, when roll is enabled, roll from the shared
 * PositionTotal beneath the matching table columns. Only unrealizedPnl changes are subscribed to.
 * Each one queues this pane, and doUpdate then re-reads all four values together, so buyPnl,
 * sellPnl and roll refresh only when an unrealizedPnl event arrives.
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
 * Displays an aggregated position summary.
 */
public class PositionSummaryPane extends ColumnAlignedPane implements PropertyChangeListener {

  private Label pnlLabel;
  private Label buyPnlLabel;
  private Label sellPnlLabel;
  private Label rollLabel;

  public PositionSummaryPane(TableView table) {
    super(table);

    PositionTotal.getInstance().addPropertyChangeListener("unrealizedPnl", this);

    pnlLabel = new Label(PositionTotal.getInstance().format("unrealizedPnl"));
    pnlLabel.setAlignment(Pos.CENTER_RIGHT);
    buyPnlLabel = new Label(PositionTotal.getInstance().format("buyPnl"));
    buyPnlLabel.setAlignment(Pos.CENTER_RIGHT);
    sellPnlLabel = new Label(PositionTotal.getInstance().format("sellPnl"));
    sellPnlLabel.setAlignment(Pos.CENTER_RIGHT);
    rollLabel = new Label(PositionTotal.getInstance().format("roll"));
    rollLabel.setAlignment(Pos.CENTER_RIGHT);
    addLabel(Columns.PositionSummary.PNL.getLabel(), pnlLabel);
    addLabel(Columns.PositionSummary.BUY_PNL.getLabel(), buyPnlLabel);
    addLabel(Columns.PositionSummary.SELL_PNL.getLabel(), sellPnlLabel);
    // With roll disabled, the roll label has no column key, so layoutHeaders never shows it, even
    // though doUpdate keeps setting its text.
    if (AppServices.isRollEnabled()) {
      addLabel(Columns.PositionSummary.ROLL.getLabel(), rollLabel);
    }
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    UIUpdater.postAndReplace(this);
  }

  @Override
  public void destroy() {
    // Here the property subscription is dropped before the base class removes its column
    // listeners, the reverse of the order used by the sibling panes.
    PositionTotal.getInstance().removePropertyChangeListener("unrealizedPnl", this);
    super.destroy();
  }

  @Override
  public void doUpdate() {
    pnlLabel.setText(PositionTotal.getInstance().format("unrealizedPnl"));
    buyPnlLabel.setText(PositionTotal.getInstance().format("buyPnl"));
    sellPnlLabel.setText(PositionTotal.getInstance().format("sellPnl"));
    rollLabel.setText(PositionTotal.getInstance().format("roll"));
  }

}
