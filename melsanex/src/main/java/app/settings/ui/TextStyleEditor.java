/*
 * Edits a TextStyle setting. It shows a sample label, optional swatches for the text and
 * background colors, an edit button that opens TextStyleDialog, and an enabled box. The current
 * style lives in valueProperty, and both dialog edits and box toggles replace it with a new
 * TextStyle. A listener writes each new value straight into Settings, so this row has no separate
 * save step. The style loaded at construction is kept for isModified.
 */
package app.settings.ui;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.Enums.Icon;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.sdk.common.Settings;

import app.settings.types.StringOptionDescriptor;
import com.melsanex.platform.sdk.common.TextStyle;

import controls.TextStyleDialog;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.TextAlignment;

public class TextStyleEditor extends SettingRow {
  private StringOptionDescriptor descriptor;
  /**
   * Holds the style as loaded and is never reassigned, so isModified compares the current style
   * against it.
   */
  private TextStyle value;
  private Label valueLabel;
  private Label colorSwatch;
  private Label secondarySwatch;
  private Button editButton;
  private CheckBox enabledCheckBox;
  private ObjectProperty valueProperty = new SimpleObjectProperty();

  public TextStyleEditor(StringOptionDescriptor d, Settings s, boolean readOnly) {
    TextStyle st = (TextStyle)s.get(d.getId());
    // When nothing is stored, the descriptor default is used.
    if(st == null) st = (TextStyle)d.getDefaultValue();
    this.value = st;
    valueProperty.set(st);
    this.descriptor = d;
    valueLabel = new Label("");
    valueLabel.setAlignment(Pos.CENTER);
    valueLabel.setTextFill(Color.BLACK);
    valueLabel.setTextAlignment(TextAlignment.CENTER);
    valueLabel.setMinWidth(scale(150));
    valueLabel.setMinHeight(scale(26));
    valueLabel.setPrefWidth(scale(150));
    UIUtil.setBackground(valueLabel, Color.WHITE);

    colorSwatch = new Label("");
    colorSwatch.setMinSize(scale(22), scale(22));
    colorSwatch.setPrefSize(scale(22), scale(22));
    secondarySwatch = new Label("");
    secondarySwatch.setMinSize(scale(22), scale(22));
    secondarySwatch.setPrefSize(scale(22), scale(22));
    // This must run after both swatches exist, because it sets their backgrounds.
    updateDisplay();
    editButton = createIconButton(Icon.PENCIL, event -> {
      TextStyle ts = (TextStyle)valueProperty.get();
      TextStyleDialog dlg = new TextStyleDialog(UIUtil.getActiveWindow(),
          ts.getFont(),
          UIUtil.toFxColor(ts.getTextColor()),
          d.isTrimmed(),
          UIUtil.toFxColor(ts.getBackgroundColor()), d.isRequired());
      dlg.showAndWait();
      if(dlg.isCancelled()) return;
      // The edit button is only enabled while the box is ticked, so the style built from the
      // dialog is marked enabled.
      TextStyle ts2 = new TextStyle(dlg.getFont(), UIUtil.toAwtColor(dlg.getTextColor()), UIUtil.toAwtColor(dlg.getBackgroundColor()), true);
      // An unchanged result returns early, so no value change and no settings write happen.
      if(CommonUtil.isEqual(ts, ts2)) return;
      valueProperty.set(ts2);
      updateDisplay();
    });
    enabledCheckBox = createCheckBox("LBL_ENABLED", st.isEnabled());
    // Toggling the box replaces the style with a copy carrying the new flag, which fires the
    // settings write listener.
    enabledCheckBox.selectedProperty().addListener((observable, oldValue, newValue) -> {
      TextStyle ts = (TextStyle)valueProperty.get();
      valueProperty.set(new TextStyle(ts.getFont(), ts.getTextColor(), ts.getBackgroundColor(), newValue));
    });
    HBox.setMargin(colorSwatch, createInsets(0, 0, 0, 5));
    getChildren().setAll(valueLabel);
    if(d.isTrimmed()) getChildren().add(colorSwatch);
    if(d.isRequired()) getChildren().add(secondarySwatch);
    if(!readOnly) getChildren().add(editButton);
    else enabledCheckBox.setDisable(true);
    if(d.isSupportsDisable()) getChildren().add(enabledCheckBox);
    disableProperty().addListener((observable, oldValue, newValue) -> enableFields());
    enableFields();
    // The listener is added last, so setting the loaded style earlier in the constructor does not
    // write it back into Settings.
    valueProperty.addListener((observable, oldValue, newValue) -> s.set(d.getId(), (TextStyle)newValue));
  }

  private void updateDisplay() {
    TextStyle ts = getValue();
    String text = descriptor.getText();
    // A blank descriptor text falls back to the sample "ABCD".
    if(CommonUtil.isBlank(text)) text = "ABCD";
    valueLabel.setFont(UIUtil.toFxFont(ts.getFont()));
    valueLabel.setText(text);
    // JavaFX Font has no underline attribute, so underline is applied through CSS.
    valueLabel.setStyle(UIUtil.isUnderline(ts.getFont()) ? "-fx-underline:true;" : "-fx-underline:false;");
    // A missing text color becomes white on the dark theme and black otherwise; a missing
    // background becomes the contrast color of that text color.
    Color textColor = UIUtil.toFxColor(ts.getTextColor() == null ? (UIUtil.darkTheme ? java.awt.Color.WHITE : java.awt.Color.BLACK) : ts.getTextColor());
    Color bg = UIUtil.toFxColor(ts.getBackgroundColor() == null ? CommonUtil.getContrastColor(UIUtil.toAwtColor(textColor)) : ts.getBackgroundColor());
    colorSwatch.setBackground(createBackground(textColor));
    secondarySwatch.setBackground(createBackground(bg));
  }

  public TextStyle getValue() {
    return (TextStyle)valueProperty.get();
  }
  public ObjectProperty valueProperty() {
    return valueProperty;
  }

  public boolean isModified() {
    return !CommonUtil.isEqual(value, getValue());
  }

  @Override
  public void enableFields() {
    enabledCheckBox.setDisable(this.isDisable());
    // The edit button is usable only while the box is ticked and the row is enabled.
    editButton.setDisable(!enabledCheckBox.isSelected() || this.isDisable());
  }
}
