/*
 * Turns lists of brivaTo orders into the DepthRow lists that MarketDepth exposes. setOrders builds
 * both sides at once; otherwise the first read builds a side from the private order lists. Readers
 * get copies of the cached lists, and the price lookups scan them front to back. Clearing and
 * pruning call the base first, then empty the matching order lists.
 */
package brivato.melsanex;

import com.brivato.event.market.Order;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.sdk.common.DOMRow;
import com.melsanex.platform.service.DepthRow;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.OrderSortKey;
import com.melsanex.platform.service.PriceLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Order book fed from brivaTo Order events. Row lists are cached in the book's asks and bids and
 * kept until setOrders replaces them. Every public accessor synchronizes on this book.
 */
public class DxDomBook extends MarketDepth {
	/**
	 * Builds only when asks is null. setOrders stores an empty list rather than null, so an
	 * emptied book is not rebuilt here.
	 */
	private synchronized List lazyAskRows() {
		if (asks != null) return asks;
		asks = buildRows(askOrders, true);
		return asks;
	}
	
	private synchronized List lazyBidRows() {
		if (bids != null) return bids;
		bids = buildRows(bidOrders, false);
		return bids;
	}
	
	// Groups the orders into one row per price (stops after 1000 rows) and sums sizes per market maker
	private List buildRows(List orders, boolean ask) {
		List rows = new ArrayList();
		DepthRow row = null;
		PriceLevel lvl = null;
		List lvls = null;
		LiveTicker pd = getTicker();
		
		int cnt = 0;
		// Orders must arrive with equal prices next to each other, because a row is closed
		// whenever the price differs from the previous order's. Prices 10, 11, 10 therefore give
		// three rows.
		for(Order order : (List<Order>)orders) {
			// Checked before each order, so the 1001st row is still opened but gets only its first
			// order; the next order finds 1001 rows and stops the loop.
			if(rows.size() > 1000) break;
			float price = (float)order.getPrice();
			if(row == null || row.getPrice() != price) {
				if(row != null) {
					row.setSizeParts(lvls);
					lvl = null;
				}
				row = new DepthRow(price, pd.priceToInt(price), 0, ask);
				rows.add(row);
				lvls = null;
			}
			
			// orders without an id get a running number
			long id = order.getOrderId();
			if(id == 0) id = cnt++;
			OrderSortKey sk = new OrderSortKey(id, id, order.getSize());
			row.addOrder(sk);
			
			String mm = order.getMarketMaker();
			if(!CommonUtil.isBlank(mm)) {
				// lvl is the level last created in this row. A repeat of its maker adds to it
				// directly, another maker is looked up in lvls, and only an unseen maker gets a
				// new level. At one price, A 100, B 50, A 25 gives A 125 and B 50.
				if(lvl == null) {
					lvl = new PriceLevel(mm, row.getPriceInt(), row.getPrice(), order.getSize());
					if(lvls == null) lvls = new ArrayList();
					lvls.add(lvl);
				} else {
					if(CommonUtil.isEqual(lvl.getName(), mm)) {
						lvl.setSize(lvl.getSize()+order.getSize());
					} else {
						if(lvls == null) lvls = new ArrayList();
						boolean f = false;
						for(PriceLevel pl : (List<PriceLevel>)lvls) {
							if(CommonUtil.isEqual(pl.getName(), mm)) {
								f = true;
								pl.setSize(pl.getSize() + order.getSize());
								break;
							}
						}
						if(!f) {
							lvl = new PriceLevel(mm, row.getPriceInt(), row.getPrice(), order.getSize());
							lvls.add(lvl);
						}
					}					
				}
			}
		}
    // The last row is closed here, since the loop closes a row only when a new price starts; lvls
    // may be null if no order named a maker.
    if(row != null) row.setSizeParts(lvls);
    return rows;
  }

	@Override
  public synchronized List getAskRows() {
    return new ArrayList(lazyAskRows());
  }
  
	@Override	
  public synchronized List getBidRows() {
    return new ArrayList(lazyBidRows());
  }
	
	@Override
	public synchronized List copyAskRows()
	{
		return new ArrayList(lazyAskRows());
	}
	
	@Override
	public synchronized List copyBidRows()
	{
		return new ArrayList(lazyBidRows());
	}
			
	@Override
	public synchronized DepthRow getAskAt(float price)
	{
		return findRowByPrice(getAskRows(), price);
	}
	
	@Override
	public synchronized DepthRow getAskAtTick(int priceInt)
	{
		return findRowByKey(getAskRows(), priceInt); 
	}
	
	@Override
	public synchronized DepthRow getBidAt(float price)
	{
		return findRowByPrice(getBidRows(), price);
	}
	
	@Override
	public synchronized DepthRow getBidAtTick(int priceInt)
	{
		return findRowByKey(getBidRows(), priceInt);
	}
	
  private DepthRow findRowByPrice(List rows, float price)
  {
    if(CommonUtil.isEmpty(rows)) return null;
    for(DOMRow drow : (List<DOMRow>)rows) {
    	if(drow.getPrice() == price) return (DepthRow)drow;
    }
    return null;
  }
  
  private DepthRow findRowByKey(List rows, int k)
  {
    if(CommonUtil.isEmpty(rows)) return null;
    for(DOMRow drow : (List<DOMRow>)rows) {
    	if(((DepthRow)drow).getPriceInt() == k) return (DepthRow)drow;
    }
    return null;
  }
  
  @Override
  public synchronized void pruneRows()
  {
  	super.pruneRows();
  	askOrders.clear();
    bidOrders.clear();
  }
	
	@Override
	public synchronized void clearAsks()
	{
		super.clearAsks();
		askOrders.clear();
	}
	
	@Override
	public synchronized void clearBids()
	{
		super.clearBids();
		bidOrders.clear();
	}
	
	public synchronized void setOrders(List bids, List asks) {
		// bids and asks must not be null. With both empty, the book is set to two empty lists.
		// With one side empty, that side keeps its cached rows, so setOrders(empty, asks) updates
		// only the asks.
		if(bids.isEmpty() && asks.isEmpty()) {
			this.bids = new ArrayList();
			this.asks = new ArrayList();
		} else {
			if(!bids.isEmpty()) {
				this.bids = buildRows(bids, false);
			}
			if(!asks.isEmpty()) {
				this.asks = buildRows(asks, true);
			}
		}
	}
	
	public DxDomBook(LiveTicker ticker) {
		super(ticker);
	}
	
	private List bidOrders = new ArrayList();
  private List askOrders = new ArrayList();
}
