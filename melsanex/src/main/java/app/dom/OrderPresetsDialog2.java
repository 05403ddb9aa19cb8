/*
 * Dialog for editing the order preset of one instrument. It loads the saved preset, or builds one
 * from the defaults for the instrument's type, and shows it in an OrderPresetPane. Update shows
 * the pane's error if one is reported; otherwise it saves the preset and closes. Cancel closes
 * without saving.
 */
package app.dom;

import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.OrderPreset;

import controls.BaseDialog;

import javafx.scene.control.ButtonBase;

public class OrderPresetsDialog2 extends BaseDialog
{
  public OrderPresetsDialog2(MWInstrument instrument)
  {
    super(UIUtil.getMainWindow(), false);
    // Title and message both include the instrument's title.
    setTitle(getString("TITLE_ORDER_PRESETS", new Object[] { instrument.getTitle() }));
    setMessage(getString("MSG_ORDER_PRESETS", new Object[] { instrument.getTitle() }), 600);
    setIcon(Icon.PENCIL);
    
    OrderPresetPane presetPane = new OrderPresetPane(loadPreset(instrument), instrument);
    setContent(presetPane);
    


    setButtons(new ButtonBase[] {createButton("BTN_UPDATE", event -> {
      // On a validation error the message is shown and the dialog stays open, so nothing is saved.
      if (presetPane.getError() != null) {
        showError("TITLE_ORDER_PRESETS", presetPane.getError());
        return;
      }
      OrderPreset preset = presetPane.getPreset();
      // The preset is saved before the dialog closes.
      presets.OrderPresetStore.save(preset);
      close(false);
    }), createCancelButton() });
  }
  

  /**
   * Returns the stored preset for the instrument, or a new one filled from the type defaults.
   */
  private OrderPreset loadPreset(MWInstrument instrument)
  {
    OrderPreset preset = presets.OrderPresetStore.find(instrument);
    if (preset == null) {
      // no saved preset: start from the defaults for the instrument type
      preset = new OrderPreset(instrument, instrument.getType());
      // Defaults are looked up by instrument type and source type. If none exist, the new preset
      // keeps the values its constructor gives it.
      OrderPreset defaults = presets.OrderPresetStore.find(instrument.getType(), instrument.getSourceType());
      if (defaults != null) {
        preset.setOrderType(defaults.getOrderType());
        preset.setTif(defaults.getTif());
        preset.setOrderExpiry(defaults.getOrderExpiry());
        // Quantity comes from the instrument's own default; every other field is copied from the
        // type defaults.
        preset.setQuantity(instrument.getDefaultQuantity());
        preset.setQuantityInc(defaults.getQuantityInc());
        preset.setOffset(defaults.getOffset());
        preset.setLimitOffset(defaults.getLimitOffset());
        preset.setStopOffset(defaults.getStopOffset());
        preset.setTrailOffset(defaults.getTrailOffset());
        preset.setTriggerOTH(defaults.isTriggerOTH());
        preset.setTradeRoute(defaults.getTradeRoute());
      }
    }
    return preset;
  }
}
