/*
 * Shows a row's flag identifier as a drawn symbol, using a FlagRenderer in place of the text
 * renderer.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import javafx.geometry.Pos;

public class FlagCell extends BaseCell {

	public FlagCell(TableColumnInfo columnInfo, RowFormatSource rowFormatSrc) {
		super(columnInfo, null, null, null, rowFormatSrc);
		renderer.setAlignment(Pos.CENTER);
	}

	@Override
	protected boolean isItemChanged(Object oldItem, Object newItem) {
		// Always true, so format runs for every item update even when the item object is the same.
		return true;
	}
	
	@Override
	protected void format(PropertyHolder item, Object value) {
		// The column value is expected to be a flag identifier string, possibly null.
		String flagId = (String) value;
		FlagRenderer rend = (FlagRenderer) renderer;
		rend.setFlag(flagId);
		rend.postUpdate();
	}

	@Override
	protected TextRenderer createRenderer() {
		return new FlagRenderer();
	}

}
