/*
 * Edits an ExitStrategy in a modal dialog. The header fields are tied to strategy properties,
 * while steps are edited as copies in an ExitStepTable and written back only when OK passes the
 * quantity check. A refresh action enables the break-even and risk controls, and a listener on the
 * offset type rescales every row's offset spinners.
 */
package app.dom;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.ExitStep;
import com.melsanex.platform.databean.ExitStrategy;

import controls.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;

public class ExitStrategyDialog extends BaseDialog {
  private ExitStrategy strategy;
  ComboBox offsetTypeBox;

  public ExitStrategyDialog(ExitStrategy strategy) {
    super(true);
    setTitle(getString("TITLE_EXIT_STRATEGY"));
    setMessage("MSG_EXIT_STRATEGY", 600);
    setButtons(createOkButton(), createCancelButton());
    this.strategy = strategy;
    var pane = createGridPane();
    
    TextField name = addTextField(strategy, "name", 350, true);
    // Assigned to the field before the table is built, because each ExitStepRow constructor reads
    // its value.
    offsetTypeBox = addComboBox(strategy, "offsetType", Enums.ExitOffset.values());
    var beTrigger = addSpinner(strategy, "beTrigger", 1.0, 999999.0, 1.0);
    var beOffset = addSpinner(strategy, "beOffset", -999999.0, 999999.0, 1.0);
    var beEnabled = addCheckBox(strategy, "beEnabled", "LBL_ENABLED");
    var riskAmount = addSpinner(strategy, "riskAmount", 0.01, 9999999.0, 0.01);
    var riskType = addComboBox(strategy, "riskType", Enums.RiskType.values());
    var riskEnabled = addCheckBox(strategy, "riskEnabled", "LBL_ENABLED");

    pane.addRow(0, createLabel("LBL_NAME"), name);
    pane.addRow(1, createLabel("LBL_OFFSET_TYPE"), offsetTypeBox);
    pane.addRow(2, createLabel("LBL_RISK_AMOUNT"), createRow(riskAmount, riskType, riskEnabled));
    pane.addRow(3, createLabel("LBL_BREAK_EVEN"), createRow(beTrigger, createLabel("LBL_BREAK_EVEN_OFFSET"), beOffset, beEnabled));
    
    List<ExitStep> steps = strategy.getSteps();
    // An empty step list starts the table with one default step. Otherwise the steps are cloned,
    // so row edits do not reach the strategy's own list until OK stores them.
    if (CommonUtil.isEmpty(steps))
      steps = CommonUtil.toList(new ExitStep());
    else { // copy steps
      var steps2 = new ArrayList<ExitStep>();
      for(var s : steps)
        steps2.add((ExitStep)s.clone());
      steps = steps2;
    }
    var table = new ExitStepTable(this, steps);

    var root = createPane(pane, createSpacer(5),  table, createSpacer(5));
    setContent(root);

    okButton.setOnAction(e -> {
      // Sums the step quantities as percentages. Example: 33+33+34 = 100 closes without a prompt,
      // 33+33 = 66 asks for confirmation, and 110 shows an error and keeps the dialog open.
      float sum = 0;
      for(var row : table.rows)
        sum += CommonUtil.toDouble(row.qtySpinner.getValue());
      if (sum < 100) {
        if (!confirm("TITLE_EXIT_STRATEGY_TOTAL_BELOW_100", "MSG_EXIT_STRATEGY_TOTAL_BELOW_100"))
          return;
      } else if (sum > 100.0f) {
        showError("TITLE_EXIT_STRATEGY_TOTAL_ABOVE_100", "MSG_EXIT_STRATEGY_TOTAL_ABOVE_100");
        return;
      }
      storeLayout(layoutRoot());
      var steps2 = new ArrayList<ExitStep>();
      for(var row : table.rows)
        steps2.add(row.step);
      // The strategy's steps are replaced only here, after the total has been accepted.
      strategy.set("steps", steps2);
      // When the refresh rule has disabled risk sizing, riskEnabled is stored as false so a
      // checked box that cannot be changed is not saved as on.
      if (riskEnabled.isDisable())
        strategy.set("riskEnabled", false);
      close(false);
    });
    
    addRefreshAction(() -> {
      beTrigger.setDisable(!beEnabled.isSelected());
      beOffset.setDisable(!beEnabled.isSelected());
      // risk sizing is only offered when the stop-enabled steps add up to 100
      double qty = 0;
      for(var row : table.rows)
        if (row.stopEnabledBox.isSelected())
          qty += CommonUtil.toDouble(row.qtySpinner.getValue());
      // Only stop-enabled steps count, and the sum is rounded. Example: 50 + 49.6 = 99.6, which
      // rounds to 100, so risk sizing stays available; 50 + 40 disables it.
      var disable = Math.round(qty) != 100.0;
      riskEnabled.setDisable(disable);
      riskAmount.setDisable(!riskEnabled.isSelected() || disable);
      riskType.setDisable(!riskEnabled.isSelected() || disable);

      okButton.setDisable(isInvalid());
    });

    // Deferred with runLater. In TICKS mode both offsets are rounded to whole numbers (12.37
    // becomes 12) before each spinner takes the new value, step and maximum.
    offsetTypeBox.valueProperty().addListener((obs, old, val) -> UIUtil.runLater(() -> {
      double inc = 1.0, max = 999999.0;
      if (val == Enums.ExitOffset.PERCENT) {
        inc = 0.01;
        max = 100.0;
      }
      for(var row : table.rows) {
        double stop = CommonUtil.toDouble(row.stopOffsetSpinner.getValue());
        double limit = CommonUtil.toDouble(row.targetOffsetSpinner.getValue());
        if (val == Enums.ExitOffset.TICKS) {
          stop = Math.round(stop);
          limit = Math.round(limit);
        }
        UIUtil.updateSpinner(row.stopOffsetSpinner, stop, inc, max, inc);
        UIUtil.updateSpinner(row.targetOffsetSpinner, limit, inc, max, inc);
      }
    }));
    focusOn(name);
  }
  
  public ExitStrategy getStrategy() { return strategy; }

  private Node withPrefWidth(Region pane, int width) {
    pane.setPrefWidth(width);
    return pane;
  }
}
