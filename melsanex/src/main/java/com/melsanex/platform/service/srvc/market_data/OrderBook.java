package com.melsanex.platform.service.srvc.market_data;

/**
 * One market maker's book carried by a depth snapshot.
 */
public class OrderBook
{
}
