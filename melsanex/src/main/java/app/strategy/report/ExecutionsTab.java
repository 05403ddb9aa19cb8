/*
 * Lists the executions of the host panel's current report in a table, one TradeHistoryProperties
 * row per execution, and shows their count in the tab title. buildContent creates the table and
 * refresh fills it, so refresh must come after the tab is built.
 */
package app.strategy.report;

import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.databean.TradeHistory;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TableView;

class ExecutionsTab extends ReportTab {
	
	TableView table;

	ExecutionsTab(TradeReportPanel parent) {
		super(parent);
	}

	@Override
	String getTitle() {
		String str = getString("LBL_EXECUTIONS");
		if(host.getReport() == null) return str;
		// The count matches the rows refresh puts in the table when both read the same report.
		return str + " (" + host.getReport().getExecutions().size() + ")";
	}

	@Override
	void buildContent() {
		table = createTable(false);
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		TableConfig cfg = new TableConfig(Columns.Execution.ALL);
		cfg.configure(table);
		setCenter(table);
	}

	@Override
	void refresh() {
		// This compares identity, so rows are rebuilt only when the host hands out a different
		// report object.
		if(host.getReport() == report) return;
		report = host.getReport();
		// With no report the table is emptied but keeps its columns.
		if(report == null) table.getItems().clear();
		else {
			List<TradeHistoryProperties> rows = new ArrayList<>();
			for(TradeHistory execution : report.getExecutions())
				rows.add(new TradeHistoryProperties(execution));
			table.getItems().setAll(rows);
		}
	}
}
