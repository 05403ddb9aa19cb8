/*
 * Describes a route with fixed fields except its status, which can be updated as the route's state
 * changes.
 */
package com.melsanex.platform.service;

/**
 * A route orders take to an exchange through a clearing firm (FCM) and introducing broker (IB).
 */
public class TradeRoute
{
  private final String name;
  private final String exchange;
  private final String fcmId;
  private final String ibId;
  private final int type;
  private String status;

  public TradeRoute(String name, String exchange, String fcmId, String ibId, int type, String status)
  {
    this.name = name;
    this.exchange = exchange;
    this.fcmId = fcmId;
    this.ibId = ibId;
    this.type = type;
    this.status = status;
  }

  public String getName() { return name; }
  public String getExchange() { return exchange; }
  public String getFcmId() { return fcmId; }
  public String getIbId() { return ibId; }
  public int getType() { return type; }
  public String getStatus() { return status; }
  public void setStatus(String status) { this.status = status; }

  /**
   * Returns the name alone, so lists show routes by name and two routes with the same name look
   * alike.
   */
  @Override
  public String toString() { return name; }
}
