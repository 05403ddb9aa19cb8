/*
 * Holds the book row that a quote book added or updated.
 */
package com.melsanex.platform.service;

/**
 * The row a quote book added, or updated when the level was already there.
 */
public class AddRowResult
{
  public final BookRow row;

  AddRowResult(BookRow row) { this.row = row; }
}
