/*
 * Tracks one order-level rebuild: the book or row being rebuilt, when the rebuild began, and the
 * live events parked until it ends. replayPending then feeds the parked events back through onDbo,
 * so they land on the rebuilt result in the order they arrived.
 */
package com.melsanex.platform.service.rithmic;

import com.melsanex.platform.service.BookRow;
import com.melsanex.platform.service.QuoteBook;

import java.util.ArrayList;
import java.util.List;

/**
 * The rebuild of a book, or of one price level, from order-level depth. state is -1 until the
 * first rebuild event, 0 while rebuilding and 1 once complete; live events that arrive meanwhile
 * wait in pendingEvents and are replayed onto the result.
 */
class DboState
{
  /**
   * volatile, so a change made by one thread is seen by another without a lock.
   */
  volatile int state = -1;
  /**
   * Stamped when the state is created, so the age of a rebuild can be measured from it.
   */
  final long startTime = System.currentTimeMillis();
  final List pendingEvents = new ArrayList();
  QuoteBook book;
  BookRow row;

  /** Hands the held events to onDbo in the order they arrived, and forgets them. */
  void replayPending(RithmicService service)
  {
    List list;
    synchronized (pendingEvents)
    {
      // The copy is made under the lock and walked outside it. This keeps the lock short, and
      // events that arrive during the replay go into the emptied list rather than the one being
      // walked.
      list = new ArrayList(pendingEvents);
      pendingEvents.clear();
    }
    for (Object o : list)
    {
      DboEvent e = (DboEvent)o;
      service.onDbo(e.updateType, e.symbolId, e.exchangeId, e.price, e.prevPrice, e.qty, e.side, e.impliedSize, e.flags, e.orderCount, e.priority, e.orderKey1, e.orderKey2);
    }
  }
}
