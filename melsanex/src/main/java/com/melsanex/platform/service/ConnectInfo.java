/*
 * Holds eight login fields behind plain accessors and converts seven of them to and from a
 * JSONObject; connectionType is neither written nor read. ServiceManager fills an instance from
 * the workspace's saved file with fromJSON and writes it back with toJSON.
 */
package com.melsanex.platform.service;

import org.json.JSONObject;

/**
 * The login details of a connection: what the login dialog shows and, when the user asks, keeps
 * (secrets encrypted) between sessions.
 */
public class ConnectInfo
{
  private String username;
  private String password;
  private String apiKey;
  private String apiSecret;
  private String server;
  private String system;
  private String location;
  private Object connectionType;

  public String getUsername() { return username; }
  public void setUsername(String username) { this.username = username; }
  public String getPassword() { return password; }
  public void setPassword(String password) { this.password = password; }
  public String getApiKey() { return apiKey; }
  public void setApiKey(String apiKey) { this.apiKey = apiKey; }
  public String getApiSecret() { return apiSecret; }
  public void setApiSecret(String apiSecret) { this.apiSecret = apiSecret; }
  public String getServer() { return server; }
  public void setServer(String server) { this.server = server; }
  public String getSystem() { return system; }
  public void setSystem(String system) { this.system = system; }
  public String getLocation() { return location; }
  public void setLocation(String location) { this.location = location; }
  public Object getConnectionType() { return connectionType; }
  public void setConnectionType(Object connectionType) { this.connectionType = connectionType; }

  /** The details as the workspace keeps them: the secrets in the form they are held (encrypted). */
  public JSONObject toJSON()
  {
    JSONObject o = new JSONObject();
    // putOpt leaves out keys whose value is null, so unset fields are absent from the stored
    // object rather than written as null.
    o.putOpt("username", username).putOpt("password", password).putOpt("apiKey", apiKey).putOpt("apiSecret", apiSecret);
    return o.putOpt("server", server).putOpt("system", system).putOpt("location", location);
  }

  public void fromJSON(JSONObject o)
  {
    // A missing key gives null, so every field is overwritten even when the saved object lacks it:
    // details saved with only a username come back with all other fields null.
    username = o.optString("username", null);
    password = o.optString("password", null);
    apiKey = o.optString("apiKey", null);
    apiSecret = o.optString("apiSecret", null);
    server = o.optString("server", null);
    system = o.optString("system", null);
    location = o.optString("location", null);
  }
}
