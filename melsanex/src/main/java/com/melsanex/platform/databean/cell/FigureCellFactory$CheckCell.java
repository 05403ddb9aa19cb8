/*
 * Base cell that binds a check box to a flag of an AnalysisComponent in the row. updateItem copies
 * the component's state into the box through updateCB, and a listener on the box pushes user
 * changes back through updateCmp inside applyChange. Subclasses supply isChanged, updateCmp and
 * updateCB; here they do nothing, so the base cell never changes a component.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.ui.draw.component.AnalysisComponent;

import cu.ConfigListener;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableRow;
import javafx.scene.layout.BorderPane;

class FigureCellFactory$CheckCell extends BaseCell implements ConfigListener {
	protected BorderPane pane = new BorderPane();
	protected CheckBox checkBox;
	
	public FigureCellFactory$CheckCell(TableColumnInfo columnInfo, RowFormatSource rowFormatSrc) {
		super(columnInfo, rowFormatSrc);
		checkBox = createCheckBox(false);
		// This listener also fires when updateCB sets the box programmatically; isChanged then
		// sees box and component agree and skips the write-back.
		checkBox.selectedProperty().addListener((value, oldVal, newVal) -> {
			TableRow tr = getTableRow();
			if (tr == null) return;
			Object obj = tr.getItem();
			if (obj == null || !(obj instanceof AnalysisComponent)) return;
			AnalysisComponent cmp = (AnalysisComponent) obj;
			if (isChanged(cmp)) cmp.applyChange(() -> updateCmp(cmp));
		});
		pane.setCenter(checkBox);
		BorderPane.setMargin(checkBox, UIUtil.createInsets(0, 4, 0, 4));
	}
	
	@Override
	protected void updateItem(Object obj, boolean empty) {
		super.updateItem(obj, empty);
		if (!empty) {
			TableRow tr = getTableRow();
			if (tr == null) return;
			obj = tr.getItem();
			// Rows holding anything other than an AnalysisComponent leave the cell unchanged.
			if (obj == null || !(obj instanceof AnalysisComponent)) return;
			updateCB((AnalysisComponent) obj);
			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			setGraphic(pane);
		}
		else {
			setGraphic(null);
		}
	}

	/**
	 * Hook that must report whether the box and the component disagree; the default false blocks
	 * every write-back.
	 */
	protected boolean isChanged(AnalysisComponent cmp) {
		return false;
	}
	
	protected void updateCmp(AnalysisComponent cmp) {
		
	}

	protected void updateCB(AnalysisComponent cmp) {
		
	}
}
