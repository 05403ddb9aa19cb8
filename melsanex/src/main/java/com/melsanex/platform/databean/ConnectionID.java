/*
 * Keeps one ConnectionID per id string in a shared concurrent map, so get returns the same object
 * for the same id and callers can compare connections by identity, with toString showing the name.
 */
package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.ServiceType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Identifies a connection to a data or trading service: its id, display name and service type.
 * One object is kept per id, so ids can be compared by identity.
 */
public class ConnectionID
{
  private static final Map<String, ConnectionID> all = new ConcurrentHashMap<>();

  private final String id;
  private String name;
  private final ServiceType service;

  private ConnectionID(String id, String name, ServiceType service)
  {
    this.id = id;
    this.name = name;
    this.service = service;
  }

  /** The connection with the id, created on first request. */
  public static ConnectionID get(String id, String name, ServiceType service)
  {
    // computeIfAbsent creates the object atomically on first request; later calls with the same id
    // return that first object and ignore the name and service passed in.
    return all.computeIfAbsent(id, k -> new ConnectionID(id, name, service));
  }

  public String getId() { return id; }
  public String getName() { return name; }
  public ServiceType getService() { return service; }

  @Override
  public String toString() { return name; }
}
