/*
 * Converts one kind of dock item to and from saved settings; both readers may return null when the
 * item can't be built.
 */
package com.melsanex.common.ui.dock;

import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * Saves a kind of dock item and builds it again from what was saved. A dock pane or station finds
 * the factory of an item by the item's factory name in its registry.
 */
public interface DockFactory
{
  /** The item's settings as a JSON object in text. */
  String toJson(DockItem item);

  /** The item built from its saved settings, or null when it can't be shown now. */
  DockItem fromJson(JSONObject obj);

  /**
   * The item built from an element of a layout saved as XML, or null. Kinds that were never saved
   * in XML layouts have no item to give.
   */
  default DockItem fromXml(Element e)
  {
    // The null default means a factory only has to read XML when its kind was saved in XML
    // layouts.
    return null;
  }
}
