/*
 * Adds to a chart component a settings object carrying a locked flag, and a hidden state of its
 * own. Hiding makes the drawing invisible and unselectable, and a locked drawing ignores drags.
 * applyChange wraps an edit made from outside so that layout and repaint always follow it.
 */
package com.melsanex.platform.ui.draw.component;

import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.ui.draw.Graph;

/**
 * A drawing the user adds to a chart for analysis (lines, shapes, text). Its settings hold
 * whether it is locked; it can be hidden; changes made from outside the chart go through
 * applyChange so the chart paints once they are done.
 */
public class AnalysisComponent extends ChartComponent
{
  /** The settings of an analysis drawing. */
  public static class FigureSettings extends Settings
  {
    public boolean isLocked() { return is("locked"); }

    @Override
    protected Definition getDefinition() { return def; }

    /**
     * One definition is shared by every instance; locked defaults to false, so a new drawing can
     * be dragged until its settings say otherwise.
     */
    private static Definition def = new Definition() {
      @Override
      protected void doMapping()
      {
        map("locked", Boolean.FALSE);
      }
    };
  }

  private final FigureSettings settings = new FigureSettings();
  private boolean hidden;

  public AnalysisComponent(Graph graph)
  {
    super(graph);
  }

  public FigureSettings getSettings() { return settings; }

  public boolean isHidden() { return hidden; }

  public void setHidden(boolean hidden)
  {
    this.hidden = hidden;
    // Visibility is set from the flag here, so a hidden drawing is not painted and, through
    // isSelectable, cannot be selected.
    setVisible(!hidden);
  }

  /** Runs the change, lays the component out again and repaints the chart. */
  public void applyChange(Runnable change)
  {
    // The change runs before the layout so the new bounds are computed from the changed state.
    change.run();
    updateLayout();
    repaint();
  }

  @Override
  public boolean isSelectable() { return !hidden; }

  /** A locked drawing stays where it is. */
  @Override
  public void onDrag(java.awt.geom.Point2D dragPoint)
  {
    if (!settings.isLocked()) super.onDrag(dragPoint);
  }
}
