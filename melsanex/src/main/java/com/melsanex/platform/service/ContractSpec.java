/*
 * Implementations supply expiration dates; ContractSeries asks for one per listed month, passing
 * Month.getIndex().
 */
package com.melsanex.platform.service;

import java.util.Date;

/**
 * The rule that gives the last trading day of a futures contract from its year and calendar
 * month (0 for January).
 */
public interface ContractSpec
{
  Date getExpiration(int year, int month);
}
