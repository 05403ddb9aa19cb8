/*
 * Declares the callbacks for position and summary events, wired so that each specific event falls
 * back to a broader one unless a listener overrides it.
 */
package listener;

import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionSummary;

/**
 * Hears the positions and position summaries that PositionDirectory keeps. By default a new
 * position comes to positionAdded, and every change to one position to positionChanged, which in
 * turn reports positionUpdated() (any position changed); a listener overrides what it uses.
 */
public interface PositionListener
{
  /**
   * Some position changed.
   */
  default void positionUpdated() {}

  /**
   * The position changed.
   */
  default void positionChanged(Position position) { positionUpdated(); }

  /**
   * Overriding positionChanged alone therefore also catches additions, creations, updates, closes
   * and removals.
   */
  default void positionAdded(Position position) { positionChanged(position); }

  /**
   * A creation goes through positionAdded, so when nothing in the chain is overridden it reaches
   * positionChanged and then the no-argument positionUpdated.
   */
  default void positionCreated(Position position) { positionAdded(position); }
  /**
   * Not the same method as the no-argument positionUpdated: this overload goes to positionChanged,
   * which then calls the no-argument one.
   */
  default void positionUpdated(Position position) { positionChanged(position); }
  default void positionClosed(Position position) { positionChanged(position); }
  default void positionRemoved(Position position) { positionChanged(position); }

  /** Every position was dropped; a listener that shows positions clears them. */
  default void clearPositions() {}

  default void summaryAdded(PositionSummary summary) {}
  /**
   * Only creation is routed on to summaryAdded; a summary removal has no fallback.
   */
  default void summaryCreated(PositionSummary summary) { summaryAdded(summary); }
  default void summaryRemoved(PositionSummary summary) {}
}
