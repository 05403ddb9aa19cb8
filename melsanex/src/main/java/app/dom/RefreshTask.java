/*
 * Repeats every 50 ms until the panel is destroyed, each time posting the panel's highlightTask to
 * UIUpdater with postAndReplace.
 */
package app.dom;

import com.melsanex.common.AsyncRunner;
import com.melsanex.platform.databean.cell.UIUpdater;

class RefreshTask implements Runnable {
    final OrderBookPanel model;

    RefreshTask(OrderBookPanel panel) {
        this.model = panel;
    }

    @Override
    public void run() {
        // Returning here ends the cycle, because the task is not rescheduled.
        if (this.model.destroyed)
            return;
        UIUpdater.postAndReplace(this.model.highlightTask);
        AsyncRunner.schedule(this, 50L);
    }
}
