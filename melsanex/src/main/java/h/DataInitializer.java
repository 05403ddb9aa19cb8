/*
 * initialize runs the four loaders in a fixed order, each through run, which prints any Exception
 * and goes on to the next. An Error is not caught and stops the rest.
 */
package h;

import com.melsanex.platform.databean.Exchange;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.databean.TradePanelTemplate;

/**
 * Loads the platform's saved data at start: the exchange definitions, the trade panel templates,
 * the saved orders (orders.json) and the trade history. Each is loaded on its own, so one that
 * fails (printed) does not keep the others from loading.
 */
public class DataInitializer
{
  public static void initialize()
  {
    // Exchanges load first, ahead of the templates, orders and history.
    run(Exchange::load);
    run(TradePanelTemplate::read);
    run(OrderDirectory::read);
    run(TradeHistoryDirectory::load);
  }

  private static void run(Runnable load)
  {
    try
    {
      load.run();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
