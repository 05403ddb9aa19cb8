/*
 * Cancel button cell that cancels its row item as an OfaStrategy.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.ofa.OfaStrategy;

class OFAStrategyCancelCell extends CancelButtonCell {
  @Override
  protected void doCancel(Object item) { ((OfaStrategy)item).cancel(); }

}
