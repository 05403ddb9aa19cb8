/*
 * Ties a combo order request to the chart panel it was made on. The request reaches the panel's
 * page and instrument through that panel, and shows it is busy by passing the flag to the page.
 */
package chart;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.ui.draw.ChartPanel;

import cu.ConfigListener;

/**
 * A combo order asked for on a chart: the chart panel it was asked on and the page that holds it,
 * whose account, TIF and exit strategy the orders take. The page shows that the request is busy.
 */
public class ComboOrderRequest implements ConfigListener {
  private final ChartPanel chartPanel;

  public ComboOrderRequest(ChartPanel chartPanel) {
    this.chartPanel = chartPanel;
  }

  public ChartPanel getChartPanel() {
    return chartPanel;
  }

  public DockPage getDockPage() {
    return chartPanel.getPage();
  }

  public MWInstrument getInstrument() {
    return chartPanel.getInstrument();
  }

  /** Shows the wait cursor over the page while the orders are placed. */
  @Override
  public void setBusy(boolean busy) {
    // Forwards to the page that holds the request's chart panel, so the whole page shows the busy
    // state.
    getDockPage().setBusy(busy);
  }
}
