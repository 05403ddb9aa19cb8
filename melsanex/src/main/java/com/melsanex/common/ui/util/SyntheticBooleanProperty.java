/*
 * Listens to the source and, on every change and once at construction, unbinds from the old target
 * and binds both ways to the boolean property that reflection finds on the new value. With a null
 * value, or with no matching method, the property stays unbound and keeps its last value.
 */
package com.melsanex.common.ui.util;

import java.lang.reflect.Method;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ObservableValue;

/**
 * A boolean property that stands for a property of whatever object the source holds: for the name
 * "showTabs" the object's showTabs() or showTabsProperty(). It is bound both ways to that property
 * and moves to the new object's property each time the source changes.
 */
public class SyntheticBooleanProperty extends SimpleBooleanProperty
{
  private final String name;
  private BooleanProperty target;

  public SyntheticBooleanProperty(ObservableValue<?> source, String name)
  {
    this.name = name;
    source.addListener((o, old, val) -> follow(val));
    follow(source.getValue());
  }

  private void follow(Object owner)
  {
    if (target != null) unbindBidirectional(target);
    target = find(owner);
    // Binding copies the target's current value into this property, so the new object's value
    // replaces the old one here.
    if (target != null) bindBidirectional(target);
  }

  private BooleanProperty find(Object owner)
  {
    if (owner == null) return null;
    // The bare name is tried before the name with Property appended, so the first method that
    // returns a BooleanProperty wins.
    for (String m : new String[] { name, name + "Property" }) {
      try {
        // getMethod finds only public methods without parameters, declared or inherited; a method
        // returning anything but a BooleanProperty is passed over.
        Method method = owner.getClass().getMethod(m);
        Object value = method.invoke(owner);
        if (value instanceof BooleanProperty) return (BooleanProperty)value;
      }
      catch (NoSuchMethodException e) {
        // The other spelling is tried.
      }
      catch (ReflectiveOperationException e) {
        // A method that exists but fails when invoked is printed and skipped, and the next
        // spelling is tried.
        e.printStackTrace();
      }
    }
    return null;
  }
}
