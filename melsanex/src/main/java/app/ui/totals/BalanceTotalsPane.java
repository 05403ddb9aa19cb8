/*
 * Shows six currency totals from the shared BalanceTotal instance in a strip whose labels sit
 * under the matching columns of the given table. The constructor subscribes to every BalanceTotal
 * property change and builds one right-aligned label per currency. It then keys each label by its
 * column header text through addLabel, and ColumnAlignedPane.layoutHeaders uses that key to place
 * it. Any change event queues this pane on the UIUpdater, and doUpdate then re-reads all six
 * formatted values together.
 */
package app.ui.totals;

import com.melsanex.platform.databean.BalanceTotal;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.cell.UIUpdater;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

public class BalanceTotalsPane extends ColumnAlignedPane implements PropertyChangeListener {
  private Label usdLabel;
  private Label btcLabel;
  private Label eurLabel;
  private Label gbpLabel;
  private Label cadLabel;
  private Label audLabel;

  public BalanceTotalsPane(TableView table) {
    super(table);
    BalanceTotal.getInstance().addPropertyChangeListener(this);

    usdLabel = createLabel("totalUSD");
    btcLabel = createLabel("totalBTC");
    eurLabel = createLabel("totalEUR");
    gbpLabel = createLabel("totalGBP");
    cadLabel = createLabel("totalCAD");
    audLabel = createLabel("totalAUD");

    // The key must equal the table column's header text exactly, because layoutHeaders looks
    // labels up by col.getText(); a column with no matching key gets no label.
    addLabel(Columns.Balance.TOTAL_USD.getLabel(), usdLabel);
    addLabel(Columns.Balance.TOTAL_BTC.getLabel(), btcLabel);
    addLabel(Columns.Balance.TOTAL_EUR.getLabel(), eurLabel);
    addLabel(Columns.Balance.TOTAL_GBP.getLabel(), gbpLabel);
    addLabel(Columns.Balance.TOTAL_CAD.getLabel(), cadLabel);
    addLabel(Columns.Balance.TOTAL_AUD.getLabel(), audLabel);
  }

  public Label createLabel(String prop) {
    // Each label starts with the current formatted value, so it shows the right total before any
    // change event arrives.
    Label lbl = new Label(BalanceTotal.getInstance().format(prop));
    lbl.setAlignment(Pos.CENTER_RIGHT);
    return lbl;
  }

  @Override
  public void destroy() {
    super.destroy();
    BalanceTotal.getInstance().removePropertyChangeListener(this);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    UIUpdater.postAndReplace(this);
  }

  @Override
  public void doUpdate() {
    usdLabel.setText(BalanceTotal.getInstance().format("totalUSD"));
    btcLabel.setText(BalanceTotal.getInstance().format("totalBTC"));
    eurLabel.setText(BalanceTotal.getInstance().format("totalEUR"));
    gbpLabel.setText(BalanceTotal.getInstance().format("totalGBP"));
    cadLabel.setText(BalanceTotal.getInstance().format("totalCAD"));
    audLabel.setText(BalanceTotal.getInstance().format("totalAUD"));
  }

}
