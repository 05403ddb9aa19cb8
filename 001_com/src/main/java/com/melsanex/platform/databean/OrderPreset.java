package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderExpiry;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.TIF;

/**
 * The order-entry defaults of an instrument, or of an instrument type: order type, time in force,
 * expiry, quantity and its increment, the price offsets in ticks, the trade route and whether
 * orders may trigger outside trading hours.
 */
public class OrderPreset
{
  private final MWInstrument instrument;
  private final InstrumentType instrumentType;
  private OrderType orderType = OrderType.LMT;
  private TIF tif = TIF.DAY;
  private OrderExpiry orderExpiry;
  private float quantity = 1, quantityInc = 1;
  private int offset, limitOffset, stopOffset, trailOffset;
  private boolean triggerOTH;
  private String tradeRoute;

  public OrderPreset(MWInstrument instrument)
  {
    this(instrument, instrument == null ? null : instrument.getType());
  }

  public OrderPreset(MWInstrument instrument, InstrumentType type)
  {
    this.instrument = instrument;
    this.instrumentType = type;
  }

  public MWInstrument getInstrument() { return instrument; }
  public InstrumentType getInstrumentType() { return instrumentType; }
  public OrderType getOrderType() { return orderType; }
  public void setOrderType(OrderType t) { orderType = t; }
  public TIF getTif() { return tif; }
  public void setTif(TIF t) { tif = t; }
  public OrderExpiry getOrderExpiry() { return orderExpiry; }
  public void setOrderExpiry(OrderExpiry e) { orderExpiry = e; }
  public float getQuantity() { return quantity; }
  public void setQuantity(float q) { quantity = q; }
  public float getQuantityInc() { return quantityInc; }
  public void setQuantityInc(float q) { quantityInc = q; }
  public int getOffset() { return offset; }
  public void setOffset(int o) { offset = o; }
  public int getLimitOffset() { return limitOffset; }
  public void setLimitOffset(int o) { limitOffset = o; }
  public int getStopOffset() { return stopOffset; }
  public void setStopOffset(int o) { stopOffset = o; }
  public int getTrailOffset() { return trailOffset; }
  public void setTrailOffset(int o) { trailOffset = o; }
  public boolean isTriggerOTH() { return triggerOTH; }
  public void setTriggerOTH(boolean b) { triggerOTH = b; }
  public String getTradeRoute() { return tradeRoute; }
  public void setTradeRoute(String r) { tradeRoute = r; }
}
