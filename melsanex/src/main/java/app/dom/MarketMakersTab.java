/*
 * Edits how market makers are shown in the order book. The expand and colour checkboxes are tied
 * to settings keys like other tabs. The colour list editor is not tied to a key. Its edits are
 * therefore tracked by an explicit change check, and it writes its list back through an apply
 * action.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.OrderBookSettings;

import uikit.ColorListEditor;

import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;

class MarketMakersTab extends cv.SettingsTab
{
  final OrderBookPreferences owner;
  
  public MarketMakersTab(OrderBookPreferences preferences, cv.TabHost host)
  {
    super(host, "TAB_MARKET_MAKERS");
    this.owner = preferences;
  }
  
  @Override
  protected void createContent()
  {
    OrderBookSettings settings = this.owner.bookPanel.getOrderBookSettings();
    
    final CheckBox expandBox = createCheckBox(settings, "expandMMs", "LBL_EXPAND_MARKET_MAKERS");
    final CheckBox showColorsBox = createCheckBox(settings, "showMMColors", "LBL_SHOW_MM_COLORS");
    
    final ColorListEditor colorEditor = new ColorListEditor(settings.getMMColors());
    
    // Any change to the editor's colour list marks the tab as changed.
    colorEditor.colorsProperty().addListener((ChangeListener)(observable, oldColors, newColors) -> markChanged());
    
    addControl(expandBox);
    addControl(showColorsBox);
    
    addControl(colorEditor);
    
    addRefreshAction(() -> {
      // Colours can be edited only when both boxes are selected. The colours box itself is enabled
      // only while expand is selected.
      colorEditor.setDisable((!expandBox.isSelected()) || (!showColorsBox.isSelected()));
      showColorsBox.setDisable(!expandBox.isSelected());
    });
    
    // Pending changes are detected by comparing the stored colour list with the editor's list.
    setChangeCheck(() -> 
    
      !CommonUtil.isEqual(settings.getMMColors(), colorEditor.getColors())
    );
    
    // Apply copies the editor's colours into the settings.
    addApplyAction(() -> {
      settings.setMMColors(colorEditor.getColors());
    });
  }
}
