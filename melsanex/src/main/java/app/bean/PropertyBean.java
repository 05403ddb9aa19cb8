/*
 * Extends PropertyHolder with listeners that are registered under one property name, so a listener
 * hears about that property and not about every change of the bean.
 */
package app.bean;

import java.beans.PropertyChangeListener;

/**
 * A bean whose single properties can be listened to by name. Table cells bind to one property of
 * a row bean through it.
 */
public interface PropertyBean extends PropertyHolder {
  void addPropertyChangeListener(String propertyName, PropertyChangeListener l);

  void removePropertyChangeListener(String propertyName, PropertyChangeListener l);
}
