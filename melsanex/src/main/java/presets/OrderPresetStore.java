/*
 * Keeps presets in two static concurrent maps shared across the whole program. load fills them
 * from the saved array through save, and getAll returns them for the configuration to write back.
 */
package presets;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.OrderPreset;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * The order presets in use: one per instrument (by its key) where one was saved for it, and one
 * default per instrument type (a preset saved without an instrument).
 */
public class OrderPresetStore
{
  /**
   * Keyed by the instrument's key, so two instrument objects with the same key share one preset.
   */
  private static final Map<String, OrderPreset> byInstrument = new ConcurrentHashMap<>();
  private static final Map<InstrumentType, OrderPreset> byType = new ConcurrentHashMap<>();

  /**
   * Keeps the preset, replacing the one for the same instrument (or, without one, type).
   */
  public static void save(OrderPreset preset)
  {
    // An instrument takes precedence over a type: a preset with both is kept only per instrument,
    // and a preset with neither is not kept at all.
    if (preset.getInstrument() != null) byInstrument.put(preset.getInstrument().getKey(), preset);
    else if (preset.getInstrumentType() != null) byType.put(preset.getInstrumentType(), preset);
  }

  /**
   * Returns the preset saved for the instrument, or null.
   */
  public static OrderPreset find(MWInstrument instrument)
  {
    return instrument == null ? null : byInstrument.get(instrument.getKey());
  }

  /**
   * Returns the default preset of the instrument type, or null. The defaults are kept per type for
   * every service, so source may be null.
   */
  public static OrderPreset find(InstrumentType type, ServiceType source)
  {
    return type == null ? null : byType.get(type);
  }

  /** Every preset kept: the instruments', then the types' defaults. The configuration saves them. */
  public static List<OrderPreset> getAll()
  {
    // Builds a new list on each call, so the caller may change it without touching the maps; the
    // order within each group follows the maps.
    List<OrderPreset> list = new ArrayList<>(byInstrument.values());
    list.addAll(byType.values());
    return list;
  }

  /** Keeps the presets of the array, as the configuration saved them, in place of those kept. */
  public static void load(JSONArray arr)
  {
    // Clearing first means presets missing from the array are dropped, and a null array leaves the
    // store empty.
    byInstrument.clear();
    byType.clear();
    for (int i = 0; arr != null && i < arr.length(); i++) save(new OrderPreset(arr.getJSONObject(i)));
  }
}
