/*
 * Adds to Ticker a replay flag held in a JavaFX property that starts false. isReplay reads the
 * property, so a change made through replayProperty both shows in isReplay and reaches the
 * property's listeners.
 */
package com.melsanex.platform.databean;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

/**
 * A ticker that can be switched between live and replayed data; views listen to replayProperty to
 * reload when it switches.
 */
public class InstrumentImpl extends Ticker
{
  private final BooleanProperty replay = new SimpleBooleanProperty(false);

  public InstrumentImpl(MWInstrument instrument)
  {
    super(instrument);
  }

  public BooleanProperty replayProperty() { return replay; }

  @Override
  public boolean isReplay() { return replay.get(); }
}
