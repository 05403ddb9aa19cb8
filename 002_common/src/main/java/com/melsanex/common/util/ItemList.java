package com.melsanex.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe list of items, such as listeners, that can be walked while items are added or
 * removed: getItems() hands out a snapshot.
 */
public class ItemList<T> {
  private final CopyOnWriteArrayList<T> items = new CopyOnWriteArrayList<>();

  /** Adds the item unless it is there already. */
  public void add(T item) {
    if (item != null) items.addIfAbsent(item);
  }

  public void remove(T item) { items.remove(item); }

  public void clear() { items.clear(); }

  public boolean isEmpty() { return items.isEmpty(); }

  /** A snapshot of the items, in the order they were added. */
  public List<T> getItems() { return new ArrayList<>(items); }

  /** The item added last, or null. */
  public T getLast() { return items.isEmpty() ? null : items.get(items.size() - 1); }

  /** Replaces the items with the given ones. */
  public synchronized void setAll(Collection<? extends T> all) {
    items.clear();
    if (all != null) for (T t : all) add(t);
  }
}
