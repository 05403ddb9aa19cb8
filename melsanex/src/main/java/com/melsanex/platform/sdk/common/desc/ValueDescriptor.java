/*
 * Describes one value a study offers by its id, label and value type; toString shows the id when
 * no label was given.
 */
package com.melsanex.platform.sdk.common.desc;

import com.melsanex.platform.sdk.common.Enums;

/**
 * A value that a study computes and offers to others (for example to a custom watch list column),
 * with the type of that value.
 */
public class ValueDescriptor {
  private final String id;
  private final String label;
  private final Enums.ValueType type;

  public ValueDescriptor(String id, String label, Enums.ValueType type) {
    this.id = id;
    this.label = label;
    this.type = type;
  }

  public String getId() {
    return id;
  }

  public Enums.ValueType getType() {
    return type;
  }

  /** The label, as shown in a combo box. */
  @Override
  public String toString() {
    return label == null ? id : label;
  }
}
