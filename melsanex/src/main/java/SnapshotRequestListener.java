/*
 * Handles generic gateway messages for a snapshot flow that shares state through
 * MarketDataClient's static fields. When a trading session status arrives whose request ID matches
 * the stored session request, one snapshot request covering each security it lists is sent, and
 * the snapshots that come back are printed to standard error. Any other message is printed with
 * its class name.
 */
import com.fxcm.external.api.transport.IGateway;
import com.fxcm.external.api.transport.listeners.IGenericMessageListener;
import com.fxcm.fix.SubscriptionRequestTypeFactory;
import com.fxcm.fix.TradingSecurity;
import com.fxcm.fix.pretrade.MarketDataRequest;
import com.fxcm.fix.pretrade.MarketDataSnapshot;
import com.fxcm.fix.pretrade.TradingSessionStatus;
import com.fxcm.messaging.ITransportable;
import com.melsanex.common.CommonUtil;

import java.util.Enumeration;

class SnapshotRequestListener implements IGenericMessageListener {
  final IGateway gateway;

  SnapshotRequestListener(IGateway gateway) {
    this.gateway = gateway;
  }

  @Override
  public void messageArrived(ITransportable transportable) {
    if (transportable instanceof MarketDataSnapshot snapshot) {
      // Snapshots that carry a quote ID, or that have no market data request ID, are dropped, so
      // only replies to a data request get printed.
      if (snapshot.getQuoteID() != null || CommonUtil.isEmpty(snapshot.getMDReqID()))
        return;
      System.err.println("client: snapshot = " + snapshot);
    }
    else if (transportable instanceof TradingSessionStatus) {
      // The status is stored even when its request ID does not match, so MarketDataClient always
      // holds the latest one received.
      MarketDataClient.sessionStatus = (TradingSessionStatus) transportable;
      if (MarketDataClient.sessionStatusRequestId.equals(MarketDataClient.sessionStatus.getRequestID())) {
        try {
          MarketDataRequest request = new MarketDataRequest();
          @SuppressWarnings("unchecked")
          Enumeration<TradingSecurity> secs = MarketDataClient.sessionStatus.getSecurities();
          while(secs.hasMoreElements()) {
            request.addRelatedSymbol(secs.nextElement());
          }
          request.setSubscriptionRequestType(SubscriptionRequestTypeFactory.SNAPSHOT);
          request.setMDEntryTypeSet(7);
          gateway.sendMessage(request);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    else {
      System.err.println(transportable.getClass().getName() + ": " + transportable);
    }
  }
}
