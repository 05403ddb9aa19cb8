package com.melsanex.common.util;

import java.util.List;
import org.json.JSONObject;

/**
 * An object saved as name-value pairs and read back from JSON.
 */
public interface Persistable {
  /** The name-value pairs to save. */
  List getNVPs();

  /** Restores the state saved by getNVPs. */
  void fromJSON(JSONObject obj);
}
