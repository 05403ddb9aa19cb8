/*
 * A package-private LastPriceBar with a closed flag that starts false.
 */
package bars;

/**
 * A bar given by its prices and start time alone, with no bar size; it reports itself closed only
 * once setClosed(true) is called.
 */
class OpenBar extends LastPriceBar
{
  OpenBar(float open, float high, float low, float close, long startTime)
  {
    // No bar size and zero volume; the prices pass on in the history constructor's high, low,
    // open, close order.
    super(null, startTime, high, low, open, close, 0);
  }

  @Override public boolean isClosed() { return closed; }
  @Override public void setClosed(boolean b) { closed = b; }

  private boolean closed;
}
