/*
 * Shows one tab for each instrument type, each with an OrderPresetPane editing that type's preset,
 * found with a null first argument. Update saves every tab's preset through OrderPresetStore and
 * closes the dialog.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.OrderPreset;
import com.melsanex.platform.service.AppServices;

import controls.BaseDialog;
import presets.OrderPresetStore;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TabPane.TabClosingPolicy;

public class OrderPresetsDialog extends BaseDialog {

  public OrderPresetsDialog() {
    setTitle(getString("TITLE_GENERAL_ORDER_PRESETS"));
    setMessage("MSG_GENERAL_ORDER_PRESETS", 700);
    TabPane panel = new TabPane();
    panel.setPrefWidth(scale(700));
    panel.setTabClosingPolicy(TabClosingPolicy.UNAVAILABLE);
    for(var type : AppServices.getInstrumentTypes()) {
      var tab = new Tab(type.toString(), new OrderPresetPane(loadPreset(type), null));
      panel.getTabs().add(tab);
    }

    setContent(panel);
    okButton = createButton("BTN_UPDATE", e -> {
      for(var tab : panel.getTabs()) {
        var pane = (OrderPresetPane)tab.getContent();
        OrderPresetStore.save(pane.getPreset());
      }
      close(false);
    });
    setButtons(okButton, createCancelButton());
  }

  private OrderPreset loadPreset(Enums.InstrumentType type) {
    // A stored preset is returned as is. Otherwise one is built with defaults and saved at once,
    // so opening the dialog stores these defaults even if it is then cancelled.
    var preset = OrderPresetStore.find(type, null);
    if (preset != null)
      return preset;

    preset = new OrderPreset(null, type);
    // Crypto gets a quantity of 0.0001 with an increment of 0.00000001; every other type gets 1
    // and 1.
    preset.setQuantity(type == Enums.InstrumentType.CRYPTO_CURRENCY ? 0.0001f : 1);
    preset.setQuantityInc(type == Enums.InstrumentType.CRYPTO_CURRENCY ? 0.00000001f : 1);
    preset.setLimitOffset(50);
    preset.setStopOffset(10);
    preset.setTrailOffset(10);
    preset.setTif(Enums.TIF.DAY);
    preset.setOrderType(Enums.OrderType.LMT);

    // Trigger OTH is switched on only for futures, cash and crypto.
    if (CommonUtil.isOneOf(type, Enums.InstrumentType.FUTURE, Enums.InstrumentType.CASH, Enums.InstrumentType.CRYPTO_CURRENCY))
      preset.setTriggerOTH(true);
      
    OrderPresetStore.save(preset);
    return preset;
  }
}
