/*
 * Declares the contract settings keys and their defaults: mt 0.01, pv 0, dmult 1.0 and cur USD.
 * The rest default to null, and the enum keys are registered with their enum class.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.Settings;

import java.util.Date;

class ContractDefinition extends Settings.Definition
{
  @Override
  protected void doMapping()
  {
    map("bs", (String)null);
    map("sym", (String)null);
    map("exp", (Date)null);
    map("exch", (String)null);
    map("t", (String)null);
    map("letter", (String)null);
    map("mt", 0.01);
    map("pv", 0.0);
    map("dmult", 1.0);
    map("cur", "USD");
    map("cat", Enums.FuturesCategory.class, (Enums.FuturesCategory)null);
    map("srvc", Enums.ServiceType.class, (Enums.ServiceType)null);
  }
}
