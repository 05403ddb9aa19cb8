/*
 * A plain mutable record: the constructor sets the symbol, description and exchange, and every
 * other field is assigned directly afterwards.
 */
package symbols;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.databean.Exchange;

import java.util.Date;

/**
 * One symbol of the symbol database, with the metadata SymbolDB turns into an instrument.
 */
public class SymbolEntry
{
  public SymbolEntry(String symbol, String description, Exchange exchange)
  {
    this.symbol = symbol;
    this.description = description;
    this.exchange = exchange;
  }

  public String getSymbol() { return symbol; }

  public String symbol;
  public String description;
  public Exchange exchange;
  public InstrumentType instrumentType;
  /**
   * The doubles start at 0 and the references at null until they are assigned.
   */
  public double minTick;
  public double pointSize;
  public double pointValue;
  /** The root symbol of a future. */
  public String underlying;
  public String tradingHoursId;
  public Date expiry;
  /** The entry this one belongs to (such as the underlying of an option), or null. */
  public SymbolEntry parent;
}
