/*
 * Adapts one named property of a row bean to a JavaFX ObservableValue for table columns. When the
 * bean is a PropertyBean, each change event stores the new value and queues this object with
 * UIUpdater. The later doUpdate call notifies the table's single invalidation listener and every
 * registered ByPassListener. Cells register as ByPassListeners to receive values directly, and
 * once any exists the table is invalidated only on the first update. destroy unhooks the property
 * from the bean and drops all listeners.
 */
package com.melsanex.platform.databean.cell;

import app.bean.PropertyBean;
import app.bean.PropertyHolder;

import com.melsanex.common.util.Destroyable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class BaseProperty implements Destroyable, UIUpdater.Task, PropertyChangeListener, ObservableValue
{
  public BaseProperty( PropertyHolder pb, String property, ByPassListener bpl)
  {
    // The initial value is read once; a holder that is not a PropertyBean never delivers later
    // changes.
    value = pb.getProperty( property);
    this.property = property;
    if (pb instanceof PropertyBean)
    {
      bean = (PropertyBean)pb;
      bean.addPropertyChangeListener( property, this);
    }
    if (bpl != null) addByPassListener( bpl);
  }

  public BaseProperty( PropertyHolder pb, String property)
  {
    this( pb, property, null);
  }

  @Override
  public void destroy()
  {
    if (bean != null) bean.removePropertyChangeListener( property, this);
    bean = null;
    listener = null;
    byPassListeners = new ByPassListener[0];
    value = null;
    property = null;
  }

  @Override
  public void propertyChange( PropertyChangeEvent pce)
  {
    value = pce.getNewValue();
    // Only the field holds the value, so several changes before the update runs deliver just the
    // latest one.
    UIUpdater.postAndReplace( this);
  }

  @Override
  public void doUpdate()
  {
    InvalidationListener l = listener;
    if (l != null)
    {
      // Without bypass listeners the table is invalidated on every update. With them, only the
      // first update invalidates and later values go straight to the cells. For example, three
      // updates with one cell attached give one invalidation and three updated calls.
      if (byPassListeners.length == 0)
        l.invalidated( this);
      else if (first)
      {
        l.invalidated( this);
        first = false;
      }
    }
    // Iterates the array that was current when the loop started, because add and remove replace
    // the array. A listener change during delivery takes effect from the next update.
    for( ByPassListener bpl : byPassListeners) bpl.updated( value);
  }

  @Override
  public Object getValue()
  {
    return value;
  }

  public String getProperty()
  {
    return property;
  }

  @Override
  public void addListener( InvalidationListener listener)
  {
    // A second invalidation listener replaces the first.
    this.listener = listener; // only support 1 for now
  }

  @Override
  public void removeListener( InvalidationListener listener)
  {
    if (this.listener != listener) return;
    this.listener = null;
  }

  /**
   * Change listeners are neither recorded nor notified.
   */
  @Override
  public void addListener( ChangeListener listener)
  {
  }

  @Override
  public void removeListener( ChangeListener listener)
  {
  }

  public void addByPassListener( ByPassListener listener)
  {
    // Copy-on-write: a listener already present by identity is ignored; otherwise a new array one
    // element longer replaces the old one.
    for( ByPassListener bpl : byPassListeners) if (bpl == listener) return;
    ByPassListener[] bpls = new ByPassListener[byPassListeners.length+1];
    for( int i = 0; i < byPassListeners.length; i++) bpls[i] = byPassListeners[i];
    bpls[byPassListeners.length] = listener;
    byPassListeners = bpls;
  }

  public void removeByPassListener( ByPassListener listener)
  {
    // A listener that is not in the array leaves it untouched; otherwise the array is rebuilt
    // without it.
    if (byPassListeners.length < 1) return;
    boolean found = false;
    for( ByPassListener bpl : byPassListeners) if (bpl == listener) found = true;
    if (!found) return;
    ByPassListener[] bpls = new ByPassListener[byPassListeners.length-1];
    int i = 0;
    for( ByPassListener bpl : byPassListeners) if (listener != bpl) bpls[i++] = bpl;
    byPassListeners = bpls;
  }

  /** Receives each new value of the property directly, past the table's invalidation. */
  public interface ByPassListener
  {
    void updated( Object value);
  }

  // can't handle multiple standard listeners at the moment
  private InvalidationListener listener = null;
  private ByPassListener[] byPassListeners = new ByPassListener[0];
  protected Object value;
  private boolean first = true;
  private PropertyBean bean;
  private String property;
}
