/*
 * Cancels an alert from a table cell. Global alerts, and alerts with no graph, are dropped from
 * AlertDirectory. Any other alert is cancelled by removing the AlertProxy figure that wraps it
 * from its graph.
 */
package com.melsanex.platform.databean.cell;

import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertDirectory;
import com.melsanex.platform.ui.draw.Figure;
import com.melsanex.platform.ui.draw.Graph;
import com.melsanex.platform.ui.draw.component.graph.AlertProxy;

import java.util.List;

class AlertCancelCell extends CancelButtonCell {
    @Override
    protected void doCancel(Object value) {
        Alert alert = (Alert) value;
        Graph g = alert.getGraph();
        if ((alert.isGlobal()) || g == null) {
            AlertDirectory.remove(alert);
            return;
        }

        for (Figure fig : (List<Figure>) g.getFigures()) {
            // The match is by identity, and the loop stops at the first hit; if no proxy matches,
            // nothing is removed.
            if ((fig instanceof AlertProxy) && ((AlertProxy) fig).getAlert() == alert) {
                g.removeFigure(fig);
                break;
            }
        }
    }
}
