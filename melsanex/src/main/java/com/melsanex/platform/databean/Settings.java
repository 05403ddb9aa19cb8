/*
 * Keeps per-instance values over defaults held by a Definition that a subclass shares as a static
 * field. get looks at the instance's own values first, then the defaults; set stores, then
 * notifies onChange, the listeners and any bound JavaFX property, in that order. Saving goes
 * through encode, which turns each value into a JSON-friendly form, and loading through
 * Definition.decode, which rebuilds it from the type the key was mapped with. The Definition's
 * mapping runs lazily, on first use, through def().
 */
package com.melsanex.platform.databean;

import com.melsanex.common.ui.UIUtil;

import java.awt.Font;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BiFunction;

import javafx.beans.property.Property;
import javafx.geometry.Rectangle2D;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * A set of keyed values whose keys, types and defaults are declared once by a Definition shared by
 * every instance of a subclass. Values that were never set read as the default. Changes are told to
 * property change listeners and to onChange, and the values are written to and read back from JSON
 * by the type each key was mapped with.
 */
public abstract class Settings implements Cloneable
{
  /**
   * Only keys that were explicitly set live here. Insertion order decides where undeclared keys
   * come out in getNVPs. A key set to null holds null and so hides its default.
   */
  private Map<String, Object> values = new LinkedHashMap<>();
  /**
   * Both are transient and are rebuilt by clone, so a copy never shares listeners or bindings with
   * its source.
   */
  private transient PropertyChangeSupport pcs = new PropertyChangeSupport(this);
  private transient Map<String, Property> bindings = new HashMap<>();

  /** The keys, types and defaults of this kind of settings. */
  protected abstract Definition getDefinition();

  /**
   * Every path through def() runs the mapping first, so the defaults are filled before anything
   * reads them.
   */
  private Definition def()
  {
    Definition d = getDefinition();
    d.ensureMapped();
    return d;
  }

  /** True when the key is declared by the definition or has a value of its own. */
  public boolean has(String key)
  {
    return values.containsKey(key) || def().defaults.containsKey(key);
  }

  public Object get(String key)
  {
    // containsKey and not a null test: an explicit null wins over the default.
    if (values.containsKey(key)) return values.get(key);
    return def().defaults.get(key);
  }

  /** Returns the value of the key, or the given fallback when the value is null. */
  @SuppressWarnings("unchecked")
  public <T> T get(String key, T fallback)
  {
    Object v = get(key);
    // The cast is unchecked, so a wrong T shows up as ClassCastException in the caller, not here.
    return v == null ? fallback : (T)v;
  }

  /** True when the value of the key is Boolean.TRUE. */
  public boolean is(String key)
  {
    // A null value or a value that is not a Boolean reads as false.
    return Boolean.TRUE.equals(get(key));
  }

  /**
   * Stores the value. When it differs from the previous one, onChange runs, the property change
   * listeners are told and any property bound to the key is updated.
   */
  public void set(String key, Object value)
  {
    // old comes through get, so setting a value equal to the default fires nothing. For example,
    // setting bsGreen to false when the default is false only stores it.
    Object old = get(key);
    values.put(key, value);
    if (old == value || (old != null && old.equals(value))) return;
    // onChange runs first, so fields a subclass mirrors are already up to date when the listeners
    // read them.
    onChange(key, old, value);
    pcs.firePropertyChange(key, old, value);
    Property p = bindings.get(key);
    // The property's own listener calls set again; that call finds the value unchanged and
    // returns, and this != test keeps the property from being set twice.
    if (p != null && p.getValue() != value) p.setValue(value);
  }

  /** Called after a key has changed; subclasses mirror values into fields here. */
  protected void onChange(String key, Object oldVal, Object newVal)
  {
  }

  /**
   * Keeps the property and the key in step both ways: the property takes the current value, and
   * later changes of either side are copied to the other.
   */
  @SuppressWarnings("unchecked")
  public void bind(String key, Property property)
  {
    // Only the last property bound to a key is updated by set; a property bound earlier still
    // writes into the key.
    bindings.put(key, property);
    Object v = get(key);
    // A null value is not pushed, so the property keeps its own value until one side changes.
    if (v != null) property.setValue(v);
    property.addListener((obs, oldV, newV) -> set(key, newV));
  }

  public void addPropertyChangeListener(PropertyChangeListener l) { pcs.addPropertyChangeListener(l); }
  public void removePropertyChangeListener(PropertyChangeListener l) { pcs.removePropertyChangeListener(l); }

