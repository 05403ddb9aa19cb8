/*
 * Collects the changed fields for one follower order; callers can check hasChanges and then call
 * apply, which writes only the fields that are set to the order's adjusted values.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.TIF;

import java.util.Date;

/**
 * The changes to carry over to a follower order: each value that is set (not null) is applied to
 * the order as an adjusted value, to be sent with the next modify.
 */
public class OrderUpdate
{
  public final MWOrder order;
  public Float quantity, limitPrice, auxPrice;
  public TIF tif;
  public Date gtd;

  public OrderUpdate(MWOrder order)
  {
    this.order = order;
  }

  public boolean hasChanges()
  {
    return quantity != null || limitPrice != null || auxPrice != null || tif != null || gtd != null;
  }

  /** Sets the changes on the order as its adjusted values. */
  public void apply()
  {
    if (quantity != null) order.setAdjustedQuantity(quantity);
    if (limitPrice != null) order.setAdjustedLimitPrice(limitPrice);
    if (auxPrice != null) order.setAdjustedAuxPrice(auxPrice);
    // A gtd date wins over a tif when both are set: with gtd set and tif DAY, the order gets the
    // date.
    if (tif != null || gtd != null) order.setAdjustedExpires(gtd != null ? gtd : tif);
  }
}
