/*
 * Holds a list that mutators replace under this instance's lock, while readers use whatever list
 * is current without locking. Nearly every change builds a new ArrayList from the current one,
 * edits it and assigns it. A list obtained from getItems therefore stays unchanged by later calls.
 * setItems is the exception: it stores the caller's list without copying or locking.
 */
package collections;

import com.melsanex.platform.sdk.common.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 	List holder whose mutators lock on this instance. Most of them swap in a modified copy,
 * 	so readers can use the current list without locking.
 */
public class SyncList<T> implements Cloneable {
    /**
     * Starts as the shared immutable empty list. Mutators check for it by identity against
     * Collections.EMPTY_LIST and start a fresh ArrayList instead of copying it.
     */
    private List<T> items = Collections.emptyList();

    public SyncList() {

    }

    public SyncList(List<T> list) {
        // The given list is copied, so later changes to it are not seen here.
        this.items = new ArrayList(list);
    }

    public void reverseItems() {
        // A null or empty list returns without taking the lock.
        if (items == null || items == Collections.EMPTY_LIST || items.isEmpty()) return;
        synchronized (this) {
            List newItems = new ArrayList(items);
            Collections.reverse(newItems);
            items = newItems;
        }
    }

    public void addAllIfAbsent(List<T> list) {
        if (Util.isEmpty(list)) return;
        synchronized (this) {
            // Each addIfAbsent call re-enters the lock, which is held here, and makes one copy per
            // added item. Input duplicates are added once.
            for (T t : list) {
                addIfAbsent(t);
            }
        }
    }

    public void appendAll(List<T> list) {
        if (Util.isEmpty(list)) return;
        synchronized (this) {
            // Appending keeps duplicates: [a, b] plus [b, c] gives [a, b, b, c].
            if (isEmpty())
                items = new ArrayList<T>(list);
            else {
                List<T> newItems = new ArrayList<T>(items);
                newItems.addAll(list);
                items = newItems;
            }
        }
    }

    public void replaceAllUnique(List<T> list) {
        // The holder is cleared first, so a null or empty argument leaves it empty. [a, b, a]
        // becomes [a, b].
        clear();
        if (Util.isEmpty(list)) return;
        synchronized (this) {
            for (T t : list) {
                addIfAbsent(t);
            }
        }
    }

    public void setItems(List<T> items) {
        // Stores the caller's list itself, without copying or locking; null becomes the empty
        // list.
        this.items = (items == null ? Collections.EMPTY_LIST : items);
    }

    public void addIfAbsent(T t) {
        if (t == null) return;
        synchronized (this) {
            // Presence is tested with equals, so an equal item counts as present.
            if (items.contains(t)) return;
            List<T> newItems = items == Collections.EMPTY_LIST ? new ArrayList(1) : new ArrayList(items);
            newItems.add(t);
            items = newItems;
        }
    }

    public void add(T t) {
        if (t == null) return;
        synchronized (this) {
            List<T> newItems = items == Collections.EMPTY_LIST ? new ArrayList(1) : new ArrayList(items);
            newItems.add(t);
            items = newItems;
        }
    }

    public void moveToEnd(T t) {
        if (t == null) return;
        synchronized (this) {
            List<T> newItems = items == Collections.EMPTY_LIST ? new ArrayList(1) : new ArrayList(items);
            // An item already present is moved from its first position to the end: moveToEnd(a) on
            // [a, b, c] gives [b, c, a]. An absent item is appended.
            if (!newItems.contains(t)) {
                newItems.add(t);
            }
            else {
                newItems.remove(t);
                newItems.add(t);
            }
            items = newItems;
        }
    }

    public void insertIfAbsent(int i, T t) {
        if (t == null) return;
        synchronized (this) {
            if (items.contains(t)) return;
            List<T> newItems = items == Collections.EMPTY_LIST ? new ArrayList(1) : new ArrayList(items);
            // The index must lie between 0 and the size, or ArrayList throws
            // IndexOutOfBoundsException; on an empty list only 0 works.
            newItems.add(i, t);
            items = newItems;
        }
    }

    public void insert(int i, T t) {
        if (t == null) return;
        synchronized (this) {
            List<T> newItems = items == Collections.EMPTY_LIST ? new ArrayList(1) : new ArrayList(items);
            newItems.add(i, t);
            items = newItems;
        }
    }

    public void setTrimmed(List<T> list) {
        synchronized (this) {
            ArrayList<T> newItems = new ArrayList(list);
            // The copy's capacity is trimmed to its size.
            newItems.trimToSize();
            items = newItems;
        }
    }

    public boolean remove(T t) {
        synchronized (this) {
            // An absent item returns false and leaves the list untouched; otherwise only its first
            // occurrence is removed.
            if (!items.contains(t)) return false;
            ArrayList<T> newItems = new ArrayList(items);
            newItems.remove(t);
            newItems.trimToSize();
            items = newItems;
        }
        return true;
    }

    public void truncate(int fromIdx, int max) {
        synchronized (this) {
            // Nothing changes while the size is below max. Otherwise only the first fromIdx items
            // are kept: with 10 items, truncate(5, 8) keeps items 0 to 4. Beyond that threshold,
            // max only sets the new list's initial capacity.
            if (items.size() < max) return;
            ArrayList<T> newItems = new ArrayList(max);
            for (int i=0; i < fromIdx; i++) {
                T t = items.get(i);
                newItems.add(t);
            }
            items = newItems;
        }
    }

    public void clear() {
        synchronized (this) {
            this.items = Collections.emptyList();
        }
    }

    public void sort(Comparator<T> comparator) {
        synchronized (this) {
            // The sort runs on a copy, so readers never see a partly sorted list.
            List<T> newItems = new ArrayList<T>(items);
            newItems.sort(comparator);
            items = newItems;
        }
    }

    public T get(int idx) {
        // Reads the current list without locking; an index out of range throws.
        return items.get(idx);
    }


    public List<T> getItems() {
        // Returns the live current list, not a copy.
        return items;
    }

    public int indexOf(T t) {
        return items.indexOf(t);
    }

    public boolean contains(T t) {
        return items.contains(t);
    }

    public int size() {
        // Gives 0 for a null list.
        return items == null ? 0 : items.size();
    }

    public boolean isEmpty() {
        return Util.isEmpty(this.items);
    }

    public SyncList<T> copy() {
        SyncList copy = new SyncList();
        // The copy gets its own ArrayList, so later changes to either holder do not affect the
        // other.
        copy.items = new ArrayList<T>(items);
        return copy;
    }

    @Override
    public Object clone()   {
        // Clones through copy, not Object.clone, so the clone never shares the list.
        return copy();
    }
}