  /** Drops the listeners and bindings. */
  public void destroy()
  {
    // getPropertyChangeListeners returns an array, so removing while looping over it is fine.
    for (PropertyChangeListener l : pcs.getPropertyChangeListeners()) pcs.removePropertyChangeListener(l);
    bindings.clear();
  }

  /** Copies the values: the copy has its own values and no listeners or bindings. */
  @Override
  public Settings clone()
  {
    try {
      // The copy is shallow: the map is new, but mutable values such as lists or float arrays are
      // shared with the original.
      Settings s = (Settings)super.clone();
      s.values = new LinkedHashMap<>(values);
      s.pcs = new PropertyChangeSupport(s);
      s.bindings = new HashMap<>();
      return s;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Each key with a non-null value as a "name":value pair. */
  public List getNVPs()
  {
    // Declared keys come first, in mapping order, then keys that were only set, in the order they
    // were set.
    List<String> list = new ArrayList<>();
    Definition d = def();
    List<String> keys = new ArrayList<>(d.defaults.keySet());
    for (String k : values.keySet()) if (!keys.contains(k)) keys.add(k);
    for (String k : keys) {
      Object v = encode(get(k));
      // A null value is left out, so a key explicitly set to null is saved as absent and reads
      // back as its default.
      if (v != null) list.add(JSONObject.quote(k) + ":" + JSONObject.valueToString(v));
    }
    return list;
  }

  public String toJSON()
  {
    // The raw List from getNVPs holds only strings, so the cast holds.
    return "{" + String.join(",", (List<String>)getNVPs()) + "}";
  }

  /**
   * Reads the values present in the object, under their current or older names, converting each
   * to the type its key was mapped with. Keys absent from the object keep their values.
   */
  public void fromJSON(JSONObject obj)
  {
    // A null object leaves every value as it is.
    if (obj == null) return;
    Definition d = def();
    for (String name : obj.keySet()) {
      String key = d.oldNames.getOrDefault(name, name);
      // When the object holds both the old and the current name, the old one is skipped, so the
      // current one wins. With mapOldNames("color", "colour") and {"colour":1, "color":2}, "color"
      // ends up as 2.
      if (d.oldNames.containsKey(name) && obj.has(key)) continue;
      // JSON null becomes a stored null, which hides the default; the name actually present is
      // passed on so that a parser reads the holder under that name.
      Object raw = obj.get(name);
      set(key, raw == JSONObject.NULL ? null : d.decode(key, obj, name, raw));
    }
  }

  /** Reads the values saved as the attributes of an element by older versions. */
  public void read(Element element)
  {
    NamedNodeMap attrs = element.getAttributes();
    JSONObject obj = new JSONObject();
    for (int i = 0; i < attrs.getLength(); i++) {
      Attr a = (Attr)attrs.item(i);
      // stringToValue turns attribute text such as "true" or "12" into a Boolean or a Number, so
      // decode converts it just as it converts JSON.
      obj.put(a.getName(), JSONObject.stringToValue(a.getValue()));
    }
    fromJSON(obj);
  }

  /** The color of the key for JavaFX painting, or null when none is set. */
  protected javafx.scene.paint.Color color(String key)
  {
    Object c = get(key);
    // Any other non-null type throws ClassCastException.
    if (c instanceof java.awt.Color) return UIUtil.toFxColor((java.awt.Color)c);
    return (javafx.scene.paint.Color)c;
  }

  /** Converts a value to the form JSON keeps. */
  static Object encode(Object v)
  {
    if (v == null || v instanceof Boolean || v instanceof Number || v instanceof String || v instanceof JSONObject || v instanceof JSONArray)
      return v;
    // Enums are saved by name, so renaming a constant makes saved values fail in Enum.valueOf on
    // reading.
    if (v instanceof Enum) return ((Enum)v).name();
    // getRGB packs alpha in the top byte; decode uses Color(int, true) so the alpha survives.
    if (v instanceof java.awt.Color) return ((java.awt.Color)v).getRGB();
    // JavaFX Color.toString gives the hex form that Color.web parses back.
    if (v instanceof javafx.scene.paint.Color) return v.toString();
    if (v instanceof Font) {
      Font f = (Font)v;
      // The size is kept as a float through getSize2D; decode builds the font at size 1, then
      // derives it at this size.
      return new JSONObject().put("name", f.getName()).put("style", f.getStyle()).put("size", f.getSize2D());
    }
    if (v instanceof Date) return ((Date)v).getTime();
    if (v instanceof TimeZone) return ((TimeZone)v).getID();
    if (v instanceof Rectangle2D) {
      Rectangle2D r = (Rectangle2D)v;
      return new JSONObject().put("x", r.getMinX()).put("y", r.getMinY()).put("w", r.getWidth()).put("h", r.getHeight());
    }
    if (v instanceof java.awt.Point) return new JSONObject().put("x", ((java.awt.Point)v).x).put("y", ((java.awt.Point)v).y);
    if (v instanceof java.awt.Insets) {
      java.awt.Insets i = (java.awt.Insets)v;
      // The order top, left, bottom, right matches the indices decode reads back.
      return new JSONArray().put(i.top).put(i.left).put(i.bottom).put(i.right);
    }
    if (v instanceof float[]) {
      JSONArray a = new JSONArray();
      for (float f : (float[])v) a.put(f);
      return a;
    }
    if (v instanceof Iterable) {
      JSONArray a = new JSONArray();
      // Elements are encoded one by one, so a list of enums is saved as a list of names.
      for (Object o : (Iterable)v) a.put(encode(o));
      return a;
    }
    // A nested Settings is read back by decode through its constructor that takes a JSONObject.
    if (v instanceof Settings) return new JSONObject(((Settings)v).toJSON());
    // Beans of their own write themselves through toJSON, and are read back through a
    // constructor taking a JSONObject.
    try {
      // getMethod finds only public methods. A String result is parsed into an object, and a class
      // with no toJSON is saved as its toString text.
      Method m = v.getClass().getMethod("toJSON");
      Object o = m.invoke(v);
      return o instanceof String ? new JSONObject((String)o) : o;
    }
    catch (ReflectiveOperationException e) {
      return v.toString();
    }
  }

  /**
   * The keys of a kind of settings with their types and defaults. The mapping runs once, when the
   * definition is first used.
   */
  public abstract static class Definition
  {
    /**
     * Mapping order here is the order getNVPs writes declared keys in.
     */
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    /**
     * A key with no type, such as one mapped with a null Object default, is decoded as its raw
     * JSON value.
     */
    private final Map<String, Class<?>> types = new HashMap<>();
    private final Map<String, BiFunction<JSONObject, String, Object>> parsers = new HashMap<>();
    /**
     * Maps an old name to the current key.
     */
    private final Map<String, String> oldNames = new HashMap<>();
    private boolean mapped;

    /** Declares every key with map(...). */
    protected abstract void doMapping();

    private synchronized void ensureMapped()
    {
      if (mapped) return;
      // mapped is set before doMapping, so a call back into def() during the mapping returns at
      // once instead of recursing; synchronized makes other threads wait until the mapping is
      // done.
      mapped = true;
      doMapping();
    }

    /** Declares a key whose type is that of its default. */
    protected void map(String key, Object def)
    {
      defaults.put(key, def);
      // The type is the runtime class of the default: map("n", 5) types the key as Integer.
      if (def != null) types.put(key, def.getClass());
    }

    /** Declares a key of the given type with a null default. */
    protected void map(String key, Class<?> type)
    {
      defaults.put(key, null);
      types.put(key, type);
    }

    protected <T> void map(String key, Class<T> type, T def)
    {
      defaults.put(key, def);
      types.put(key, type);
    }

    /**
     * Declares a key whose saved value is read back by the parser, given the object that holds it
     * and the key; for a list, given each element's object.
     */
    protected void map(String key, Object def, BiFunction<JSONObject, String, Object> parser)
    {
      map(key, def);
      // A null default together with a parser marks the key as a list.
      if (def == null) types.put(key, List.class);
      parsers.put(key, parser);
    }

    protected void map(String key, String def) { map(key, String.class, def); }
    protected void map(String key, java.awt.Color def) { map(key, java.awt.Color.class, def); }
    protected void map(String key, javafx.scene.paint.Color def) { map(key, javafx.scene.paint.Color.class, def); }
    protected void map(String key, Font def) { map(key, Font.class, def); }
    protected void map(String key, Date def) { map(key, Date.class, def); }
    protected void map(String key, JSONObject def) { map(key, JSONObject.class, def); }
    protected void map(String key, Rectangle2D def) { map(key, Rectangle2D.class, def); }
    protected void map(String key, float[] def) { map(key, float[].class, def); }
    protected void map(String key, TimeZone def) { map(key, TimeZone.class, def); }

    /** Saved values under the older name are read into the key. */
    protected void mapOldNames(String key, String oldName)
    {
      oldNames.put(oldName, key);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    Object decode(String key, JSONObject holder, String name, Object raw)
    {
      Class<?> t = types.get(key);
      BiFunction<JSONObject, String, Object> parser = parsers.get(key);
      if (parser != null) {
        // For an array, each JSONObject element goes through the parser with the element and the
        // key; other elements are kept as they are.
        if (raw instanceof JSONArray) {
          List<Object> list = new ArrayList<>();
          for (Object o : (JSONArray)raw) list.add(o instanceof JSONObject ? parser.apply((JSONObject)o, key) : o);
          return list;
        }
        return parser.apply(holder, name);
      }
      // A value already of the key's type is kept, except numbers: JSON can hand back an Integer
      // for a Double key, so a value saved as 2 still comes back as 2.0 below.
      if (t == null || t.isInstance(raw) && !(raw instanceof Number)) return raw;
      // toList gives plain Java lists and maps, not JSON types.
      if (java.util.Collection.class.isAssignableFrom(t) && raw instanceof JSONArray) return ((JSONArray)raw).toList();
      if (raw instanceof Number) {
        Number n = (Number)raw;
        if (t == Integer.class) return n.intValue();
        if (t == Double.class) return n.doubleValue();
        if (t == Float.class) return n.floatValue();
        if (t == Long.class) return n.longValue();
        if (t == java.awt.Color.class) return new java.awt.Color(n.intValue(), true);
        if (t == Date.class) return new Date(n.longValue());
        // A number for any other type is kept raw.
        return raw;
      }
      // The class chain is searched for the first static two-argument parse; if it fails, the
      // default is used.
      if (com.melsanex.platform.sdk.common.BaseInfo.class.isAssignableFrom(t)) {
        // The SDK infos are saved as their text and read back by their own static parse, which
        // takes the default to know the class to build.
        for (Class<?> c = t; c != null; c = c.getSuperclass()) {
          for (Method m : c.getDeclaredMethods()) {
            if (m.getName().equals("parse") && java.lang.reflect.Modifier.isStatic(m.getModifiers()) && m.getParameterCount() == 2) {
              try {
                return m.invoke(null, raw, defaults.get(key));
              }
              catch (Exception e) {
                return defaults.get(key);
              }
            }
          }
        }
      }
      // An unknown name throws IllegalArgumentException, which is not caught here, so the whole
      // fromJSON call stops.
      if (t.isEnum()) return Enum.valueOf((Class<Enum>)t, raw.toString());
      if (t == javafx.scene.paint.Color.class) return javafx.scene.paint.Color.web(raw.toString());
      if (t == TimeZone.class) return TimeZone.getTimeZone(raw.toString());
      if (t == Font.class && raw instanceof JSONObject) {
        JSONObject f = (JSONObject)raw;
        // Built at size 1 and then derived, so a fractional size is kept.
        return new Font(f.getString("name"), f.getInt("style"), 1).deriveFont(f.getFloat("size"));
      }
      if (t == Rectangle2D.class && raw instanceof JSONObject) {
        JSONObject r = (JSONObject)raw;
        return new Rectangle2D(r.getDouble("x"), r.getDouble("y"), r.getDouble("w"), r.getDouble("h"));
      }
      if (t == java.awt.Point.class && raw instanceof JSONObject)
        return new java.awt.Point(((JSONObject)raw).getInt("x"), ((JSONObject)raw).getInt("y"));
      if (t == java.awt.Insets.class && raw instanceof JSONArray) {
        JSONArray a = (JSONArray)raw;
        return new java.awt.Insets(a.getInt(0), a.getInt(1), a.getInt(2), a.getInt(3));
      }
      if (t == float[].class && raw instanceof JSONArray) {
        JSONArray a = (JSONArray)raw;
        float[] f = new float[a.length()];
        for (int i = 0; i < f.length; i++) f[i] = a.getFloat(i);
        return f;
      }
      // Any other type is built through a constructor that takes a JSONObject, even a private one;
      // without one, the JSONObject itself is stored.
      if (raw instanceof JSONObject) {
        try {
          Constructor<?> c = t.getDeclaredConstructor(JSONObject.class);
          c.setAccessible(true);
          return c.newInstance(raw);
        }
        catch (ReflectiveOperationException e) {
          return raw;
        }
      }
      // Anything not matched above, such as a String for an unhandled type, is stored as read.
      return raw;
    }
  }
}
