/*
 * Adds property change notification to the reflective property access of BasePropertyBean. Each
 * instance picks one of two listener stores in its constructor: a WeakPropertyChangeSupport or a
 * standard PropertyChangeSupport, each created lazily on first use by getWeakSupport or
 * getSupport. setProperty compares the old and new value, writes through CommonUtil and then
 * passes the change to firePropertyChange, where every overload first checks the eventsDisabled
 * flag. A cached hasListeners flag is set on add and recomputed on remove, and destroy drops all
 * listeners and marks the bean destroyed.
 */
package app.bean;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.common.util.PropertyChangeSource;
import com.melsanex.common.util.WeakPropertyChangeSupport;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Base observable bean class.
 * Provides support for Java property bindings and also allows disabling
 * of all events.
 *
 */
public class ObservableBean extends BasePropertyBean implements PropertyBean, PropertyChangeSource {

    /**
     * Defaults to weak listener references.
     */
    public ObservableBean() {
        this(true);
    }

    /**
     * Constructor
     *
     * @param useWeakReferences If true, listeners will be added with weak references which may cause them to be occasionally garbage collected
     */
    public ObservableBean(boolean useWeakReferences) {
        // No setter changes this after construction, and every listener method branches on it, so
        // it decides which store the bean uses for its whole life.
        this.useWeakReferences = useWeakReferences;
    }

    @Override
    public final boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public void destroy() {
        // The flag is set first; removeAllListeners then discards the stores and clears the cached
        // hasListeners flag.
        destroyed = true;
        removeAllListeners();
    }

    /**
     * @see BasePropertyBean#setProperty(String, Object)
     */
    @Override
    public boolean setProperty(String key, Object value) {
        // Unlike the base version, the old value is kept so it can go into the event. Example: a
        // property holding 5 set to 5 returns false and fires nothing; set to 6 it writes 6 and
        // fires with old 5 and new 6. If reading or writing throws MWException, the trace is
        // printed and true is still returned.
        try {
            Object oldVal = CommonUtil.getProperty(this, key);

            if (CommonUtil.isEqual(oldVal, value)) {
                return false;
            }

            CommonUtil.setProperty(this, key, value);
            firePropertyChange(key, oldVal, value);
        } catch (MWException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Adds a property change listener
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener l) {
        if (l == null) {
            return;
        }
        if (useWeakReferences) {
            getWeakSupport().addPropertyChangeListener(l);
        } else {
            // PropertyChangeSupport accepts the same listener twice and would then call it twice
            // per event, so the listener is removed first to keep a single registration.
            PropertyChangeSupport s = getSupport();
            s.removePropertyChangeListener(l);
            s.addPropertyChangeListener(l);
        }
        // Set in both modes; the remove methods recompute it from the store.
        hasListeners = true;
    }

    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener l) {
        if (l == null) {
            return;
        }
        if (useWeakReferences) {
            getWeakSupport().addPropertyChangeListener(propertyName, l);
        } else {
            PropertyChangeSupport s = getSupport();
            s.removePropertyChangeListener(propertyName, l);
            s.addPropertyChangeListener(propertyName, l);
            // Named listeners appear only as PropertyChangeListenerProxy entries in the unnamed
            // listing, so their names are recorded here for copyListenersTo to look up later. Only
            // the strong path records names.
            if (activeProperties == null) activeProperties = new ArrayList();
            if (!activeProperties.contains(propertyName)) activeProperties.add(propertyName);
        }
        hasListeners = true;
    }

