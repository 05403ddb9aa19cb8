/*
 * Draws the equity curve as one unanimated line series with no symbols or legend, built once in
 * buildContent. refresh clears and refills that same series from the host's current report, so the
 * chart object is reused across reports.
 */
package app.strategy.report;

import com.melsanex.platform.databean.Trade;

import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;

/**
 * The equity curve of the report: the running total of the net P/L after each trade, in the order
 * the report lists the trades.
 */
class ReportsTab extends ReportTab {
	LineChart<Number, Number> chart;
	XYChart.Series<Number, Number> equity = new XYChart.Series<>();

	ReportsTab(TradeReportPanel parent) {
		super(parent);
	}

	@Override
	String getTitle() {
		return getString("LBL_REPORTS");
	}

	@Override
	void buildContent() {
		NumberAxis tradeAxis = new NumberAxis();
		tradeAxis.setLabel(getString("LBL_TRADES"));
		NumberAxis plAxis = new NumberAxis();
		plAxis.setLabel(getString("LBL_NET_PL"));
		plAxis.setForceZeroInRange(true);
		chart = new LineChart<>(tradeAxis, plAxis);
		chart.setLegendVisible(false);
		chart.setCreateSymbols(false);
		chart.setAnimated(false);
		chart.getData().add(equity);
		setCenter(chart);
	}

	@Override
	void refresh() {
		// Compared by identity: only a different report object, or a switch to or from null,
		// rebuilds the curve.
		if(host.getReport() == report) return;
		report = host.getReport();
		equity.getData().clear();
		if(report == null) return;
		// The curve starts at zero before the first trade.
		double total = 0;
		equity.getData().add(new XYChart.Data<>(0, 0));
		// Example: trades netting +50 then -20 give points (0,0), (1,50), (2,30); x is the trade's
		// position in the list, starting at 1.
		int n = 0;
		for(Trade trade : report.getTrades()) {
			total += trade.getNetPnl();
			equity.getData().add(new XYChart.Data<>(++n, total));
		}
	}
}
