/*
 * Result of a book size update: the prior base size and the affected row, or null.
 */
package com.melsanex.platform.service;

public class SizeChange
{
  public float previousSize;
  public DepthRow row;

  SizeChange(float prev, DepthRow row)
  {
    this.previousSize = prev;
    this.row = row;
  }
}
