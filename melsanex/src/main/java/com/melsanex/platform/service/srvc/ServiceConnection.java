/*
 * Base of a connection to one service. It holds that service's context and a ConnectInfo that
 * lives as long as the connection. Subclasses supply login, logout, connection state and the
 * refresh and request calls. logout is the public way in to the protected disconnect, and
 * isRefreshable combines what the service supports with whether it is connected now.
 */
package com.melsanex.platform.service.srvc;

import com.melsanex.common.MWException;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.ConnectionID;
import com.melsanex.platform.service.ConnectInfo;
import com.melsanex.platform.service.Request;

/**
 * A connection to one service, created from the service type the user picks: its context (what
 * the service offers), the login details kept between sessions, and connect/disconnect.
 */
public abstract class ServiceConnection
{
  private final ServiceContext context;
  /**
   * Created with the connection and never replaced. The dialog fills this same object, so its
   * details carry over from one session to the next.
   */
  private final ConnectInfo connectionInfo = new ConnectInfo();

  public ServiceConnection(ServiceContext context)
  {
    this.context = context;
  }

  public ServiceContext getContext() { return context; }
  /** The service this connection reaches, described by its context. */
  public ServiceContext getService() { return context; }
  public ServiceType getServiceType() { return context.getServiceType(); }
  /** The login details the dialog fills and keeps between sessions. */
  public ConnectInfo getConnectionInfo() { return connectionInfo; }
  /**
   * Built each call from the service type's name, the service's name and the type itself, so it
   * follows the context set at construction.
   */
  public ConnectionID getConnectionID() { return ConnectionID.get(getServiceType().getName(), context.getServiceName(), getServiceType()); }

  /**
   * Logs in with the details of the request. keepCredentials is set when the connection is
   * re-established with the details already held.
   */
  public abstract boolean connect(Request request, boolean keepCredentials) throws MWException;
  public abstract boolean isConnected();
  protected abstract void disconnect();

  /** Ends the session; what disconnect does, callable from outside the service. */
  public void logout() { disconnect(); }

  /** True when the service's orders, positions and accounts can be loaded again. */
  public boolean isRefreshable() { return context.supportsOrders() && isConnected(); }
  /**
   * A subclass reloads orders, positions and accounts here; callers check isRefreshable first.
   */
  public abstract void refresh() throws MWException;
  public abstract void requestOrders(int delay);
  public abstract void requestPositions();

  @Override
  public String toString() { return context.getServiceName(); }
}
