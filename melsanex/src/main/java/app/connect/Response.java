/*
 * Holds the header type and field map built by SocketConnection.parseResponse; getField returns
 * null when the map is null.
 */
package app.connect;

import java.util.Map;

/**
 * A message received from the server: its type and its fields.
 */
public class Response {

  Response(String type, Map fields) {
    this.type = type;
    this.fields = fields;
  }

  String getField(String field) {
    return fields == null ? null : (String)fields.get(field);
  }

  String type;
  Map fields;
}
