/*
 * Edits one format rule per boolean value of a column study: the condition list chooses the
 * condition, and the form shows its rule. Rules live in a map keyed by condition. Each form change
 * goes through enableFields, which calls storeRule to write the form into the map at once, while
 * loadRule fills the form with the loading flag set so that nothing is written meanwhile. A
 * selection change stores the rule of the condition being left before loading the next one, and
 * saveToColumn copies the map into the column.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.databean.FormatRule;
import com.melsanex.platform.sdk.common.Enums.ValueType;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;

import controls.ColorEditor;
import cu.ConfigListener;
import widgets.ColumnStudy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import org.json.JSONObject;

/**
 * Edits the format rules of a custom column. The conditions are the yes/no values of the column's
 * study; each may have a rule that sets the cell's colours, alignment and what it shows (the
 * value, a text of its own, or "-") while the condition holds. The meter colour is offered only
 * for the meter cell types.
 */
public class FormatRulesEditor extends BorderPane implements ConfigListener
{
  private final ListView<ValueDescriptor> conditionList = new ListView<>();
  private final GridPane form = new GridPane();
  private final CheckBox enabledCheck, fgCheck, bgCheck, meterCheck;
  private final ColorEditor fgPicker, bgPicker, meterPicker;
  /**
   * Holds Object because the first item is a text meaning no alignment of the rule's own, followed
   * by the Enums.Align values.
   */
  private final ComboBox<Object> alignCombo;
  private final RadioButton showValueButton, showTextButton, showEmptyButton;
  private final TextField textField = new TextField();
  /** The rule of each condition that has one, in the order of the study's values. */
  private final Map<ValueDescriptor, FormatRule> rules = new LinkedHashMap<>();
  /**
   * The column's cell type; only METER and METER_ARROW bring in the meter colour row.
   */
  private Object cellType;
  /**
   * The condition shown in the form; while it is null, storeRule writes nothing.
   */
  private ValueDescriptor current;
  /**
   * True while loadRule fills the form, so that the listeners it triggers do not store a
   * half-loaded rule.
   */
  private boolean loading;

