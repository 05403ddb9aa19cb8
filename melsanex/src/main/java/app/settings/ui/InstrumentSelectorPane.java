/*
 * Lets the user pick an explicit instrument for a setting or, when the descriptor allows it, fall
 * back to the chart's instrument through a check box. The picker works on MWInstrument while
 * settings hold an Instrument, so values are converted both ways through Ticker and LiveTicker.
 * Every change of the picked instrument is written straight to settings, and the constructor also
 * saves once, so an entry exists from the start. applyInstrument feeds in a chart instrument,
 * which is shown only while no explicit one is stored.
 */
package app.settings.ui;

import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.sdk.common.InstrInfo;
import com.melsanex.platform.sdk.common.Instrument;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.InstrDesc;

import controls.InstrumentSelector;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;

public class InstrumentSelectorPane extends SettingRow
{
  private InstrDesc instrumentDesc;
  private InstrumentSelector chartInstrumentPicker;
  private CheckBox chartInstrumentCheck;
  private CheckBox enabledCheck;
  private Settings settings;

  public InstrumentSelectorPane(InstrDesc instrumentDesc, Settings settings, boolean disabled)
  {
    this.settings = settings;
    this.instrumentDesc = instrumentDesc;
    InstrInfo info = (InstrInfo)settings.get(this.instrumentDesc.getId());
    Instrument instr = info == null ? null : info.getValue();

    chartInstrumentPicker = new InstrumentSelector(toMWInstrument(info == null ? null : info.getValue()));
    // The chart box starts checked exactly when no explicit instrument is stored, including when
    // no entry exists.
    chartInstrumentCheck = createCheckBox("LBL_CHART_INSTRUMENT", instr == null);
    chartInstrumentPicker.instrumentProperty().addListener((InvalidationListener)o -> saveValue());

    // Reacts to the effective disabled state; when the descriptor supports the chart instrument,
    // the picker stays locked while the chart box is checked.
    disabledProperty().addListener((ChangeListener<Boolean>)(e, old, disabled2) -> {
      chartInstrumentCheck.setDisable(disabled2);
      Boolean disable = disabled2;
      if (this.instrumentDesc.supportsChartInstrument())
      {
        if (chartInstrumentCheck.isSelected()) disable = true;
      }
      chartInstrumentPicker.setDisable(disable);
    });

    addControls(chartInstrumentPicker);
    if (this.instrumentDesc.supportsChartInstrument()) addControls(chartInstrumentCheck);

    enabledCheck = createCheckBox("LBL_ENABLED", info == null ? !this.instrumentDesc.isSupportsDisable() : info.isEnabled());
    if (this.instrumentDesc.isSupportsDisable()) addControls(enabledCheck);

    // Runs before enableFields and stores the seeded state. Because the chart-box case saves a
    // null instrument, applyInstrument keeps updating the picker in that mode.
    saveValue();

    disableProperty().addListener((InvalidationListener)o -> enableFields());
    if (disabled) setDisable(true);
    enableFields();
  }

  /**
   * The instrument must be a Ticker; a null instrument maps to null.
   */
  private MWInstrument toMWInstrument(Instrument instr)
  {
    if (instr == null) return null;
    return ((Ticker)instr).getInstrument();
  }

  @Override
  public void enableFields()
  {
    chartInstrumentCheck.setDisable(isDisable() || !enabledCheck.isSelected());
    chartInstrumentPicker.setDisable(isDisable() || !enabledCheck.isSelected() || (this.instrumentDesc.supportsChartInstrument() && chartInstrumentCheck.isSelected()));
  }

  public void applyInstrument(Instrument instr)
  {
    InstrInfo info = (InstrInfo)settings.get(instrumentDesc.getId());
    if ((info == null) || (info.getValue() == null))
      chartInstrumentPicker.setInstrument(toMWInstrument(instr));
  }

  @Override
  public void saveValue()
  {
    MWInstrument instr = chartInstrumentPicker.getInstrument();
    // When the chart instrument is used, no explicit instrument is stored
    if ((instrumentDesc.supportsChartInstrument()) && (chartInstrumentCheck.isSelected())) instr = null;

    settings.set(instrumentDesc.getId(), new InstrInfo(instr == null ? null : LiveTicker.get(instr), enabledCheck.isSelected()));
  }
}
