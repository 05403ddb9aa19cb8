package com.melsanex.platform.service.srvc;

import com.melsanex.common.MWException;

import java.util.List;

/**
 * A connection whose subclass logs in with connect(Request, boolean) itself and names its hooks
 * after the service's calls: subscribe for the ticker changes and refreshAccount, loadOrders and
 * loadTradeHistory for the refresh.
 */
public abstract class BaseService extends TradingService
{
  public BaseService(ServiceContext context)
  {
    super(context);
  }

  @Override
  protected void updateSubscriptions(List added, List removed, List depthAdded, List depthRemoved, List extraAdded, List extraRemoved)
  {
    subscribe(added, removed, depthAdded, depthRemoved, extraAdded, extraRemoved);
  }

  /** Subscribes and unsubscribes quotes, depth and options. */
  protected void subscribe(List liveSubs, List unsubTicks, List marketDepth, List unsubDepth, List optionSubs, List unsubOptions) {}

  @Override
  public void refreshAccountData() { refreshAccount(); }

  @Override
  public void refreshOrderData()
  {
    try
    {
      loadOrders();
      loadTradeHistory();
    }
    catch (MWException e) { e.printStackTrace(); }
  }

  public void refreshAccount() {}
  public void loadOrders() throws MWException {}
  public void loadTradeHistory() {}
}
