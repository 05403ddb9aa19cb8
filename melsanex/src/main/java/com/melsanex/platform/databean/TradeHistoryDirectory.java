/*
 * Keeps the process-wide set of trade history records in static state. `all` is the persisted set
 * that save and load move to and from a CSV file. `allActive` and `positionID2History` hold the
 * registered records used for lookup, listening and grouping by position id. load fills both from
 * the CSV file, or from a database command when no file exists, ordering records by time and then
 * id. The register methods return an existing trade found for the same id, lead account and
 * related instrument. Otherwise they add the record to `all`, index it, refresh related records
 * and tell listeners. Changes set `unsavedChanges`, which save checks before writing.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.command.CommandFactory;
import com.melsanex.common.util.ItemList;
import com.melsanex.platform.common.CsvUtil;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.sdk.common.Instrument;
import com.melsanex.platform.service.AppServices;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import listeners.TradeHistoryListener;

public class TradeHistoryDirectory {
	public static void save() {
		// Returns at once when nothing has changed since the last load, save or delete, so
		// repeated calls cost nothing.
		if (!unsavedChanges) return;
		unsavedChanges = false;
		PrintWriter writer = null;
		File dir = Workspace.findDir("trade_history");
		try {
			long t = System.currentTimeMillis();
			File f = new File(dir, "trade_history.csv");
			writer = new PrintWriter(f);
			List<TradeHistory> records = new ArrayList<>();
			// Copies the non-replay records under the `all` lock so the CSV work below runs
			// without holding it; replay records are never written.
			synchronized (all) {
				for (TradeHistory rec : all) if (!rec.isReplay()) records.add(rec);
			}
			// k is threaded through every addIds call as the running column counter, starting at
			// 1. The ordered map therefore collects the fields of every record before the header
			// is written and any row is formatted against it.
			int k = 1;
			Map<String, Integer> fieldMap = new LinkedHashMap<>();
			for (TradeHistory rec : records) k = TradeHistory.addIds(rec, fieldMap, k);
			CsvUtil.writeHeader(writer, fieldMap);
			for (TradeHistory rec : records) TradeHistory.toCSV(rec, fieldMap, writer);
			writer.flush();
			writer.close();
			t = System.currentTimeMillis() - t;
			CommonUtil.logger.info("TradeHistoryDirectory::write() wrote: " + records.size() + " records elapsed time: " + t + " ms");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Runs even after the explicit close above, so a failure part-way through still
			// releases the file.
			CommonUtil.closeQuietly(writer);
		}
	}

	/**
	 * Replaces the in-memory state with the stored history; like the instrument and order register
	 * methods it is synchronized on the class.
	 */
	public static synchronized void load() {
		// Orders by time, then by trade id for equal times. Two distinct records with equal time
		// and id compare as 0, so the set keeps only the first. For example, records at time 100
		// with ids B and A come out as A then B.
		TreeSet<TradeHistory> tmp = new TreeSet<>((r1, r2) -> {
			if (r1 == r2) return 0;
			else if (r1.getTime() > r2.getTime()) return 1;
			else if (r1.getTime() < r2.getTime()) return -1;
			else return r1.getId().compareTo(r2.getId());
		});

		File f = new File(Workspace.findDir("trade_history"), "trade_history.csv");

		// If TH file doesn't exist and we are database connected, then load from the db
		if (!f.exists() && Workspace.hasDB()) {
			try {
				// The database is read only when no CSV file exists. An empty read leaves nothing
				// loaded but still marks the directory dirty, so the next save creates the file. A
				// failed read does not mark it dirty.
				List<TradeHistory> records = (List<TradeHistory>) CommandFactory.createCmd("LOAD_TRADE_HISTORY").execute();
				if (!CommonUtil.isEmpty(records)) {
					tmp.addAll(records);
				}
				unsavedChanges = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// With no file and no database there is nothing to load: the method returns before the
			// clearing below, leaving the current records in place.
			if (!f.exists()) {
				unsavedChanges = false;
				return;
			}

			long t = System.currentTimeMillis();
			try {
				BufferedReader reader = new BufferedReader(new FileReader(f));
				String line = reader.readLine();
				if (line != null) {
					Map<String, Integer> fieldMap = CsvUtil.readHeader(line);
					// When readHeader gives null the first line is not consumed as a header; it is
					// parsed as data with a null field map.
					if (fieldMap != null) line = reader.readLine();
					while (line != null) {
						TradeHistory rec = TradeHistory.fromCSV(line, fieldMap);
						// A line that fromCSV turns into null is dropped.
						if (rec != null) tmp.add(rec);
						line = reader.readLine();
					}
				}
				reader.close();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			t = System.currentTimeMillis() - t;
			CommonUtil.logger.info("TradeHistoryDirectory::read() read: " + tmp.size() + " records elapsed time: " + t + " ms");
			// A file read, even one cut short by an exception, leaves the directory clean.
			unsavedChanges = false;
		}
		// Every loaded record is registered here, including replay records, without the duplicate
		// check that the other register paths make: the records of an earlier load go first.
		synchronized (allActive) {
			// Both stores are emptied under the allActive lock before every loaded record is
			// registered again.
			allActive.clear();
			positionID2History.clear();
		}
		for (TradeHistory rec : tmp) _register(rec);
		// `all` becomes a new list in time order, so the next save writes rows in that order.
		all = new ArrayList<>(tmp);
	}

	/**
	 * Same as the next overload with plFifo set to 0.0.
	 */
	public static synchronized TradeHistory register(MWInstrument inst, String tradeId, String parentId, String accountId, String userId, String posId, String orderId, long time, String exch, OrderAction action, float qty, float price, double comm, boolean replay, double pnl) {
		return register(inst, tradeId, parentId, accountId, userId, posId, orderId, time, exch, action, qty, price, comm,  replay, pnl, 0.0);
	}

	public static synchronized TradeHistory register(MWInstrument inst, String tradeId, String parentId, String accountId, String userId, String posId, String orderId, long time, String exch, OrderAction action, float qty, float price, double comm, boolean replay, double pnl, double plFifo) {
		// A null instrument is logged and yields null, creating nothing.
		if (inst == null) {
			CommonUtil.logger.severe("TradeHistoryDirectory::register() instrument is null! orderId: " + orderId);
			return null;
		}
		// find matches trade id, the lead account of accountId and a related instrument. An
		// existing match is returned as it is, and no listener is told.
		TradeHistory tradeHistory = find(inst, accountId, tradeId);
		if (tradeHistory != null) {
			CommonUtil.logger.warning("TradeHistoryDirectory::register() already registered (1)! " + tradeId);
			return tradeHistory;
		}
		tradeHistory = new TradeHistory(LiveTicker.get(inst), tradeId, parentId, accountId, userId, posId, orderId, time, exch, action, qty, price, replay, pnl, comm, plFifo);
		// create adds to `all` and marks the directory dirty. registerNoCreate then indexes the
		// record, refreshes it and fires tradeCreated, so listeners see a record already in both
		// lists.
		create(tradeHistory);
		registerNoCreate(tradeHistory);
		// Every record sharing the position id, the new one included, refreshes its info after
		// registration.
		if (!CommonUtil.isEmpty(posId)) {
			for (TradeHistory posTh : getByPosition(posId)) {
				posTh.updateInfo();
			}
		}
		return tradeHistory;
	}

	/**
	 * Order-based path: the position id comes from parentId, while the user id and parent trade id
	 * are left null.
	 */
	static synchronized TradeHistory register(String tradeId, String parentId, MWOrder order, boolean replay, float qty, float prc, double pnl) {
		if (order.getAcctInstrument() == null) {
			CommonUtil.logger.severe("TradeHistory::register() order instrument is null! " + order);
			return null;
		}

		TradeHistory tradeHistory = find(order.getAcctInstrument(), order.getAccountID(), tradeId);
		if (tradeHistory != null) {
			CommonUtil.logger.warning("TradeHistoryDirectory::register() already registered (2)! " + tradeId);
			return tradeHistory;
		}
		long time = order.getLastFillTime();
		// A zero last fill time falls back to the current application time.
		if (time == 0) time = AppServices.getCurrentTime();
		// Commission is prorated by this fill's share of the order's filled quantity. An order
		// with commission 10 and 4 filled gives 10 * 1 / 4 = 2.5 for a qty of 1 or -1.
		double commission = order.getCommission() * Math.abs(qty) / Math.abs(order.getFilled());
		// Quantity is stored as its absolute value.
		tradeHistory = new TradeHistory(order.getTicker(), tradeId, null, order.getAccountID(), null, parentId, order.getOrderId(), time, order.getAcctInstrument().getExchange(), order.getAction(), Math.abs(qty), prc, replay, pnl, commission, 0.0);
		tradeHistory.updateInfo();
		create(tradeHistory);
		registerNoCreate(tradeHistory);
		// Unlike the instrument overload, this loop runs even for an empty parentId; getByPosition
		// then returns that key's list or an empty one.
		for (TradeHistory posTh : getByPosition(parentId)) {
			posTh.updateInfo();
		}
		return tradeHistory;
	}

	/**
	 * Adds to the persisted list only if no equal record is present, and only an actual addition
	 * marks the directory dirty.
	 */
	private static void create(TradeHistory thb) {
		if (thb == null) return;
		synchronized (all) {
			if (!all.contains(thb)) {
				all.add(thb);
				unsavedChanges = true;
			}
		}
	}

	public static void update(TradeHistory thb) {
		unsavedChanges = true;
	}

	/**
	 * Indexes and refreshes a record without adding it to `all` or telling listeners, so save
	 * writes it only if it is also in `all`.
	 */
	public static void registerNoNotify(TradeHistory thb) {
		synchronized (allActive) {
			if (!allActive.contains(thb)) _register(thb);
		}
		thb.updateInfo();
	}

	/**
	 * Batch form: indexes each record not yet active, refreshes all of them, then makes one
	 * tradesRegistered call per listener. Like registerNoNotify it leaves `all` unchanged.
	 */
	public static void register(List<TradeHistory> records) {
		for (TradeHistory rec : records) {
			synchronized (allActive) {
				if (!allActive.contains(rec)) _register(rec);
			}
		}
		for (TradeHistory rec : records) {
			rec.updateInfo();
		}
		// A listener that throws has its stack trace printed and the remaining listeners still
		// run.
		for (TradeHistoryListener listener : listeners.getItems()) {
			try {
				listener.tradesRegistered(records);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void registerNoCreate(TradeHistory thb) {
		if (thb == null) return;
		synchronized (allActive) {
			if (!allActive.contains(thb)) _register(thb);
		}
		thb.updateInfo();
		// tradeCreated fires even when the record was already active.
		notifyCreated(thb);
	}

	/**
	 * Takes the allActive lock itself; Java monitors are reentrant, so callers that already hold
	 * it can call in.
	 */
	private static void _register(TradeHistory thb) {
		try {
			synchronized (allActive) {
				allActive.add(thb);
				// Each registration adds the one shared UnsavedChangesListener to the record's
				// instrument.
				if (thb.getMWInstrument() != null) thb.getMWInstrument().addListener(instrListener);
				// Records without a position id go only into the active list.
				if (CommonUtil.isEmpty(thb.getPositionId())) return;
				List<TradeHistory> list = positionID2History.get(thb.getPositionId());
				if (list == null) {
					list = new ArrayList<>();
					positionID2History.put(thb.getPositionId(), list);
				}
				else if (!CommonUtil.isEmpty(list)) {
					// An equal record already in the position list is removed first, so this
					// instance takes its place. If an equal record still sits at the front after
					// that, the two are linked to each other.
					list.remove(thb);
					if (list.size() > 0) {
						TradeHistory thb2 = list.get(0);
						if (thb2.equals(thb)) {
							thb2.setLinkedTrade(thb);
							thb.setLinkedTrade(thb2);
						}
					}
				}
				// Appended, so each position list keeps registration order.
				list.add(thb);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a copy, so callers can iterate or change it without the lock; an unknown id gives an
	 * empty list.
	 */
	public static List<TradeHistory> getByPosition(String posId) {
		List<TradeHistory> list;
		synchronized (allActive) {
			List<TradeHistory> history = positionID2History.get(posId);
			if (history == null) {
				list = new ArrayList<>();
			}
			else list = new ArrayList<>(history);
		}
		return list;
	}

	public static TradeHistory findByOrderId(String orderId) {
		synchronized (allActive) {
			// Returns the first match in active-list order.
			for (TradeHistory th : new ArrayList<>(allActive)) {
				if (CommonUtil.isEqual(th.getOrderId(), orderId)) return th;
			}
		}
		return null;
	}

	/**
	 * Reads the persisted list, not the active one; an empty userId returns every record.
	 */
	public static List<TradeHistory> loadByUserId(String userId) {
		List<TradeHistory> list;
		synchronized (all) {
			list = new ArrayList<>();
			for (TradeHistory th : all) {
				if (CommonUtil.isEmpty(userId) || CommonUtil.isEqual(th.getUserId(), userId)) list.add(th);
			}
		}
		return list;
	}

	/**
	 * The account is widened to its lead account and isAccount decides membership; a null account
	 * returns every active record.
	 */
	public static List<TradeHistory> getByAccount(Account act) {
		if (act != null) act = act.getLeadAccount();
		List<TradeHistory> list;
		synchronized (allActive) {
			list = new ArrayList<>();
			for (TradeHistory th : allActive) {
				if (act == null || act.isAccount(th.getAccountId())) list.add(th);
			}
		}
		return list;
	}

	public static List<TradeHistory> get(Account act, Instrument inst) {
		return filter(getAll(), act, inst);
	}

	public static List<TradeHistory> filter(List<TradeHistory> input, Account act, Instrument inst) {
		// The Instrument must be a Ticker, whose wrapped instrument is used; any other type throws
		// ClassCastException.
		return filter(input, act, ((Ticker) inst).getInstrument());
	}

	public static List<TradeHistory> filter(List<TradeHistory> input, Account act, MWInstrument inst) {
		if (act != null) act = act.getLeadAccount();
		// A custom continuous instrument is replaced by its active contract before matching, so
		// records of that contract match.
		if (inst.isCustomContinuous()) {
			inst = inst.getActiveContract();
		}
		MWInstrument acctInst = inst.getAcctInstrument(act);
		List<TradeHistory> list = new ArrayList<>();
		for (TradeHistory th : input) {
			// A record matches when its instrument is either the account-specific instrument or
			// the instrument itself.
			if ((act == null || act.isAccount(th.getAccountId())) && CommonUtil.isOneOf(th.getMWInstrument(), new Object[] {acctInst, inst})) list.add(th);
		}
		return list;
	}

	/**
	 * Same filter as getByAccount, but over the persisted list.
	 */
	public static List<TradeHistory> loadByAccount(Account act) {
		if (act != null) act = act.getLeadAccount();
		List<TradeHistory> list;
		synchronized (all) {
			list = new ArrayList<>();
			for (TradeHistory th : all) {
				if (act == null || act.isAccount(th.getAccountId())) list.add(th);
			}
		}
		return list;
	}

	/**
	 * Removes matching records from the active store only; `all` keeps them, so they are still
	 * saved. Removal by position id drops the whole position entry, and a null account clears
	 * every active record.
	 */
	public static void clearByAccount(Account act) {
		if (act != null) act = act.getLeadAccount();
		synchronized (allActive) {
			for (TradeHistory th : new ArrayList<>(allActive)) {
				if (act == null || act.isAccount(th.getAccountId())) {
					allActive.remove(th);
					positionID2History.remove(th.getPositionId());
					th.destroy();
				}
			}
		}
		// Listeners receive the lead account, or null.
		notifyCleared(act);
	}

	public static void clearByUserId(String userId) {
		// An empty userId clears nothing and sends no notification.
		if (CommonUtil.isEmpty(userId)) return;
		synchronized (allActive) {
			for (TradeHistory th : new ArrayList<>(allActive)) {
				if (CommonUtil.isEqual(th.getUserId(), userId)) {
					allActive.remove(th);
					positionID2History.remove(th.getPositionId());
					th.destroy();
				}
			}
		}
		notifyCleared(userId);
	}

	/**
	 * Destroys every persisted record and empties all three stores under the `all` lock. It marks
	 * the directory dirty so the next save rewrites the file with no records.
	 */
	public static void deleteAll() {
		synchronized (all) {
			for (TradeHistory th : all) {
				th.destroy();
			}
			all.clear();
			allActive.clear();
			positionID2History.clear();
			unsavedChanges = true;
		}
		notifyCleared();
	}

	/**
	 * A null account does nothing. Otherwise its records leave `all`, the directory is marked
	 * dirty, and clearByAccount removes them from the active store and notifies listeners.
	 */
	public static void delete(Account act) {
		if (act == null) return;;
		act = act.getLeadAccount();
		synchronized (all) {
			for (TradeHistory th : new ArrayList<>(all)) {
				if (act.isAccount(th.getAccountId())) {
					all.remove(th);
				}
			}
		}
		unsavedChanges = true;
		clearByAccount(act);
	}

	public static void addListener(TradeHistoryListener l) {
		listeners.add(l);
	}

	public static void removeListener(TradeHistoryListener l) {
		listeners.remove(l);
	}

	/**
	 * Works on a snapshot of the active list, dropping records whose getAccount is null.
	 */
	public static List<TradeHistory> getAllValid() {
		List<TradeHistory> rv = getAll();
		for (TradeHistory th : new ArrayList<>(rv)) {
			if (th.getAccount() == null) rv.remove(th);
		}
		return rv;
	}

	/**
	 * Returns the first active record, in active-list order, whose instrument has the given source
	 * type; returns null when there is none.
	 */
	public static TradeHistory getLatest(ServiceType type) {
		synchronized (allActive) {
			if (CommonUtil.isEmpty(allActive)) return null;
			for (TradeHistory th : allActive) {
				if (th.getMWInstrument().getSourceType() == type) return th;
			}
		}
		return null;
	}

	public static List<TradeHistory> getByInstrument(MWInstrument instrument) {
		synchronized (allActive) {
			// A null instrument returns a copy of every active record.
			if (instrument == null) return getAll();
			List<TradeHistory> list = new ArrayList<>();
			for (TradeHistory th : allActive) {
				if (th != null) {
					if (MWInstrument.isRelated(instrument, th.getMWInstrument())) list.add(th);
				}
			}
			return list;
		}
	}

	public static boolean exists(MWInstrument instrument, String accountId, String tradeId) {
		return find(instrument, accountId, tradeId) != null;
	}

	/**
	 * accountId is replaced by its lead account id when the account is known, so records stored
	 * under the lead id match; unknown ids are compared as given. Only the active records are
	 * searched.
	 */
	public static TradeHistory find(MWInstrument instrument, String accountId, String tradeId) {
		Account account = AppServices.getAccount(accountId);
		if (account != null) accountId = account.getLeadAccountId();
		for (TradeHistory record : getAll()) {
			if (CommonUtil.isEqual(record.getId(), tradeId) && CommonUtil.isEqual(record.getAccountId(), accountId)) {
				if (MWInstrument.isRelated(instrument, record.getMWInstrument())) {
					return record;
				}
			}
		}
		return null;
	}

	/**
	 * Snapshot of the active list taken under its lock.
	 */
	private static List<TradeHistory> getAll() {
		List<TradeHistory> rv;
		synchronized (allActive) {
			rv = new ArrayList<>(allActive);
		}
		return rv;
	}

	public static void notifyUpdated() {
		for (TradeHistoryListener listener : listeners.getItems()) {
			try {
				listener.tradesUpdated();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void notifyCreated(TradeHistory th) {
		if (th == null) return;
		for (TradeHistoryListener listener : listeners.getItems()) {
			try {
				listener.tradeCreated(th);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void notifyCleared(Account act) {
		if (act != null) act = act.getLeadAccount();
		for (TradeHistoryListener listener : listeners.getItems()) {
			try {
				listener.tradesClearedForAccount(act);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void notifyCleared(String userId) {
		for (TradeHistoryListener listener : listeners.getItems()) {
			try {
				listener.tradesClearedForUser(userId);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static void notifyCleared() {
		for (TradeHistoryListener listener : listeners.getItems()) {
			try {
				listener.allTradesCleared();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Position id to its records in registration order, guarded by the allActive lock.
	 */
	private static Map<String, List<TradeHistory>> positionID2History = new HashMap<>();
	/**
	 * Records registered for lookup; its monitor also guards the position map.
	 */
	private static List<TradeHistory> allActive = new ArrayList<>();
	/**
	 * Records that save writes, less replay ones, and that load replaces; guarded by its own
	 * monitor.
	 */
	private static List<TradeHistory> all = new ArrayList<>();
	private static ItemList<TradeHistoryListener> listeners = new ItemList<>();

	private static InstrumentListener instrListener = new UnsavedChangesListener();

	/**
	 * Dirty flag set by create, update, delete, deleteAll and a database load; cleared by save and
	 * by a file load.
	 */
	static boolean unsavedChanges = false;
}
