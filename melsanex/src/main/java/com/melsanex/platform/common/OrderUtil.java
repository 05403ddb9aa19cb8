/*
 * Static helpers that build, price, adjust, cancel and submit trading orders, and attach
 * protective child orders to entries and open positions. Child builders read tick-based offsets
 * from the instrument's order preset, turn them into price levels, and register each new order
 * through OrderDirectory. The bracket helpers combine a stop, trail or MIT child with a limit
 * target, and group the two in a client-side OCO when the account does not link them itself.
 * placeComboOrders maps each OrderCombo choice to entry orders, children and a submission path.
 * Network calls run through AsyncRunner or notifier.runLater, and submission failures go to
 * showOrderError2.
 */
package com.melsanex.platform.common;

import com.melsanex.common.MWException;
import com.melsanex.common.ui.UIUtil;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.ExitStrategy;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.OrderPreset;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.PositionSummary;
import com.melsanex.platform.databean.Ticker;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.ui.draw.ChartPanel;
import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;

import app.dom.OrderEntryDialog;
import app.dom.DomPanelState;
import app.dom.ClosePositionDialog;

import chart.DockPage;
import chart.ComboOrderRequest;

import controls.BaseDialog;
import frame.MainWindow;
import cu.ConfigListener;

import java.util.ArrayList;
import java.util.List;

/** Class with various Order and Position related utility functions */
public class OrderUtil {
	/**
	 * Shifts a limit price away from the market by the preset's limit offset in ticks, or by 10
	 * ticks when the account's instrument has no preset. Buys move up and sells move down: a limit
	 * of 100.00 with a 0.25 tick and offset 10 gives 102.50 for a buy and 97.50 for a sell.
	 */
	public static float applyLimitOffset(float limitPrice, boolean buy, Ticker ticker, Account acct) {
		var orderPreset = ticker.getInstrument().getAcctInstrument(acct).getOrderPreset();
		float tick = (float) ticker.getTickSize();
		int offset = orderPreset == null ? 10 : orderPreset.getLimitOffset();
		float result = limitPrice + offset * tick;
		// The buy result computed above is replaced here for sells.
		if (!buy) result = limitPrice - offset * tick;
		return result;
	}

	/**
	 * Mirrors applyLimitOffset in the other direction: buys move down and sells move up. With
	 * price 100.00, tick 0.25 and stop offset 4, a buy gives 99.00 and a sell gives 101.00; the
	 * default is again 10 ticks when there is no preset.
	 */
	public static float applyStopOffset(float price, boolean buy, Ticker ticker, Account acct) {
		var orderPreset = ticker.getInstrument().getAcctInstrument(acct).getOrderPreset();
		float tick = (float) ticker.getTickSize();
		int offset = orderPreset == null ? 10 : orderPreset.getStopOffset();
		float result = price + offset * tick;
		if (buy) result = price - offset * tick;
		return result;
	}
	
	/**
	 * Builds a copy of the order and marks it NEW, so it counts as unsent and can be transmitted
	 * as a fresh order. It is registered in OrderDirectory before any children are attached.
	 */
	public static MWOrder copyOrder(MWOrder order) {
		if (order == null) return null;
		MWOrder copy = new MWOrder(order.getAccountID(), order.getTicker(), order.getAction(), order.getType());
		copy.copyFrom(order);
		copy.setStatus(OrderStatus.NEW);
		OrderDirectory.createOrder(copy);
		// Each child goes through attachChildOrder, which detaches it from its current parent and
		// gives it the copy's account id.
		for(MWOrder child : order.getChildOrders()) {
			attachChildOrder(copy, child);
		}
		return copy;
	}

	/**
	 * Moves an order, its direct children and, for OCO orders, every order sharing its OCA id
	 * together with their children to one account id. Only one level of children is touched.
	 */
	public static void setAccountIdRecursive(MWOrder order, String acctId) {
		if (order == null) return;
		order.setAccountID(acctId);
		for(MWOrder child : order.getChildOrders()) {
			child.setAccountID(acctId);
		}
		if (order.isOCO()) {
			for(MWOrder o : (List<MWOrder>)OrderDirectory.findByOCAId(order.getOCAId())) {
				o.setAccountID(acctId);
				for(MWOrder child : o.getChildOrders()) {
					child.setAccountID(acctId);
				}
			}
		}
	}
	
	/**
	 * Keeps a new order price from crossing the inside market. Buy limits are capped at the higher
	 * of bid and ask, sell limits are floored at the lower, buy stops and trails may not sit below
	 * the lower, and sell stops may not sit above the higher. When the order is a child of an
	 * active parent, the parent's trigger price plus or minus one minimum tick becomes the bound
	 * instead. Example: parent trigger 100, tick 0.25, sell stop child gives bound 99.75, so a
	 * requested 100.50 returns 99.75.
	 */
	public static float clampOrderPrice(float orderPrice, MWOrder order) {
		Ticker ticker = order.getTicker();
		float bound = 0;
		float max = CommonUtil.max(ticker.getAskPrice(), ticker.getBidPrice());
		float min = CommonUtil.min(ticker.getAskPrice(), ticker.getBidPrice());
		// For order types that are neither stop, trail nor limit, bound stays 0, and neither clamp
		// block below applies.
		if (order.getType().isStop() || order.getType().isTrail()) {
			bound = order.isBuy() ? min : max;
		}
		else if (order.getType().isLimit()) {
			bound = order.isBuy() ? max : min;
		}

		// Check if this is an adjusting order
		MWOrder parent = OrderDirectory.findOrder(order.getAccountID(), order.getParentId());
		if (parent != null && parent.isActive()) {
			float trigger = parent.getTriggerPrice();
			float tick = ticker.getInstrument().getMinTickFloat();
			if (order.getType().isStop() || order.getType().isTrail()) {
				bound = order.isBuy() ? trigger + tick : trigger - tick;
			}
			else if (order.getType().isLimit()) {
				bound = order.isBuy() ? trigger - tick : trigger + tick;
			}
		}
		// Stop-limit types are excluded here so that they are clamped only by the stop rule below.
		if (order.getType().isLimit() && !order.getType().isStop()) {
			if (order.isBuy() && orderPrice > bound) return bound;
			if (order.isSell() && orderPrice < bound) return bound;
		}
		if (order.getType().isStop() || order.getType().isTrail()) {
			if (order.isBuy() && orderPrice < bound) return bound;
			if (order.isSell() && orderPrice > bound) return bound;
		}
		return orderPrice;
	}
	
