/*
 * Lets each menu and toolbar action decide, whenever asked, whether it is offered.
 */
package actions;

/**
 * An action that menu bars and toolbars offer (each Enums.Action is one); only allowed ones are
 * shown.
 */
public interface StrategyFilter
{
  boolean isAllowed();
}
