/*
 * Picks the cell class for a DOM table column from the property name in the factory's info, and
 * binds each row holder to an inline property for that same name.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import com.melsanex.platform.databean.RowFormatSource;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class DOMCellFactory extends BaseCellFactory {

  @SuppressWarnings({ "rawtypes", "unchecked" })
  @Override
  protected Callback createCellFactory(RowFormatSource source) {
    // The callback ignores the column passed to it: every cell it builds is chosen from info's
    // property, so each factory instance serves one column.
    return (Callback<TableColumn<PropertyHolder,Object>, TableCell<PropertyHolder,Object>>) (column) -> {
      return switch(info.getProperty()) {
        case "price" -> new DOMPriceCell(info, source);
        case "bidAskSize" -> new BidAskCell(info, source);
        case "bidAskSize2" -> new BidAskCell2(info, source);
        case "askSize" -> new AskCell(info, source);
        case "bidSize" -> new BidCell(info, source);
        case "askCount" -> new AskCountCell(info, source);
        case "bidCount" -> new BidCountCell(info, source);
        case "bidAskCount" -> new BidAskCountCell(info, source);
        case "bidAskCount2" -> new BidAskCount2Cell(info, source);
        case "atAsk" -> new AtAskCell(info, source);
        case "atBid" -> new AtBidCell(info, source);
        case "lastTradedQuantity" -> new LTQCell(info, source);
        case "bidDelta" -> new BidDeltaCell(info, source);
        case "askDelta" -> new AskDeltaCell(info, source);
        // pl and plPrice share one P/L cell, and the three order columns share one order cell.
        case "pl", "plPrice" -> new DOMPLCell(info, source);
        case "volume" -> new VolumeCell(info, source);
        case "deltaVolume" -> new DeltaVolumeCell(info, source);
        case "bidVolume" -> new BidVolumeCell(info, source);
        case "askVolume" -> new AskVolumeCell(info, source);
        case "notes" -> new DOMNotesCell(info, source);
        case "mmName" -> new DOMBaseCell(info, source);
        case "order", "leftOrder", "rightOrder" -> new DOMOrderCell(info, source);
        // Any property not listed falls back to the generic BaseCell.
        default -> new BaseCell(info, source);
      };
    };
  }

  @Override
  protected BaseProperty createProperty(PropertyHolder holder, String name) {
    // The name argument is ignored; the property is always read from info.
    return new InlineProperty(holder, info.getProperty());
  }
}
