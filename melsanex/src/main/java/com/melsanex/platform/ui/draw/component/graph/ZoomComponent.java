/*
 * Paints the zoom selection band on a graph: it fills the component bounds with the theme's zoom
 * fill, then draws dashed vertical lines at the left and right edges. Colours come from the
 * containing Graph's theme, so the container must be a Graph.
 */
package com.melsanex.platform.ui.draw.component.graph;

import com.melsanex.platform.common.Strokes;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.ui.draw.DrawComponent;
import com.melsanex.platform.ui.draw.Graph;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class ZoomComponent extends DrawComponent
{
  public ZoomComponent(Graph graph)
  {
    super(graph);
  }

  @Override
  public void paint(Graphics2D gc)
  {
    Rectangle2D bounds = getBounds();
    int left = (int)bounds.getX();
    int top = (int)bounds.getY();
    int right = (int)bounds.getMaxX();
    int bottom = (int)bounds.getMaxY();
    int w = (int)bounds.getWidth();
    int h = (int)bounds.getHeight();

    ChartTheme theme = ((Graph)getContainer()).getSettings().getTheme();
    gc.setPaint(theme.ZOOM_FILL);
    // The fill starts one pixel right of the left edge and is one pixel narrower, so it does not
    // cover the left line.
    gc.fillRect(left+1, top, w-1, h);
    
    // Draw the left and right vertical lines dashed
    BasicStroke stroke = Strokes.DASH_LINE_1PT;
    // The previous stroke is saved and restored afterwards, but the paint is left set to the line
    // colour.
    Stroke oldStroke = gc.getStroke();
    gc.setStroke(stroke);
    gc.setPaint(theme.ZOOM_LINE);
    gc.drawLine(left, top, left, bottom);
    gc.drawLine(right, top, right, bottom);
    gc.setStroke(oldStroke);
  }
}
