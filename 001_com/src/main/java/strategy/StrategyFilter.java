package strategy;

/**
 * A filter of the strategy registry; only allowed filters are offered.
 */
public interface StrategyFilter
{
  boolean isAllowed();
}
