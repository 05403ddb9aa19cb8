/*
 * Shows a DOM row's value as right-aligned text. When the setting is on and text is present, the
 * background shows whether the DOM panel's last tick was an ask or a bid tick; otherwise it uses
 * the striped row background.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;

import app.dom.DOMPanel;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.TableColumnInfo;

import javafx.geometry.Pos;

import bars.Tick2;

public class LTQCell extends DOMBaseCell{

  public LTQCell(TableColumnInfo col, RowFormatSource fmtSource){
    super(col, fmtSource);
    renderer.setAlignment(Pos.CENTER_RIGHT);
  }
  
  @Override
  protected void format(PropertyHolder row, Object value){
    DOMRow domRow = (DOMRow)row;
    DOMPanel dom = domRow.getDOM();
    DOMSettings settings = (DOMSettings)this.settings;
    // With no DOM panel or settings, the cell returns before setting text, so the renderer keeps
    // whatever it showed before.
    if (dom == null || settings == null) return;
    String s = row.format(getProperty());
    renderer.setText(s);
    Tick2 tick = dom.getLastTick();
    // An empty string, a missing tick or the setting being off all fall back to the row
    // background, so blank cells never carry the ask/bid fill.
    if (CommonUtil.isEmpty(s) || tick == null || !settings.isLtqShowAtBidAskFill()) renderer.setBGColor(stripe(getRowBg(domRow)));
    else renderer.setBGColor(tick.isAskTick()?settings.getLtqAtAskFill():settings.getLtqAtBidFill());
    renderer.postUpdate();
  }

}
