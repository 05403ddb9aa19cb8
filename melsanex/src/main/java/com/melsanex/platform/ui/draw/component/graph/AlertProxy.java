/*
 * Shows a price alert on a chart as a horizontal marker: a coloured label, an optional cancel
 * button and an optional dashed line, placed at the y of the alert's target value on the scale
 * chosen by the alert's input. The proxy listens for property changes on its Alert, so
 * label-related edits rebuild the text; updateLayout positions the label and button, and paint
 * draws them. Dragging the label writes a new target value into the first condition and pushes the
 * alert to AlertDirectory, while the button or the menu removes it. Layout and painting return
 * early until createComponents has created both boxes.
 */
package com.melsanex.platform.ui.draw.component.graph;

import alerts.AlertModel;
import com.melsanex.common.Colors;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.ui.fx.CursorType;
import com.melsanex.platform.common.ActionDispatcher;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Strokes;
import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertCondition;
import com.melsanex.platform.databean.AlertDirectory;
import com.melsanex.platform.ui.draw.Graph;
import com.melsanex.platform.ui.draw.TextBox;
import com.melsanex.platform.ui.draw.component.ChartComponent;
import com.melsanex.platform.ui.draw.component.ComponentProxy;
import brand.BrandConfig;
import dialogs.AlertDialog;

import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.scene.control.ContextMenu;

public class AlertProxy extends ComponentProxy implements PropertyChangeListener
{
  /**
   * Both boxes stay null until createComponents runs, which is why paint, updateLabel and
   * updateLayout check for null first.
   */
  private TextBox labelBox, buttonBox;

  public AlertProxy(Graph graph, Alert alert)
  {
    this(new AlertModel(alert), graph);
  }

  public AlertProxy(AlertModel component, Graph graph)
  {
    super(component, graph, Enums.Feature.ALERTS);
    setMargins(1, 1, 1, 1);
    Alert alert = component.getAlert();
    // Binds the alert to this graph only when it has no graph yet, so an alert already tied to
    // another graph keeps that link.
    if (alert.getGraph() == null) alert.setGraph(graph);
    // Registering here lets propertyChange rebuild the label; destroy and detach unregister it.
    alert.addPropertyChangeListener(this);
    alert.updateLastValue();
  }

  @Override public boolean isCopyable() { return false; }
  @Override public boolean isLockable() { return false; }
  @Override public boolean isResizable() { return false; }
  @Override protected boolean hasAnchorPoints() { return false; }
  @Override public boolean isShareable() { return false; }
  @Override public boolean isSavable() { return false; }
  @Override public boolean isTemplatable() { return false; }
  @Override public boolean isTargetInputFree2() { return isTargetInputFree(); }

  @Override public boolean isSelectable()
  {
    Alert a = getAlert();
    // Only a missing or global alert counts as selectable; every other alert returns false.
    if (a == null || a.isGlobal()) return true;
    return false;
  }

  @Override public void onSelect()
  {
    Alert a = getAlert();
    if (a == null || a.isGlobal())
      return;
    // Selecting a non-global alert refreshes its last value so its state matches current data.
    a.updateLastValue();
  }

  @Override public void onReplayStart()
  {
    super.onReplayStart();
    Alert a = getAlert();
    // Only replay alerts are reset when a replay starts, whereas onReplayStop resets every
    // non-global alert.
    if (a == null || !a.isReplay()) return;
    a.reset();
    a.updateLastValue();
    a.updateName();
  }

  @Override public void onReplayStop()
  {
    super.onReplayStop();
    Alert a = getAlert();
    if (a == null || a.isGlobal())
      return;
    a.reset();
    a.updateLastValue();
    a.updateName();
  }

  @Override protected void createComponents()
  {
    // The label starts empty; updateLabel at the end of this method fills it from the alert.
    labelBox = new TextBox("", BrandConfig.getLabelFont(), new Insets(1,3,1,2), true);
    labelBox.setOutline(com.melsanex.common.Enums.Text.Outline.ROUNDED);

    // The button shows "C" on the theme's cancel background; onClick and hitTest treat a press
    // inside it as removing the alert.
    buttonBox = new TextBox("C", BrandConfig.getButtonFont(), new Insets(1,5,1,4), true);
    buttonBox.setOutline(com.melsanex.common.Enums.Text.Outline.ROUNDED);
    buttonBox.setBackground(getTheme().CANCEL_BG);
    buttonBox.setForeground(Colors.BLACK);

    updateLabel();
  }

  private void showEditDialog()
  {
    // showAndWait blocks until the dialog closes, so the changed flag and refresh pick up whatever
    // the dialog edited.
    new AlertDialog(getAlert(), false, false).showAndWait();
    setChanged(true);
    refresh();
  }

