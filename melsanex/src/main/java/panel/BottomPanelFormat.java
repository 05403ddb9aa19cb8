/*
 * Gives the DOM's bottom panel its own type while reading and holding the same data as
 * BottomPanelData.
 */
package panel;

import config.BottomPanelData;

import org.json.JSONObject;

/**
 * The custom bottom panel of a DOM: the same group of trade widgets as the order book's, saved
 * with the DOM's settings.
 */
public class BottomPanelFormat extends BottomPanelData
{
  /** Reads the form written by toJSON; an empty object gives a panel without widgets. */
  public BottomPanelFormat(JSONObject obj)
  {
    super(obj);
  }
}
