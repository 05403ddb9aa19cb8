/*
 * Shows depth-of-market totals for one DepthBookTotals under the matching columns of its table. It
 * shows size and count totals for bid, ask and both sides, a net figure under the price column,
 * and progress bars under the volume columns while the book is loading. Events on the update and
 * loading properties queue this pane on the UIUpdater. When a loading event was seen, doUpdate
 * swaps the bars in or out; it then rewrites every label. The net text uses either the ratio form
 * or the plain net form, depending on what fits in the price column's current width.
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
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class DomTotalsPane extends ColumnAlignedPane implements PropertyChangeListener {
  /**
   * This flag is set by a loading event and cleared by the next doUpdate, so the bars are re-keyed
   * and laid out again only after a loading change, not on every update.
   */
  private boolean loadingPending = false;
  private ProgressBar bidVolumeBar;
  private ProgressBar askVolumeBar;
  private ProgressBar volumeBar;

  private Label bidTotalLabel;
  private Label askTotalLabel;
  private Label bidAskTotalLabel;
  private Label netLabel;

  private Label bidCountLabel;
  private Label askCountLabel;
  private Label bidAskCountLabel;
  private DepthBookTotals totals;
  private TableColumn priceColumn;

  public DomTotalsPane(TableView table, DepthBookTotals totals) {
    super(table);
    this.totals = totals;
    totals.addPropertyChangeListener("update", this);
    totals.addPropertyChangeListener("loading", this);

    bidTotalLabel = new Label(totals.format("bidTotal"));
    bidTotalLabel.setAlignment(Pos.CENTER_RIGHT);
    askTotalLabel = new Label(totals.format("askTotal"));
    askTotalLabel.setAlignment(Pos.CENTER_RIGHT);
    bidAskTotalLabel = new Label(totals.format("bidAskTotal"));
    bidAskTotalLabel.setAlignment(Pos.CENTER_RIGHT);

    bidCountLabel = new Label(totals.format("bidCountTotal"));
    bidCountLabel.setAlignment(Pos.CENTER_RIGHT);
    askCountLabel = new Label(totals.format("askCountTotal"));
    askCountLabel.setAlignment(Pos.CENTER_RIGHT);
    bidAskCountLabel = new Label(totals.format("bidAskCountTotal"));
    bidAskCountLabel.setAlignment(Pos.CENTER_RIGHT);

    netLabel = new Label(totals.format("net"));
    netLabel.setAlignment(Pos.CENTER_RIGHT);

    bidVolumeBar = new ProgressBar();
    bidVolumeBar.setStyle("-fx-progress-inner-background: -fx-base;");
    bidVolumeBar.getStyleClass().add("dom_progress-bar");
    askVolumeBar = new ProgressBar();
    askVolumeBar.setStyle("-fx-progress-inner-background: -fx-base;");
    askVolumeBar.getStyleClass().add("dom_progress-bar");
    volumeBar = new ProgressBar();
    volumeBar.setStyle("-fx-progress-inner-background: -fx-base;");
    volumeBar.getStyleClass().add("dom_progress-bar");


    addLabel(Columns.DOM.BID_SIZE.getLabel(), bidTotalLabel);
    addLabel(Columns.DOM.ASK_SIZE.getLabel(), askTotalLabel);
    addLabel(Columns.DOM.BID_ASK_SIZE.getLabel(), bidAskTotalLabel);

    addLabel(Columns.DOM.PRICE.getLabel(), netLabel);

    addLabel(Columns.DOM.BID_COUNT.getLabel(), bidCountLabel);
    addLabel(Columns.DOM.ASK_COUNT.getLabel(), askCountLabel);
    addLabel(Columns.DOM.BID_ASK_COUNT.getLabel(), bidAskCountLabel);

    // This runs after super(table) has stored the table, and doUpdate reads the width of the
    // column found here, so the table needs a column titled with the price label.
    findPriceColumn();
  }

  public void findPriceColumn() {
    // load the price column, to enable setting the net label
    for (Iterator<TableColumn> it = table.getColumns().iterator(); it.hasNext(); ) {
      TableColumn col = it.next();
      // There is no break, so if several columns share the price header text, the last one wins.
      if (CommonUtil.isEqual(col.getText(), Columns.DOM.PRICE.getLabel())) {
        priceColumn = col;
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
    if (evt.getPropertyName() == "loading") {
      loadingPending = true;
    }
    UIUpdater.postAndReplace(this);
  }


  @Override
  public void doUpdate() {
    if (loadingPending) {
      loadingPending = false;
      // Keying a column to null makes layoutHeaders skip it, so the bars show only while
      // totals.isLoading() is true; the layoutHeaders call rebuilds the children at once instead
      // of waiting for a resize or scroll.
      addLabel(Columns.DOM.BID_VOLUME.getLabel(), totals.isLoading() ? bidVolumeBar : null);
      addLabel(Columns.DOM.ASK_VOLUME.getLabel(), totals.isLoading() ? askVolumeBar : null);
      addLabel(Columns.DOM.VOLUME.getLabel(), totals.isLoading() ? volumeBar : null);
      layoutHeaders();
    }
    bidTotalLabel.setText(totals.format("bidTotal"));
    askTotalLabel.setText(totals.format("askTotal"));
    bidAskTotalLabel.setText(totals.format("bidAskTotal"));
    bidCountLabel.setText(totals.format("bidCountTotal"));
    askCountLabel.setText(totals.format("askCountTotal"));
    bidAskCountLabel.setText(totals.format("bidAskCountTotal"));
    double w = priceColumn.getWidth();
    String s = totals.format("netRatio");
    // The ratio text is preferred, with 6 px of slack, and plain net is the fallback: in an 80 px
    // price column, ratio text measuring 78 px exceeds 74, so net is shown instead.
    if (UIUtil.getTextWidth(s, netLabel.getFont()) > w - 6) {
      netLabel.setText(totals.format("net"));
    } else {
      netLabel.setText(s);
    }
  }
}