  @Override public void addMenuItems(ContextMenu menu, Point where)
  {
    initMenu(menu);
    addActionItem(menu, Enums.Action.EDIT_ALERT, e -> showEditDialog());
    addMenuItem(menu, "CANCEL_ALERT", com.melsanex.common.Enums.Icon.CANCEL_ALERT, e -> AlertDirectory.remove(getAlert()));
    // Cancels all alerts for this graph's chart key, not just this one.
    addMenuItem(menu, "CANCEL_ALERTS", com.melsanex.common.Enums.Icon.CLEAR_ALERTS, e -> ActionDispatcher.cancelAlerts(getGraph().getChartKey()));
  }

  @Override public synchronized void destroy()
  {
    Alert alert = getAlert();
    if (alert != null)
    {
      alert.removePropertyChangeListener(this);
      // Clears the alert's graph only if it still points at this graph, leaving the link alone if
      // the alert has moved elsewhere.
      if (alert.getGraph() == getGraph())
        alert.setGraph(null);

      // Global alerts outlive the proxy; non-global ones are destroyed and taken out of the
      // directory together with it.
      if (!alert.isGlobal())
      {
        alert.destroy();
        AlertDirectory.remove(alert);
      }
    }
    super.destroy();
  }

  @Override public boolean isTargetInputFree()
  {
    Alert alert = getAlert();
    if (alert == null) return false;
    // Input is free only when the alert has no attached component and its first condition does not
    // use target input; get(0) expects at least one condition.
    return alert.getComponent() == null && !((AlertCondition)alert.getConditions().get(0)).isUseTargetInput();
  }

  @Override public boolean isApplicable(Graph graph)
  {
    if (getAlert() == null) return false;
    // The instruments are compared by reference, so the graph and the alert must hold the same
    // instrument object.
    if (graph.getInstrument() != getAlert().getInstrument()) return false;
    if (graph.isReplay() != getAlert().isReplay()) return false;
    return true;
  }

  @Override public CursorType getCursor(Point p)
  {
    if (!isTargetInputFree2()) return super.getCursor(p);
    // Checks the button before the label because the button sits at the label's right edge; the
    // default cursor marks the button as clickable rather than movable.
    if (isButtonVisible() && buttonBox.contains(p.x, p.y))
      return Enums.Cursor.DEFAULT;
    else if (labelBox.contains(p.x, p.y))
      return Enums.Cursor.SELECT_MOVE;
    return super.getCursor(p);
  }

  @Override public void onDoubleClick(Point p, int mods) { showEditDialog(); }
  public Alert getAlert() { AlertModel c = (AlertModel)getModel(); return c == null ? null : c.getAlert(); }

  @Override public void onClick(Point p, int mods)
  {
    // A click counts only when the button is visible and contains the point; removal goes through
    // AlertDirectory rather than destroying the proxy here.
    if (isButtonVisible() && buttonBox.contains(p.x, p.y))
    {
      Alert alert = getAlert();
      AlertDirectory.remove(alert);
    }
  }

  @Override public void detach()
  {
    Alert a = getAlert();
    // Unlike destroy, detaching only stops listening and leaves the alert, its graph link and its
    // directory entry untouched.
    if (a != null) a.removePropertyChangeListener(this);
    super.detach();
  }

  @Override public void propertyChange(PropertyChangeEvent evt)
  {
    // Only these five property names trigger a label rebuild; all other changes are ignored here.
    if (CommonUtil.isOneOf(evt.getPropertyName(), new String[] {"conditions", "name", "order", "showLabel", "closePosition"}))
      updateLabel();
  }

  public double getPixelScale()
  {
    ValueScale c = getTargetComponent();
    // Without a scale for the alert's input, 0.01 is returned as the value per pixel.
    return (c == null ? 0.01 : c.getValuePerPixel());
  }

  @Override public void onDrag(Point2D dragPoint)
  {
    Graph graph = getGraph();
    // Dragging moves the alert only when its target input is free and the point lies inside the
    // plot bounds.
    if (graph != null && isTargetInputFree() && graph.getPlotBounds().contains(dragPoint))
    {
      ValueScale c = getTargetComponent();
      if (c == null) return;
      // The drag y is converted to a value on the alert's scale and rounded by that scale, so a
      // CompactScaleFormatter snaps it to a whole number.
      double price = c.toValue(dragPoint.getY());
      setTargetValue(c.roundValue(price));
    }
  }

  public double getTargetValue()
  {
    Alert alert = getAlert();
    return CommonUtil.toDouble(alert.computeTargetValue());
  }

