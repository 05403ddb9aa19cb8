/*
 * Binds the check box to the inverse of the hidden flag: checked means shown. Example: a hidden
 * component gives an unchecked box, and ticking it calls setHidden(false).
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.ui.draw.component.AnalysisComponent;

class FigureCellFactory$ShowCheckCell extends FigureCellFactory$CheckCell {
	public FigureCellFactory$ShowCheckCell(TableColumnInfo columnInfo, RowFormatSource rowFormatSrc) {
		super(columnInfo, rowFormatSrc);
	}
	
	@Override
	protected boolean isChanged(AnalysisComponent cmp) {
		// Equality here means disagreement, because the box holds the negation of hidden.
		return cmp.isHidden() == checkBox.isSelected();
	}

	@Override
	protected void updateCmp(AnalysisComponent cmp) {
		cmp.setHidden(!checkBox.isSelected());
	}

	@Override
	protected void updateCB(AnalysisComponent cmp) {
		checkBox.setSelected(!cmp.isHidden());
	}
}