    /**
     * Adds this bean's registrations to the target without removing the target's own. In strong
     * mode, unnamed listeners come from the full listing with proxies skipped, and named ones are
     * copied name by name through activeProperties, so each lands once under its name. The
     * target's store is chosen by this bean's mode, not the target's.
     */
    public void copyListenersTo(ObservableBean newBean) {
        if (useWeakReferences) {
            getWeakSupport().copyListenersTo(newBean.getWeakSupport());
        } else {
            PropertyChangeSupport s = getSupport();
            PropertyChangeListener[] listeners = s.getPropertyChangeListeners();
            for (PropertyChangeListener l : listeners) {
                if (l instanceof PropertyChangeListenerProxy) continue;
                newBean.getSupport().addPropertyChangeListener(l);
            }
            if (activeProperties != null) {
                for (String propertyName : (List<String>) activeProperties) {
                    listeners = s.getPropertyChangeListeners(propertyName);
                    if (listeners != null) {
                        for (PropertyChangeListener l : listeners) {
                            newBean.getSupport().addPropertyChangeListener(propertyName, l);
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches by identity (==), not equals; a null listener is never reported as present.
     */
    public boolean hasListener(PropertyChangeListener l) {
        if (l == null) {
            return false;
        }
        if (useWeakReferences) {
            return getWeakSupport().hasListener(l);
        } else {
            PropertyChangeListener[] list = getSupport().getPropertyChangeListeners();
            if (list == null) {
                return false;
            }
            for (PropertyChangeListener pcl : list) {
                if (pcl == l) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasListener(String propertyName, PropertyChangeListener l) {
        if (l == null) {
            return false;
        }
        if (useWeakReferences) {
            return getWeakSupport().hasListener(propertyName, l);
        } else {
            PropertyChangeListener[] list = getSupport().getPropertyChangeListeners(propertyName);
            if (list == null) {
                return false;
            }
            for (PropertyChangeListener pcl : list) {
                if (pcl == l) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener l) {
        if (useWeakReferences) {
            getWeakSupport().removePropertyChangeListener(l);
        } else {
            getSupport().removePropertyChangeListener(l);
        }
        // Recomputed rather than cleared, because other listeners may still be registered.
        hasListeners = _hasListeners();
    }

    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener l) {
        if (useWeakReferences) {
            getWeakSupport().removePropertyChangeListener(propertyName, l);
        } else {
            getSupport().removePropertyChangeListener(propertyName, l);
            // Once the last listener for this name is gone, the name leaves activeProperties so
            // copyListenersTo stops visiting it.
            if (CommonUtil.isEmpty(getSupport().getPropertyChangeListeners(propertyName))) {
                if (activeProperties != null) activeProperties.remove(propertyName);
            }
        }
        hasListeners = _hasListeners();
    }

    public void removeAllListeners() {
        // Whichever store exists is emptied and set to null, so the next add creates a fresh
        // store.
        if (weakSupport != null) {
            weakSupport.removeAllListeners();
            weakSupport = null;
        } else
        if (support != null) {
            PropertyChangeListener[] listeners = support.getPropertyChangeListeners();
            if (listeners != null) {
                for (PropertyChangeListener l : listeners) {
                    support.removePropertyChangeListener(l);
                }
            }
            support = null;
        }
        hasListeners = false;
    }

    /**
     * Announces the current value again: the old value is null, so PropertyChangeSupport delivers
     * the event even when nothing changed, and the given source replaces this bean in the event.
     * It does not check eventsDisabled and fires only if a store already exists.
     */
    public void notifyProperty(Object source, String propertyName) {
        Object val = getProperty(propertyName);
        PropertyChangeEvent e = new PropertyChangeEvent(source, propertyName, null, val);
        try {
            if (weakSupport != null) {
                weakSupport.firePropertyChange(e);
            } else {
                if (support != null) {
                    support.firePropertyChange(e);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fires one event per name in argument order; an empty argument list fires nothing.
     */
    public void notifyProperties(Object source, String... propertyNames) {
        for (String key : propertyNames) {
            notifyProperty(source, key);
        }
    }

    /**
     * Values are passed on unchanged; PropertyChangeSupport itself drops the event when old and
     * new are equal and non-null. The weak store is tried first. An exception from a listener ends
     * delivery of this event and is printed here instead of reaching the caller.
     */
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (eventsDisabled) {
            return;
        }
        try {
            if (weakSupport != null) {
                weakSupport.firePropertyChange(propertyName, oldValue, newValue);
            } else {
                if (support != null) {
                    support.firePropertyChange(propertyName, oldValue, newValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Equal ints return before any store is touched.
     */
    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
        if (eventsDisabled) {
            return;
        }
        if (oldValue == newValue) {
            return;
        }
        try {
            if (weakSupport != null) {
                weakSupport.firePropertyChange(propertyName, oldValue, newValue);
            } else {
                if (support != null) {
                    support.firePropertyChange(propertyName, oldValue, newValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void firePropertyChange(String propertyName, double oldValue, double newValue) {
        if (eventsDisabled) {
            return;
        }
        // Compared with ==, so 0.0 to -0.0 counts as no change and sends nothing, while NaN to NaN
        // is unequal and fires with boxed Double values.
        if (oldValue == newValue) {
            return;
        }
        try {
            if (weakSupport != null) {
                weakSupport.firePropertyChange(propertyName, Double.valueOf(oldValue), Double.valueOf(newValue));
            } else {
                if (support != null) {
                    support.firePropertyChange(propertyName, Double.valueOf(oldValue), Double.valueOf(newValue));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same == test as the double overload, with Float boxing.
     */
    public void firePropertyChange(String propertyName, float oldValue, float newValue) {
        if (eventsDisabled) {
            return;
        }
        if (oldValue == newValue) {
            return;
        }
        try {
            if (weakSupport != null) {
                weakSupport.firePropertyChange(propertyName, Float.valueOf(oldValue), Float.valueOf(newValue));
            } else {
                if (support != null) {
                    support.firePropertyChange(propertyName, Float.valueOf(oldValue), Float.valueOf(newValue));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void firePropertyChange(String propertyName, long oldValue, long newValue) {
        if (eventsDisabled) {
            return;
        }
        if (oldValue == newValue) {
            return;
        }
        try {
            if (weakSupport != null) {
                weakSupport.firePropertyChange(propertyName, Long.valueOf(oldValue), Long.valueOf(newValue));
            } else {
                if (support != null) {
                    support.firePropertyChange(propertyName, Long.valueOf(oldValue), Long.valueOf(newValue));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No equality test of its own; PropertyChangeSupport's boolean overload skips equal values
     * itself.
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        if (eventsDisabled) {
            return;
        }
        try {
            if (weakSupport != null) {
                weakSupport.firePropertyChange(propertyName, oldValue, newValue);
            } else {
                if (support != null) {
                    support.firePropertyChange(propertyName, oldValue, newValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event object is forwarded as it is, keeping its own source and values.
     */
    public void firePropertyChange(PropertyChangeEvent e) {
        if (eventsDisabled) {
            return;
        }
        try {
            if (weakSupport != null) {
                weakSupport.firePropertyChange(e);
            } else {
                if (support != null) {
                    support.firePropertyChange(e);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Asks the store directly rather than using the cached flag; no store yet means false.
     */
    public boolean hasListeners(String propertyName) {
        if (useWeakReferences) {
            if (weakSupport == null) return false;
            return weakSupport.hasListeners(propertyName);
        }
        if (support == null) return false;
        return support.hasListeners(propertyName);
    }

    /**
     * Returns the cached flag set by add and recomputed on remove, not a fresh query of the store.
     */
    public boolean hasListeners() {
        return hasListeners;
    }

    /**
     * In strong mode the unnamed listing also holds proxies for named listeners, so a listener of
     * either kind makes this true.
     */
    private boolean _hasListeners() {
        if (useWeakReferences) {
            if (weakSupport == null) return false;
            return weakSupport.hasListeners();
        }
        if (support == null) return false;
        PropertyChangeListener[] listeners = support.getPropertyChangeListeners();
        if (listeners == null) return false;
        return listeners.length > 0;
    }

    /**
     * Blocks every firePropertyChange overload, including the one setProperty uses, until
     * enableEvents is called; changes made meanwhile are not queued or replayed.
     */
    public void disableEvents() {
        eventsDisabled = true;
    }

    public void enableEvents() {
        eventsDisabled = false;
    }

    /**
     * The copy starts with no listener stores, events enabled and hasListeners false, while
     * useWeakReferences, destroyed and the same activeProperties list reference carry over from
     * the shallow copy. If BasePropertyBean.clone returns null, the field writes throw, and the
     * catch turns that into a logged warning and a null result.
     */
    @Override
    public ObservableBean clone() {
        try {
            ObservableBean c = (ObservableBean) super.clone();
            c.support = null;
            c.weakSupport = null;
            c.eventsDisabled = false;
            c.hasListeners = false;
            return c;
        } catch (Exception e) {
            CommonUtil.logger.warning("ObservableBean::clone() " + e.getMessage());
        }
        return null;
    }

    /**
     * Created on first use with this bean as the event source.
     */
    private PropertyChangeSupport getSupport() {
        if (support == null) support = new PropertyChangeSupport(this);
        return support;
    }

    private WeakPropertyChangeSupport getWeakSupport() {
        if (weakSupport == null) weakSupport = new WeakPropertyChangeSupport(this);
        return weakSupport;
    }

    /**
     * Both stores stay null until an add, lookup or copy path creates one; the fire methods do
     * nothing while both are null.
     */
    private PropertyChangeSupport support = null;
    /**
     * Raw list of the property names that have named listeners in the strong store.
     */
    private List activeProperties = null;
    private WeakPropertyChangeSupport weakSupport = null;
    private boolean eventsDisabled = false;
    private boolean useWeakReferences = false;
    private boolean hasListeners = false;
    /**
     * Public and writable, unlike the other fields; isDestroyed reads it.
     */
    public boolean destroyed = false;
}