  public FormatRulesEditor(CustomColumn column)
  {
    enabledCheck = createLabeledCheckBox("LBL_RULE_ENABLED", false);
    fgCheck = createLabeledCheckBox("LBL_TEXT_COLOR", false);
    bgCheck = createLabeledCheckBox("LBL_BG_COLOR", false);
    meterCheck = createLabeledCheckBox("LBL_METER_COLOR", false);
    fgPicker = createColorEditor(java.awt.Color.WHITE);
    bgPicker = createColorEditor(java.awt.Color.RED);
    meterPicker = createColorEditor(CustomColumn.METER_COLOR_DEFAULT);
    // The first choice keeps the column's own alignment.
    List<Object> aligns = new ArrayList<>();
    aligns.add(getString("LBL_DEFAULT"));
    aligns.addAll(List.of(Enums.Align.values()));
    alignCombo = createComboBox(aligns, aligns.get(0));
    ToggleGroup showGroup = new ToggleGroup();
    showValueButton = radio("LBL_SHOW_VALUE", showGroup);
    showTextButton = radio("LBL_SHOW_TEXT", showGroup);
    showEmptyButton = radio("LBL_SHOW_EMPTY", showGroup);
    showValueButton.setSelected(true);
    textField.textProperty().addListener((observable, oldValue, newValue) -> enableFields());

    form.setHgap(scale(8));
    form.setVgap(scale(5));
    form.setPadding(new Insets(0, 0, 0, scale(8)));
    conditionList.setPrefWidth(scale(180));
    conditionList.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
      // Stores the rule of the old condition before current moves; otherwise its edits would be
      // written to the new one.
      storeRule();
      current = newValue;
      loadRule();
    });
    setLeft(conditionList);
    setCenter(form);

    if (column != null) {
      cellType = column.getCellType();
      // A column being edited brings its rules and its study; setStudy then keeps only the rules
      // whose condition the study still offers.
      rules.putAll(column.getFormatRules());
      setStudy(column.getStudy());
    }
    layoutForm();
  }

  /** Offers the yes/no values of the study as conditions; rules of other conditions are dropped. */
  public void setStudy(ColumnStudy study)
  {
    // Keeps the edits of the current condition before the list is replaced.
    storeRule();
    List<ValueDescriptor> conditions = new ArrayList<>();
    if (study != null)
      for (ValueDescriptor v : study.getValues()) if (v.getType() == ValueType.BOOLEAN) conditions.add(v);
    // Keys are matched with equals: a rule for a value the new study lacks is dropped, while one
    // for a boolean value it still has is kept.
    rules.keySet().retainAll(conditions);
    // Cleared before the items change, so that a selection event fired meanwhile stores nothing
    // under the wrong condition.
    current = null;
    conditionList.getItems().setAll(conditions);
    // With no conditions, loadRule runs directly and shows the defaults, and enableFields then
    // disables the whole form.
    if (!conditions.isEmpty()) conditionList.getSelectionModel().select(0);
    else loadRule();
  }

  /** The cell type of the column; the meter colour row is shown for meters only. */
  public void setCellType(Object type)
  {
    cellType = type;
    layoutForm();
  }

  /** Gives the column the rules as edited. */
  public void saveToColumn(CustomColumn column)
  {
    storeRule();
    // A copy is handed over, so later edits here do not change the column's map.
    column.setFormatRules(new LinkedHashMap<>(rules));
  }

  private boolean isMeter()
  {
    return CommonUtil.isOneOf(cellType, new Object[] {Enums.TableCellType.METER, Enums.TableCellType.METER_ARROW});
  }

  private void layoutForm()
  {
    // The form is rebuilt from scratch so that the meter row can come and go; the rows after it
    // move by one.
    form.getChildren().clear();
    int row = 0;
    form.addRow(row++, enabledCheck);
    form.addRow(row++, fgCheck, fgPicker);
    form.addRow(row++, bgCheck, bgPicker);
    if (isMeter()) form.addRow(row++, meterCheck, meterPicker);
    form.addRow(row++, createLabel("LBL_ALIGN"), alignCombo);
    form.addRow(row++, showValueButton);
    form.addRow(row++, showTextButton, textField);
    form.addRow(row++, showEmptyButton);
    enableFields();
  }

  /** Shows the rule of the current condition, or the defaults when it has none. */
  private void loadRule()
  {
    loading = true;
    // A condition without a rule shows every box clear, the default alignment, empty text and the
    // value option.
    FormatRule rule = current == null ? null : rules.get(current);
    enabledCheck.setSelected(rule != null);
    fgCheck.setSelected(rule != null && rule.getFgColor() != null);
    if (fgCheck.isSelected()) fgPicker.setValue(rule.getFgColor());
    bgCheck.setSelected(rule != null && rule.getBgColor() != null);
    if (bgCheck.isSelected()) bgPicker.setValue(rule.getBgColor());
    meterCheck.setSelected(rule != null && rule.getMeterColor() != null);
    if (meterCheck.isSelected()) meterPicker.setValue(rule.getMeterColor());
    alignCombo.setValue(rule == null || rule.getAlign() == null ? alignCombo.getItems().get(0) : rule.getAlign());
    textField.setText(rule == null || rule.getDisplayText() == null ? "" : rule.getDisplayText());
    // The show mode is read in priority order: showEmpty wins, then a rule that hides the value
    // means its own text, else the value; a rule with showEmpty true and showValue false shows as
    // empty.
    if (rule != null && rule.isShowEmpty()) showEmptyButton.setSelected(true);
    else if (rule != null && !rule.isShowValue()) showTextButton.setSelected(true);
    else showValueButton.setSelected(true);
    loading = false;
    enableFields();
  }

  /** Keeps the form as the rule of the current condition; a condition left unchecked has none. */
  private void storeRule()
  {
    if (current == null) return;
    // Unchecking the rule removes it, so a condition whose box is clear has no rule at all.
    if (!enabledCheck.isSelected()) {
      rules.remove(current);
      return;
    }
    // The rule is written in the form FormatRule reads, over the old rule, so that what the form
    // does not show (the font, the meter colour of a column that is no meter) stays.
    FormatRule old = rules.get(current);
    JSONObject obj = old == null ? new JSONObject() : old.toJSON();
    // These keys are set again only from the form, so unchecking a colour drops it from the rule.
    for (String key : new String[] {"align", "fg", "bg", "text"}) obj.remove(key);
    // Both flags are always written: the empty option gives showEmpty true, the value option gives
    // showValue true, and own text leaves both false.
    obj.put("showEmpty", showEmptyButton.isSelected()).put("showValue", showValueButton.isSelected());
    if (alignCombo.getValue() instanceof Enums.Align) obj.put("align", ((Enums.Align)alignCombo.getValue()).name());
    putColor(obj, "fg", fgCheck, fgPicker.getValue());
    putColor(obj, "bg", bgCheck, bgPicker.getValue());
    if (isMeter()) {
      // For meters the meter key is replaced from the form, so unchecking its box removes the
      // colour.
      obj.remove("meter");
      putColor(obj, "meter", meterCheck, meterPicker.getValue());
    }
    // The text is kept only when the own-text option is chosen.
    if (showTextButton.isSelected()) obj.put("text", textField.getText());
    rules.put(current, new FormatRule(obj));
  }

  private static void putColor(JSONObject obj, String key, CheckBox check, Color color)
  {
    // The colour is stored in JavaFX Color.toString form, a hex string such as 0xff0000ff for red.
    if (check.isSelected() && color != null) obj.put(key, color.toString());
  }

  /** Each field is enabled only while its rule and its own box are checked. */
  @Override
  public void enableFields()
  {
    // Calls that arrive while the constructor is still assigning these final fields find them null
    // and return.
    if (enabledCheck == null || textField == null) return;
    // Every form change reaches here, so the current rule is stored on each edit, except while
    // loadRule is filling the form.
    if (!loading) storeRule();
    boolean on = current != null && enabledCheck.isSelected();
    // The rule box is usable whenever a condition is chosen; the other fields follow it.
    enabledCheck.setDisable(current == null);
    for (javafx.scene.Node n : new javafx.scene.Node[] {fgCheck, bgCheck, meterCheck, alignCombo, showValueButton, showTextButton, showEmptyButton})
      n.setDisable(!on);
    fgPicker.setDisable(!on || !fgCheck.isSelected());
    bgPicker.setDisable(!on || !bgCheck.isSelected());
    meterPicker.setDisable(!on || !meterCheck.isSelected());
    textField.setDisable(!on || !showTextButton.isSelected());
  }

  @Override
  public String getString(String key, Object... args)
  {
    return WatchListStrings.get(key, args);
  }

  private RadioButton radio(String key, ToggleGroup group)
  {
    RadioButton b = new RadioButton(getString(key));
    b.setToggleGroup(group);
    // Switching the show mode stores the rule again and enables the text field only for own text.
    b.selectedProperty().addListener((observable, oldValue, newValue) -> enableFields());
    return b;
  }
}
