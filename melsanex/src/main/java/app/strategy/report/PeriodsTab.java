/*
 * Breaks the current report down by period in a table, with combo boxes that choose the grouping
 * and the trade direction. fillRows picks the report's map for the chosen grouping and wraps each
 * entry in a PeriodRow. Each row reads both combos back when asked for a value. A change of either
 * combo rebuilds the rows from the host's report, and refresh does the same when the host's report
 * object changes.
 */
package app.strategy.report;

import com.melsanex.common.Enums.DayOfWeek;
import com.melsanex.platform.common.Enums.StrategyDirection;
import com.melsanex.platform.common.Enums.StrategyPeriod;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.TableConfig;
import com.melsanex.platform.databean.TradeReport;

import java.util.ArrayList;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableView;
import javafx.scene.layout.HBox;

class PeriodsTab extends ReportTab {
	
	TableView periodsTable;
	HBox toolbar;
	/**
	 * PeriodRow reads these two combos directly, so they must exist before any row is asked for a
	 * value.
	 */
	ComboBox periodCombo;
	ComboBox directionCombo;
	
	PeriodsTab(TradeReportPanel parent) {
		super(parent);
	}

	@Override
	String getTitle() {
		return getString("LBL_PERIODS");
	}

	@Override
	void buildContent() {
		periodsTable = createTable(false);
		periodsTable.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		TableConfig cfg = new TableConfig(Columns.Period.ALL);
		cfg.configure(periodsTable);
		// The tab opens grouped by day with both directions combined.
		periodCombo = createComboBox(StrategyPeriod.values(), StrategyPeriod.DAY);
		directionCombo = createComboBox(StrategyDirection.values(), StrategyDirection.BOTH);
		HBox hbox = createHBox(new Node[]{createLabel("LBL_PERIOD"), periodCombo,
				createLabel("LBL_LONG_SHORT"), directionCombo});
		hbox.setPadding(insets(0, 10, 5, 10));
		setTop(hbox);
		setCenter(periodsTable);
		
		// A new grouping needs a different set of rows. A new direction rebuilds them too, so
		// every cell is read again with the new side.
		periodCombo.valueProperty().addListener((o, oldVal, newVal) -> {
			fillRows(host.getReport());
		});
		directionCombo.valueProperty().addListener((o, oldVal, newVal) -> {
			fillRows(host.getReport());
		});
	}

	@Override
	void refresh() {
		// This compares identity, so only a different report object triggers a reload.
		if(host.getReport() == report) return;
		report = host.getReport();
		fillRows(report);
	}
	
	void fillRows(TradeReport report) {
		// A null report empties the table; either combo can call this before any report exists.
		if(report == null) {
			periodsTable.getItems().clear();
			return;
		}
		ArrayList<PeriodRow> rows = new ArrayList<>();
		// Exactly one of the report's maps is used. Rows keep that map's key iteration order, and
		// the keys are only used to fetch the values.
		switch((StrategyPeriod) periodCombo.getValue()) {
		case DAY:
			for(Long time : report.getDailyData().keySet()) {
				rows.add(new PeriodRow(this, report.getDailyData().get(time)));
			}
			break;
		case WEEK:
			for(Long time : report.getWeeklyData().keySet()) {
				rows.add(new PeriodRow(this, report.getWeeklyData().get(time)));
			}
			break;
		case MONTH:
			for(Long time : report.getMonthlyData().keySet()) {
				rows.add(new PeriodRow(this, report.getMonthlyData().get(time)));
			}
			break;
		case HOUR:
			for(Integer hour : report.getHourOfDayData().keySet()) {
				rows.add(new PeriodRow(this, report.getHourOfDayData().get(hour)));
			}
			break;
		case HALF_HOUR:
			for(Integer hour : report.getHalfHourOfDayData().keySet()) {
				rows.add(new PeriodRow(this, report.getHalfHourOfDayData().get(hour)));
			}
			break;
		case DAY_OF_WEEK:
			for(DayOfWeek day : report.getDayOfWeekData().keySet()) {
				rows.add(new PeriodRow(this, report.getDayOfWeekData().get(day)));
			}
			break;
		}
		// setAll replaces every earlier row in one step.
		periodsTable.getItems().setAll(rows);
	}
}
