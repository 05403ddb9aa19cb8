/*
 * Shows the current report's strategy metrics in a table, with a grid header above it. refresh
 * clears the header on each report change and pads it only when there are metrics to show.
 */
package app.strategy.report;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.TableConfig;

import javafx.scene.control.TableView;
import javafx.scene.layout.GridPane;

class MetricsTab extends ReportTab {
	TableView metricsTable;
	GridPane header;
	
	MetricsTab(TradeReportPanel parent) {
		super(parent);
	}
	
	@Override
	void buildContent() {
		metricsTable = createTable(false);
		metricsTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		TableConfig cfg = new TableConfig(Columns.StrategyMetrics.ALL);
		cfg.configure(metricsTable);
		header = createGridPane();
		setTop(header);
		setCenter(metricsTable);
	}

	@Override
	String getTitle() {
		return getString("LBL_METRICS");
	}

	@Override
	void refresh() {
		// This compares identity, so the same report object is never reloaded.
		if(host.getReport() == report) return;
		report = host.getReport();
		header.getChildren().clear();
		// With no report or no metrics, zero padding keeps the empty header from taking space.
		// Otherwise it gets 10 px at the sides and 5 px below.
		if(report == null || CommonUtil.isEmpty(report.getMetrics())) {
			header.setPadding(uniformInsets(0));
			metricsTable.getItems().clear();
		} else {
			header.setPadding(insets(0, 10, 5, 10));
			metricsTable.getItems().setAll(report.getMetrics());
		}
	}
}
