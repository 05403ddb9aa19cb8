/*
 * Lists the trades of the host panel's current report in a table and shows their count in the tab
 * title. buildContent must run before refresh, which fills the table.
 */
package app.strategy.report;

import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.TableConfig;

import javafx.scene.control.TableView;

class TradesTab extends ReportTab {
	
	TableView table;

	TradesTab(TradeReportPanel parent) {
		super(parent);
	}

	@Override
	String getTitle() {
		String str = getString("LBL_TRADES");
		if(host.getReport() == null) return str;
		return str + " (" + host.getReport().getTrades().size() + ")";
	}

	@Override
	void buildContent() {
		table = createTable(false);
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		TableConfig cfg = new TableConfig(Columns.Trade.TRADE_REPORT);
		cfg.configure(table);
		setCenter(table);
	}

	@Override
	void refresh() {
		// This compares identity, so rows reload only when the host's report object changes.
		if(host.getReport() == report) return;
		report = host.getReport();
		// A null report empties the table; otherwise the report's trade list is shown as it is.
		if(report == null) table.getItems().clear();
		else table.getItems().setAll(report.getTrades());
	}
}
