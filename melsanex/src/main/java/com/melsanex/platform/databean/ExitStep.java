package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.ExitStop;
import com.melsanex.platform.common.Enums.ExitTarget;

import org.json.JSONObject;

/**
 * Represents an exit order to send on entry to create regular exit orders.
 * Typically this is a limit order and a stop order for a trade.
 */
public class ExitStep extends Settings
{
  /**
   * Needed for creation via the no-argument constructor before settings are filled in.
   */
  public ExitStep()
  {
  }

  public ExitStep(final JSONObject jobj)
  {
    this.fromJSON(jobj);
  }

  public ExitStep(double qtyPer)
  {
    // Defaults both the stop and the target offset to 10.
    this(qtyPer, 10, 10);
  }

  /**
   * Sets only quantity and offsets. Stop and target types and their enabled flags are not set
   * here.
   */
  public ExitStep(double qtyPer, double stopOffset, double targetOffset)
  {
    set("qtyPer", qtyPer);
    set("stopOffset", stopOffset);
    set("targetOffset", targetOffset);
  }

  public double getQtyPer() { return (Double)get("qtyPer"); }
  public double getStopOffset() { return (Double)get("stopOffset"); }
  public ExitStop getStopType() { return (ExitStop)get("stopType"); }
  public boolean isStopEnabled() { return is("stopEnabled"); }
  public double getTargetOffset() { return (Double)get("targetOffset"); }
  public ExitTarget getTargetType() { return (ExitTarget)get("targetType"); }
  public boolean isTargetEnabled() { return is("targetEnabled"); }

  @Override
  public Definition getDefinition() { return def; }

  private static Definition def = new ExitStepDefinition();
}