	/** Adjusts linked orders by the same amount the parent has been shifted */
	public static void shiftChildOrders(float newPrice, MWOrder order) {
		// The clamped price is used only for the early exit. The shift applied to the children
		// comes from the adjusted prices already stored on the order, so the caller must set those
		// first.
		newPrice = clampOrderPrice(newPrice, order);
		if (order.getTriggerPrice() == newPrice) return; // nothing to do
		var pO = order.getParentOrder();
		// Closing orders are resolved on both the active parent and the order before the children
		// are moved.
		if (pO != null && pO.isActive()) pO.resolveClosingOrders();
		order.resolveClosingOrders();
		var sc = AppServices.getServiceContext(order.getAcctInstrument());
		// Precedence groups this as no children, or a service context that auto-adjusts; in either
		// case the children are left as they are.
		if (!order.hasChildren() || sc != null && sc.isAutoAdjust()) return;
		
		// The adjusted aux price is the new trigger when set; otherwise the adjusted limit price
		// is used. With trigger 100 and adjusted limit 101, diff is 1, so a child stop at 98 gets
		// adjusted aux 99.
		float lastPrice = order.getAdjustedAuxPrice() == 0 ? order.getAdjustedLimitPrice() : order.getAdjustedAuxPrice();
		float diff = lastPrice-order.getTriggerPrice();
		if (diff == 0) return; // short cut

		for(MWOrder o : order.getChildOrders()) {
			// Stop-limit children move both legs by the same diff so the gap between their limit
			// and stop stays the same.
			if (o.getType() == OrderType.STPLMT) {
				o.setAdjustedLimitPrice(o.getLimitPrice() + diff);
				o.setAdjustedAuxPrice(o.getAuxPrice() + diff);
			} else if (o.getType().isLimit()) {
				o.setAdjustedLimitPrice(o.getLimitPrice() + diff);
			} else {
				// Leave trailing stops unchanged on accounts with absolute trail offsets
				if (o.isTrail() && AppServices.isAbsoluteTrailOffset(order.getAccount())) {
					continue;
				}
				o.setAdjustedAuxPrice(o.getAuxPrice() + diff);
			}
		}
	}
	
	/**
	 * Opens the entry dialog for a fresh order. The order type comes from the instrument preset
	 * (LMT when there is none), and the account comes from the page or, failing that, the
	 * instrument's default account.
	 */
	public static void showNewOrder(Ticker ticker, OrderAction action, DockPage page) {
		MWInstrument inst = ticker.getInstrument();
		com.melsanex.platform.databean.OrderPreset orderPreset = inst.getOrderPreset();
		OrderType type = OrderType.LMT;
		if (orderPreset != null) type = orderPreset.getOrderType();
		
		Account acct = page == null ? AppServices.getDefaultAccount(inst) : page.getAccount();
		if (acct == null) acct = AppServices.getDefaultAccount(inst);
		
		MWOrder order = new MWOrder(acct.getAccountID(), ticker, action, type);
		// setFromDefaults runs first, and the instrument's TIF and default quantity then override
		// it.
		order.setFromDefaults();
		order.setTif(inst.getDefaultTIF());
		order.setQuantity(inst.getDefaultQuantity());
		
		// The order is registered in OrderDirectory before the dialog shows, so the dialog edits a
		// known order.
		OrderDirectory.createOrder(order);
		OrderEntryDialog d = new OrderEntryDialog(order, page);
		d.show();
	}
	
	/**
	 * Returns open orders for an instrument, narrowed to one account's lead account when an
	 * account is given. A null instrument gives an empty list. A null account returns every
	 * account's open orders for that instrument.
	 */
	public static List getOpenOrders(MWInstrument inst, Account acct) {
		List<MWOrder> orders = new ArrayList<>();
		if (inst == null) return orders;
		if (acct != null) acct = acct.getLeadAccount();
		// Scopes the instrument to the lead account so that the directory lookup uses the
		// account-specific instrument.
		if (acct != null) inst = inst.getAcctInstrument(acct);
		orders = OrderDirectory.getOpenOrders(inst);
		if (acct != null) {
			// Iterates over a snapshot so that orders can be removed from the list during the
			// loop.
			for(MWOrder order : new ArrayList<>(orders)) {
				if (!CommonUtil.isEqual(order.getAccountID(), acct.getAccountID()))
					orders.remove(order);
			}
		}
		return orders;
	}
	
	/**
	 * A null account is only logged with a stack dump; it then cancels every account's orders on
	 * the instrument. The orders are collected on the calling thread, and the cancel request runs
	 * later through the notifier, which must not be null.
	 */
	public static void cancelAll2(MWInstrument inst, Account acct, ConfigListener notifier) {
		if (acct == null) {
			CommonUtil.logger.warning("cancelAll() no account specified");
			CommonUtil.dumpStack();
		}
		var orders = getOpenOrders(inst, acct);
		if (CommonUtil.isEmpty(orders)) return;
		CommonUtil.logger.info("OrderUtil::cancelAll() account: "+(acct == null ? "" : acct.getAccountID())+" instrument: "+inst);
		notifier.runLater(()-> AppServices.cancelOrders(orders, notifier));
	}

