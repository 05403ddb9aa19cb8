/*
 * Every field is final and set by the one constructor, so an entry does not change once the
 * journal has recorded it; the getters only read.
 */
package com.melsanex.platform.databean;

import app.bean.ObservableBean;

import com.melsanex.platform.common.Enums.JournalAction;

/**
 * One event of the trading journal: when it happened, the account and instrument, what happened
 * to which order, and the message that tells it.
 */
public class JournalEntry extends ObservableBean
{
  private final long time;
  private final String accountId, symbolDisplay, orderId, message;
  private final JournalAction action;

  public JournalEntry(long time, String accountId, String symbolDisplay, String orderId, JournalAction action, String message)
  {
    this.time = time;
    this.accountId = accountId;
    this.symbolDisplay = symbolDisplay;
    this.orderId = orderId;
    this.action = action;
    this.message = message;
  }

  public long getTime() { return time; }
  public String getAccountId() { return accountId; }
  public String getSymbolDisplay() { return symbolDisplay; }
  public String getOrderId() { return orderId; }
  public JournalAction getAction() { return action; }
  public String getMessage() { return message; }

  /**
   * Lists that show entries by text show the message, which may be null.
   */
  @Override
  public String toString() { return message; }
}
