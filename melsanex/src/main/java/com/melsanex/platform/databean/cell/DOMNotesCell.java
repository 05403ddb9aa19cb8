/*
 * Shows each DOM row's note text on the note's own background colour, or the row background when
 * the note has none. beginEdit swaps the renderer for a TextField and overlays a Properties panel
 * on the DOM scene node. Enter, or focus leaving both the editor and the panel, runs commitEdit.
 * Escape runs discard. Both end the edit, restore the renderer and dispose the panel. The editor,
 * properties, focusOwner and committed fields are shared state for a single open edit.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyHolder;
import app.dom.DOMPanel;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.Align;
import com.melsanex.platform.databean.DOMNote;
import com.melsanex.platform.databean.DOMSettings;
import com.melsanex.platform.databean.RowFormatSource;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.TableColumnInfo;

import controls.ColorEditor;
import cu.ConfigListener;
import app.controls.DashField;
import controls.LineWidthEditor;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;

public class DOMNotesCell extends DOMBaseCell implements ConfigListener {

  private TextField editor;
  private Properties properties;
  /**
   * True while no edit is open: beginEdit clears it, and commitEdit and discard set it, so a
   * focus-triggered commit after an Enter commit returns early.
   */
  private boolean committed = true;

  @SuppressWarnings("rawtypes")
  private ReadOnlyObjectProperty focusOwner;

  public DOMNotesCell(TableColumnInfo info, RowFormatSource source) {
    super(info, source);
  }

  @Override
  public void destroy() {
    // Detaches the focus listener and disposes any panel still open from an unfinished edit.
    super.destroy();
    if (focusOwner != null) {
      focusOwner.removeListener(weakFocusListener);
      focusOwner = null;
    }
    if (properties != null)
      UIUtil.dispose(properties);
  }

  @Override
  protected void format(PropertyHolder item, Object value) {
    TextRenderer cr = renderer;
    DOMRow row = (DOMRow)item;
    // Empty or detached rows render blank text so a recycled cell shows nothing stale.
    if (row == null || row.getDOM() == null) {
      cr.setText("");
      cr.postUpdate();
      return;
    }
    String text = null;
    // Alignment comes from the DOM's notesAlign setting, which is cast to Align before it is
    // converted to a position.
    cr.setAlignment(((Align)row.getDOM().getSettings().get("notesAlign")).toPos());
    DOMNote note = row.getNotes();
    text = note == null ? null : note.getText();
    cr.setText(CommonUtil.nonNull(text));
    Color bg = note == null ? null : note.getBGFX();
    if (bg == null)
      bg = getRowBg(row);
    cr.setBGColor(stripe(bg));
    cr.setTextColor(getTextColor(bg));
    cr.postUpdate();
  }

  /**
   * Reads the current note text, shows it selected in a new editor, builds the panel from the note
   * or from the settings, then positions the panel beside the cell.
   */
  public void beginEdit() {
    DOMRow row = (DOMRow)getTableRow().getItem();
    if (row == null || row.getDOM() == null)
      return;
    DOMPanel dom = row.getDOM();
    DOMNote note = row.getNotes();
    String val = note == null ? "" : CommonUtil.nonNull(note.getText());

    DOMSettings settings = dom.getSettings();
    StackPane domNode = dom.getSceneNode();
    // Removes a panel left by an earlier edit of this cell, so two panels are never stacked on the
    // DOM node.
    if (properties != null)
      domNode.getChildren().remove(properties);
    editor = new TextField();
    editor.getStyleClass().add("text-field-compact");
    // The line, label and indicator rows are only offered when the DOM has a chart.
    properties = new Properties(this, note, settings, dom.getChart() != null);
    editor.setText(val);
    if (!CommonUtil.isEmpty(val))
      editor.selectAll();
    setGraphic(editor);
    editor.requestFocus();
    editor.setOnKeyPressed(e -> {
      if (e.getCode().equals(KeyCode.ENTER))
        commitEdit();
      else if (e.getCode().equals(KeyCode.ESCAPE))
        discard();
    });

    Scene scene = getScene();
    if (scene != null) {
      focusOwner = scene.focusOwnerProperty();
      if (focusOwner != null) {
        focusOwner.addListener(weakFocusListener);
      }
    }

    // Place the properties panel to the left of the cell, or to the right if there is no room
    Point2D loc = localToScene(0, 0);
    Point2D domLoc = dom.getSceneNode().localToScene(0, 0);
    domNode.getChildren().add(properties);
    // The position is relative to the DOM node. For example, a cell at scene x 300 on a DOM at x
    // 100 with a panel 120 wide gives x = 80. A cell at x 150 gives -70, so the panel moves to the
    // cell's right edge instead.
    double x = loc.getX() - domLoc.getX() - properties.getMaxWidth();
    double y = loc.getY() - domLoc.getY() - 5;
    if (x < 0)
      x = loc.getX() - domLoc.getX() + getWidth();
    // The panel is clamped so its max height stays inside the DOM node, and never above its top.
    if (y + properties.getMaxHeight() > domNode.getHeight())
      y = domNode.getHeight()-properties.getMaxHeight();
    if (y < 0)
      y = 0;
    properties.setTranslateX(x);
    properties.setTranslateY(y);
    // Set last, so an early return above leaves the cell in its not-editing state.
    committed = false;
  }

  /**
   * The focus listener is removed before the committed check, so even a repeated call leaves no
   * listener behind.
   */
  public void commitEdit() {
    if (focusOwner != null) {
      focusOwner.removeListener(weakFocusListener);
      focusOwner = null;
    }

    DOMRow row = (DOMRow)getTableRow().getItem();
    if (committed || row == null || row.getDOM() == null)
      return;
    committed = true;
    String val = CommonUtil.trim(editor.getText());
    // Clearing the text while no background is enabled deletes the row's note. Clearing the text
    // with a background colour still active keeps the note with empty text.
    if (CommonUtil.isEmpty(val) && !properties.isEnabled())
      row.getDOM().setRowNote(row.getPrice(), null);
    else {
      DOMNote note = row.getNotes();
      // A new note gets a generated id before it is stored under the row's price.
      if (note == null) {
        note = new DOMNote();
        note.set("id", CommonUtil.generateId());
      }
      note.setText(val);
      properties.commit(note);
      row.getDOM().setRowNote(row.getPrice(), note);
    }

    setGraphic(renderer);
    row.getDOM().getSceneNode().getChildren().remove(properties);
    UIUtil.dispose(properties);
    // Listeners are notified only after the note is stored and the panel is gone.
    row.notifyNotes();

    properties = null;
    editor = null;
  }

  public void discard() {
    // Marked committed first, so a commitEdit reached later for this edit does nothing.
    committed = true;
    if (focusOwner != null) {
      focusOwner.removeListener(weakFocusListener);
      focusOwner = null;
    }

    DOMRow row = (DOMRow)getTableRow().getItem();
    if (row == null || row.getDOM() == null)
      return;
    setGraphic(renderer);
    if (properties != null)
      row.getDOM().getSceneNode().getChildren().remove(properties);
    UIUtil.dispose(properties);
    properties = null;
    editor = null;
  }

  // Commits the edit once focus moves outside the editor and its property controls
  private ChangeListener focusListener = (ChangeListener<Node>)(observable, old_val, newVal) -> {
    // A null editor or panel means no edit is open. Focus moving onto any of the panel's controls
    // keeps the edit open, because only other nodes commit it.
    if (editor == null || properties == null)
      return;
    if (!CommonUtil.isOneOf(newVal, editor, properties.bgColor, properties.lineWidth, properties.lineDash, properties.enabled,
        properties.lineEnabled, properties.showLabel, properties.showIndicator))
      commitEdit();
  };

  /**
   * The weak wrapper stops the scene's focus property from holding the cell, while the
   * focusListener field keeps the wrapped listener reachable for the cell's lifetime.
   */
  private WeakChangeListener weakFocusListener = new WeakChangeListener(focusListener);

  /**
   * An editor grid for a note's background colour and guide line. Row 0 holds the background
   * toggle and colour. Rows 1 to 4 are added only when hasDetail is true. Its fixed max sizes
   * drive the placement maths in beginEdit.
   */
  static class Properties extends GridPane implements ConfigListener {
    ColorEditor bgColor;
    LineWidthEditor lineWidth;
    DashField lineDash;
    CheckBox enabled, lineEnabled, showLabel, showIndicator;

    Properties(DOMNotesCell cell, DOMNote note, Settings settings, boolean hasDetail) {
      setHgap(scale(3));
      setVgap(scale(3));
      setAlignment(Pos.TOP_LEFT);

      bgColor = createColorEditor();
      bgColor.allowNone();
      enabled = createCheckBox(false);
      lineWidth = createLineWidthEditor(1f);
      lineDash = createDashField((float[])null);
      lineEnabled = createCheckBox(false);
      showLabel = createLabeledCheckBox("LBL_DOM_LABEL", true);
      showIndicator = createLabeledCheckBox("LBL_DOM_INDICATOR", true);

      GridPane.setMargin(enabled, insets(5, 0, 0, 5));
      GridPane.setMargin(bgColor, insets(5, 0, 0, 0));
      GridPane.setMargin(lineEnabled, insets(0, 0, 0, 5));
      GridPane.setMargin(showIndicator, insets(0, 0, 5, 0));

      addRow(0, enabled, bgColor);
      if (hasDetail) {
        addRow(1, lineEnabled, lineWidth);
        addRow(2, createLabel(""), lineDash);
        addRow(3, createLabel(""), showLabel);
        addRow(4, createLabel(""), showIndicator);
      }

      setBackground(new Background(new BackgroundFill(UIUtil.darkTheme ? Color.rgb(40,40,40) : Color.rgb(245,245,245), new CornerRadii(5), null)));
      StackPane.setAlignment(this, Pos.TOP_LEFT);

      // Open the color chooser when the background is enabled without a color
      enabled.selectedProperty().addListener((obs, old, newval) -> {
        if (newval && bgColor.getValue() ==  null)
          UIUtil.runLater(() -> {
            bgColor.setDisable(false);
            bgColor.show();
          });
      });

      // With no note, the line fields take the DOM-wide guide defaults from settings and the
      // background starts off.
      if (note == null) {
        bgColor.setValue(null);
        enabled.setSelected(false);
        lineWidth.setLineWidth((Float)settings.get("notesGuideWidth", 0f));
        lineDash.setDash((float[])settings.get("notesGuideDash"));
        lineEnabled.setSelected(settings.is("notesShowGuide"));
        showLabel.setSelected(settings.is("notesGuideLbl"));
        showIndicator.setSelected(settings.is("notesShowIndicator"));
      } else {
        bgColor.setValue(UIUtil.toFxColor(note.getBackground()));
        lineWidth.setLineWidth(note.getLineWidth());
        lineDash.setDash(note.getLineDash());
        lineEnabled.setSelected(note.isLineEnabled());
        showLabel.setSelected(note.isShowLabel());
        showIndicator.setSelected(note.isShowInd());
        // The colour is set before the toggle, so selecting the toggle for a coloured note does
        // not open the colour chooser.
        enabled.setSelected(note.getBackground() != null);
      }
      // A large font enlarges the panel, for example 135 by 155 instead of 120 by 140 when the
      // detail rows are shown.
      if (hasDetail) {
        setMaxHeight(CommonUtil.isLargeFont() ? 155 : 140);
        setMaxWidth(CommonUtil.isLargeFont() ? 135 : 120);
      } else {
        setMaxHeight(CommonUtil.isLargeFont() ? 25 : 20);
        setMaxWidth(CommonUtil.isLargeFont() ? 100 : 80);
      }
      enableFields();
    }

    /**
     * The line controls need both the background toggle and the line toggle selected. Everything
     * except the background toggle is disabled while the background toggle is off.
     */
    @Override public void enableFields() {
      bgColor.setDisable(!enabled.isSelected());
      lineEnabled.setDisable(!enabled.isSelected());
      lineWidth.setDisable(!enabled.isSelected() || !lineEnabled.isSelected());
      lineDash.setDisable(!enabled.isSelected()  || !lineEnabled.isSelected());
      showLabel.setDisable(!enabled.isSelected()  || !lineEnabled.isSelected());
      showIndicator.setDisable(!enabled.isSelected()  || !lineEnabled.isSelected());
    }

    boolean isEnabled() {
      // A ticked toggle with no colour chosen still counts as disabled, so commitEdit treats the
      // note as having no background.
      return enabled.isSelected() && bgColor.getValue() != null;
    }

    void commit(DOMNote note) {
      // The line settings are written even when the background is disabled.
      note.setBackground(isEnabled() ? UIUtil.toAwtColor(bgColor.getValue()) : null);
      note.setLineWidth(lineWidth.getLineWidth());
      note.setLineDash(lineDash.getDash());
      note.setLineEnabled(lineEnabled.isSelected());
      note.setShowLabel(showLabel.isSelected());
      note.setShowInd(showIndicator.isSelected());
    }
  }
}
