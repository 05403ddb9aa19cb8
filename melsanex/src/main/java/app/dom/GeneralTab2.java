/*
 * Builds the general DOM tab as two grids: one of labelled table settings and one of option
 * checkboxes, which are stacked and set as the tab's centre. Controls that have an enable checkbox
 * are created first and captured by a refresh action. That action disables the recenter, maximum
 * depth, row height and grid controls while their checkbox is clear. Several rows depend on the
 * host context: the location choice needs a container, pips needs a cash instrument, and three
 * options need trading to be enabled.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.DataFeatures;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.FontProvider;
import com.melsanex.platform.databean.DOMSettings;

import java.awt.Font;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;

/**
 * General Tab for configuring the options that apply to the entire panel UI
 */
class GeneralTab2 extends cv.SettingsTab {
	final DomPreferencesDialog host;

	public GeneralTab2(DomPreferencesDialog host, cv.TabHost lab) {
		super(lab, "TAB_GENERAL"); //$NON-NLS-1$
		this.host = host;
	}

	@Override
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void createContent() {
		DOMSettings settings = host.context.getSettings();
	  Spinner centerOn = createSpinner(settings, "recenterOffset", 5, 9999, 1);
	  CheckBox recenterAll = createCheckBox(settings, "recenterAll", "LBL_RECENTER_ALL_DOMS");
	  CheckBox noRecenterOnMouse = createCheckBox(settings, "noRecenterOnMouse", "LBL_NO_RECENTER_ON_MOUSE");
	  CheckBox centerOnEnabled = createCheckBox(settings, "recenterEnabled", "LBL_ENABLED");
	  Spinner maxDepth = createSpinner(settings, "maxDepth", 2, 9999, 1);
	  CheckBox maxDepthEnabled = createCheckBox(settings, "maxDepthEnabled", "LBL_ENABLED");
	  CheckBox rowHeightEnabled = createCheckBox(settings, "fixedRowHeightEnabled", "LBL_ENABLED");
	  Spinner rowHeight = createSpinner(settings, "fixedRowHeight", 8, 99, 1);
	  CheckBox gridEnabled = createCheckBox(settings, "grid", "LBL_ENABLED");
	  controls.ColorEditor gridColor = createColorEditor(settings, "gridColor");
	  Spinner gridv = createSpinner(settings, "gridv", 0, 9, 1);
	  Spinner gridh = createSpinner(settings, "gridh", 0, 9, 1);

		addRefreshAction(() -> {
			// One recenter checkbox governs three controls: the offset spinner and both recenter
			// checkboxes. Likewise, the grid checkbox governs the colour and both width spinners.
			centerOn.setDisable(!centerOnEnabled.isSelected());
			recenterAll.setDisable(!centerOnEnabled.isSelected());
			noRecenterOnMouse.setDisable(!centerOnEnabled.isSelected());
			maxDepth.setDisable(!maxDepthEnabled.isSelected());
			rowHeight.setDisable(!rowHeightEnabled.isSelected());
			gridColor.setDisable(!gridEnabled.isSelected());
			gridv.setDisable(!gridEnabled.isSelected());
			gridh.setDisable(!gridEnabled.isSelected());
		});

		// Table specific settings
    GridPane p0 = createGridPane();
    p0.setAlignment(Pos.CENTER_LEFT);
    // rowIndex is tab-level state, so it is reset here to start p0's rows at 0; each
    // GridPane.addRow call below uses it and then advances it.
    rowIndex = 0;
		p0.addRow(rowIndex++, createLabel("LBL_DOM_ROWS"), createSpinner(settings, "rows", 6, 9999, 1));
		p0.addRow(rowIndex++, createLabel("LBL_ROW_HEIGHT"), createRow(new Node[] { rowHeight, rowHeightEnabled }));
		// Unlike the key-bound editors, the font row writes back through a lambda, casting both
		// the stored value and the chosen font to java.awt.Font. FontProvider.getStandardFont() is
		// passed alongside the current value.
		p0.addRow(rowIndex++, createLabel("LBL_FONT"), createFontPicker((Font) settings.get("tableFont"), FontProvider.getStandardFont(), font -> settings.set("tableFont", (Font) font)));
		p0.addRow(rowIndex++, createLabel("LBL_DOM_MAX_DEPTH"), createRow(new Node[] { maxDepth, maxDepthEnabled }));
		p0.addRow(rowIndex++, createLabel("LBL_DOM_RECENTER_INTERVAL"), createRow(new Node[] { centerOn, createTextLabel("LBL_RECENTER_ROWS"), centerOnEnabled }));
		p0.addRow(rowIndex++, createTextLabel(""), recenterAll);
		p0.addRow(rowIndex++, createTextLabel(""), noRecenterOnMouse);
		p0.addRow(rowIndex++, createLabel("LBL_UPDATE_INTERVAL"), createRow(new Node[] { createSpinner(settings, "updateInterval", 50, 5000, 50), createTextLabel("LBL_MILLISECONDS") }));
		// Without a container the location row is skipped, and every later row moves up by one
		// because rowIndex only advances when a row is added.
		if (host.context.getContainer() != null)
			p0.addRow(rowIndex++, createLabel("LBL_LOCATION"), createComboBox(settings, "loc", Enums.Align.leftRight()));
		p0.addRow(rowIndex++, createLabel("LBL_TABLE_GRID"), createRow(new Node[] { gridColor, gridEnabled }));
		p0.addRow(rowIndex++, createLabel("LBL_VERTICAL_WIDTH"), gridv);
		p0.addRow(rowIndex++, createLabel("LBL_HORIZONTAL_WIDTH"), gridh);

		// The list must accept add, because the cash and trading checks append to it. The order is
		// tb, qs, locked, then usePips for cash instruments, totals, the three trading options,
		// showPl, stripe and formatMK. That gives at least seven checkboxes, or eleven when both
		// conditions hold.
		List<CheckBox> colSettings = CommonUtil.toList(createCheckBox(settings, "tb", "LBL_SHOW_TB"), createCheckBox(settings, "qs", "LBL_SHOW_QS"),
				createCheckBox(settings, "locked", "LBL_LOCKED"));
		if (host.context.getInstrument().isCash())
			colSettings.add(createCheckBox(settings, "usePips", "LBL_DOM_USE_PIPS"));
		CommonUtil.addAll(colSettings, new CheckBox[] { createCheckBox(settings, "totals", "LBL_SHOW_TOTALS") });
		if (DataFeatures.isTradingEnabled()) {
			CommonUtil.addAll(colSettings, new CheckBox[] { createCheckBox(settings, "showAccountChoice", "LBL_SHOW_ACCOUNT_CHOICE"), createCheckBox(settings, "showSpread", "LBL_SHOW_SPREAD"),
				createCheckBox(settings, "showExitStrategies", getString("LBL_EXIT_STRATEGIES")) });
		}
		colSettings.add(createCheckBox(settings, "showPl", "LBL_SHOW_PL"));
		colSettings.add(createCheckBox(settings, "stripe", "LBL_STRIPE_ROWS"));
		colSettings.add(createCheckBox(settings, "formatMK", "LBL_FORMAT_VOL_MK"));
		GridPane p1 = createGridPane();
		addColumns(p1, 0, colSettings, 10);
		p1.setPadding(insets(8, 50, 5, 20));
		setCenter(createStack(p0, p1));
	}
}
