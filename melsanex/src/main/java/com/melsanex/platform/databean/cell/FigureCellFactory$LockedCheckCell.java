/*
 * Binds the check box to the locked setting of the component's settings: checked means locked. The
 * write-back happens only when the box and the setting differ, so refreshing the box does not
 * re-apply the value.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.ui.draw.component.AnalysisComponent;

class FigureCellFactory$LockedCheckCell extends FigureCellFactory$CheckCell {
	public FigureCellFactory$LockedCheckCell(TableColumnInfo columnInfo, RowFormatSource rowFormatSrc) {
		super(columnInfo, rowFormatSrc);
	}
	
	@Override
	protected boolean isChanged(AnalysisComponent cmp) {
		return cmp.getSettings().isLocked() != checkBox.isSelected();
	}

	@Override
	protected void updateCmp(AnalysisComponent cmp) {
		cmp.getSettings().set("locked", checkBox.isSelected());
	}

	@Override
	protected void updateCB(AnalysisComponent cmp) {
		checkBox.setSelected(cmp.getSettings().is("locked"));
	}
}
