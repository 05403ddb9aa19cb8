/*
 * Serves as the base for the report tabs: a BorderPane that holds the host panel and the last
 * report it showed. Content is built lazily through ensureBuilt, which calls buildContent once.
 * Subclasses override getTitle, buildContent and refresh, and use the helpers here to make tables,
 * grids, combos and labels.
 */
package app.strategy.report;

import com.melsanex.platform.databean.TradeReport;

import controls.BaseDialog;
import cu.ConfigListener;

import javafx.collections.FXCollections;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

class ReportTab extends BorderPane implements ConfigListener {
	/**
	 * The report last shown; subclasses compare it with the host's report to skip reloading.
	 */
	TradeReport report;
	/**
	 * Set once buildContent has been started, so the content is made at most once per tab.
	 */
	boolean built = false;
	final TradeReportPanel host;
	
	ReportTab(TradeReportPanel parent) {
		this.host = parent;
	}
	
	// Builds the content the first time it is needed
	void ensureBuilt() {
		if(built) return;
		// The flag is set before building, so a nested call during buildContent does not build a
		// second time.
		built = true;
		buildContent();
	}
	
	void refreshTitle() {
		Tab t = null;
		// Finds the host Tab whose content is this pane; a tab that is not placed in the host does
		// nothing.
		for(Tab tab : host.tabs.getTabs()) {
			if(tab.getContent() == this) {
				t = tab;
				break;
			}
		}
		if(t == null) return;
		t.setText(getTitle());
	}
	String getTitle() {
		// Default title for tabs that do not override getTitle.
		return "Untitled";
	}
	void buildContent() {}
	void refresh() {}

	// Helpers the tabs build their content with.

	public String getString(String key) {
		return BaseDialog.getString(key);
	}

	/** A table whose columns share its width when constrained. */
	public TableView createTable(boolean constrained) {
		// The report tabs pass false and then set the constrained policy themselves.
		TableView table = new TableView();
		if(constrained) table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		return table;
	}

	public GridPane createGridPane() {
		GridPane grid = new GridPane();
		// Gaps of 10 px between columns and 4 px between rows.
		grid.setHgap(10);
		grid.setVgap(4);
		return grid;
	}

	public <T> ComboBox<T> createComboBox(T[] items, T selected) {
		ComboBox<T> combo = new ComboBox<>(FXCollections.observableArrayList(items));
		// The initial selection is set before any listener is added, so it fires no listener added
		// later.
		combo.setValue(selected);
		return combo;
	}

	public HBox createHBox(Node[] nodes) {
		// Nodes spaced 6 px apart and centred vertically at the left.
		HBox box = new HBox(6, nodes);
		box.setAlignment(Pos.CENTER_LEFT);
		return box;
	}

	public Label createLabel(String key) {
		return new Label(getString(key));
	}

	public Insets insets(int top, int right, int bottom, int left) {
		return new Insets(top, right, bottom, left);
	}

	public Insets uniformInsets(int size) {
		return new Insets(size);
	}
}
