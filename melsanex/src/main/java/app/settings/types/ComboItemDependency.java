/*
 * Refilling happens in onSourceUpdated: it finds the source and each dependent in the node map,
 * unwraps EnumSettingRow wrappers to their combos, and calls populateItems, which rebuilds a
 * dependent's list from the fixed items and restores its selection. A flag in each combo's
 * properties map blocks re-entry while a refill runs.
 */
package app.settings.types;

import com.melsanex.platform.sdk.common.NVP;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.InputDependency;
import com.melsanex.platform.sdk.common.desc.SettingDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.scene.control.ComboBox;

import app.settings.ui.EnumSettingRow;

/**
 * Refills the dependent combo boxes whenever the source combo box changes,
 * leaving out the item selected in the source unless it is always included.
 */
public class ComboItemDependency extends InputDependency {
  private List items;
  private Object alwaysIncluded;

  public ComboItemDependency(String id, List depFields, List items, Object alwaysIncluded) {
    super(id);
    this.alwaysIncluded = alwaysIncluded;
    for(String s : (List<String>)depFields) {
      if (s == null)
        continue;
      dependentFields.add(s);
    }
    this.items = new ArrayList(items);
  }

  @Override
  public void onSourceUpdated(Settings settings, Map dependentNodes) {
    if (dependentNodes == null)
      return;
    final Object sourceCombo = dependentNodes.get(getSource());
    final ComboBox source = toComboBox(sourceCombo);
    if (source == null)
      return;

    for(String dep : getDependentFields()) {
      Object depCombo = dependentNodes.get(dep);
      final ComboBox depComboBox = toComboBox(depCombo);
      if (depComboBox != null) {
        populateItems(getSettingsDescriptor().getSetting(dep), depComboBox, source.getValue(), depComboBox.getValue());
      }
    }
  }

  private void populateItems(SettingDescriptor setting, ComboBox combo, Object value, Object currentValue) {
    if (combo.getProperties().containsKey("filter")) return; // prevent changes while a filter is already processing. this prevents recursion.
    combo.getProperties().put("filter", true);
    try {
      // Source values wrapped as NVP or LabeledValue are unwrapped so they compare with the raw
      // items.
      value = toValue(value);
      combo.getItems().clear();
      for (Object o : items) {
        // With items A, B, C, source value B and alwaysIncluded null, the box gets A and C; with
        // alwaysIncluded B it gets all three.
        if (!com.melsanex.common.CommonUtil.isEqual(o, value) || com.melsanex.common.CommonUtil.isEqual(o, alwaysIncluded)) {
          Object item = o;
          // Enum settings get LabeledValue items that carry the parser's display text, with the
          // constant as the value.
          if (setting instanceof EnumDescriptor) {
            EnumDescriptor ed = (EnumDescriptor) setting;
            item = new com.melsanex.common.LabeledValue(ed.getParser().toDisplayString((Enum) o), o);
          }
          combo.getItems().add(item);
        }
      }
      // The dependent's earlier value is put back; with no earlier value, the first entry is
      // selected.
      if (currentValue != null) {
        combo.setValue(currentValue);
      }
      else {
        combo.getSelectionModel().select(0);
      }
    }
    catch (Exception e) { }
    finally {
      // Cleared in finally so that later refills still run after an exception is swallowed above.
      combo.getProperties().remove("filter");
    }
  }

  private ComboBox toComboBox(Object o) {
    if (o == null)
      return null;
    if (o instanceof ComboBox)
      return (ComboBox)o;
    if (o instanceof EnumSettingRow)
      return ((EnumSettingRow)o).getCombo();
    return null;
  }

  private Object toValue(Object o) {
    if (o instanceof NVP)
      return ((NVP)o).getValue();
    if (o instanceof com.melsanex.common.LabeledValue)
      return ((com.melsanex.common.LabeledValue)o).getValue();
    return o;
  }
}
