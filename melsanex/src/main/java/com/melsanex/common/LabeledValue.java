/*
 * Pairs a value with its display label: toString yields the label, while equals and hashCode look
 * only at the value.
 */
package com.melsanex.common;

import java.util.Objects;

/**
 * A value with the label it is shown by, as an item of a combo box: the item shows its label and
 * two items are equal when their values are.
 */
public class LabeledValue<T> {
  private final String label;
  private final T value;

  public LabeledValue(String label, T value) {
    this.label = label;
    this.value = value;
  }

  public T getValue() { return value; }

  @Override
  public boolean equals(Object o) {
    // Labels are ignored, so items labelled differently but holding equal values, or both null
    // values, are equal.
    return o instanceof LabeledValue && Objects.equals(value, ((LabeledValue<?>)o).value);
  }

  @Override
  public int hashCode() { return Objects.hashCode(value); }

  @Override
  public String toString() { return label; }
}
