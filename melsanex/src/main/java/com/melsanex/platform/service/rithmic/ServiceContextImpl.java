/*
 * Rithmic service context that keeps a changeable list of REnv server environments. It derives the
 * login form's system and location choices from that list. getSystems lists each system name once,
 * in the order it first appears, and getLocations lists the locations of one system. Narrowing the
 * environments list therefore changes both combos at once.
 */
package com.melsanex.platform.service.rithmic;

import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.service.srvc.ServiceContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What a Rithmic service offers: the login picks one of its server environments (REnv) by system
 * and location. A service narrows the list to the environments its users may reach.
 */
public class ServiceContextImpl extends ServiceContext
{
  /**
   * Starts with every REnv in declaration order. The ArrayList wraps the asList result so that
   * entries can be removed, which the fixed-size asList alone would refuse.
   */
  private final List environments = new ArrayList(Arrays.asList(REnv.values()));

  public ServiceContextImpl(ServiceType type)
  {
    super(type);
  }

  /** The environments offered, in the order the systems are listed; the list may be changed. */
  @Override
  public List getEnvironments() { return environments; }

  /** Rithmic orders may show part of their quantity. */
  @Override
  public boolean supportsMaxShowQty(com.melsanex.platform.databean.MWInstrument instr) { return instr != null; }

  @Override
  public List getSystems()
  {
    List list = new ArrayList();
    for (Object o : environments)
      if (!list.contains(((REnv)o).getSystemName())) list.add(((REnv)o).getSystemName());
    return list;
  }

  @Override
  public List getLocations(String system)
  {
    List list = new ArrayList();
    for (Object o : environments)
      if (((REnv)o).getSystemName().equals(system)) list.add(((REnv)o).getLocationName());
    return list;
  }
}
