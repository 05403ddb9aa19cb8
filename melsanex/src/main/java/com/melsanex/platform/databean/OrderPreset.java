/*
 * Holds the order-entry defaults for one instrument, or for a whole instrument type when no
 * instrument is given, and moves them to and from JSON. The JSON constructor reads what toJSON
 * wrote and falls back on the same defaults the fields start with (LMT, DAY, quantity and
 * increment 1, offsets 0). The instrument and type are fixed at construction; every other field
 * can be changed through its setter.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderExpiry;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.TIF;

import org.json.JSONObject;

/**
 * The order-entry defaults of an instrument, or of an instrument type: order type, time in force,
 * expiry, quantity and its increment, the price offsets in ticks, the trade route and whether
 * orders may trigger outside trading hours.
 */
public class OrderPreset
{
  /**
   * Null for a preset that applies to an instrument type rather than to one instrument.
   */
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
    // The type is taken from the instrument, or left null when there is no instrument.
    this(instrument, instrument == null ? null : instrument.getType());
  }

  public OrderPreset(MWInstrument instrument, InstrumentType type)
  {
    this.instrument = instrument;
    this.instrumentType = type;
  }

  /**
   * Reads a preset written by toJSON. Its instrument is the registered one with the saved key, or
   * one made from the key; the store finds presets by that key.
   */
  public OrderPreset(JSONObject o)
  {
    // A saved key is looked up among the registered instruments first and is built into an
    // instrument only when none is registered; with no key the preset has no instrument and keeps
    // only its saved type.
    this(o.has("instrument") ? MWInstrument.getByKey(o.getString("instrument")) != null ? MWInstrument.getByKey(o.getString("instrument"))
        : MWInstrument.fromKey(o.getString("instrument")) : null, o.optEnum(InstrumentType.class, "type"));
    orderType = o.optEnum(OrderType.class, "orderType", OrderType.LMT);
    tif = o.optEnum(TIF.class, "tif", TIF.DAY);
    orderExpiry = o.optEnum(OrderExpiry.class, "orderExpiry");
    quantity = o.optFloat("quantity", 1);
    quantityInc = o.optFloat("quantityInc", 1);
    // Offsets missing from the JSON read as 0, and a missing tradeRoute reads as null rather than
    // an empty string.
    offset = o.optInt("offset");
    limitOffset = o.optInt("limitOffset");
    stopOffset = o.optInt("stopOffset");
    trailOffset = o.optInt("trailOffset");
    triggerOTH = o.optBoolean("triggerOTH");
    tradeRoute = o.optString("tradeRoute", null);
  }

  /** The preset as the configuration keeps it: its instrument by key, or its type. */
  public String toJSON()
  {
    JSONObject o = new JSONObject();
    if (instrument != null) o.put("instrument", instrument.getKey());
    // org.json drops a key whose value is put as null, so an unset type, expiry or route is simply
    // absent; enums are written by name, which optEnum reads back.
    o.put("type", instrumentType).put("orderType", orderType).put("tif", tif).put("orderExpiry", orderExpiry).put("quantity", quantity)
        .put("quantityInc", quantityInc).put("offset", offset).put("limitOffset", limitOffset).put("stopOffset", stopOffset)
        .put("trailOffset", trailOffset).put("triggerOTH", triggerOTH).put("tradeRoute", tradeRoute);
    return o.toString();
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
