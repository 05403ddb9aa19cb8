/*
 * Bridges the brivaTo feed to the platform's trading service. connect picks an environment,
 * replaces any open feed, and resubscribes. updateSubscriptions turns the tickers the platform
 * asks for into feed subscriptions and creates a DxDomBook for depth. The feed then calls back
 * eventsReceived and bookReceived, which find the tickers of the symbol and either publish updates
 * or fill their books. Order calls throw, and instruments come from the service context's lists.
 */
package brivato.melsanex;

import app.trading.Instrument2;
import com.brivato.event.market.Order;
import com.brivato.event.market.Quote;
import com.brivato.event.market.Summary;
import com.brivato.event.market.TimeAndSale;
import com.brivato.event.option.Greeks;
import com.brivato.event.option.TheoPrice;
import com.brivato.feed.BrivatoFeed;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.LabeledValue;
import com.melsanex.common.MWException;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.TickerUpdate;
import com.melsanex.platform.service.srvc.TradingService;
import com.melsanex.platform.service.srvc.UpdateInfo;
import com.melsanex.platform.service.srvc.market_data.MarketUpdate;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The connection to the brivaTo data feed, described by BrivaToService. It connects to the
 * environment picked as the login's system, subscribes the brivaTo symbol of each ticker the
 * program subscribes, and publishes each event the feed sends as an update that hands it to the
 * updater of its kind; when depth is asked, the orders of the symbol's book go to the ticker's
 * DxDomBook. brivaTo carries market data alone: it takes no orders.
 */
public class BrivaToConnection extends TradingService implements BrivatoFeed.Listener {
  /**
   * Volatile so a replaced or cleared feed is seen across threads; updateSubscriptions copies it
   * to a local before use.
   */
  private volatile BrivatoFeed feed;

  public BrivaToConnection() {
    super(new BrivaToService());
  }

  /** The environment is the login's system, by name or code; none picks the first. */
  @Override
  public boolean connect(Request request, boolean keepCredentials) throws MWException {
    loginRequest = request;
    List<LabeledValue> environments = getContext().getEnvironments();
    // The first listed environment is the default. The loop below replaces it with the last one
    // whose label or value matches the login's system, ignoring case.
    String environment = (String)environments.get(0).getValue();
    for (LabeledValue env : environments)
      if (CommonUtil.isEqualIgnoreCase(env.toString(), request.getSystem()) || CommonUtil.isEqualIgnoreCase((String)env.getValue(), request.getSystem()))
        environment = (String)env.getValue();
    // Any earlier feed is closed before the new one opens, so a reconnect does not leave the old
    // feed open.
    if (feed != null) feed.close();
    feed = BrivatoFeed.connect(environment, this);
    CommonUtil.logger.info("BrivaToConnection::connect() connected to " + environment);
    connected = true;
    fireConnected();
    reconnectFeeds();
    return true;
  }

  @Override
  protected void disconnect() {
    super.disconnect();
    // The feed is closed after the base class has disconnected. It is then cleared, so
    // updateSubscriptions does nothing until the next connect.
    if (feed != null) feed.close();
    feed = null;
  }

  /**
   * The registered instrument of this service with the symbol; else a new one, described as the
   * service's default instrument of that symbol when there is one, else as a stock.
   */
  @Override
  public MWInstrument lookupInstrument(String symbol, InstrumentType type, String currency, String exchange) {
    // An instrument already registered for this symbol and source is returned as is, and the type,
    // currency and exchange asked for are then ignored.
    MWInstrument instr = MWInstrument.getStrict(symbol, getSource());
    if (instr != null) return instr;
    Instrument2 known = null;
    // There is no break, so the last default instrument with the symbol wins.
    for (Object o : getContext().getDefaultInstruments())
      if (((Instrument2)o).getSymbol().equals(symbol)) known = (Instrument2)o;
    // The type comes from the default instrument, else the one asked for, else STOCK. The currency
    // defaults to USD, and the exchange is the one asked for when no default matches.
    instr = new MWInstrument(symbol, known != null ? known.getType() : type != null ? type : InstrumentType.STOCK,
        known != null ? known.getExchange() : exchange, currency != null ? currency : "USD", getSourceType());
    if (known != null) instr.setSourceDescription(known.getDescription());
    // Every new instrument gets a 0.01 minimum tick, which BuildContext.getTickSize then reports
    // as the bar unit.
    instr.setMinTick(0.01);
    return MWInstrument.create(instr);
  }

