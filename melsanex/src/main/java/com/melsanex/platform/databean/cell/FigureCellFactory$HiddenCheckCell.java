/*
 * Binds the check box directly to the component's hidden flag: checked means hidden. isChanged is
 * true only when the two differ, which stops the programmatic refresh in updateCB from writing
 * back.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.ui.draw.component.AnalysisComponent;

class FigureCellFactory$HiddenCheckCell extends FigureCellFactory$CheckCell {
	public FigureCellFactory$HiddenCheckCell(TableColumnInfo columnInfo, RowFormatSource rowFormatSrc) {
		super(columnInfo, rowFormatSrc);
	}
	
	@Override
	protected boolean isChanged(AnalysisComponent cmp) {
		return cmp.isHidden() != checkBox.isSelected();
	}

	@Override
	protected void updateCmp(AnalysisComponent cmp) {
		cmp.setHidden(checkBox.isSelected());
	}

	@Override
	protected void updateCB(AnalysisComponent cmp) {
		checkBox.setSelected(cmp.isHidden());
	}
}
