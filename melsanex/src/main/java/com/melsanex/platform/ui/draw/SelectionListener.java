package com.melsanex.platform.ui.draw;

import java.util.List;

/**
 * Told by a chart panel whenever the selection of its graphs changes.
 */
public interface SelectionListener
{
  /**
   * Called with the figures that are now selected; the list is empty when nothing is.
   */
  void selected(List items);
}
