/*
 * Edits how a path is drawn as one settings row: colors, stroke width and dash, point size and
 * type, a display flag, and a button that opens PathEditDialog for the rest. The current PathInfo
 * lives in infoProperty, and a listener writes every new value to settings. saveValue rebuilds
 * that value from the row's controls while copying the fields they don't show. The dialog's result
 * replaces it wholesale, after which the controls are refreshed and the layout is rebuilt.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.PathInfo;
import com.melsanex.platform.sdk.common.Settings;
import com.melsanex.platform.sdk.common.desc.PathDescriptor;

import controls.ColorEditor;
import app.controls.DashField;
import controls.LineWidthEditor;
import app.controls.PointTypeEditor;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;

public class PathStylePane extends SettingRow
{
  // Set while the controls are refreshed from the dialog result so saveValue does nothing
  private boolean updating = false;
  private PathDescriptor pathDesc;
  private PathInfo pathInfo;
  private ObjectProperty<PathInfo> infoProperty = new SimpleObjectProperty();
  private ColorEditor colorPicker;
  private ColorEditor color2Picker;
  private LineWidthEditor widthPicker;
  private DashField dashPicker;
  private ComboBox sizeCombo;
  private PointTypeEditor pointTypePicker;
  private CheckBox enabledCheck;
  private Button advancedButton;

  public PathStylePane(PathDescriptor pathDesc, Settings settings, boolean disabled)
  {
    PathInfo path = settings.getPath(pathDesc.getId());
    if (path == null) {
      // Falls back to the descriptor's default when no path is stored, so later code can
      // dereference path.
      path = pathDesc.getDefaultValue();
    }
    pathInfo = path;
    infoProperty.set(path);
    this.pathDesc = pathDesc;
    colorPicker = createColorEditor(path.getColor());
    color2Picker = createColorEditor(path.getColor2());
    sizeCombo = createComboBoxFromArray(Enums.Size.values(), path.getPointSize());
    pointTypePicker = new PointTypeEditor(path.getPointType());
    widthPicker = createWidthEditor(path.getStrokeWidth());
    dashPicker = createDashField(path.getDash());
    enabledCheck = createCheckBox("LBL_DISPLAY", path.isEnabled());
    advancedButton = createIconButton(com.melsanex.common.Enums.Icon.PENCIL, (EventHandler<ActionEvent>)event -> {
      PathEditDialog dlg = new PathEditDialog(this, pathDesc);
      dlg.showAndWait();
      if (dlg.isCancelled()) return;
      // The dialog result is stored before the controls change. With updating set, the size and
      // point-type listeners fired by the refresh cannot overwrite it with a mix of old and new
      // values.
      infoProperty.set(dlg.getResult());
      updating = true;

      PathInfo info = (PathInfo)infoProperty.get();
      colorPicker.setColor(info.getColor());
      color2Picker.setColor(info.getColor2());

      sizeCombo.setValue(info.getPointSize());
      pointTypePicker.setValue(info.getPointType());
      widthPicker.setLineWidth(info.getStrokeWidth());
      dashPicker.setDash(info.getDash());
      enabledCheck.setSelected(info.isEnabled());
      updating = false;

      // Rebuilt because the dialog can change the color policy or the path, point and bar flags
      // that choose which controls show.
      buildControls();
      enableFields();
    });

    // Only size and point type save on change here; the other controls are saved when saveValue is
    // called.
    sizeCombo.valueProperty().addListener((ChangeListener<? super Enums.Size>)(observable, oldSize, newSize) -> saveValue());
    pointTypePicker.pointTypeProperty().addListener((ChangeListener<? super Enums.PointType>)(e, old, newPointType) -> saveValue());

    buildControls();

    disabledProperty().addListener((InvalidationListener)o -> enableFields());
    if (disabled) setDisable(true);
    enableFields();
    // Added last, so constructing the row writes nothing to settings.
    infoProperty.addListener((ChangeListener<PathInfo>)(observable, oldInfo, newInfo) -> settings.setPath(pathDesc.getId(), (PathInfo)newInfo));
  }

  private void buildControls()
  {
    getChildren().clear();
    // PRICE_BAR hides both colors; the second color also needs a non-SOLID policy and a non-null
    // color2.
    if ((pathDesc.isSupportsColor()) && (getPathInfo().getColorPolicy() != Enums.ColorPolicy.PRICE_BAR))
    {
      addControls(colorPicker);

      if ((getPathInfo().getColorPolicy() != Enums.ColorPolicy.SOLID) && (getPathInfo().getColor2() != null))
      {
        addControls(color2Picker);
      }
    }

    // Bars hide width, dash, size and point type. Otherwise a shown path wins over points, so with
    // both flags set only width and dash appear.
    if (!getPathInfo().isShowAsBars())
    {
      if (getPathInfo().isShowPath()) { addControls(widthPicker, dashPicker);
      } else if (getPathInfo().isShowPoints()) addControls(sizeCombo, pointTypePicker);
    }
    if (pathDesc.isSupportsAdvancedPanel()) addControls(advancedButton);
    if (pathDesc.isSupportsDisable()) addControls(enabledCheck);
  }

  @Override
  public void saveValue()
  {
    if (updating) return;

    PathInfo info = (PathInfo)infoProperty.get();
    if (info == null) return;
    // Fields the row has no control for, such as the tag and gradient settings, are copied from
    // the held value, so a dialog edit survives later saves.
    PathInfo newInfo = new PathInfo(colorPicker.getColor(), color2Picker.getColor(), info.getColor3(), info.getColor4(), info.getColorPolicy(), info.getGradientCenter(), info.getShadeType(), widthPicker.getLineWidth(), dashPicker.getDash(), info.isShowPath(), info.isShowPoints(), pointTypePicker.getPointType(), (Enums.Size)sizeCombo.getValue(), info.getMaxPoints(), info.isShowAllPoints(), enabledCheck.isSelected(), info.isContinuous(), info.isShowAsBars(), info.getBarCenter(), info.getFixedWidth(), info.isShowTag(), info.isShowTagValue(), info.getTag(), info.getTagFont(), info.getTagTextColor(), info.getTagBgColor());

    infoProperty.set(newInfo);
  }

  @Override
  public void enableFields()
  {
    boolean enlabed = (enabledCheck.isSelected()) && (!isDisable());
    colorPicker.setDisable(!enlabed);
    color2Picker.setDisable(!enlabed);
    if (sizeCombo != null) sizeCombo.setDisable(!enlabed);
    if (pointTypePicker != null) pointTypePicker.setDisable(!enlabed);
    if (widthPicker != null) widthPicker.setDisable(!enlabed);
    if (dashPicker != null) dashPicker.setDisable(!enlabed);
    advancedButton.setDisable(!enlabed);
    enabledCheck.setDisable((isDisable()));
  }

  public PathInfo getPathInfo() { return (PathInfo)infoProperty.get(); }
  public ObjectProperty getInfoProperty() { return infoProperty; }
  /**
   * Compares against the PathInfo found at construction, which may be the descriptor's default.
   */
  public boolean isChanged() { return !CommonUtil.isEqual(pathInfo, getPathInfo()); }
}
