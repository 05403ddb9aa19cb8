/*
 * Shows the autoExport flag of an export group as a centred check box. The box is disabled, so the
 * cell only displays the value and never writes it back. The group is read from the table row, not
 * from the cell's own item.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.ExportGroup;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import cu.ConfigListener;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableRow;
import javafx.scene.layout.BorderPane;

class ExportGroupCellFactory$CheckCell extends BaseCell implements ConfigListener {
	protected BorderPane pane = new BorderPane();
	protected CheckBox checkBox;
	
	public ExportGroupCellFactory$CheckCell(TableColumnInfo columnInfo, RowFormatSource rowFormatSrc) {
		super(columnInfo, rowFormatSrc);
		checkBox = createCheckBox(false);
		// Disabled so clicks cannot change the box.
		checkBox.setDisable(true);
		pane.setCenter(checkBox);
		BorderPane.setMargin(checkBox, UIUtil.createInsets(0, 4, 0, 4));
	}
	
	@Override
	protected void updateItem(Object obj, boolean empty) {
		super.updateItem(obj, empty);
		if (!empty) {
			TableRow tr = getTableRow();
			if (tr == null) return;
			ExportGroup grp = (ExportGroup) tr.getItem();
			// With no row or group the previous graphic is left in place.
			if (grp == null) return;
			checkBox.setSelected(grp.is("autoExport"));
			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			setGraphic(pane);
		}
		else {
			// Empty cells drop the graphic so recycled cells show nothing.
			setGraphic(null);
		}
	}
}