  /** The instruments the service lists whose symbol starts with the text (or is it, for an exact match). */
  @Override
  protected List searchInstruments(String symbol, String text, InstrumentType type, String currency, String exchange, boolean exactMatch) {
    List list = new ArrayList();
    for (Object o : getContext().getAllInstruments()) {
      Instrument2 i = (Instrument2)o;
      // A null symbol matches nothing, and with a type only instruments of that type pass.
      // Example: the prefix ES matches ES and ESM but not MES.
      if (symbol != null && (exactMatch ? i.getSymbol().equals(symbol) : i.getSymbol().startsWith(symbol)) && (type == null || i.getType() == type))
        list.add(lookupInstrument(i.getSymbol(), i.getType(), currency, exchange));
    }
    return list;
  }

  /** Each changed ticker is subscribed with depth when asked, or dropped when nothing is asked. */
  @Override
  protected void updateSubscriptions(List added, List removed, List depthAdded, List depthRemoved, List extraAdded, List extraRemoved) {
    BrivatoFeed feed = this.feed;
    if (feed == null) return;
    Set<LiveTicker> changed = new LinkedHashSet<>();
    // A ticker named in several of the four lists is handled once, in the order first seen.
    for (List list : new List[] {added, removed, depthAdded, depthRemoved}) changed.addAll(list);
    for (LiveTicker ticker : changed) {
      String symbol = ticker.getSymbol(getSource());
      // The outcome is read from what is still requested, not from which list named the ticker, so
      // the subscription matches the ticker's current requests.
      boolean depth = isDepthRequested(ticker);
      // A book is made only once per ticker, and an existing DxDomBook keeps its orders.
      if (depth && !(getMarketDepth(ticker) instanceof DxDomBook)) setMarketDepth(ticker, new DxDomBook(ticker));
      // A quote or depth request keeps the symbol subscribed, with depth when asked; with neither,
      // it is unsubscribed.
      if (isQuoteRequested(ticker) || depth) feed.subscribe(symbol, depth);
      else feed.unsubscribe(symbol);
    }
  }

  /** The subscribed tickers whose brivaTo symbol is the symbol. */
  private List<LiveTicker> tickers(String symbol) {
    List<LiveTicker> list = new ArrayList<>();
    // A symbol may map to several tickers, and each gets its own update.
    for (LiveTicker t : (List<LiveTicker>)getLiveTickers())
      if (CommonUtil.isEqual(symbol, t.getSymbol(getSource()))) list.add(t);
    return list;
  }

  @Override
  public void eventsReceived(String symbol, List<Object> events) {
    for (LiveTicker ticker : tickers(symbol)) {
      // Updates are built here and applied when the published MarketUpdate runs applyTo.
      List<TickerUpdate> updates = new ArrayList<>();
      for (Object e : events) {
        // Event kinds not listed are dropped, and list order is kept, so updates apply in the
        // order the feed sent them.
        if (e instanceof Quote q) updates.add(new QuoteTickUpdater(ticker, q));
        else if (e instanceof Summary s) updates.add(new SummaryTickUpdater(ticker, s));
        else if (e instanceof TimeAndSale ts) updates.add(new TimeAndSaleTickUpdater(ticker, ts));
        else if (e instanceof Greeks g) updates.add(new GreeksTickUpdater(ticker, g));
        else if (e instanceof TheoPrice tp) updates.add(new TheoPriceTickUpdater(ticker, tp));
      }
      // One MarketUpdate per ticker carries all events of the batch.
      publish(new MarketUpdate(ticker.getSymbol()) {
        @Override
        public void applyTo(LiveTicker t) {
          // A single UpdateInfo is shared across the batch, so every updater adds to the same
          // record.
          UpdateInfo info = new UpdateInfo();
          for (TickerUpdate u : updates) u.processUpdate(t, info);
        }
      });
    }
  }

  @Override
  public void bookReceived(String symbol, List<Order> bids, List<Order> asks) {
    for (LiveTicker ticker : tickers(symbol)) {
      MarketDepth book = getMarketDepth(ticker);
      // Tickers that no longer want depth, or have no DxDomBook, are skipped.
      if (!isDepthRequested(ticker) || !(book instanceof DxDomBook)) continue;
      ((DxDomBook)book).setOrders(bids, asks);
      // depthUpdated is called after the orders are set, so listeners see the new book.
      depthUpdated(ticker);
    }
  }

  @Override
  public void placeOrder(MWOrder order) throws MWException {
    // Placing and modifying both throw E_PLACE_ORDER with the service name.
    throw new MWException(ErrorCode.E_PLACE_ORDER, getContext().getServiceName());
  }

  @Override
  public void modifyOrder(MWOrder order) throws MWException {
    throw new MWException(ErrorCode.E_PLACE_ORDER, getContext().getServiceName());
  }

  @Override
  public void cancelOrder(MWOrder order) {
  }
}
