/*
 * Holds one alert for a chart figure; the reference is set once and never replaced.
 */
package alerts;

import com.melsanex.platform.databean.Alert;

/**
 * The model behind an alert drawn on a chart: the alert whose target value the figure shows.
 */
public class AlertModel
{
  private final Alert alert;

  public AlertModel(Alert alert)
  {
    this.alert = alert;
  }

  public Alert getAlert() { return alert; }
}
