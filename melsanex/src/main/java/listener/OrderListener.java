/*
 * Every default forwards to orderUpdated, except three. childModified goes through orderModified
 * first, and orderIdChanged and removeAllOrders do nothing by default.
 */
package listener;

import com.melsanex.platform.databean.MWOrder;

/**
 * Hears the order life cycle that OrderDirectory reports. Every event on one order comes by default
 * to orderUpdated, so a listener that only redraws overrides that alone; a listener that tells the
 * events apart overrides them one by one.
 */
public interface OrderListener
{
  /**
   * Something about the order changed.
   */
  default void orderUpdated(MWOrder order) {}

  default void orderCreated(MWOrder order) { orderUpdated(order); }
  default void orderAccepted(MWOrder order) { orderUpdated(order); }
  default void orderModified(MWOrder order) { orderUpdated(order); }

  /**
   * A child (bracket or OCO member) of an order changed.
   */
  default void childModified(MWOrder child) { orderModified(child); }

  default void orderFilled(MWOrder order) { orderUpdated(order); }
  default void orderCancelled(MWOrder order) { orderUpdated(order); }
  default void orderRejected(MWOrder order) { orderUpdated(order); }
  default void orderRemoved(MWOrder order) { orderUpdated(order); }

  /**
   * The broker replaced the order's id (for example a temporary id by the exchange's).
   */
  default void orderIdChanged(String oldId, String newId) {}

  /**
   * Every order was dropped (for example on a disconnect).
   */
  default void removeAllOrders() {}
}
