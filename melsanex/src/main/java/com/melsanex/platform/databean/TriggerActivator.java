/*
 * Listens for position events and activates its trigger once, on the first created or updated
 * position that is open and that the trigger accepts.
 */
package com.melsanex.platform.databean;

import listener.PositionListener;

/**
 * Activates an exit trigger of a hedging account once the position its entry fill opened is
 * there, then stops listening.
 */
public class TriggerActivator implements PositionListener
{
  private final ExitTrigger trigger;

  public TriggerActivator(ExitTrigger trigger)
  {
    this.trigger = trigger;
  }

  public void positionCreated(Position pos) { activate(pos); }
  public void positionUpdated(Position pos) { activate(pos); }
  public void positionClosed(Position pos) {}
  public void positionRemoved(Position pos) {}
  public void summaryCreated(PositionSummary ps) {}
  public void summaryRemoved(PositionSummary ps) {}

  private void activate(Position pos)
  {
    if (!pos.isOpen() || !trigger.isFor(pos)) return;
    // Unregisters before activating, so that later updates of the same position cannot activate
    // the trigger again.
    PositionDirectory.removeListener(this);
    trigger.activate();
  }
}
