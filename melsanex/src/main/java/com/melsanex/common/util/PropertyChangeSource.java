/*
 * Declares the java.beans listener add and remove pairs, for all properties or for one named
 * property, that a source offers.
 */
package com.melsanex.common.util;

import java.beans.PropertyChangeListener;

/**
 * An object whose property changes can be listened to.
 */
public interface PropertyChangeSource {
  void addPropertyChangeListener(PropertyChangeListener l);

  void addPropertyChangeListener(String propertyName, PropertyChangeListener l);

  void removePropertyChangeListener(PropertyChangeListener l);

  void removePropertyChangeListener(String propertyName, PropertyChangeListener l);
}