  public void setTargetValue(double val)
  {
    Alert alert = getAlert();
    if (alert == null) return;

    AlertCondition con = (AlertCondition)alert.getConditions().get(0);
    // An exact equality check skips the reset and directory update when a drag lands on the value
    // already set.
    if (con.getTargetValue() == val) return;
    
    con.setTargetValue(val);
    // Resets the alert, then refreshes its last value and name, then publishes it to
    // AlertDirectory; refreshAlert repeats the same first three steps.
    alert.reset();
    alert.updateLastValue();
    alert.updateName();
    AlertDirectory.update(alert);
  }

  @Override public boolean hitTest(double x, double y)
  {
    if (disabled) return false;
    // The component bounds are tested first, then the label and the visible button, and only then
    // does the superclass hit test decide.
    if (!getBounds().contains(x, y)) return false;
    if (labelBox.contains(x, y)) return true;
    if (isButtonVisible() && buttonBox.contains(x, y)) return true;
    return super.hitTest(x, y);
  }

  private boolean isButtonVisible()
  {
    if (disabled) return false;
    // Selection forces the button on regardless of the alert's showBtn flag; a disabled proxy
    // never shows it. The label and line checks below follow the same rule.
    if (isSelected()) return true;
    return getAlert().isShowBtn();
  }

  private boolean isLabelVisible()
  {
    if (disabled) return false;
    if (isSelected()) return true;
    return getAlert().isShowLabel();
  }

  private boolean isLineVisible()
  {
    if (disabled) return false;
    if (isSelected()) return true;
    return getAlert().isShowLine();
  }

  @Override
  public String toString()
  {
    return "AlertProxy: " + getAlert().getName();
  }

  @Override
  public void setSelected(boolean selected)
  {
    super.setSelected(selected);
    // Registers this proxy as the graph's selected component, then lays out again because
    // selection changes what is visible.
    if (selected) getGraph().setSelectedComponent(this);
    updateLayout();
    repaint();
  }

  @Override
  public void setHovered(boolean hovered)
  {
    super.setHovered(hovered);
    // Hovering triggers a layout pass and a repaint.
    updateLayout();
    repaint();
  }

  @Override protected void paintBelow(Graphics2D gc)
  {
  }

  @Override protected void paint(Graphics2D gc)
  {
    TextBox labelBox = this.labelBox, buttonBox = this.buttonBox;
    Graph graph = getGraph();
    Alert alert = getAlert();
    if (labelBox == null || buttonBox == null || graph == null || alert == null) return;
    if (isDestroyed()) return;

    // The line is drawn at the label's vertical centre, which updateLayout sets to the target
    // value's y.
    int y = (int)labelBox.getCenter().getY();
    // Falls back to a white label when the alert has no colour, with text in a colour that
    // contrasts with the background.
    labelBox.setBackground(alert.getColor() == null ? Colors.WHITE : alert.getColor());
    labelBox.setForeground(CommonUtil.getContrastColor(labelBox.getBackground()));
    if (isLineVisible())
    {
      gc.setColor(getTheme().ALERT_LINE);
      // A selected alert draws its line with DASH_LINE_2, an unselected one with DASH_LINE.
      if (isSelected()) gc.setStroke(Strokes.DASH_LINE_2);
      else gc.setStroke(Strokes.DASH_LINE);
      ChartComponent cmp = alert.getComponent();
      if (cmp != null)
      {
        // Connect the label to the target point of the attached component
        Point2D point = cmp.getTargetPoint(alert.getTargetOption());
        if (point != null)
        {
          int x = (int)point.getX();
          // The segment runs from the target point's x to the nearer edge of the label: for
          // example, with x 40 and the label spanning 100 to 180, the line goes from 40 to 100.
          // Nothing is drawn when x falls inside the label or the button.
          if (!labelBox.contains(x, y) && !buttonBox.contains(x, y))
          {
            if (x < labelBox.getLeft()) gc.drawLine(x, y, (int)labelBox.getLeft(), y);
            else gc.drawLine((int)labelBox.getRight(), y, x, y);
          }
        }
      }
      else
      {
        Rectangle rect = graph.getPlotBounds();
        // With no attached component, the line spans from the plot area's left edge to the right
        // edge of the plot bounds.
        gc.drawLine(graph.getPlotArea().getLeft(), y, (int)rect.getMaxX(), y);
      }
    }

    labelBox.draw(gc);
    if (isButtonVisible()) buttonBox.draw(gc);
  }

