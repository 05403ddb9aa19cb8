/*
 * Copies each field of the row's PathInfo into its own control, lays the controls out in a
 * labelled grid and, through a refresh action, keeps each group's controls disabled while the
 * group is off. The row's info is read once, in the constructor, so later changes to the row do
 * not reach an open dialog. getResult builds a new PathInfo from the controls each time it is
 * called and writes nothing back to the row; the caller decides whether to use it.
 */
package app.settings.ui;

import com.melsanex.common.Enums.Icon;
import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.sdk.common.PathInfo;
import com.melsanex.platform.sdk.common.desc.PathDescriptor;

import app.controls.DashField;
import app.controls.PointTypeEditor;
import controls.BaseDialog;
import controls.ColorEditor;
import controls.LineWidthEditor;

import java.util.Arrays;

import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * The full editor of a study path: colour policy and colours, line, points, bars and the tag at
 * the last value. getResult is the edited path; the row reads it when the dialog was not
 * cancelled. The tag font is kept as it was.
 */
public class PathEditDialog extends BaseDialog {
  /**
   * The path as the dialog opened; every control starts from it, and getResult still takes the tag
   * font from it, since no control edits the font.
   */
  private final PathInfo info;
  private final ComboBox<Enums.ColorPolicy> policyCombo;
  private final ColorEditor color1, color2, color3, color4;
  private final Spinner<Double> gradientCenter;
  private final ComboBox<Enums.ShadeType> shadeCombo;
  private final CheckBox showPath, showPoints, showAllPoints, continuous, showAsBars, enabled;
  private final LineWidthEditor width;
  private final DashField dash;
  private final PointTypeEditor pointType;
  private final ComboBox<Enums.Size> pointSize;
  private final Spinner<Integer> maxPoints, fixedWidth;
  private final Spinner<Double> barCenter;
  private final CheckBox showTag, showTagValue;
  private final TextField tag;
  private final ColorEditor tagTextColor, tagBgColor;

