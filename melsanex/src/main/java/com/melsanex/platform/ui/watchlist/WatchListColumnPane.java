/*
 * Grid form that edits the display settings of one custom watch list column: width and alignment,
 * plus a cell type with meter range and colour when the column's study value is numeric. Controls
 * start from fixed defaults and are overwritten from the given column when one is passed.
 * layoutFields rebuilds the rows whenever the cell type or study value changes, and saveToColumn
 * writes every control back into a CustomColumn. Strings come from WatchListStrings.
 */
package com.melsanex.platform.ui.watchlist;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.CustomColumn;
import com.melsanex.platform.sdk.common.desc.ValueDescriptor;

import controls.ColorEditor;
import widgets.ColumnStudy;
import cu.ConfigListener;

import java.util.Collection;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

public class WatchListColumnPane extends GridPane implements ConfigListener
{
  private ComboBox alignCombo;
  private Spinner widthSpinner;
  private ComboBox cellTypeCombo;
  private TextField meterMinField;
  private TextField meterMaxField;
  private ColorEditor meterColorPicker;
  private ValueDescriptor studyValue;
  private ColumnStudy study;

  public WatchListColumnPane(CustomColumn customColumn, Object listener)
  {
    setHgap(scale(8));
    setVgap(scale(5));
    setAlignment(Pos.TOP_LEFT);

    alignCombo = createComboBox((Collection)CommonUtil.toList(new Enums.Align[] {Enums.Align.LEFT, Enums.Align.MIDDLE, Enums.Align.RIGHT}), (Object)Enums.Align.RIGHT);
    widthSpinner = createSpinner(100, 20, 999, 1);
    cellTypeCombo = createComboBox(Enums.TableCellType.values());
    meterMaxField = createNumberField(100.0, true);
    meterMinField = createNumberField(0.0, true);
    meterColorPicker = createColorEditor(CustomColumn.METER_COLOR_DEFAULT);

    // With no column, the defaults stay and study and studyValue remain null, so no cell type row
    // is shown.
    if (customColumn != null)
    {
      study = customColumn.getStudy();
      alignCombo.setValue(customColumn.getAlign());
      widthSpinner.getValueFactory().setValue(customColumn.getWidth());
      cellTypeCombo.setValue(customColumn.getCellType());
      meterMaxField.setText(CommonUtil.formatDouble(customColumn.getMeterMax()));
      meterMinField.setText(CommonUtil.formatDouble(customColumn.getMeterMin()));
      meterColorPicker.setColor(customColumn.getMeterColor());
      studyValue = customColumn.getStudyValue();
    }

    // Changing the cell type re-lays out the grid so the meter fields appear or disappear, then
    // reports the change.
    cellTypeCombo.valueProperty().addListener((ChangeListener)(array, oldType, newType) ->
    {
      layoutFields();
      fieldChanged(cellTypeCombo);
    });
    layoutFields();
  }

  public ColumnStudy getStudy()
  {
    return study;
  }

  private void layoutFields()
  {
    // Rows are rebuilt from nothing on each call; clearing first keeps earlier rows from piling
    // up.
    getChildren().clear();
    int row = 0;
    addRow(row++, createLabel("LBL_WIDTH"), widthSpinner);
    addRow(row++, createLabel("LBL_ALIGN"), alignCombo);

    // Cell type options are only offered for numeric study values
    if (studyValue != null && CommonUtil.isOneOf(studyValue.getType(), new Object[] {com.melsanex.platform.sdk.common.Enums.ValueType.DOUBLE, com.melsanex.platform.sdk.common.Enums.ValueType.INTEGER}))
    {
      // METER and METER_ARROW show the minimum and maximum fields and a colour picker; other cell
      // types show only the combo.
      if (CommonUtil.isOneOf(cellTypeCombo.getValue(), new Object[] {Enums.TableCellType.METER, Enums.TableCellType.METER_ARROW}))
      {
        addRow(row++, createLabel("LBL_CELL_TYPE"), createRow(new Node[] {cellTypeCombo, createLabel("LBL_MINIMUM"), meterMinField, createLabel("LBL_MAXIMUM"), meterMaxField}));
        addRow(row++, createLabel("LBL_METER_COLOR"), meterColorPicker);
      }
      else addRow(row++, createLabel("LBL_CELL_TYPE"), cellTypeCombo);
    }
  }

  public void setStudyValue(ValueDescriptor valueDesc)
  {
    // Compared by identity, so only a different descriptor object triggers a new layout.
    if (valueDesc == studyValue) return;
    studyValue = valueDesc;
    layoutFields();
  }

  public ComboBox getCellTypeCombo()
  {
    return cellTypeCombo;
  }

  @Override
  public String getString(String key, Object... args)
  {
    return WatchListStrings.get(key, args);
  }

  /**
   * Every control is saved whether it is shown or not, so meter values are written even when the
   * cell type is not a meter.
   */
  public void saveToColumn(CustomColumn c)
  {
    // The cast expects the spinner's value to be an Integer.
    c.setWidth((Integer)widthSpinner.getValue());
    c.setAlign((Enums.Align)alignCombo.getValue());
    c.setCellType((Enums.TableCellType)cellTypeCombo.getValue());
    c.setMeterMin(CommonUtil.parseDouble(meterMinField.getText()));
    c.setMeterMax(CommonUtil.parseDouble(meterMaxField.getText()));
    c.setMeterColor(meterColorPicker.getColor());
  }
}
