/*
 * Supplies values and cells for ticker tables and tree tables. Both value factories cache one
 * property per row item in valueMap; price-like names get a DelayedProperty and all other names
 * get a BaseProperty. The cell factories choose the cell class by property name and fall back to
 * the base cell; the tree factory makes the same choices with tree cell classes.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.RowFormatSource;

import javafx.scene.control.TreeItem;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TreeTableColumn;
import javafx.util.Callback;

public class TickerCellFactory extends BaseCellFactory {

	@Override
	protected Callback createValueFactory() {
		return (c -> {
			TableColumn.CellDataFeatures cdf = (TableColumn.CellDataFeatures) c;
			PropertyHolder item = (PropertyHolder) cdf.getValue();
			if (item == null)
				return null;
			BaseProperty prop = (BaseProperty) valueMap.get(item);
			if (prop != null)
				return prop;

			// one property per row item, cached for reuse
			prop = getProperty(item, info.getProperty());
			valueMap.put(item, prop);
			return prop;
		});
	}

	/**
	 * These eight price-like names get a DelayedProperty; every other name gets a plain
	 * BaseProperty.
	 */
	private BaseProperty getProperty(PropertyHolder item, String name) {
		if (CommonUtil.isOneOf(name, "bidPrice", "askPrice", "lastPrice",
				"buyPrice", "sellPrice", "closeSellPrice", "closeBuyPrice",
				"midpoint")) {
			return new DelayedProperty(item, name);
		} else
			return new BaseProperty(item, name);
	}

	@Override
	protected Callback createTreeValueFactory() {
		return (c -> {
			TreeTableColumn.CellDataFeatures cdf = (TreeTableColumn.CellDataFeatures) c;
			TreeItem node = (TreeItem) cdf.getValue();
			// Only leaf nodes carry row values, so group nodes show an empty cell.
			if (node == null || !node.isLeaf())
				return null;
			Object item = node.getValue();
			if (item == null)
				return null;
			BaseProperty prop = (BaseProperty) valueMap.get(item);
			if (prop != null)
				return prop;
			// If the leaf value is not a PropertyHolder, prop stays null and nothing is cached, so
			// the cast is tried again on the next request.
			try {
				PropertyHolder ph = (PropertyHolder) node.getValue();
				prop = getProperty(ph, info.getProperty());
				valueMap.put(ph, prop);
			} catch (ClassCastException e) {
				// intentionally ignored
			}
			return prop;
		});
	}

	@Override
	protected Callback createCellFactory(RowFormatSource fs) {
		return (colum -> {
			// Names not listed here, such as most numeric or text fields, fall through to a plain
			// BaseCell.
			switch (info.getProperty()) {
			case "notes": return new WLNotesCell(info, fs);
			case "midpoint":
			case "bidPrice":
			case "askPrice":
			case "lastPrice":
				return new PriceCell(info, fs);
			case "change":
			case "invChange":
				return new UpDownCell(info, 0f, fs);
			case "changePer":
			case "invChangePer":
			case "percentOffAvgVolume":
			case "percentOffOpen":
				return new UpDownCell(info, .00001f, fs);
			case "realizedPnL":
			case "unrealizedPnL": 
			case "pnl":
				return new UpDownDoubleCell(info, .01, fs);
			case "flagId": return new FlagCell(info, fs);
			}
			return new BaseCell(info, fs);
		});
	};

	@Override
	protected Callback createTreeCellFactory(RowFormatSource fs) {
		// Makes the same choices as createCellFactory, case for case, but with tree-cell classes
		// and BaseTreeCell as the fallback.
		return (colum -> {
			switch (info.getProperty()) {
			case "notes": return new WLNotesTreeCell(info, fs);
			case "midpoint":
			case "bidPrice":
			case "askPrice":
			case "lastPrice":
				return new PriceTreeCell(info, fs);
			case "change":
			case "invChange":
				return new UpDownTreeCell(info, 0f, fs);
			case "changePer":
			case "invChangePer":
			case "percentOffAvgVolume":
			case "percentOffOpen":
				return new UpDownTreeCell(info, .00001f, fs);
			case "realizedPnL":
			case "unrealizedPnL": 
			case "pnl":
				return new UpDownTreeDoubleCell(info, .01, fs);
			case "flagId": return new FlagTreeCell(info, fs);
			}
			return new BaseTreeCell(info, fs);
		});
	};

}
