/*
 * Wraps a time and sales panel as a dockable console panel saved under the tsFactory name; its
 * factory is the shared InstrumentDockFactory.
 */
package com.melsanex.platform.ui.console.dock;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.dock.DockFactory;

import app.dom.TimeSalesPanel;

/**
 * Time and sales docked in the console; InstrumentDockFactory saves and rebuilds it.
 */
public class TimeSalesDockable extends BasePanel
{
  public TimeSalesDockable(TimeSalesPanel panel)
  {
    super("LBL_TIME_SALES", panel);
    setFactoryName("tsFactory");
    setIcon(Icon.TRADES);
  }

  @Override
  public TimeSalesPanel getContent()
  {
    return (TimeSalesPanel)super.getContent();
  }

  public static DockFactory createFactory()
  {
    return new InstrumentDockFactory();
  }
}