  private void updateLabel()
  {
    Alert alert = getAlert();
    Graph graph = getGraph();
    TextBox labelBox = this.labelBox;
    if (alert == null || graph == null || labelBox == null || disabled) return;

    Rectangle oldRect = getPaintBounds();
    String name = alert.getName();
    // Appends the order action while an order is attached but not yet submitted, and appends the
    // close label when a close-position alert has an account id.
    if (!alert.isClosePosition() && alert.getOrder() != null && !alert.isOrderSubmitted())
      name += " " + alert.getOrder().getAction();
    if (alert.isClosePosition() && !CommonUtil.isEmpty(alert.getCloseAcctId()))
      name += " " + getString("LBL_ALERT_CLOSE");

    boolean changed = false;
    if (isLabelVisible())
    {
      if (!CommonUtil.isEqual(labelBox.getText(), name))
      {
        // Changes are applied only when the text differs, so repeated property events do not
        // repack the box or repaint.
        labelBox.setPadding(1, 3, 1, 3);
        labelBox.setText(name);
        labelBox.setMaxWidth(500);
        labelBox.pack();
        changed = true;
      }
    } 
    else if (!CommonUtil.isEqual(labelBox.getText(), ""))
    {
      // A hidden label keeps an empty box with no right padding.
      labelBox.setPadding(1, 3, 1, 0);
      labelBox.setText("");
      labelBox.setMaxWidth(500);
      labelBox.pack();
      changed = true;
    }

    if (changed)
    {
      setChanged(true);
      Rectangle dirty = getPaintBounds();
      // Repaints the union of the old and new paint bounds, so pixels left by a longer old label
      // are cleared when the text shrinks.
      if (oldRect != null) dirty = oldRect.union(getPaintBounds());
      graph.repaintArea((Rectangle2D)dirty);
    }
  }

  @Override protected void updateLayout()
  {
    Graph graph = getGraph();
    Alert alert = getAlert();
    TextBox labelBox = this.labelBox, buttonBox = this.buttonBox;
    if (graph == null || alert == null || labelBox == null || buttonBox == null) return;

    if (!graph.isInitialized()) return;
    if (isDestroyed()) return;

    Double value = alert.computeTargetValue();
    // An alert with no target value hides the component; no layout is computed.
    if (value == null)
    {
      setVisible(false);
      return;
    }

    setVisible(true);
    // Clears leftover text once the label becomes hidden, for example after deselection, so the
    // width below leaves out the old name.
    if (!isLabelVisible() && !CommonUtil.isEmpty(labelBox.getText())) updateLabel();

    double w = labelBox.getWidth();
    if (isButtonVisible())
      w += buttonBox.getWidth();
    double h = labelBox.getHeight();
    // A label with no height yet uses 10 pixels, so the box is still centred on y.
    if (h <= 0) h = 10;

    int left = graph.getPlotArea().getLeft();
    int right = left + graph.getPlotBounds().width;
    ValueScale c = getTargetComponent();
    if (c == null) return;
    int y = (int)c.toY(value);

    // For example, with a left edge of 50, a plot width of 400 and w of 80: left alignment gives x
    // = 60, right alignment gives 450 - 80 - 10 = 360, and middle gives (400 - 80)/2 + 50 = 210.
    int x = left + 10;
    if (alert.getAlign() == Enums.Align.RIGHT)
      x = right - (int)w - 10;
    else if (alert.getAlign() == Enums.Align.MIDDLE)
      x = ((graph.getPlotWidth()-(int)w)/2) + left;

    labelBox.setLocation(x, y-h/2);
    // The button sits directly at the label's right edge and is centred on the same y.
    buttonBox.setLocation(labelBox.getRight(), y-buttonBox.getHeight()/2);

    Rectangle2D bounds = (Rectangle2D)labelBox.getBounds().clone();
    if (isButtonVisible())
      bounds = bounds.createUnion(buttonBox.getBounds());
    // The bounds are padded by 2 pixels above and below the label and button.
    bounds = new Rectangle2D.Double(bounds.getX(), bounds.getY()-2, bounds.getWidth(), bounds.getHeight()+4);
    // A visible line spans the full width of the plot
    if (isLineVisible())
    {
      Rectangle rect = graph.getPlotBounds();
      bounds.setRect(left, bounds.getY(), rect.width, bounds.getHeight());
    }
    // The offset is minus half the width and minus half the height of these bounds.
    setBounds(bounds);
    setOffset(-1*bounds.getWidth()/2, -1*(bounds.getHeight()/2));
  }

  public void refreshAlert()
  {
    Alert alert = getAlert();
    // Unlike setTargetValue, this method does not check for a missing alert and does not notify
    // AlertDirectory.
    alert.reset();
    alert.updateLastValue();
    alert.updateName();
  }

  private ValueScale getTargetComponent()
  {
    Graph graph = getGraph();
    Alert alert = getAlert();
    // The alert's input selects which of the graph's scales turns values into y positions and
    // back.
    return graph == null || alert == null ? null : graph.getScale(alert.getInput());
  }
}