	/**
	 * Unlike cancelAll2, the open orders are looked up inside the deferred task, so orders placed
	 * before it runs are included. The flatten happens even when there is nothing to cancel.
	 */
	public static void cancelAndFlattenAll2(MWInstrument inst, Account acct, ConfigListener notifier) {
		if (acct == null) {
			CommonUtil.logger.warning("cancelAndFlattenAll() no account specified");
			CommonUtil.dumpStack();
		}
		notifier.runLater(()-> {
			CommonUtil.logger.info("OrderUtil::cancelAndFlattenAll() account: "+(acct == null ? "" : acct.getAccountID())+" instrument: "+inst);
			var orders = getOpenOrders(inst, acct);
			AppServices.cancelOrders(orders, notifier);
			// The cancels are sent before the flatten. If the sleep is interrupted, the stack
			// trace is printed and the flatten still runs.
			if (AppServices.isRithmic()) { // short pause on Rithmic before flattening
				CommonUtil.logger.info("OrderUtil::cancelAndFlattenAll() delaying 300 ms on Rithmic");
				try {
					Thread.sleep(300);
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			AppServices.flattenPosition(acct, inst, false, notifier);
		});
	}

	/**
	 * Same selection as cancelAll2, but the cancel request is sent directly on the calling thread
	 * instead of through runLater.
	 */
	public static void cancelAllNow2(MWInstrument inst, Account acct, ConfigListener notifier) {
		if (acct == null) {
			CommonUtil.logger.warning("cancelAllNow() no account specified");
			CommonUtil.dumpStack();
		}
		var orders = getOpenOrders(inst, acct);
		if (CommonUtil.isEmpty(orders)) return;
		CommonUtil.logger.info("OrderUtil::cancelAllNow() account: "+(acct == null ? "" : acct.getAccountID())+" instrument: "+inst);
		AppServices.cancelOrders(orders, notifier);
	}

	/**
	 * Keeps only buy orders from the open list, using a snapshot for safe removal, and cancels
	 * them later through the notifier. cancelSells2 below is the same with the side reversed.
	 */
	public static void cancelBuys2(MWInstrument inst, Account acct, ConfigListener notifier) {
		List<MWOrder> orders = getOpenOrders(inst, acct);
		for(MWOrder order : new ArrayList<>(orders)) {
			if (!order.isBuy()) orders.remove(order);
		}
		if (CommonUtil.isEmpty(orders)) return;
		CommonUtil.logger.info("OrderUtil::cancelBuys() account: "+(acct == null ? "" : acct.getAccountID())+" instrument: "+inst);
		notifier.runLater(()-> AppServices.cancelOrders(orders, notifier));
	}

	public static void cancelSells2(MWInstrument inst, Account acct, ConfigListener notifier) {
		List<MWOrder> orders = getOpenOrders(inst, acct);
		for(MWOrder order : new ArrayList<>(orders)) {
			if (!order.isSell()) orders.remove(order);
		}
		if (CommonUtil.isEmpty(orders)) return;
		CommonUtil.logger.info("OrderUtil::cancelSells() account: "+(acct == null ? "" : acct.getAccountID())+" instrument: "+inst);
		notifier.runLater(()-> AppServices.cancelOrders(orders, notifier));
	}

	/**
	 * Cancels every open order in the directory across all accounts and instruments. Nothing is
	 * scheduled when the list is empty.
	 */
	public static void cancelAllOrders(ConfigListener notifier) {
		final List orders = OrderDirectory.getOpenOrders();
		if (CommonUtil.isEmpty(orders)) return;
		CommonUtil.logger.info("OrderUtil::cancelAll()");
		notifier.runLater(()-> AppServices.cancelOrders(orders, notifier));
	}
	
	/**
	 * Sends only orders that are NEW or ADJUSTED; others are ignored. The main window is captured
	 * on the calling thread and serves as the notifier for errors raised on the worker thread.
	 */
	public static void transmitOrder(MWOrder order) {
		if (order == null) return;
		if (!order.isNew() && !order.isAdjusted()) return;
		final MainWindow mw = (MainWindow) UIUtil.getMainWindow();
		AsyncRunner.execute(() -> {
			try {
				// A new order with children goes out as a bracket with its stop/trail and limit
				// children. Every other case goes through modifyOrder.
				if (order.isNew() && order.hasChildren()) {
					AppServices.sendBracketOrder(order, order.getStopTrailOrder(), order.getLimitOrder(), mw);
				}
				else {
					AppServices.modifyOrder(order, mw);
				}
			}
			catch (MWException e) {
				OrderUtil.showOrderError2(e, mw);
			}
		});
	}

	/**
	 * Applies one quantity to the order and to every order returned by findRelated, then submits
	 * the change the same way transmitOrder does. An exact float match with the current quantity
	 * skips the call.
	 */
	public static void changeQuantity(MWOrder order, float quantity) {
		if (order == null || order.getQuantity() == quantity) return;
		final MainWindow mw = (MainWindow) UIUtil.getMainWindow();
		AsyncRunner.execute(() -> {
			try {
				order.setAdjustedQuantity(quantity);
				for(var o : order.findRelated()) {
					o.setAdjustedQuantity(quantity);
				}
				if (order.isNew() && order.hasChildren())
					AppServices.sendBracketOrder(order, order.getStopTrailOrder(), order.getLimitOrder(), mw);
				else AppServices.modifyOrder(order, mw);
			}
			catch(MWException e) {
				OrderUtil.showOrderError2(e, mw);
			}
		});
	}
	
	public static void cancelOrder(MWOrder order) {
		if (order == null) return;
		// A NEW order was never sent, so it is only discarded locally. Failures of the cancel
		// request are shown through the main window.
		if (order.isNew()) {
			OrderDirectory.discardOrder(order);
			return;
		}
		final MainWindow mw = (MainWindow) UIUtil.getMainWindow();
		AsyncRunner.execute(() -> {
			try {
				// Any exception, not only MWException, is shown through showOrderError2.
				AppServices.cancelOrder(order);
			}
			catch (Exception e) {
				OrderUtil.showOrderError2(e, mw);
			}
		});
	}
	
	/**
	 * Picks the dialog for editing an order; exit-strategy orders are ignored. On accounts that
	 * support position orders and do not edit exits as orders, a net-close order opens a
	 * close-position dialog on the summary, and an entry order opens the entry dialog. Any other
	 * order opens a close-position dialog on its position when the account allows that, else the
	 * entry dialog for its unfilled parent, else for itself.
	 */
	public static void editOrder(MWOrder order) {
		if (order == null || order.isExitStrategy()) return;
		BaseDialog d = null;
		if (AppServices.supportsPositionOrders(order.getAccount()) && !AppServices.editsExitsAsOrders(order.getAccount())) {
			if (order.isNetClose() && AppServices.supportsNetClose(order.getAccount())) {
				PositionSummary sum = PositionDirectory.getSummary(order.getAcctInstrument(), order.getAccountID());
				d = new ClosePositionDialog(sum, order.getType());
			}
			else if (order.isEntryOrder()) {
				d = new OrderEntryDialog(order);
			}
			else {
				Position pos = order.getPosition();
				if (pos != null && AppServices.supportsClosePosition(pos.getAccount())) {
					d = new ClosePositionDialog(pos, order.getType());
				}
				else {
					if (order.getParentOrder() != null && !order.getParentOrder().isFilled()) {
						d = new OrderEntryDialog(order.getParentOrder());
					}
					else {
						d = new OrderEntryDialog(order);
					}
				}
			}
		}
		else {
			d = new OrderEntryDialog(order);
		}
		// Each branch above assigns a dialog, so d is set here; showAndWait blocks until the
		// dialog closes.
		d.showAndWait();
	}
	
	/**
	 * Re-parents a child order. It first detaches the child from any other parent and clears that
	 * parent's limit or stop/trail slot if it pointed at the child, then marks the child as a
	 * non-entry order.
	 */
	public static void attachChildOrder(MWOrder parent, MWOrder child) {
		MWOrder oldParent = child.getParentOrder();
		if (oldParent != null && oldParent != parent) {
			oldParent.removeChild(child.getOrderId());
			if (oldParent.getLimitOrder() == child) oldParent.setLimitOrder(null);
			else if (oldParent.getStopTrailOrder() == child) oldParent.setStopTrailOrder(null);
		}
		child.setEntryOrder(false);
		child.setAccountID(parent.getAccountID()); // inherit the parent's account id

		// A filled parent has a position, so the position's non-empty account id replaces the
		// inherited one and the child is linked to the position.
		if (parent.isFilled()) {
			Position pos = PositionDirectory.find(parent.getTradeId());
			if (pos != null) {
				if (!CommonUtil.isEmpty(pos.getAccountID())) {
					child.setAccountID(pos.getAccountID());
				}
				child.setPosition(pos);
			}
		}
		parent.setChildOrder(child);
		parent.addChild(child.getOrderId());
	}
	
	/**
	 * Builds a limit target for the order and sets it as a child when one was built. A filled
	 * parent with no position found gives null and no child.
	 */
	public static MWOrder addTargetOrder(MWOrder order) {
		MWOrder childOrder = buildTargetOrder(order);
		if (childOrder != null) order.setChildOrder(childOrder);
		return childOrder;
	}
	
	/**
	 * A filled parent gets a target priced from its position and current market. Otherwise the
	 * target takes the opposite side of the parent, priced the preset limit offset in ticks beyond
	 * the parent's reference price. Example: buy limit at 100, offset 8, tick 0.25 gives a sell
	 * limit at 102. The preset is read without a null check, unlike the 10-tick default in
	 * applyLimitOffset.
	 */
	private static MWOrder buildTargetOrder(MWOrder parentOrder) {
		if (parentOrder.isFilled()) {
			Position pos = PositionDirectory.find(parentOrder.getTradeId());
			return createLimitOrderForPosition(pos);
		}

		OrderAction action = parentOrder.isBuy() ? OrderAction.SELL : OrderAction.BUY;
		com.melsanex.platform.databean.OrderPreset orderPreset = parentOrder.getAcctInstrument().getOrderPreset();
		float offset = (float) (orderPreset.getLimitOffset() * parentOrder.getTicker().getTickSize());
		if (parentOrder.isSell()) offset *= -1;

		float price = 0;
		// The reference price depends on the parent type: limit price, trail price, market price,
		// or else the aux (stop) price.
		if (parentOrder.isLimit()) price = parentOrder.getLimitPrice();
		else if (parentOrder.isTrail()) price = parentOrder.getTrailPrice();
		else if (parentOrder.isMarket()) price = parentOrder.getMktPrice();
		else price = parentOrder.getAuxPrice();
		
		boolean hedging = false;
		price = price + offset;

		// For hedging accounts with auto save enabled, the value passed is the limit offset
		// divided by 10 and made non-negative (offset 8 gives 0.8), not a level derived from the
		// parent, and the hedging flag is set.
		if (parentOrder.getAccount().isHedging() && AppConfig.isAutoSaveEnabled()) {
			price = orderPreset.getLimitOffset() / 10f;
			if (price < 0) price *= -1f;
			hedging = true;
		}
		
		return OrderDirectory.createOrder(parentOrder.getAccountID(), parentOrder.getTicker(), parentOrder.getOrderId(), action, parentOrder.getQuantity(), price, 0, OrderType.LMT, parentOrder.getTif(),
				parentOrder.getGTD(), hedging);
	}

	public static void addStopBracket(MWOrder order) {
		// The stop child is built before the target; both are then read back from the order to
		// form the OCO pair.
		addStopChildOrder(order);
		addTargetOrder(order);
		// Client side OCO is only needed when the account does not link the bracket itself
		if (!AppServices.supportsNativeOCO(order.getAccount())) {
			OrderDirectory.createClientOCO(CommonUtil.toList(order.getLimitOrder(), order.getStopTrailOrder()));
		}
	}
	
	public static void addTrailingBracket(MWOrder order) {
		addTrailChildOrder(order);
		addTargetOrder(order);
		// Client side OCO is only needed when the account does not link the bracket itself
		if (!AppServices.supportsNativeOCO(order.getAccount())) {
			OrderDirectory.createClientOCO(CommonUtil.toList(order.getLimitOrder(), order.getStopTrailOrder()));
		}
	}
	
	public static void addMitBracket(MWOrder order) {
		addMitChildOrder(order);
		addTargetOrder(order);
		// Client side OCO is only needed when the account does not link the bracket itself
		if (!AppServices.supportsNativeOCO(order.getAccount())) {
			OrderDirectory.createClientOCO(CommonUtil.toList(order.getLimitOrder(), order.getStopTrailOrder()));
		}
	}

	/**
	 * Brackets an open position with a stop and a limit target priced from the current market.
	 * Here the OCO decision asks whether the two orders are already linked, rather than asking
	 * whether the account supports native OCO.
	 */
	public static void addStopBracketForPosition(Position pos) {
		createStopOrderForPosition(pos);
		createLimitOrderForPosition(pos);
		if (!AppServices.isLinked(CommonUtil.toList(pos.getLimitOrder(), pos.getStopTrailOrder())))
			OrderDirectory.createClientOCO(CommonUtil.toList(pos.getLimitOrder(), pos.getStopTrailOrder()));
	}
	
	public static void addMitBracketForPosition(Position pos) {
		createMitOrderForPosition(pos);
		createLimitOrderForPosition(pos);
		if (!AppServices.isLinked(CommonUtil.toList(pos.getLimitOrder(), pos.getStopTrailOrder())))
			OrderDirectory.createClientOCO(CommonUtil.toList(pos.getLimitOrder(), pos.getStopTrailOrder()));
	}
	
	public static void addTrailBracketForPosition(Position pos) {
		createTrailOrderForPosition(pos);
		createLimitOrderForPosition(pos);
		if (!AppServices.isLinked(CommonUtil.toList(pos.getLimitOrder(), pos.getStopTrailOrder())))
			OrderDirectory.createClientOCO(CommonUtil.toList(pos.getLimitOrder(), pos.getStopTrailOrder()));
	}
	
	public static MWOrder addStopChildOrder(MWOrder order) {
		MWOrder childOrder = buildStopOrder(order);
		if (childOrder != null) order.setChildOrder(childOrder);
		return childOrder;
	}
	
	public static MWOrder addMitChildOrder(MWOrder order) {
		MWOrder childOrder = buildMitOrder(order);
		if (childOrder != null) order.setChildOrder(childOrder);
		return childOrder;
	}
	
	/**
	 * Two orders are related when one is the direct parent of the other or both share the same
	 * non-null parent; orders are compared by identity. OCA grouping is not considered.
	 */
	public static boolean isRelatedOrder(MWOrder order1, MWOrder order2) {
		if (order1 == null || order2 == null) return false;
		if (order1.getParentOrder() == order2) return true; // parent child relation
		if (order2.getParentOrder() == order1) return true;
		if (order1.getParentOrder() != null && order1.getParentOrder() == order2.getParentOrder()) return true; // both have the same parent so they are related
		return false;
	}
	
	/**
	 * Same flow as buildTargetOrder, but the offset is negated for buy parents so the stop sits
	 * below a long entry and above a short one. Example: buy limit at 100, stop offset 8, tick
	 * 0.25 gives a sell stop at 98. The price goes in the aux slot with limit 0.
	 */
	private static MWOrder buildStopOrder(MWOrder parentOrder) {
		if (parentOrder.isFilled()) {
			Position pos = PositionDirectory.find(parentOrder.getTradeId());
			return createStopOrderForPosition(pos);
		}

		OrderAction action = parentOrder.isBuy() ? OrderAction.SELL : OrderAction.BUY;
		com.melsanex.platform.databean.OrderPreset orderPreset = parentOrder.getAcctInstrument().getOrderPreset();
		float offset = (float) (orderPreset.getStopOffset() * parentOrder.getTicker().getTickSize());
		if (parentOrder.isBuy()) offset *= -1;

		float price = 0;
		if (parentOrder.isLimit()) price = parentOrder.getLimitPrice();
		else if (parentOrder.isTrail()) price = parentOrder.getTrailPrice();
		else if (parentOrder.isMarket()) price = parentOrder.getMktPrice();
		else price = parentOrder.getAuxPrice();
		
		boolean hedging = false;
		price = price + offset;

		// In hedging auto-save mode the value is the stop offset divided by 10, forced to be
		// non-positive (offset 8 gives -0.8).
		if (parentOrder.getAccount().isHedging() && AppConfig.isAutoSaveEnabled()) {
			price = orderPreset.getStopOffset() / 10f;
			if (price > 0) price *= -1f;
			hedging = true;
		}
		
		return OrderDirectory.createOrder(parentOrder.getAccountID(), parentOrder.getTicker(), parentOrder.getOrderId(), action, parentOrder.getQuantity(), 0, price, OrderType.STP, parentOrder.getTif(), parentOrder.getGTD(), hedging);
	}
	
	/**
	 * Uses the same offsets and sign rules as buildStopOrder, so the MIT child sits on the
	 * stop-loss side at the same level; only the order type differs.
	 */
	private static MWOrder buildMitOrder(MWOrder parentOrder) {
		if (parentOrder.isFilled()) {
			Position pos = PositionDirectory.find(parentOrder.getTradeId());
			return createMitOrderForPosition(pos);
		}

		OrderAction action = parentOrder.isBuy() ? OrderAction.SELL : OrderAction.BUY;
		com.melsanex.platform.databean.OrderPreset orderPreset = parentOrder.getAcctInstrument().getOrderPreset();
		float offset = (float) (orderPreset.getStopOffset() * parentOrder.getTicker().getTickSize());
		if (parentOrder.isBuy()) offset *= -1;

		float price = 0;
		if (parentOrder.isLimit()) price = parentOrder.getLimitPrice();
		else if (parentOrder.isTrail()) price = parentOrder.getTrailPrice();
		else if (parentOrder.isMarket()) price = parentOrder.getMktPrice();
		else price = parentOrder.getAuxPrice();
		
		boolean hedging = false;
		price = price + offset;

		if (parentOrder.getAccount().isHedging() && AppConfig.isAutoSaveEnabled()) {
			price = orderPreset.getStopOffset() / 10f;
			if (price > 0) price *= -1f;
			hedging = true;
		}
		
		return OrderDirectory.createOrder(parentOrder.getAccountID(), parentOrder.getTicker(), parentOrder.getOrderId(), action, parentOrder.getQuantity(), 0, price, OrderType.MIT, parentOrder.getTif(), parentOrder.getGTD(), hedging);
	}

	/**
	 * Protects a position: a long (positive quantity) gets a SELL and anything else a BUY, for the
	 * absolute quantity, GTC, with the position ticket as parent id. Example: long 2 with bid 100,
	 * stop offset 8, tick 0.25 gives a sell stop for 2 at 98. A zero quantity yields a BUY for 0
	 * priced below the bid.
	 */
	public static MWOrder createStopOrderForPosition(Position pos) {
		if (pos == null) return null;
		OrderAction action = pos.getQuantity() > 0 ? OrderAction.SELL : OrderAction.BUY;
		float price = computeStopPrice(pos.getTicker(), pos.getQuantity() < 0, false);
		String accountId = pos.getAccountID();
		// A position without an account id uses the instrument's default account.
		if (CommonUtil.isEmpty(accountId)) accountId = AppServices.getDefaultAccountId(pos.getInstrument());
		MWOrder order = OrderDirectory.createOrder(accountId, pos.getTicker(), pos.getTicket(), action, Math.abs(pos.getQuantity()), 0, price, OrderType.STP, TIF.GTC, null, false); 
		order.setEntryOrder(false);
		order.setPosition(pos);
		return order;
	}

	/**
	 * Same as createStopOrderForPosition, including the stop-offset price, but the order type is
	 * MIT.
	 */
	public static MWOrder createMitOrderForPosition(Position pos) {
		if (pos == null) return null;
		OrderAction action = pos.getQuantity() > 0 ? OrderAction.SELL : OrderAction.BUY;
		float price = computeStopPrice(pos.getTicker(), pos.getQuantity() < 0, false);
		String accountId = pos.getAccountID();
		if (CommonUtil.isEmpty(accountId)) accountId = AppServices.getDefaultAccountId(pos.getInstrument());
		MWOrder order = OrderDirectory.createOrder(accountId, pos.getTicker(), pos.getTicket(), action, Math.abs(pos.getQuantity()), 0, price, OrderType.MIT, TIF.GTC, null, false); 
		order.setEntryOrder(false);
		order.setPosition(pos);
		return order;
	}

	/**
	 * The trail level comes from computeTrailPrice on the opposite side of the market and is
	 * passed in the aux slot.
	 */
	public static MWOrder createTrailOrderForPosition(Position pos) {
		if (pos == null) return null;
		OrderAction action = pos.getQuantity() > 0 ? OrderAction.SELL : OrderAction.BUY;
		float trailPrice = computeTrailPrice(pos.getTicker(), pos.getQuantity() < 0, false);
		String accountId = pos.getAccountID();
		if (CommonUtil.isEmpty(accountId)) accountId = AppServices.getDefaultAccountId(pos.getInstrument());
		MWOrder order = OrderDirectory.createOrder(accountId, pos.getTicker(), pos.getTicket(), action, Math.abs(pos.getQuantity()), 0, trailPrice, OrderType.TRAIL, TIF.GTC, null, false); 
		order.setEntryOrder(false);
		order.setPosition(pos);
		return order;
	}
	
	/**
	 * The target price comes from computeLimitPrice, where buy means a short position, so a
	 * short's buy target sits below the bid and a long's sell target above the ask.
	 */
	public static MWOrder createLimitOrderForPosition(Position pos) {
		if (pos == null) return null;
		OrderAction action = pos.getQuantity() > 0 ? OrderAction.SELL : OrderAction.BUY;
		float limitPrice = computeLimitPrice(pos.getTicker(), pos.getQuantity() < 0, false);
		String accountId = pos.getAccountID();
		if (CommonUtil.isEmpty(accountId)) accountId = AppServices.getDefaultAccountId(pos.getInstrument());
		MWOrder order = OrderDirectory.createOrder(accountId, pos.getTicker(), pos.getTicket(), action, Math.abs(pos.getQuantity()), limitPrice, 0, OrderType.LMT, TIF.GTC, null, false); 
		order.setEntryOrder(false);
		order.setPosition(pos);
		return order;
	}

	public static MWOrder addTrailChildOrder(MWOrder order) {
		MWOrder childOrder = buildTrailOrder(order);
		if (childOrder != null) order.setChildOrder(childOrder);
		return childOrder;
	}
	
	/**
	 * A filled parent gets a trail priced from its position. Otherwise the hedging flag is taken
	 * from the auto-save setting on net-close accounts and from percent-trail support on other
	 * accounts. The same flag also chooses how computeTrailOrderPrice expresses the trail.
	 */
	private static MWOrder buildTrailOrder(MWOrder parentOrder) {
		if (parentOrder.isFilled()) {
			Position pos = PositionDirectory.find(parentOrder.getTradeId());
			return createTrailOrderForPosition(pos);
		}
		OrderAction action = parentOrder.isBuy() ? OrderAction.SELL : OrderAction.BUY;
		int offset = 0;
		boolean hedging = false;
		if (AppServices.supportsNetClose(parentOrder.getAccount())) {
			hedging = AppConfig.isAutoSaveEnabled();
		} 
		else hedging = AppServices.usesPercentTrail(parentOrder.getAccount());

		float price = computeTrailOrderPrice(parentOrder, hedging);
		return OrderDirectory.createOrder(parentOrder.getAccountID(), parentOrder.getTicker(), parentOrder.getOrderId(), action, parentOrder.getQuantity(), 0, price, OrderType.TRAIL, parentOrder.getTif(), parentOrder.getGTD(), hedging);
	}
	
	/**
	 * Returns one of three forms. Accounts with absolute trail offsets get the positive distance
	 * offset times tick. Otherwise, hedging gives minus offset divided by 10. Otherwise the result
	 * is a level: the parent's order price (its trail price if it is a trail) minus the distance
	 * for a buy parent or plus it for a sell parent, floored at 0. Example: buy limit at 100,
	 * trail offset 12, tick 0.25 gives 97.
	 */
	public static float computeTrailOrderPrice(MWOrder parentOrder, boolean hedging) {
		Account acct = parentOrder.getAccount();
		com.melsanex.platform.databean.OrderPreset orderPreset = parentOrder.getAcctInstrument().getOrderPreset();
		float price = (float)orderPreset.getTrailOffset() * (float)parentOrder.getTicker().getTickSize();
		if (AppServices.isAbsoluteTrailOffset(acct)) return Math.abs(price);
		if (hedging) return -1 * orderPreset.getTrailOffset() / 10f;

		float trailPrice = parentOrder.getOrderPrice();
		if (parentOrder.isTrail()) trailPrice = parentOrder.getTrailPrice();
		price = parentOrder.isSell() ? trailPrice + price : trailPrice - price;
		if (price < 0) price = 0;
		return price;
	}
	
	/**
	 * Busy is set before scheduling, so the UI reflects it at once, and is cleared in finally even
	 * if placement throws. The page's TIF and account fall back to the instrument defaults, and
	 * the page is locked before the orders are placed.
	 */
	public static void placeComboOrder(ComboOrderRequest cor, Enums.OrderCombo combo, float price) {
		cor.setBusy(true);
		AsyncRunner.execute(() -> {
			cor.setBusy(true);
			try {
				MWInstrument inst = cor.getInstrument();
				ChartPanel cp = cor.getChartPanel();
				DockPage page = cor.getDockPage();
				Ticker t = page.getTicker();
				TIF tif = page.getTif();
				if (tif == null) tif = inst.getDefaultTIF();
				Account acct = page.getAccount();
				if (acct == null) acct = AppServices.getDefaultAccount(inst);
				page.setLocked(true);
				placeComboOrders(acct, t, tif, page.getExitStrategy(), cor, combo, price);
			}
			finally {
				cor.setBusy(false);
			}
		});
	}
	
	/**
	 * A null state returns without touching the busy flag. Account, ticker, TIF and exit strategy
	 * come from the state; a null account is resolved inside placeComboOrders.
	 */
	public static void placeComboOrderFromRequest(ConfigListener listener, DomPanelState state, Enums.OrderCombo combo, float price) {
		if (state == null) return;
		listener.setBusy(true);

		AsyncRunner.execute(() -> {
			listener.setBusy(true);
			try {
				placeComboOrders(state.getAccount(), state.getTicker(), state.getTif(), state.getExitStrategy(), listener, combo, price);
			}
			finally {
				listener.setBusy(false);
			}
		});
	}

	/**
	 * NOTE: This function should run in background thread any UI updates should be wrapped in Platform.runLater()
	 */
	private static void placeComboOrders(Account acct, Ticker t, TIF tif, ExitStrategy strat, ConfigListener notifier, Enums.OrderCombo combo, float price) {
		// The reference price is the ticker's mid or last; cpDiff is how far the requested price
		// is from it. Offsets come from the instrument preset, with 10 ticks each when there is
		// none.
		MWInstrument inst = t.getInstrument();
		com.melsanex.platform.databean.OrderPreset orderPreset = inst.getOrderPreset();
		float qty = inst.getDefaultQuantity();
		int lmtOffset = 10, stopOffset = 10;
		float tick = 0;
		float currentPrice = t.getMidOrLast();
		float cpDiff = Math.abs(currentPrice - price);		// distance between current price and requested price 

		if (orderPreset != null) lmtOffset = orderPreset.getLimitOffset();
		if (orderPreset != null) stopOffset = orderPreset.getStopOffset();
		if (acct == null) acct = AppServices.getDefaultAccount(inst);
		String accountID = acct.getAccountID();
		tick = (float) t.getTickSize();
		// These opposite-side levels sit the offset above the current price when the requested
		// price is at or below it, and below otherwise. Example: current 100, price 98, tick 0.25,
		// offset 8 gives 102.
		float orderLmtPrice = (float) (price <= currentPrice ? currentPrice + lmtOffset * tick : currentPrice - lmtOffset * tick);
		float orderStopPrice = (float) (price <= currentPrice ? currentPrice + stopOffset * tick : currentPrice - stopOffset * tick);
		// Mirror levels at the same distance as the request on either side: current 100 and price
		// 102 give 98 below and 102 above, so the level on the requested side equals the requested
		// price.
		float orderStopPriceBelow = (float) (currentPrice - cpDiff);
		float orderLmtPriceAbove = (float) (currentPrice + cpDiff);
		float orderLmtPriceBelow = (float) (currentPrice - cpDiff);	
		float orderStopPriceAbove = (float) (currentPrice + cpDiff);	
		OrderAction action = null;
		List<MWOrder> orderList = new ArrayList();
		MWOrder order;
		
		// Side rules: limit entries sell above the market and buy at or below it; stop, MIT and
		// trail entries sell below and buy at or above it; market entries buy when the requested
		// price is below and sell otherwise. Combos not listed do nothing.
		switch (combo) {
			// Example: current 100, price 98, offset 8, tick 0.25 gives a BUY limit at 98 and a
			// SELL limit at 102, sent together through sendOrders.
			case OCO_LIMIT -> {
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, price));
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, orderLmtPrice));
				submitOrderList(orderList, notifier);
			}
			// Example: current 100, price 98, offset 8, tick 0.25 gives a SELL stop at 98 and a
			// BUY stop at 102. OCO_MIT below uses the same prices with MIT orders.
			case OCO_STOP -> {
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createStopOrder(accountID, t, action, tif, qty, price));
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createStopOrder(accountID, t, action, tif, qty, orderStopPrice));
				submitOrderList(orderList, notifier);
			}
			case OCO_MIT -> {
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createMITOrder(accountID, t, action, tif, qty, price));
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createMITOrder(accountID, t, action, tif, qty, orderStopPrice));
				submitOrderList(orderList, notifier);
			}
			// Both legs share one side. Example: current 100, price 102, offset 8 gives a SELL
			// limit at 102 and a SELL MIT at 98.
			case OCO_LIMIT_MIT -> {
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, (price > currentPrice ? orderLmtPriceAbove : orderLmtPriceBelow)));
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createMITOrder(accountID, t, action, tif, qty, orderStopPrice));
				submitOrderList(orderList, notifier);
			}
			// Limit at the requested level and stop at its mirror on the same side: current 100,
			// price 102 gives a SELL limit at 102 and a SELL stop at 98.
			case OCO_LIMIT_STOP -> {
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, (price > currentPrice ? orderLmtPriceAbove : orderLmtPriceBelow)));
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createStopOrder(accountID, t, action, tif, qty, (price > currentPrice ? orderStopPriceBelow : orderStopPriceAbove)));
				submitOrderList(orderList, notifier);
			}
			// Same as OCO_LIMIT_STOP, with a stop-limit as the mirrored leg.
			case OCO_LIMIT_SL -> {
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, (price > currentPrice ? orderLmtPriceAbove : orderLmtPriceBelow)));
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				orderList.add(OrderDirectory.createStopLimitOrder(accountID, t, action, tif, qty, (price > currentPrice ? orderLmtPriceBelow : orderLmtPriceAbove)));
				submitOrderList(orderList, notifier);
			}
			// Bracketed combos create the entry, add children from the preset offsets, and submit
			// through sendBracketOrder; the exit strategy is not applied to them.
			case LIMIT_S -> {																									// Limit (S)top Loss
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, price);
				addStopChildOrder(order);
				submitOrder(order, notifier);
			}
			case LIMIT_MIT -> {																									// Limit M(IT) Loss
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, price);
				addMitChildOrder(order);
				submitOrder(order, notifier);
			}
			case LIMIT_T -> {																									// Limit (T)railing
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, price);
				addTrailChildOrder(order);
				submitOrder(order, notifier);
			}
			case LIMIT          -> {
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, price);
				// Single-order combos attach the exit strategy when one is set and submit through
				// sendOrder.
				if (strat != null) strat.attach(notifier, tif, order);
				submitSimpleOrder(order, notifier);
			}
			case STOP           -> {
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createStopOrder(accountID, t, action, tif, qty, price);
				if (strat != null) strat.attach(notifier, tif, order);
				submitSimpleOrder(order, notifier);
			}
			case STOP_LIMIT     -> {
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createStopLimitOrder(accountID, t, action, tif, qty, price);
				if (strat != null) strat.attach(notifier, tif, order);
				submitSimpleOrder(order, notifier);
			}
			case MIT       		-> {
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createMITOrder(accountID, t, action, tif, qty, price);
				if (strat != null) strat.attach(notifier, tif, order);
				submitSimpleOrder(order, notifier);
			}
			case TRAIL          -> {
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createTrailOrder(accountID, t, action, tif, qty, price);
				if (strat != null) strat.attach(notifier, tif, order);
				submitSimpleOrder(order, notifier);
			}
			case MARKET         -> {
				action = (price < currentPrice) ? OrderAction.BUY : OrderAction.SELL;
				order = OrderDirectory.createMarketOrder(accountID, t, action, tif, qty);
				if (strat != null) strat.attach(notifier, tif, order);
				submitSimpleOrder(order, notifier);
			}
			case STOP_S  -> {																									// Stop (S)top Loss
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createStopOrder(accountID, t, action, tif, qty, price);
				addStopChildOrder(order);
				submitOrder(order, notifier);
			}
			case STOP_T  -> {																									// Stop (T)railing
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createStopOrder(accountID, t, action, tif, qty, price);
				addTrailChildOrder(order);
				submitOrder(order, notifier);
			}
			case STOP_SL  -> {																									// Stop (S)top Loss + (L)imit target
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createStopOrder(accountID, t, action, tif, qty, price);
				addStopBracket(order);
				submitOrder(order, notifier);
			}
			case STOP_TL  -> {																									// Stop (T)railing + (L)imit target
				action = (price < currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createStopOrder(accountID, t, action, tif, qty, price);
				addTrailingBracket(order);
				submitOrder(order, notifier);
			}
			case MKT_SL  -> {																									// Market (S)top Loss + (L)imit target
				action = (price < currentPrice) ? OrderAction.BUY : OrderAction.SELL;
				order = OrderDirectory.createMarketOrder(accountID, t, action, tif, qty);
				addStopBracket(order);
				submitOrder(order, notifier);
			}
			case MKT_S  -> {																									// Market (S)top Loss
				action = (price < currentPrice) ? OrderAction.BUY : OrderAction.SELL;
				order = OrderDirectory.createMarketOrder(accountID, t, action, tif, qty);
				addStopChildOrder(order);
				submitOrder(order, notifier);
			}
			case MKT_ML  -> {																									// Market M(IT) Loss + (L)imit target
				action = (price < currentPrice) ? OrderAction.BUY : OrderAction.SELL;
				order = OrderDirectory.createMarketOrder(accountID, t, action, tif, qty);
				addMitBracket(order);
				submitOrder(order, notifier);
			}
			case MKT_MIT  -> {																									// Market M(IT) Loss
				action = (price < currentPrice) ? OrderAction.BUY : OrderAction.SELL;
				order = OrderDirectory.createMarketOrder(accountID, t, action, tif, qty);
				addMitChildOrder(order);
				submitOrder(order, notifier);
			}
			case MKT_T  -> {																									// Market (T)railing
				action = (price < currentPrice) ? OrderAction.BUY : OrderAction.SELL;
				order = OrderDirectory.createMarketOrder(accountID, t, action, tif, qty);
				addTrailChildOrder(order);
				submitOrder(order, notifier);
			}
			case MKT_TL -> {																									// Market (T)railing + (L)imit target
				action = (price < currentPrice) ? OrderAction.BUY : OrderAction.SELL;
				order = OrderDirectory.createMarketOrder(accountID, t, action, tif, qty);
				addTrailingBracket(order);
				submitOrder(order, notifier);
			}
			case LIMIT_ML	    -> {																														// Limit M(IT) Loss + (L)imit target
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, price);
				addMitBracket(order);
				submitOrder(order, notifier);
			}
			case LIMIT_SL	    -> {																														// Limit (S)top Loss + (L)imit target
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, price);
				addStopBracket(order);
				submitOrder(order, notifier);
			}
			case LIMIT_TL	    -> {																														// Limit (T)railing + (L)imit target
				action = (price > currentPrice) ? OrderAction.SELL : OrderAction.BUY;
				order = OrderDirectory.createLimitOrder(accountID, t, action, tif, qty, price);
				addTrailingBracket(order);
				submitOrder(order, notifier);
			}
			default -> { }
		}
	}

	/**
	 * The whole list goes out in one call. An MWException is reported through the notifier; other
	 * exceptions propagate to the caller.
	 */
	private static void submitOrderList(List<MWOrder> orderList, ConfigListener notifier) {
		try {
			AppServices.sendOrders(orderList, notifier);
		} catch (MWException e1) {
			showOrderError2(e1, notifier);
		}
	}
	
	private static void submitOrder(MWOrder order, ConfigListener notifier) {
		try {
			// Either child may be null when the combo added only one kind of child.
			AppServices.sendBracketOrder(order, order.getStopTrailOrder(), order.getLimitOrder(), notifier);
		} catch (MWException e1) {
			showOrderError2(e1, notifier);
		}
	}

	private static void submitSimpleOrder(MWOrder order, ConfigListener notifier) {
		try {
			AppServices.sendOrder(order, notifier);
		} catch (MWException e1) {
			showOrderError2(e1, notifier);
		}
	}
	
	/**
	 * Without a notifier the error is only printed. Order timeouts get an action that refreshes
	 * orders and then all data on a background thread; other errors show a plain message under the
	 * same title key.
	 */
	public static void showOrderError2(Exception e, ConfigListener notifier) {
		if (notifier == null) {
			e.printStackTrace();
			return;
		}
		if (e instanceof MWException && ((MWException) e).isError(ErrorCode.E_ORDER_TIMEOUT)) {
			notifier.getNotifier().showErrorWithAction("TITLE_E_SUBMIT_ORDER", e.getMessage(), ae -> {
				CommonUtil.logger.info("showOrderError() order timeout, refreshing orders");
				AsyncRunner.execute(()->{
					OrderDirectory.refreshOrders();
					RefreshManager.refreshAll((Runnable) null);
				});
			});
		}
		else {
			notifier.getNotifier().showError("TITLE_E_SUBMIT_ORDER", e.getMessage());
		}
	}

	/**
	 * Runs the state's exit strategy for its quantity and does nothing when the state, notifier,
	 * strategy or account is missing or the quantity is 0. A positive quantity is passed as a buy
	 * and its absolute value as the size. The attach price is the entered price when the attach
	 * method is ENTRY_PRICE, and otherwise the quote's mid or last, including when the setting is
	 * absent.
	 */
	public static void executeExitStrategy(DomPanelState state, ConfigListener notifier) {
		if (state == null|| notifier == null) return;
		ExitStrategy exitStrategy = state.getExitStrategy();
		float qty = state.quantityProperty().get();
		if (exitStrategy == null || qty == 0) return;
		Account acct = state.getAccount();
		if (acct == null) return;
		float price = state.priceProperty().get();
		var q = state.getQuote();
		float lastClose = q.getMidOrLast();
		Enums.ExitAttach attachMethod = (Enums.ExitAttach)state.getSettings().get("attachMethod");
		final float attachPrice = (attachMethod == Enums.ExitAttach.ENTRY_PRICE) ? price : lastClose;
		notifier.runLater(() -> exitStrategy.execute(notifier, state.getTicker(), acct.getAccountID(), null, qty > 0, attachPrice, Math.abs(qty), state.getTif()));
	}

	/**
	 * With offset true this returns only the positive distance, limit offset times tick. Otherwise
	 * a buy is priced below the bid and a sell above the ask: bid 99.75, ask 100, offset 8, tick
	 * 0.25 gives 97.75 for a buy and 102 for a sell. The instrument preset must exist.
	 */
	public static float computeLimitPrice(Ticker ticker, boolean buy, boolean offset) {
		float tick = (float) ticker.getTickSize();
		var orderPreset = ticker.getInstrument().getOrderPreset();
		if (offset) return orderPreset.getLimitOffset() * tick;
		float result = orderPreset.getLimitOffset() * tick;
		if (!buy) result = ticker.getAskPrice() + result;
		else result = ticker.getBidPrice() - result;
		return result;
	}

	/**
	 * Opposite placement to computeLimitPrice: with offset true it returns the negative distance;
	 * otherwise a buy sits above the ask and a sell below the bid. Bid 99.75, ask 100, offset 8,
	 * tick 0.25 gives 102 for a buy and 97.75 for a sell.
	 */
	public static float computeStopPrice(Ticker ticker, boolean buy, boolean offset) {
		float tick = (float) ticker.getTickSize();
		var orderPreset = ticker.getInstrument().getOrderPreset();
		if (offset) return -1 * orderPreset.getStopOffset() * tick;
		float result = orderPreset.getStopOffset() * tick;
		if (!buy) result = ticker.getBidPrice() - result;
		else result = ticker.getAskPrice() + result;
		return result;
	}

	/**
	 * Same rules as computeStopPrice, using the preset's trail offset.
	 */
	public static float computeTrailPrice(Ticker ticker, boolean buy, boolean offset) {
		float tick = (float) ticker.getTickSize();
		var orderPreset = ticker.getInstrument().getOrderPreset();
		if (offset) return -1 * orderPreset.getTrailOffset() * tick;
		float result = orderPreset.getTrailOffset() * tick;
		if (!buy) result = ticker.getBidPrice() - result;
		else result = ticker.getAskPrice() + result;
		return result;
	}

}
