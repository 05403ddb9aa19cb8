/*
 * Groups connections under the context of the first one, which the constructor adds, so the list
 * is never empty unless it is changed through getConnections.
 */
package com.melsanex.platform.service;

import com.melsanex.platform.service.srvc.ServiceConnection;
import com.melsanex.platform.service.srvc.ServiceContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A service the user set up: its context and the connections opened to it; the first is the
 * primary one, which trades.
 */
public class DataSourceEntry
{
  private final ServiceContext context;
  private final List<ServiceConnection> connections = new ArrayList<>();

  public DataSourceEntry(ServiceConnection connection)
  {
    this.context = connection.getContext();
    connections.add(connection);
  }

  public ServiceContext getContext() { return context; }
  /**
   * Returns the same object as getContext.
   */
  public ServiceContext getService() { return context; }
  public ServiceConnection getConnection() { return connections.isEmpty() ? null : connections.get(0); }
  /**
   * Returns the entry's own list, not a copy; additions through it become the entry's connections.
   */
  public List getConnections() { return connections; }
}
