/*
 * Three callbacks for an item's creation, update and deletion, typed as Object so any registry can
 * use them.
 */
package listeners;

/**
 * Hears the items of a registry (such as the custom watch-list columns) being created, updated and
 * deleted.
 */
public interface ItemChangeListener
{
  void created(Object item);
  void updated(Object item);
  void deleted(Object item);
}
