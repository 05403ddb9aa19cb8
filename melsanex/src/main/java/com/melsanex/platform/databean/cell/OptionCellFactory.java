/*
 * Builds cells and cached value properties for an option chain table, tinting call price and size
 * columns red and put columns blue. The cell factory picks a cell type from the column's property
 * name. The value factory keeps one property per row bean in valueMap, so a row's property is
 * created on first lookup and reused afterwards. Price columns get a DelayedProperty and all
 * others a plain BaseProperty.
 */
package com.melsanex.platform.databean.cell;

import app.bean.ObservableBean;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.RowFormatSource;

import javafx.scene.control.TableColumn;
import javafx.scene.paint.Color;
import javafx.util.Callback;

public class OptionCellFactory extends BaseCellFactory {
  /**
   * Each colour pair is passed, lighter shade first, as the two colour arguments of the price and
   * size cells.
   */
  private static Color RED1 = Color.rgb(255, 215, 225),
      RED2 = Color.rgb(255, 170, 180),
      BLUE1 = Color.rgb(200, 230, 255),
      BLUE2 = Color.rgb(150, 200, 255);

  @Override
  protected Callback createCellFactory(RowFormatSource factory) {
    return col -> {
      switch (info.getProperty()) {
        case "callBidPrice":
        case "callAskPrice":
        case "callLastPrice":
          return new PriceCell(info, RED1, RED2, null, factory);
        case "callBidSize":
        case "callAskSize":
        case "callLastSize":
          return new BaseCell(info, RED1, RED2, null, factory);
        case "putBidPrice":
        case "putAskPrice":
        case "putLastPrice":
          return new PriceCell(info, BLUE1, BLUE2, null, factory);
        case "putBidSize":
        case "putAskSize":
        case "putLastSize":
          return new BaseCell(info, BLUE1, BLUE2, null, factory);
        case "callChange":
        case "callChangePer":
        case "putChange":
        case "putChangePer":
          return new UpDownCell(info, 0, factory);
        case "callOrder":
          // The boolean tells OptionOrderCell whether to trade the call or the put ticker of the
          // row.
          return new OptionOrderCell(true);
        case "putOrder":
          return new OptionOrderCell(false);
        case "callPnl":
        case "putPnl":
          return new UpDownDoubleCell(info, 0.01, factory);
        default:
          return new BaseCell(info, factory);
      }
    };
  }

  @Override
  protected Callback createValueFactory() {
    return features -> {
      ObservableBean r = (ObservableBean)((TableColumn.CellDataFeatures)features).getValue();
      // A null row bean yields no property, so nothing is cached for it.
      if (r == null) return null;
      // The cache is keyed by the row bean, and a hit returns the same property object as before.
      BaseProperty p = (BaseProperty)valueMap.get(r);
      if (p != null) return p;
      p = getProperty(r, info.getProperty());
      valueMap.put(r, p);
      return p;
    };
  }

  protected BaseProperty getProperty(ObservableBean r, String name) {
    if (CommonUtil.isOneOf(name, "callBidPrice", "callAskPrice", "callLastPrice",
        "putBidPrice", "putAskPrice", "putLastPrice")) {
      return new DelayedProperty(r, name);
    }
    return new BaseProperty(r, name);
  }

}