  public PathEditDialog(PathStylePane row, PathDescriptor descriptor) {
    super(true);
    info = row.getPathInfo();
    setTitle(getString("TITLE_EDIT_PATH", descriptor.getLabel()));
    setIcon(Icon.PENCIL);

    policyCombo = createComboBox(Arrays.asList(Enums.ColorPolicy.values()));
    policyCombo.setValue(info.getColorPolicy());
    color1 = createColorEditor(info.getColor());
    color2 = createColorEditor(info.getColor2());
    color3 = createColorEditor(info.getColor3());
    color4 = createColorEditor(info.getColor4());
    // Editable, so a value can be typed as well as stepped by 1 within -1e9 to 1e9.
    gradientCenter = new Spinner<>(-1.0e9, 1.0e9, info.getGradientCenter(), 1.0);
    gradientCenter.setEditable(true);
    shadeCombo = createComboBox(Arrays.asList(Enums.ShadeType.values()));
    shadeCombo.setValue(info.getShadeType());
    showPath = createCheckBox("LBL_SHOW_PATH", info.isShowPath());
    width = createLineWidthEditor(info.getStrokeWidth());
    dash = createDashField(info.getDash());
    continuous = createCheckBox("LBL_CONTINUOUS", info.isContinuous());
    showPoints = createCheckBox("LBL_SHOW_POINTS", info.isShowPoints());
    pointType = new PointTypeEditor(info.getPointType());
    pointSize = createComboBox(Arrays.asList(Enums.Size.values()));
    pointSize.setValue(info.getPointSize());
    maxPoints = createSpinner(info.getMaxPoints(), 0, 9999, 1);
    showAllPoints = createCheckBox("LBL_SHOW_ALL_POINTS", info.isShowAllPoints());
    showAsBars = createCheckBox("LBL_SHOW_AS_BARS", info.isShowAsBars());
    barCenter = new Spinner<>(-1.0e9, 1.0e9, info.getBarCenter(), 1.0);
    barCenter.setEditable(true);
    fixedWidth = createSpinner(info.getFixedWidth(), 0, 99, 1);
    showTag = createCheckBox("LBL_SHOW_TAG", info.isShowTag());
    showTagValue = createCheckBox("LBL_SHOW_TAG_VALUE", info.isShowTagValue());
    tag = createTextField(info.getTag(), 80, false);
    tagTextColor = createColorEditor(info.getTagTextColor());
    tagBgColor = createColorEditor(info.getTagBgColor());
    enabled = createCheckBox("LBL_DISPLAY", info.isEnabled());
    // A change of colour policy or point type calls enableFields at once.
    policyCombo.valueProperty().addListener(o -> enableFields());
    pointType.pointTypeProperty().addListener(o -> enableFields());

    GridPane grid = createGridPane();
    // r counts grid rows, so the rows after the optional colour rows move up when those are left
    // out: the path row is row 2 with colour support and row 0 without.
    int r = 0;
    // Without colour support the colour controls are still built from info and read by getResult,
    // so the colours and policy pass through unchanged.
    if (descriptor.isSupportsColor()) {
      grid.addRow(r++, createLabel("LBL_COLOR_POLICY"), createRow(policyCombo, color1, color2, color3, color4));
      grid.addRow(r++, createLabel("LBL_GRADIENT_CENTER"), createRow(gradientCenter, shadeCombo));
    }
    grid.addRow(r++, createLabel("LBL_PATH"), createRow(showPath, width, dash, continuous));
    grid.addRow(r++, createLabel("LBL_POINTS"), createRow(showPoints, pointType, pointSize, maxPoints, showAllPoints));
    grid.addRow(r++, createLabel("LBL_BARS"), createRow(showAsBars, barCenter, fixedWidth));
    grid.addRow(r++, createLabel("LBL_TAG"), createRow(showTag, tag, showTagValue, tagTextColor, tagBgColor));
    // The display box goes in column 1 under the other rows' controls, with no label; when it is
    // left out, getResult still returns the enabled flag info held.
    if (descriptor.isSupportsDisable()) grid.add(enabled, 1, r++);
    setContent(grid);

    // The second to fourth colours apply only to a policy other than SOLID, and each group's
    // controls only while the group is on.
    addRefreshAction(() -> {
      boolean solid = policyCombo.getValue() == Enums.ColorPolicy.SOLID;
      color2.setDisable(solid);
      color3.setDisable(solid);
      color4.setDisable(solid);
      // The gradient centre is used only by GRADIENT, so any other policy, SOLID included,
      // disables it.
      gradientCenter.setDisable(policyCombo.getValue() != Enums.ColorPolicy.GRADIENT);
      width.setDisable(!showPath.isSelected());
      dash.setDisable(!showPath.isSelected());
      continuous.setDisable(!showPath.isSelected());
      pointType.setDisable(!showPoints.isSelected());
      pointSize.setDisable(!showPoints.isSelected());
      // The maximum also goes off when every point is shown: with points on and show-all ticked,
      // maxPoints is disabled but showAllPoints stays enabled.
      maxPoints.setDisable(!showPoints.isSelected() || showAllPoints.isSelected());
      showAllPoints.setDisable(!showPoints.isSelected());
      barCenter.setDisable(!showAsBars.isSelected());
      fixedWidth.setDisable(!showAsBars.isSelected());
      tag.setDisable(!showTag.isSelected());
      showTagValue.setDisable(!showTag.isSelected());
      tagTextColor.setDisable(!showTag.isSelected());
      tagBgColor.setDisable(!showTag.isSelected());
    });

    setButtons(createOkButton(), createCancelButton());
  }

  /** The path as edited. */
  public PathInfo getResult() {
    // Arguments follow PathInfo's constructor order, in which enabled sits between showAllPoints
    // and continuous; disabled controls still give their values, so a SOLID path keeps its second
    // to fourth colours.
    return new PathInfo(color1.getColor(), color2.getColor(), color3.getColor(), color4.getColor(), policyCombo.getValue(), gradientCenter.getValue(),
        shadeCombo.getValue(), width.getLineWidth(), dash.getDash(), showPath.isSelected(), showPoints.isSelected(), pointType.getPointType(),
        pointSize.getValue(), maxPoints.getValue(), showAllPoints.isSelected(), enabled.isSelected(), continuous.isSelected(), showAsBars.isSelected(),
        barCenter.getValue(), fixedWidth.getValue(), showTag.isSelected(), showTagValue.isSelected(), tag.getText(), info.getTagFont(),
        tagTextColor.getColor(), tagBgColor.getColor());
  }
}
