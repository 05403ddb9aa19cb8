/*
 * Keeps PropertyChangeListeners in weak references grouped by property name, with the empty string
 * as the key of listeners to every property. Adding, removing and the live lookup synchronize on
 * the support. Firing gathers a fresh list of live listeners under the lock and then calls them
 * outside it, so a listener may add or remove listeners while it is being told.
 */
package com.melsanex.common.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Property change support that holds its listeners weakly, so a listener that nothing else keeps
 * is dropped instead of being kept alive by the bean. A listener without a property name hears
 * every change; a named one hears the changes of its property.
 */
public class WeakPropertyChangeSupport {
  private final Object source;
  private final Map<String, List<WeakReference<PropertyChangeListener>>> listeners = new LinkedHashMap<>();

  public WeakPropertyChangeSupport(Object source) {
    this.source = source;
  }

  /**
   * A null name maps to "", which is why add(l) and add(null, l) fill the same list of listeners
   * to every property.
   */
  private static String keyOf(String propertyName) { return propertyName == null ? "" : propertyName; }

  /** The live listeners under the key, with the collected ones removed. */
  private synchronized List<PropertyChangeListener> live(String key) {
    List<PropertyChangeListener> result = new ArrayList<>();
    List<WeakReference<PropertyChangeListener>> refs = listeners.get(key);
    if (refs == null) return result;
    // Cleared references are pruned on each lookup; a list left empty is dropped from the map so
    // the keys name only lists that had live listeners.
    refs.removeIf(r -> r.get() == null);
    for (WeakReference<PropertyChangeListener> r : refs) result.add(r.get());
    if (refs.isEmpty()) listeners.remove(key);
    return result;
  }

  public void addPropertyChangeListener(PropertyChangeListener l) { addPropertyChangeListener(null, l); }

  public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
    // hasListener takes the same lock again, which Java allows, so a listener already under this
    // name is not stored twice.
    if (l == null || hasListener(propertyName, l)) return;
    listeners.computeIfAbsent(keyOf(propertyName), k -> new ArrayList<>()).add(new WeakReference<>(l));
  }

  public void removePropertyChangeListener(PropertyChangeListener l) { removePropertyChangeListener(null, l); }

  public synchronized void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
    List<WeakReference<PropertyChangeListener>> refs = listeners.get(keyOf(propertyName));
    // Matching is by identity, and cleared references go too; a list left empty stays in the map
    // until the next lookup of its key.
    if (refs != null) refs.removeIf(r -> r.get() == null || r.get() == l);
  }

  public synchronized void removeAllListeners() { listeners.clear(); }

  public boolean hasListener(PropertyChangeListener l) { return hasListener(null, l); }

  public boolean hasListener(String propertyName, PropertyChangeListener l) { return live(keyOf(propertyName)).contains(l); }

  /** Whether anyone listens to every change. */
  public boolean hasListeners() { return !live("").isEmpty(); }

  /** Whether anyone hears changes of the property. */
  public boolean hasListeners(String propertyName) { return hasListeners() || !live(keyOf(propertyName)).isEmpty(); }

  /** Adds this support's listeners to the other, under the same property names. */
  public void copyListenersTo(WeakPropertyChangeSupport other) {
    List<String> keys;
    synchronized (this) {
      // The keys are copied under the lock, because live removes emptied keys and would break a
      // walk over the key set itself.
      keys = new ArrayList<>(listeners.keySet());
    }
    for (String key : keys)
      for (PropertyChangeListener l : live(key)) other.addPropertyChangeListener(key.isEmpty() ? null : key, l);
  }

  /** Tells the listeners, unless old and new value are equal and not null. */
  public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    // Equal values are skipped only when not null: 5 to 5 tells no one, while null to null is
    // still fired.
    if (oldValue != null && Objects.equals(oldValue, newValue)) return;
    firePropertyChange(new PropertyChangeEvent(source, propertyName, oldValue, newValue));
  }

  public void firePropertyChange(PropertyChangeEvent e) {
    Object o = e.getOldValue(), n = e.getNewValue();
    if (o != null && Objects.equals(o, n)) return;
    List<PropertyChangeListener> targets = live("");
    // Listeners to every property are told first, then those of the named property; one registered
    // both ways is called twice. An event with no name reaches only the former.
    if (e.getPropertyName() != null) targets.addAll(live(e.getPropertyName()));
    for (PropertyChangeListener l : targets) l.propertyChange(e);
  }
}
