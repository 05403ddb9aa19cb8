/*
 * Wraps SyncList so each item is held once and readers get copies: add goes through SyncList's
 * addIfAbsent, getItems copies the held list, getLast reads it without copying, and setAll clears
 * and refills under the object's lock.
 */
package com.melsanex.common.util;

import collections.SyncList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A thread-safe list of items, such as listeners, that can be walked while items are added or
 * removed: the list holder SyncList, whose mutators swap in a changed copy. An item is added once,
 * and getItems() hands out a snapshot.
 */
public class ItemList<T> extends SyncList<T> {
  /** Adds the item unless it is there already. */
  @Override
  public void add(T item) {
    addIfAbsent(item);
  }

  /** A snapshot of the items, in the order they were added. */
  @Override
  public List<T> getItems() {
    return new ArrayList<>(super.getItems());
  }

  /** The item added last, or null. */
  public T getLast() {
    List<T> items = super.getItems();
    return items.isEmpty() ? null : items.get(items.size() - 1);
  }

  /** Replaces the items with the given ones. */
  public synchronized void setAll(Collection<? extends T> all) {
    clear();
    // Refilling through add keeps duplicates in the given items out, so [a, b, a] leaves [a, b]; a
    // null collection just leaves the list empty.
    if (all != null) for (T t : all) add(t);
  }
}
