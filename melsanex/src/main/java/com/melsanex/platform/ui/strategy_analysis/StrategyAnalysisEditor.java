/*
 * Builds a form that edits a StrategyAnalysis in place: each control's listener writes its value
 * straight into the analysis passed to the constructor. Choosing a strategy opens a study
 * selection dialog, turns the first selected study into a model and strategy, resets the optimize
 * settings and notifies listeners. The constructor lays out only the strategy and type rows.
 * layoutWithNameField replaces that layout with one that adds a name row, validated against the
 * names of the other analyses.
 */
package com.melsanex.platform.ui.strategy_analysis;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.StrategyAnalysis;
import com.melsanex.platform.databean.StudyInfo;
import com.melsanex.platform.sdk.study.Study;
import com.melsanex.platform.ui.draw.Graph;

import studies.AppDirectory;

import studies.StudySelectDialog;

import widgets.ConfigPanel;
import cu.ConfigListener;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/** Panel used for modifying a strategy backtest definition. */
public class StrategyAnalysisEditor extends ConfigPanel
{
  private TextField strategyField;
  private TextField nameField;
  private ComboBox typeCombo;
  private Button chooseStrategyButton;

  public StrategyAnalysisEditor(ConfigListener listener, StrategyAnalysis analysis)
  {
    super(listener);
    nameField = createTextField(analysis.getName(), 300, false);
    nameField.setPromptText(getString("LBL_PROMPT_ANALYSIS_NAME"));
    // Shows an empty string while the analysis has no model yet; otherwise it shows the name of
    // the model's study.
    strategyField = createTextField(analysis.getModel() == null ? "" : analysis.getModel().getStudy().getName(), 300, true);
    strategyField.setEditable(false);
    typeCombo = createComboBox(Enums.BackTestType.values(), analysis.getType());
    chooseStrategyButton = createButton("BTN_CHOOSE_STRATEGY", event ->
    {
      StudySelectDialog dlg = new StudySelectDialog(true);
      dlg.showAndWait();
      // Returning here leaves the analysis untouched when the dialog is cancelled or nothing was
      // selected.
      if (dlg.isCancelled() || CommonUtil.isEmpty(dlg.getSelectedStudies())) return;
      // Only the first entry of the selection is used.
      StudyInfo info = (StudyInfo)dlg.getSelectedStudies().get(0);
      Study study = AppDirectory.createStudy(info);
      analysis.setModel(AppDirectory.createModel(study, (Graph)null));
      analysis.setStrategy(study);
      // Replacing the optimize settings discards any that were made for the previously chosen
      // strategy.
      analysis.setOptimizeSettings(new StrategyOptimizeSettings());
      strategyField.setText(info.getName());
      notifyChanged();
    });

    typeCombo.valueProperty().addListener((ChangeListener)(array, oldType, newType) ->
    {
      // The new type is stored in the analysis at once, then reported through fieldChanged.
      analysis.setType((Enums.BackTestType)newType);
      fieldChanged(typeCombo);
    });

    // Clicking the read-only strategy field does the same as pressing the choose button.
    strategyField.setOnMouseClicked(event -> chooseStrategyButton.fire());

    // The name is stored trimmed on every text change; unlike the other controls, this listener
    // does not call fieldChanged or notifyChanged.
    nameField.textProperty().addListener((ChangeListener)(array, oldName, newName) -> analysis.setName(CommonUtil.trim((String)newName)));

    GridPane p = createGridPane();
    int row = 0;
    // This first layout has no name row; layoutWithNameField swaps in a grid that has one.
    p.addRow(row++, createLabel("LBL_STRATEGY"), strategyField, chooseStrategyButton);
    p.addRow(row++, createLabel("LBL_TYPE"), typeCombo);
    setCenter(p);
  }

  /** Lays out the editor including the analysis name field and its validation. */
  public void layoutWithNameField()
  {
    // Collects all existing analysis names except one equal to the current field text, so an
    // analysis being edited does not clash with its own name.
    List names = new ArrayList();
    for (String name : (List<String>)StrategyAnalysis.getNames())
    {
      if (CommonUtil.isEqual(nameField.getText(), name)) continue;
      names.add(name);
    }
    // A blank name starts marked invalid and gets a required-plus-unique validator; a non-blank
    // name starts valid and is only checked for uniqueness.
    if (CommonUtil.isBlank(nameField.getText()))
    {
      markInvalid(nameField);
      addRequiredUniqueValidator(nameField, names, getString("E_STRATEGY_ANALYSIS_EXISTS"));
    }
    else
    {
      markValid(nameField);
      addUniqueValidator(nameField, names, getString("E_STRATEGY_ANALYSIS_EXISTS"));
    }

    GridPane p = createGridPane();
    int row = 0;
    p.addRow(row++, createLabel("LBL_NAME"), nameField);
    p.addRow(row++, createLabel("LBL_STRATEGY"), createRow(new Node[] {strategyField, chooseStrategyButton}));
    p.addRow(row++, createLabel("LBL_TYPE"), typeCombo);
    setCenter(p);
    focusLater(nameField);
  }

  /**
   * Gets the type of back test to be performed.
   * @return the type of back test to be performed.
   */
  public Enums.BackTestType getType()
  {
    // Returns the combo's current value, which the type listener has also copied into the
    // analysis.
    return (Enums.BackTestType)typeCombo.getValue();
  }
}
