/*
 * Describes an instrument setting picked in InstrumentSelectorPane. supportsChartInstrument tells
 * whether an empty choice may stand for the chart's instrument. fromJson restores the stored key
 * through a lookup passed to InstrInfo.parse.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.InstrInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.ui.InstrumentSelectorPane;

import javafx.scene.Node;

/**
 * An instrument setting, picked in an InstrumentSelectorPane. When the chart instrument is
 * supported, no instrument stands for the instrument of the chart.
 */
public class InstrDesc extends SettingDescriptor {
  private final boolean chartInstrument;

  /**
   * disable is passed on as supportsDisable.
   */
  public InstrDesc(String id, String label, InstrInfo defaultValue, boolean chartInstrument, boolean disable) {
    super(id, label, defaultValue, disable);
    this.chartInstrument = chartInstrument;
  }

  public boolean supportsChartInstrument() {
    return chartInstrument;
  }

  @Override
  public Node createInputFX(Settings settings, boolean readOnly) {
    return new InstrumentSelectorPane(this, settings, readOnly);
  }

  /** The stored key is looked up among the known instruments; an unknown key gives no instrument. */
  @Override
  public Object fromJson(Object json) {
    // The lookup maps a key to the LiveTicker of the MWInstrument with that key. LiveTicker.get is
    // called only when getByKey finds an instrument.
    return InstrInfo.parse(json, (InstrInfo)getDefaultValue(), key -> {
      MWInstrument instr = MWInstrument.getByKey(key);
      return instr == null ? null : LiveTicker.get(instr);
    });
  }
}
