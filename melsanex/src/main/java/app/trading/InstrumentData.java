package app.trading;

/**
 * Data that a service attaches to an Instrument2 for its own use (for example its contract
 * details). The instrument only carries it, and a copy shares it.
 */
public interface InstrumentData {
}
