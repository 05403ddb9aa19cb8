package actions;

/**
 * An entry that menu bars add as a menu item (each Enums.Action is one).
 */
public interface StrategyFilter
{
}
