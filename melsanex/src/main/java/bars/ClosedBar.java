package bars;

/**
 * A bar that is always reported as closed.
 */
class ClosedBar extends OpenBar
{
  /**
   * Same prices and start time as OpenBar. Only isClosed differs, fixed at true.
   */
  ClosedBar(float open, float high, float low, float close, long startTime)
  {
    super(open, high, low, close, startTime);
  }

  /**
   * Returns true (this bar is closed)
   */
  @Override
  public boolean isClosed() { return true; }

}
