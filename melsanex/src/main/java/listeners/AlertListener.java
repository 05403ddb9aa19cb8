/*
 * Callbacks for the whole lifecycle of an alert and its history; all are abstract, so an
 * implementer supplies every one, even if only as an empty body.
 */
package listeners;

import com.melsanex.platform.databean.Alert;
import com.melsanex.platform.databean.AlertHistory;

/**
 * Hears the alerts and the alert history that AlertDirectory keeps.
 */
public interface AlertListener
{
  void alertAdded(Alert alert);
  void alertRemoved(Alert alert);
  void alertChanged(Alert alert);

  /**
   * The alert fired; history is the record of it.
   */
  void alertTriggered(Alert alert, AlertHistory history);

  void historyChanged();
  void historyRemoved(AlertHistory history);
}
