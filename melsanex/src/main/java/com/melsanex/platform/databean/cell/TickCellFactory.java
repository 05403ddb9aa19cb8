/*
 * Supplies a time-and-sales column with one BaseProperty per row item, cached in valueMap under
 * that item and built on first request, and with TSCell for every cell. Null rows get no value.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.RowFormatSource;

import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class TickCellFactory extends BaseCellFactory {

	@Override
	protected Callback createValueFactory() {
		return (c -> {
			TableColumn.CellDataFeatures cdf = (TableColumn.CellDataFeatures) c;
			PropertyHolder item = (PropertyHolder) cdf.getValue();
			if(item == null)
				return null;
			BaseProperty prop = (BaseProperty) valueMap.get(item);
			if (prop != null)
				return prop;
			
			// one property per row item, cached for reuse
			prop = new BaseProperty(item, info.getProperty());
			valueMap.put(item, prop);
			return prop;
		});
	}

	@Override
	protected Callback createCellFactory(RowFormatSource fs) {
		return (colum -> new TSCell(info, fs));
	};

}
