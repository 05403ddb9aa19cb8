/*
 * Declares the settings' keys and defaults once in a static definition, then gives each new state
 * a default trade group. clone copies the groups one by one, so editing a copy leaves the
 * original's groups untouched.
 */
package session;

import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.common.Enums.TPWidget;
import com.melsanex.platform.databean.Settings;

import config.BottomPanelData;
import config.WidgetEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings of the dock trade panel, kept for the session and saved with the configuration:
 * the side it docks on, its width, the tab of the trade group last shown, whether a selected order
 * brings the order ticket forward, and the trade groups. A new state has one group with the buy
 * and sell buttons, the quantity and the TIF.
 */
public class SessionState extends Settings
{
  private static final Definition definition = new Definition()
  {
    @Override
    protected void doMapping()
    {
      // Defaults: docked on the right, width 0, first tab, order ticket shown.
      map("loc", Align.RIGHT);
      map("width", 0);
      map("tabIndex", 0);
      map("showOrderTicket", true);
      // The default is null, but the constructor always sets groups; the lambda rebuilds each
      // saved group from its JSON object.
      map("groups", (List)null, (obj, key) -> new BottomPanelData(obj));
    }
  };

  public SessionState()
  {
    List<WidgetEntry> widgets = new ArrayList<>();
    // The default group's widgets, in the order they are added.
    for (TPWidget w : new TPWidget[] { TPWidget.BUY_MARKET, TPWidget.SELL_MARKET, TPWidget.QUANTITY_CHOOSER, TPWidget.TIF_CHOOSER })
      widgets.add(new WidgetEntry(w));
    List<BottomPanelData> groups = new ArrayList<>();
    groups.add(new BottomPanelData("Trade", widgets));
    set("groups", groups);
  }

  @Override
  protected Definition getDefinition() { return definition; }

  /** The trade groups in the order of their tabs. */
  @SuppressWarnings("unchecked")
  public List<BottomPanelData> getGroups()
  {
    return (List<BottomPanelData>)get("groups");
  }

  /** A copy whose groups are copies, so that a panel working on it leaves this state as it is. */
  @Override
  public SessionState clone()
  {
    // super.clone copies the fields, and the groups list is then replaced; otherwise both states
    // would hold the same group objects.
    SessionState s = (SessionState)super.clone();
    List<BottomPanelData> groups = new ArrayList<>();
    for (BottomPanelData g : getGroups()) groups.add(g.clone());
    s.set("groups", groups);
    return s;
  }
}
