/*
 * An immutable record of one trade and the position it produced, read through public final fields.
 */
package pricing;

/**
 * One step of a position's history in PositionTracker: the position after the trade with the
 * given id, with its average cost.
 */
public class Position
{
  /** The id of the trade that led to this position. */
  public final String id;
  public final long time;
  /** The weighted average cost of the net position. */
  public final float netCost;
  /** The price of the trade. */
  public final float price;
  /**
   * The signed net quantity after this trade; netCost is the average cost of this amount.
   */
  public final float netPosition;
  /** The signed quantity of the trade (negative for a sell). */
  public final float qty;

  public Position(String id, long time, float netCost, float price, float netPosition, float qty)
  {
    this.id = id;
    this.time = time;
    this.netCost = netCost;
    this.price = price;
    this.netPosition = netPosition;
    this.qty = qty;
  }
}
