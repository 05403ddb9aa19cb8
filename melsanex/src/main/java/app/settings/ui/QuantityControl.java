/*
 * One-method contract: whatever implements it is given the instrument through setQuantityInfo,
 * with no return value.
 */
package app.settings.ui;

import com.melsanex.platform.databean.MWInstrument;

/**
 * A settings control that edits an order quantity; SettingsPane hands it the chart's instrument so
 * that it steps in the instrument's quantity increment.
 */
public interface QuantityControl {
  void setQuantityInfo(MWInstrument instrument);
}
