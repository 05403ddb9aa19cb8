/*
 * Callbacks for alert changes and for history changes and removals; none has a default body, so an
 * implementer supplies all three.
 */
package listeners;

import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertHistory;

/**
 * Hears the alert history that AlertDirectory keeps.
 */
public interface AlertDirectoryListener
{
  /**
   * The alert changed; hist is the history record it added, or null.
   */
  void onAlertChanged(Alert alert, AlertHistory hist);

  void onHistoryChanged();
  void onHistoryRemoved(AlertHistory hist);
}
