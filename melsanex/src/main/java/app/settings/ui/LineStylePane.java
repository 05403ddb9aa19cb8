/*
 * Edits a line's color, width, dash and display flag as one settings row, with the descriptor
 * deciding which of these controls appear. The current LineInfo lives in infoProperty: saveValue
 * rebuilds it from the controls, and a listener copies each new value into settings. isChanged
 * compares that value with the LineInfo read at construction.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.sdk.common.LineInfo;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.types.LineDescriptor;

import controls.ColorEditor;
import app.controls.DashField;
import controls.LineWidthEditor;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.scene.control.CheckBox;

public class LineStylePane extends SettingRow
{
  private boolean updating = false;
  private LineDescriptor lineDesc;
  private LineInfo lineInfo;
  private ObjectProperty<LineInfo> infoProperty = new SimpleObjectProperty();
  private ColorEditor colorPicker;
  private LineWidthEditor widthPicker;
  private DashField dashPicker;
  private CheckBox enabledCheck;

  public LineStylePane(LineDescriptor lineDesc, Settings settings, boolean disabled)
  {
    // The stored LineInfo is dereferenced right away, so an entry for this id must exist.
    LineInfo info = (LineInfo)settings.get(lineDesc.getId());
    this.lineInfo = info;
    infoProperty.set(info);
    this.lineDesc = lineDesc;
    colorPicker = createColorEditor(info.getLineColor());
    widthPicker = createWidthEditor(info.getWidth());
    dashPicker = createDashField(info.getDash());
    enabledCheck = createCheckBox("LBL_DISPLAY", info.isEnabled());

    buildControls();

    disabledProperty().addListener((InvalidationListener)o -> enableFields());
    if (disabled) setDisable(true);
    enableFields();
    // Registered last, so building and enabling the controls in the constructor writes nothing to
    // settings.
    infoProperty.addListener((ChangeListener<LineInfo>)(observable, oldInfo, newInfo) -> settings.set(lineDesc.getId(), (LineInfo)newInfo));
  }

  private void buildControls()
  {
    getChildren().clear();
    if (lineDesc.getShowStart()) addControls(colorPicker);
    addControls(widthPicker);
    if (lineDesc.getShowEnd()) addControls(dashPicker);
    if (lineDesc.isSupportsDisable()) addControls(enabledCheck);
  }

  @Override
  public void saveValue()
  {
    if (updating) return;

    LineInfo info = (LineInfo)infoProperty.get();
    // Only a held LineInfo gets replaced; with none, the controls' state is not stored.
    if (info == null) return;
    LineInfo newInfo = new LineInfo(0.0D, colorPicker.getColor(), widthPicker.getLineWidth(), dashPicker.getDash(), enabledCheck.isSelected());
    infoProperty.set(newInfo);
  }

  @Override
  public void enableFields()
  {
    // Each editor is editable only while the display box is checked and the row is enabled; the
    // box itself follows only the row's disabled state.
    boolean enlabed = (enabledCheck.isSelected()) && (!isDisable());
    colorPicker.setDisable(!enlabed);
    if (widthPicker != null) widthPicker.setDisable(!enlabed);
    if (dashPicker != null) dashPicker.setDisable(!enlabed);
    enabledCheck.setDisable((isDisable()));
  }

  public LineInfo getLineInfo() { return (LineInfo)infoProperty.get(); }
  public ObjectProperty getInfoProperty() { return infoProperty; }
  public boolean isChanged() { return !CommonUtil.isEqual(lineInfo, getLineInfo()); }
}
