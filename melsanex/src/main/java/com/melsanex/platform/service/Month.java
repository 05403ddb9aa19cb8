/*
 * Enumerates the twelve contract months. getIndex relies on the declaration order, so the
 * constants must stay January to December.
 */
package com.melsanex.platform.service;

/**
 * A futures contract month: its calendar index (0 for January) and its month code letter.
 */
public enum Month
{
  /**
   * ordinal() is the calendar index, so JAN is 0 and DEC is 11, the numbering
   * ContractSpec.getExpiration takes; all() hands out a fresh values() array each call.
   */
  JAN("F"), FEB("G"), MAR("H"), APR("J"), MAY("K"), JUNE("M"),
  JULY("N"), AUG("Q"), SEPT("U"), OCT("V"), NOV("X"), DEC("Z");

  private final String code;

  Month(String code) { this.code = code; }

  /** The month code letter, F for January to Z for December. */
  public String getCode() { return code; }

  /** The calendar month, 0 for January as in java.util.Calendar. */
  public int getIndex() { return ordinal(); }

  /** Every month of the year, for contracts listed monthly. */
  public static Month[] all() { return values(); }

  /** March, June, September and December, for contracts listed quarterly. */
  public static Month[] quarter() { return new Month[] { MAR, JUNE, SEPT, DEC }; }
}
