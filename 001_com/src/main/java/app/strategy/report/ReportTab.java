package app.strategy.report;

import com.melsanex.platform.databean.TradeReport;

import cu.ConfigListener;

import javafx.scene.control.Tab;
import javafx.scene.layout.BorderPane;

class ReportTab extends BorderPane implements ConfigListener {
	TradeReport report;
	boolean built = false;
	final TradeReportPanel host;
	
	ReportTab(TradeReportPanel parent) {
		this.host = parent;
	}
	
	// Builds the content the first time it is needed
	void ensureBuilt() {
		if(built) return;
		// Set before building so a nested call during buildContent returns instead of building
		// twice.
		built = true;
		buildContent();
	}
	
	void refreshTitle() {
		Tab t = null;
		for(Tab tab : host.tabs.getTabs()) {
			if(tab.getContent() == this) {
				t = tab;
				break;
			}
		}
		// Leaves the title alone when no tab holds this pane.
		if(t == null) return;
		t.setText(getTitle());
	}
	String getTitle() {
		return "Untitled";
	}
	void buildContent() {}
	void refresh() {}
}
