/*
 * Pairs a found flag with one string that holds the value when found and the reason otherwise;
 * isFound tells which.
 */
package com.melsanex.platform.service.srvc;

/**
 * Whether a lookup found its target, with the value found or the reason it was not.
 */
public class LookupResult
{
  private final boolean found;
  private final String value;

  public LookupResult(boolean found, String value)
  {
    this.found = found;
    this.value = value;
  }

  public boolean isFound() { return found; }
  public String getValue() { return value; }
}
