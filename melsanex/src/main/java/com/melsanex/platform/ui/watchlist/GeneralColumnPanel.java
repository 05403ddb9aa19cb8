/*
 * Lays out the name, study and study value fields for a custom column, either a new one (column
 * null) or an existing one. A choice in studyCombo sets studyProperty, whose listener fills
 * valueCombo with the study's values, so other code can follow studyProperty to learn the chosen
 * study. Every change ends in enableFields, which reports validity to the owning wizard or dialog.
 * setColumn copies the fields into a column.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.databean.StudyInfo;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;

import controls.BaseDialog;
import cu.ConfigListener;
import studies.AppDirectory;
import widgets.ColumnStudy;
import wizards.Wizard;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Edits the general settings of a custom column: its name, the study it runs on each ticker and
 * the value of that study it shows. The panel is valid while the name is not blank and no other
 * custom column has it, and a study and a value are chosen. Each change is passed on to the
 * owner (the dialog or wizard the panel is in), which enables its buttons.
 */
public class GeneralColumnPanel extends GridPane implements ConfigListener
{
  /**
   * The column being edited, or null for a new one; it is skipped when names are checked for
   * duplicates.
   */
  private final CustomColumn column;
  /**
   * Only a Wizard or a BaseDialog is told of changes; any other owner is ignored.
   */
  private final Object owner;
  private final TextField nameField;
  private final ComboBox<StudyInfo> studyCombo;
  private final ComboBox<ValueDescriptor> valueCombo;
  private final ObjectProperty<ColumnStudy> studyProperty = new SimpleObjectProperty<>();

  public GeneralColumnPanel(CustomColumn column, Object owner)
  {
    this.column = column;
    this.owner = owner;
    setHgap(scale(8));
    setVgap(scale(5));
    setAlignment(Pos.TOP_LEFT);

    List<StudyInfo> studies = new ArrayList<>();
    // Strategies and unsupported studies are left out of the choice.
    for (StudyInfo si : AppDirectory.getStudies()) if (!si.isStrategy() && si.isSupported()) studies.add(si);
    nameField = new TextField(column == null ? "" : column.getName());
    nameField.setPrefColumnCount(25);
    nameField.textProperty().addListener((observable, oldValue, newValue) -> enableFields());
    studyCombo = createComboBox(studies, null);
    valueCombo = createComboBox(new ArrayList<>(), null);

    // A column keeps its own study, with its settings, as long as the same study stays chosen.
    studyCombo.valueProperty().addListener((observable, oldValue, newValue) -> {
      ColumnStudy own = column == null ? null : column.getStudy();
      if (newValue == null) studyProperty.set(null);
      else if (own != null && newValue.equals(own.getStudyInfo())) studyProperty.set(own);
      else studyProperty.set(new ColumnStudy(newValue));
    });
    // The values offered are those of the chosen study; the first is chosen.
    studyProperty.addListener((observable, oldValue, newValue) -> {
      valueCombo.getItems().setAll(newValue == null ? new ArrayList<>() : newValue.getValues());
      // For example, a study with values A and B leaves A chosen until the user picks another.
      if (!valueCombo.getItems().isEmpty()) valueCombo.setValue(valueCombo.getItems().get(0));
      enableFields();
    });
    if (column != null && column.getStudy() != null) {
      // Setting the study fires the listeners above, which choose the first value, so the saved
      // value has to be set afterwards: with values A and B and a saved value B, the combo shows A
      // and then B.
      studyCombo.setValue(column.getStudy().getStudyInfo());
      if (column.getStudyValue() != null) valueCombo.setValue(column.getStudyValue());
    }

    addRow(0, createLabel("LBL_NAME"), nameField);
    addRow(1, createLabel("LBL_STUDY"), studyCombo);
    addRow(2, createLabel("LBL_STUDY_VALUE"), valueCombo);
  }

  /** The choice of the study value the column shows. */
  public ComboBox<ValueDescriptor> valueCombo()
  {
    return valueCombo;
  }

  public ObjectProperty<ColumnStudy> studyProperty()
  {
    return studyProperty;
  }

  public ColumnStudy getStudy()
  {
    return studyProperty.get();
  }

  /** Writes the name, the study and the study value into the column. */
  public void setColumn(CustomColumn c)
  {
    c.setName(CommonUtil.trim(nameField.getText()));
    c.setStudy(getStudy());
    c.setStudyValue(valueCombo.getValue());
  }

  public boolean isValid()
  {
    String name = CommonUtil.trim(nameField.getText());
    // A blank name, a missing study or a missing value fails at once.
    if (CommonUtil.isBlank(name) || getStudy() == null || valueCombo.getValue() == null) return false;
    for (CustomColumn c : CustomColumn.getAll())
      if (c != column && name.equalsIgnoreCase(CommonUtil.trim(c.getName()))) return false;
    return true;
  }

  /** Tells the owner, a dialog or a wizard, that a field changed. */
  @Override
  public void enableFields()
  {
    // In a wizard, validity decides whether Next is enabled; a dialog does its own check through
    // enableFields.
    if (owner instanceof Wizard) ((Wizard)owner).setNextEnabled(isValid());
    else if (owner instanceof BaseDialog) ((BaseDialog)owner).enableFields();
  }

  @Override
  public String getString(String key, Object... args)
  {
    return WatchListStrings.get(key, args);
  }
}
