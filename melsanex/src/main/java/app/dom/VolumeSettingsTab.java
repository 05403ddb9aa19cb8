/*
 * Builds the volume tab of the DOM preferences dialog. Each control is created by the inherited
 * create* helpers against the dialog's DOMSettings under a field key. The controls are laid out in
 * two grids: display options, and value-area options whose controls follow the "show value area"
 * checkbox through a refresh action. The colors passed to the color editors depend on whether the
 * dark theme is active.
 */
package app.dom;

import com.melsanex.common.Colors2;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.DOMSettings;

import cv.SettingsTab;
import cv.TabHost;
import app.settings.ui.BorderEditor;
import controls.ColorEditor;
import controls.ColorOption;

import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;

class VolumeSettingsTab extends SettingsTab {
   /**
    * The dialog whose context supplies the DOMSettings being edited.
    */
   final DomPreferencesDialog owner;

   public VolumeSettingsTab(DomPreferencesDialog owner, TabHost host) {
      super(host, "TAB_VOLUME");
      this.owner = owner;
   }

   @Override
   protected void createContent() {
      DOMSettings settings = this.owner.context.getDomSettings();
      // Dark theme passes yellow darkened five times, light theme plain yellow; both with alpha
      // 60.
      ColorEditor vaBarColor = this.createColorEditor(settings, "vaBarColor", UIUtil.darkTheme ? UIUtil.withAlpha(Colors2.YELLOW.darker().darker().darker().darker().darker(), 60) : UIUtil.withAlpha(Colors2.YELLOW, 60));
      // Gray 140 on the dark theme and 180 on the light theme, both with alpha 102.
      ColorEditor volBarColor = this.createColorEditor(settings, "volBarColor", UIUtil.darkTheme ? UIUtil.rgba(140, 140, 140, 102) : UIUtil.rgba(180, 180, 180, 102));
      CheckBox showVa = this.createCheckBox(settings, "showValueArea", "LBL_DOM_SHOW_VALUE_AREA");
      ColorOption rangeFillColor = this.createColorOption(settings, "rangeFill");
      // The range-percentage spinner is created with the arguments 1, 100 and 1.
      Spinner rangePer = this.createSpinner(settings, "rangePer", 1, 100, 1);
      BorderEditor rangeLines = this.createBorderEditor(settings, "rangeLines");
      // Value area controls are only enabled while the value area is shown
      this.addRefreshAction(() -> {
         // Only the four value-area controls are disabled; the checkbox itself always stays
         // enabled so it can be turned back on.
         boolean disableVA = !showVa.isSelected();
         rangeFillColor.setDisable(disableVA);
         rangePer.setDisable(disableVA);
         vaBarColor.setDisable(disableVA);
         rangeLines.setDisable(disableVA);
      });
      GridPane displayPane = this.createGridPane();
      // rowIndex is a shared field, so it must be reset to 0 before filling each grid.
      this.rowIndex = 0;
      // Post-increment numbers the display rows 0 through 12.
      displayPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_VOLUME_ALIGN"), this.createRow(new Node[]{this.createAlignComboBox(settings, "volumeAlign"), this.createSpacer(10), this.createLabel("LBL_TEXT_ALIGN"), this.createAlignComboBox(settings, "volTextAlign")})});
      displayPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_BID_VOLUME_ALIGN"), this.createRow(new Node[]{this.createAlignComboBox(settings, "bidVolAlign"), this.createSpacer(10), this.createLabel("LBL_TEXT_ALIGN"), this.createAlignComboBox(settings, "bidVolTextAlign")})});
      displayPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_ASK_VOLUME_ALIGN"), this.createRow(new Node[]{this.createAlignComboBox(settings, "askVolAlign"), this.createSpacer(10), this.createLabel("LBL_TEXT_ALIGN"), this.createAlignComboBox(settings, "askVolTextAlign")})});
      displayPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_DELTA_VOLUME_ALIGN"), this.createRow(new Node[]{this.createAlignComboBox(settings, "deltaVolAlign"), this.createSpacer(10), this.createLabel("LBL_TEXT_ALIGN"), this.createAlignComboBox(settings, "deltaVolTextAlign")})});
      displayPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_VOLUME_BAR_COLOR"), volBarColor});
      // Bid is drawn with the theme's sell color and ask with its buy color, both with alpha 160.
      displayPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_BID_COLOR"), this.createColorEditor(settings, "bidColor", UIUtil.withAlpha(Colors.getSell(), 160))});
      displayPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_ASK_COLOR"), this.createColorEditor(settings, "askColor", UIUtil.withAlpha(Colors.getBuy(), 160))});
      // Text colors contrast with the theme: white when dark, black when light.
      displayPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_BID_TEXT"), this.createColorEditor(settings, "bidVolText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK)});
      displayPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_ASK_TEXT"), this.createColorEditor(settings, "askVolText", UIUtil.darkTheme ? Colors2.WHITE : Colors2.BLACK)});
      displayPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_POC_BAR_COLOR"), this.createColorOption(settings, "pocBarColor")});
      // The empty label fills the first column so the checkbox lines up with the editors in the
      // second column.
      displayPane.addRow(this.rowIndex++, new Node[]{this.createTextLabel(""), this.createCheckBox(settings, "showVolumeLabel", "LBL_DOM_SHOW_VOLUME_LABELS")});
      displayPane.addRow(this.rowIndex++, new Node[]{this.createTextLabel(""), this.createCheckBox(settings, "showBidAskVol", "LBL_DOM_SHOW_BID_ASK_VOLUME")});
      displayPane.addRow(this.rowIndex++, new Node[]{this.createTextLabel(""), this.createCheckBox(settings, "volRTH", "LBL_DOM_VOLUME_RTH")});
      GridPane vaPane = this.createGridPane();
      this.rowIndex = 0;
      // The value-area grid gets rows 0 through 4, starting with its enabling checkbox.
      vaPane.addRow(this.rowIndex++, new Node[]{this.createTextLabel(""), showVa});
      vaPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_RANGE_PER"), rangePer});
      vaPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_VA_BAR_COLOR"), vaBarColor});
      vaPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_RANGE_FILL"), rangeFillColor});
      vaPane.addRow(this.rowIndex++, new Node[]{this.createLabel("LBL_DOM_RANGE_LINES"), rangeLines});
      // The two grids are stacked under their section headings, display first.
      this.setCenter(this.createStack(this.createSectionLabel("LBL_DISPLAY"), displayPane, this.createSectionLabel("LBL_DOM_VALUE_AREA"), vaPane));
   }
}
