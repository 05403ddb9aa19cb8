/*
 * Lets windows and panels join link groups through a registry held in the interface itself.
 * register and unregister keep one shared list without duplicates. getLinks merges the links of
 * those windows with the links of the chart pages ChartLinkHandler reports.
 */
package cu;

import com.melsanex.platform.common.ChartLinkHandler;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.MWInstrument;

import chart.DockPage;

import java.util.ArrayList;
import java.util.List;

/**
 * A window or panel that joins a link group through its chart link, so that it shows the
 * instrument the other members of the group choose. The DOM and order book windows register
 * while they are open; ChartLinkHandler carries the changes.
 */
public interface ChartLinkRegistry {
  /**
   * An interface field is implicitly static and final, so this one list is shared by all
   * implementations.
   */
  List<ChartLinkRegistry> registered = new ArrayList<>();

  Enums.ChartLink getChartLink();

  void setChartLink(Enums.ChartLink link);

  void setInstrument(MWInstrument instrument);

  static void register(ChartLinkRegistry window) {
    // A window registered twice is listed once.
    if (!registered.contains(window)) registered.add(window);
  }

  static void unregister(ChartLinkRegistry window) {
    registered.remove(window);
  }

  /** The registered windows. */
  static List getRegistered() {
    // A copy, so callers can iterate while windows register or unregister.
    return new ArrayList<>(registered);
  }

  /** The link groups in use, by a registered window or a chart of the console, in their order. */
  static List<Enums.ChartLink> getLinks() {
    List<Enums.ChartLink> used = new ArrayList<>();
    for (ChartLinkRegistry r : registered)
      if (r.getChartLink() != null) used.add(r.getChartLink());
    for (DockPage chart : (List<DockPage>)ChartLinkHandler.getPages())
      if (chart.getChartLink() != null) used.add(chart.getChartLink());
    List<Enums.ChartLink> links = new ArrayList<>();
    for (Enums.ChartLink l : Enums.ChartLink.availableLinks())
      if (used.contains(l)) links.add(l);
    return links;
  }
}
