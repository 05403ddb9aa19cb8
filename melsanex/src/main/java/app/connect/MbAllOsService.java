/*
 * Connects a trading platform to a broker over three channels: an HTTP login that returns quote
 * and history server addresses plus a session token, a FIX-style order session, and a
 * pipe-delimited quote socket. Orders are built as tag-to-value maps and sent on the order
 * session. The sending thread then waits on an interned string key until handleFixMessage
 * dispatches a matching report, which may record error text in orderResponses and wakes it through
 * notifyOrderWaiters. Quote, depth and symbol-lookup replies pass through handleServerMessage, and
 * historical bars and ticks are fetched as CSV from histServer using the token. start must succeed
 * first, because it is the only place the two sessions are assigned.
 */
package app.connect;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.AsyncTask;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.common.util.HttpUtil;
import com.melsanex.common.util.UrlUtil;
import com.melsanex.common.util.XmlUtil;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OptionType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.common.ErrorCode;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OptionInfo;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.databean.PositionDirectory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;
import com.melsanex.platform.service.ContractCache;
import com.melsanex.platform.service.DataRequest;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.QuoteUpdate;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.SymbolUtil;
import com.melsanex.platform.service.srvc.TradingService;

import app.trading.Instrument2;

import java.io.BufferedReader;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bars.LastPriceBar;
import bars.Tick2;
import com.melsanex.platform.common.TimeFormatter;

import lombok.SneakyThrows;

import org.w3c.dom.Element;

/**
 * Trading service that turns platform requests into broker messages and broker messages back into
 * platform objects. Calls that wait for a reply (order placement, cancel, modify, symbol lookup)
 * block the calling thread, so they must not run on the thread that delivers the replies.
 */
public class MbAllOsService extends TradingService {
	static final int DEFAULT_COUNT = 50;

	/**
	 * Sequence number written into account update requests (tag 10056) and order status requests
	 * (tag 584); it is incremented once for each message sent.
	 */
	int messageSeq = 1;
	String quoteServer;
	String histServer;
	/**
	 * Token from the data-server login. Every history URL embeds it, and resetSession blanks it.
	 */
	String sessionToken;
	/**
	 * Expiry of sessionToken in epoch milliseconds. Zero forces connectDataServer to log in again
	 * on its next call.
	 */
	long sessionTokenExpire;
	FixConnection orderSession;
	SocketConnection quoteSession;

	/**
	 * Time of the last account refresh batch, used by isRefreshDue to allow at most one batch per
	 * second.
	 */
	long lastAccountRefresh = 0;
	/**
	 * Orders resubmitted after a "not in acceptable state" rejection. It stops the same order from
	 * being retried again until a later report for it is processed.
	 */
	List retryOrders = new ArrayList();
	/**
	 * Account id mapped to the request id (tag 217) from that account's last update, matched
	 * against incoming "B" messages.
	 */
	Map accountRequestIds = new HashMap();
	/**
	 * Request id mapped to a status code. A "B" message re-requests account data only when this
	 * map holds "9" for its request id.
	 */
	Map requestStatuses = new HashMap();
	/** The symbol lookup replies ("N") by symbol, kept for every thread that looks the symbol up. */
	Map pendingLookups = new HashMap();
	/**
	 * Error text from rejects, keyed by tag, original order id or referenced id. A waiting
	 * placeOrder, cancelOrder or modifyOrder removes its own entry; an empty or missing entry
	 * counts as success.
	 */
	Map orderResponses = new HashMap();
	/**
	 * Execution reports held while a BEGIN/END batch is open, keyed by original order id. A later
	 * report for the same id replaces the earlier one but keeps its first insertion position, so
	 * replay follows first-arrival order.
	 */
	Map deferredExecReports = new LinkedHashMap();
	/**
	 * Nesting depth of BEGIN/END batches. It is above zero while order state is being replayed,
	 * and handleFixMessage then defers or drops reports.
	 */
	int batchDepth = 0;
	/**
	 * SimpleDateFormat is not thread-safe, so every use below runs inside a block synchronized on
	 * the formatter; parseTime3 also uses dateFormat under the timestampFormat lock.
	 */
	SimpleDateFormat timestampFormat;
	SimpleDateFormat dateFormat;
	SimpleDateFormat quoteTimeFormat;

	public MbAllOsService() {
		// The ConnectionConfig passed here becomes the service context that getConfig casts back.
		super(new ConnectionConfig());

		// All three formatters use the same default time zone, so times sent in URLs and times
		// parsed from replies line up.
		timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timestampFormat.setTimeZone(CommonUtil.DEFAULT_TZ);

		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.setTimeZone(CommonUtil.DEFAULT_TZ);

		quoteTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		quoteTimeFormat.setTimeZone(CommonUtil.DEFAULT_TZ);
	}

	/** The service's context, which lists the forex pairs it resolves itself. */
	ConnectionConfig getConfig() {
		// The cast holds only while the context is the ConnectionConfig created in the
		// constructor.
		return (ConnectionConfig)getContext();
	}

	@Override
	public boolean start(Request request, boolean isLogin) throws MWException {
		// Tears down any earlier session before a new one is built. It does nothing when there is
		// no order session.
		resetSession();

		// The order session connects first, so bad credentials fail before any data-server login
		// or quote connection is attempted.
		FixConnection osSession = new FixConnection(this, request.getUsername(), request.getPassword());
		osSession.connect();

		// Zeroing the expiry makes connectDataServer log in afresh instead of reusing a token left
		// from an earlier session.
		sessionTokenExpire = 0;

		// Login-only mode: once the order session has accepted the credentials it is closed, the
		// data-server login runs, and the method returns without a quote session or setting
		// connected.
		if (isLogin) {
			osSession.disconnect();
			osSession.close();

			connectDataServer(request.getUsername(), request.getPassword());
			return true;
		}

		// quoteServer is filled in by this login and must exist before the SocketConnection below
		// is built from it.
		connectDataServer(request.getUsername(), request.getPassword());

		quoteSession = new SocketConnection(this, request.getUsername(), request.getPassword(), quoteServer);

		try {
			quoteSession.connect();
		}
		catch(MWException e) {
			// The already connected order session is closed before rethrowing, so a failed quote
			// connection leaves no open order socket behind.
			osSession.disconnect();
			osSession.close();
			throw e;
		}

		// Assigned once both sessions have connected and before their readers start, which use it;
		// resetSession does nothing while this is null.
		orderSession = osSession;

		// Readers start only after orderSession is set. The service is marked connected and
		// listeners are notified only after both have started.
		quoteSession.start();
		osSession.start();

		connected = true;
		notifyConnected();

		return true;
	}

	@Override
	protected String optionSymbol(OptionInfo info) {
		if (info == null) return null;
		DecimalFormat fmt = new DecimalFormat("#.00");
		return "+" + info.underlying.toUpperCase() + "-" + CommonUtil.formatDate(info.expires, "yyMMdd", CommonUtil.DEFAULT_TZ) + (info.putCall == OptionType.PUT ? "P" : "C") + fmt.format(info.strikePrice);
	}

	/**
	 * Renews the data server session while the service is connected.
	 */
	private void ensureConnected() {
		// The data-server session is renewed only while connected and not tearing down.
		// connectDataServer returns at once while the token still has more than a minute left.
		if (!isDisconnecting() && isConnected()) {
			connectDataServer(getUsername(), getPassword());
		}
	}

	/**
	 * Called internally on connections
	 */
	@SneakyThrows
	private void connectDataServer(String key, String token) {
		// A string literal is interned, so this lock is shared by every instance in the JVM and
		// only one data-server login runs at a time.
		synchronized("CONNECT_MBT_DATA_SERVER") {
			// A token is reused while it expires more than 60 seconds from now: an expiry 90
			// seconds ahead returns here, and one 30 seconds ahead triggers a new login.
			if (sessionTokenExpire > getCurrentTime() + (60 * 1000)) {
				return;
			}

			// Servers and expiry are cleared before the request, so a failed login leaves them
			// empty and zero and the next call tries again.
			sessionTokenExpire = 0;
			quoteServer = "";
			histServer = "";

			// A system property can override the login endpoint; username and password are posted
			// as form fields.
			String url = System.getProperty("melsanex.mballos.login", "https://www.mbtrading.com/secure/getquoteserverxml.aspx");
			Map params = new HashMap();
			params.put("username", key);
			params.put("password", token);
			String resp = "";
			try {
				resp = HttpUtil.post(url, null, params);
			}
			catch(Exception e) {
				throw new MWException(ErrorCode.E_CONNECT_DATA_SERVER, e.getMessage());
			}
			// An "error" child whose message attribute is not empty aborts with that message. An
			// error element with an empty message falls through to the "logins" check.
			Element root = XmlUtil.parse(resp).getDocumentElement();
			Element e = XmlUtil.getChild("error", root);
			if (e != null) {
				String msg = e.getAttribute("message");
				if (!CommonUtil.isEmpty(msg)) {
					throw new MWException(ErrorCode.E_CONNECT_DATA_SERVER, msg);
				}
			}

			e = XmlUtil.getChild("logins", root);
			if (e == null) {
				CommonUtil.logger.warning("connectData() bad response: " + resp);
				throw new MWException(ErrorCode.E_CONNECT_DATA_SERVER, "Invalid Server Response");
			}

			quoteServer = e.getAttribute("quote_Server");
			histServer = e.getAttribute("hist_server");
			if (!histServer.contains("://")) histServer = "http://" + histServer;

			sessionToken = e.getAttribute("SessionToken");

			// The expiry arrives with a "T" between date and time. Replacing it with a space
			// matches timestampFormat; an unparseable value yields 0, which forces a new login on
			// the next call.
			String s = e.getAttribute("SessionTokenExpire");
			s = CommonUtil.replace(s, "T", " ");
			sessionTokenExpire = parseTime3(s);
		}
	}

	/**
	 * Formats an epoch time as "yyyy-MM-dd HH:mm:ss" in the default zone, for the StartTime and
	 * EndTime parameters of history requests.
	 */
	String formatTime(long time) {
		synchronized(timestampFormat) {
			return timestampFormat.format(new Date(time));
		}
	}

	/**
	 * Strings shorter than 12 characters, such as a 10-character yyyy-MM-dd value, are parsed as
	 * dates at midnight; longer ones are parsed as timestamps. Any failure is logged and returns
	 * 0, which callers treat as a row to skip.
	 */
	long parseTime3(String time) {
		synchronized(timestampFormat) {
			try {
				if (time.length() < 12) return dateFormat.parse(time).getTime();
				return timestampFormat.parse(time).getTime();
			}
			catch(Exception e) {
				CommonUtil.logger.warning("MBAllOSService::parseTime() invalid time: " + time);
				return 0;
			}
		}
	}

	/**
	 * Parses "MM/dd/yyyy HH:mm:ss", built by handleServerMessage from the quote date and time
	 * fields. It returns 0 on failure.
	 */
	long parseQuoteTime2(String time) {
		synchronized(quoteTimeFormat) {
			try {
				return quoteTimeFormat.parse(time).getTime();
			}
			catch(Exception e) {
				CommonUtil.logger.warning("MBAllOSService::parseQuoteTime() invalid time: " + time);
				return 0;
			}
		}
	}

	/**
	 * This can be called to reset the session to an uninitialized state.
	 */
	@Override
	public void resetSession() {
		// Works on a local copy of orderSession and returns at once if none was ever set.
		FixConnection osSession = orderSession;
		if (osSession == null) return;
		// While disconnecting is true, ensureConnected skips its data-server renewal.
		disconnecting = true;
		sessionTokenExpire = 0;
		sessionToken = "";
		try {
			osSession.disconnect();
			osSession.close();
			if (quoteSession != null) {
				quoteSession.disconnect();
				quoteSession.close();
			}
		}
		finally {
			connected = false;
			notifyDisconnected();
			disconnecting = false;
		}
	}

	/**
	 * Disconnects the order and quote sessions if needed.
	 */
	@Override
	protected void disconnect() {
		// Unlike resetSession, this only disconnects without closing, leaves the session token in
		// place, and clears orderSession so a repeated call returns early.
		if (orderSession == null) return;
		disconnecting = true;
		try {
			if (orderSession != null) {
				orderSession.disconnect();
			}
			if (quoteSession != null) quoteSession.disconnect();
		}
		finally {
			orderSession = null;
			connected = false;
			notifyDisconnected();
			disconnecting = false;
		}
	}

	@Override
	protected List searchInstruments(String symbol, String title, InstrumentType type, String underlying, String exchange, boolean downloadMissing) {
		// A null symbol becomes empty, and an empty symbol disables the prefix filter so every
		// instrument of this source passes it.
		if (symbol == null) symbol = "";
		symbol = symbol.toUpperCase();
		List l = new ArrayList();
		// Filters cached instruments of this source by symbol prefix, exact exchange, type, and
		// title found in either title or description. An instrument whose check throws is logged
		// and skipped.
		for(MWInstrument inst : (List<MWInstrument>)MWInstrument.getAll()) {
			if (inst.getSourceType() != getSourceType()) continue;
			try {
				if (!CommonUtil.isEmpty(symbol) && !inst.getSymbol(getSourceType()).toUpperCase().startsWith(symbol)) continue;
				if (!CommonUtil.isEmpty(exchange) && !CommonUtil.isEqual(exchange, inst.getExchange())) continue;
				if (type != null && type != inst.getType()) continue;
				if (!CommonUtil.isEmpty(title) && !CommonUtil.containsIgnoreCase(inst.getTitle(), title) && !CommonUtil.containsIgnoreCase(inst.getDescription(), title)) continue;
				l.add(inst);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

		// An exact lookup is added on top of the prefix matches, and may contact the quote server.
		// It is appended only when not already in the list.
		MWInstrument inst = lookupInstrument(symbol, type, underlying, exchange);
		if (inst != null) { // try an exact match
			if (!l.contains(inst)) l.add(inst);
		}
		return l;
	}

	@Override
	public MWInstrument lookupInstrument(String symbol, InstrumentType type, String underlying, String exchange) {
		// A cached instrument for this source is returned without any server request.
		MWInstrument inst = MWInstrument.getStrict(symbol, getSourceType());
		if (inst != null && inst.getSourceType() == getSourceType()) return inst;

		// Exchange is reset and underlying and type are derived below, so the caller's values for
		// them do not affect the result.
		symbol = symbol.toUpperCase();
		String name = symbol;
		String title = "";
		String currency = "";
		exchange = "";
		boolean found = false;
		// A symbol with a slash after its first character, such as "EUR/USD", is first matched
		// against the configured pair list. A futures symbol like "/ES" has its slash at index 0
		// and skips this.
		if (symbol.indexOf('/') > 0) {
			for(Instrument2 inst2 : (Iterable<Instrument2>)getConfig().getSymbols()) {
				if (CommonUtil.isEqual(inst2.getSymbol(), symbol)) {
					name = inst2.getSymbol();
					title = inst2.getDescription();
					exchange = inst2.getExchange();
					currency = inst2.getCurrency();
					found = true;
					break;
				}
			}
		}

		if (!found) {
			// Interning gives lookupInstrument and the "N" branch of handleServerMessage the same
			// monitor object for a symbol; both upper-case the symbol before appending
			// ":TKLOOKUP".
			String key = (symbol + ":TKLOOKUP").intern();
			synchronized(key) {
				// The request is sent while holding the key, so the reply's notifyAll cannot run
				// until wait has released the lock. Wait ends after 5 seconds, and a timeout falls
				// through to the map check.
				quoteSession.send("H|1003=" + symbol);
				try {
					key.wait(5000);
				}
				catch(Exception e) {}
			}

			Response r = null;
			// The reply stays for every thread that waited on the same symbol.
			synchronized(pendingLookups) {
				// A missing entry, for example after a timeout, makes the lookup return null.
				r = (Response)pendingLookups.get(symbol);
			}

			if (r == null) return null;
			name = r.getField("1003");
			title = r.getField("2021");
			exchange = CommonUtil.normalize(r.getField("2022"));
			currency = r.getField("2026");
		}

		underlying = name;

		// "CMEm" is folded into "CME", as it is in handleServerMessage.
		if (CommonUtil.isEqual(exchange, "CMEm")) exchange = "CME";
		// An OTC listing whose title just repeats its name is rejected and no instrument is
		// created.
		if (CommonUtil.isEqual(name, title) && CommonUtil.isEqual(exchange, "OTC")) return null;

		// The checks run in order and the first match wins: a leading "/" on the name means a
		// future, "+" or "-" on the symbol an option, "$" an index. Exchange "FX" or a name like
		// "EUR/USD" (slash at index 3, longer than 4) means cash, any other CME exchange a future,
		// and everything else a stock.
		InstrumentType itype;
		if (name.startsWith("/")) {
			itype = InstrumentType.FUTURE;
		}
		else if (symbol.startsWith("+")) {
			itype = InstrumentType.OPTION;
		}
		else if (symbol.startsWith("-")) {
			itype = InstrumentType.OPTION;
		}
		else if (name.startsWith("$")) {
			itype = InstrumentType.INDEX;
		}
		else if (CommonUtil.isEqual(exchange, "FX")) {
			itype = InstrumentType.CASH;
		}
		else if (name.indexOf('/') == 3 && name.length() > 4) {
			itype = InstrumentType.CASH;
		}
		else if (CommonUtil.startsWith(exchange, "CME")) { // Catch all for CME products
			itype = InstrumentType.FUTURE;
		}
		else {
			itype = InstrumentType.STOCK;
		}

		Date expiryDate = null;
		double tickSize = .01;
		double tickValue = .01;
		if (itype == InstrumentType.FUTURE) {
			// The root is the first three characters when more than four remain after removing
			// slashes, otherwise the first two. For example, "/ESZ5" leaves "ESZ5" (four
			// characters) and gives "ES", while a five-character code gives three.
			String s = CommonUtil.removeChar(symbol, '/');
			if (s.length() > 4) underlying = s.substring(0, 3);
			else underlying = s.substring(0, 2);
			tickSize = SymbolUtil.getTickSize(underlying);
			tickValue = 1.0;
			expiryDate = SymbolUtil.getExpiryDate(underlying, CommonUtil.removeChar(symbol, '/'), getSourceType());
		}
		else if (itype == InstrumentType.CASH) {
			// The pair string's first three characters become the underlying and the rest the
			// quote currency. Tick size and point size come from the pair's forex tables.
			String c = SymbolUtil.toForexPair(symbol);
			underlying = c.substring(0, 3);
			currency = c.substring(3);
			tickSize = SymbolUtil.getForexMinTick(c);
			tickValue = SymbolUtil.getForexPipSize(c);
		}
		else if (itype == InstrumentType.STOCK) {
			// A share's profit is its price move, as a future's is in points.
			tickValue = 1.0;
		}

		// MWInstrument.create registers the new instrument, and its return value is what the
		// caller receives.
		inst = new MWInstrument(name, itype, exchange, currency, getSourceType());
		inst.setUnderlying(underlying);
		inst.setSourceDescription(title);
		inst.setTitle(title);
		inst.setMinTick(tickSize);
		inst.setPointSize(tickValue);
		inst.setExpiryDate(expiryDate);
		return MWInstrument.create(inst);
	}

	/**
	 * True when more than a second has passed since the last account refresh.
	 */
	private boolean isRefreshDue() {
		return System.currentTimeMillis() - lastAccountRefresh > 1000;
	}

	private void refreshAccounts() {
		// The due check is repeated under the lock, so concurrent callers send at most one batch
		// of account requests per second.
		synchronized(this) {
			if (!isRefreshDue()) return;
			lastAccountRefresh = System.currentTimeMillis();

			for(Account acct : (List<Account>)getAccounts()) {
				requestAccountUpdate(acct);
			}
		}
	}

	private void requestAccountUpdate(Account acct) {
		// Builds an account request (35=t) for one account; each call uses up one messageSeq
		// value.
		Map msg = new LinkedHashMap();
		msg.put("35", "t");
		msg.put("1", acct.getAccountID());
		msg.put("17", "1");
		msg.put("10023", "Y");
		msg.put("10056", "" + messageSeq++);
		orderSession.sendMessage(msg);
	}

	@Override
	protected void updateTickers(List filter, List pending, List depth, List live, List history, List orders) {
		// Filter and pending tickers are merged with depth, live, history and order tickers into
		// one list without duplicates, so each ticker is subscribed once.
		List all = new ArrayList();
		all.addAll(filter);
		all.addAll(pending);

		for(LiveTicker ticker : (List<LiveTicker>)depth) {
			if (!all.contains(ticker)) all.add(ticker);
			MarketDepth dom = getMarketDepth(ticker);
			// A depth book is created only when missing, so an existing book keeps its price
			// levels.
			if (dom == null) setMarketDepth(ticker, new MarketDepth(ticker));
		}

		for(LiveTicker ticker : (List<LiveTicker>)live) {
			if (!all.contains(ticker)) all.add(ticker);
			// Tickers from the live list are also registered as live tickers.
			addLiveTicker(ticker);
		}

		for(LiveTicker ticker : (List<LiveTicker>)history) {
			if (!all.contains(ticker)) all.add(ticker);
		}

		for(LiveTicker ticker: (List<LiveTicker>)orders) {
			if (!all.contains(ticker)) all.add(ticker);
		}

		for(LiveTicker ticker: (List<LiveTicker>)all) {
			subscribeTicker(ticker);
		}
	}

	@Override
	@SneakyThrows
	public List getHistoricalData(DataRequest request, long start, long end) {
		// The token is renewed first because it is embedded in the request URL.
		ensureConnected();
		MWInstrument inst = request.getInstrument();
		int period = request.getBarSize();
		boolean rthOnly = request.isRthOnly();

		String symbol = inst.getHistoricalSymbol(getSourceType());
		String url = histServer;
		// The bar size is in minutes. Below 1440 (one day) the minute-bar endpoint is used with
		// Period in seconds, so 5 becomes 300; daily and longer bars use the day endpoint with no
		// Period.
		if (period < 1440) url += "/GetMinBars.ashx?";
		else url += "/GetDayBars.ashx?";
		url += "Symbol=" + UrlUtil.encode(symbol);
		url += "&SessionToken=" + UrlUtil.encode(sessionToken);
		url += "&ResponseType=CSV";
		url += "&StartTime=" + UrlUtil.encode(formatTime(start));
		url += "&EndTime=" + UrlUtil.encode(formatTime(end));
		if (period < 1440) {
			url += "&Period=" + period * 60; // in seconds
		}
		// Extended-hours data is requested unless only regular trading hours are wanted.
		if (!rthOnly) url += "&ExtSession=1";
		String resp = "";
		try {
			resp = HttpUtil.get(url, null, null);
		}
		catch(Exception e) {
			throw new MWException(ErrorCode.E_GET_HISTORICAL_DATA, symbol, period, e.getMessage());
		}

		// A leading non-printable character is dropped so the first line can be matched against
		// "Error=" and the header prefixes.
		if (!CommonUtil.isPrintable(resp.charAt(0))) {
			resp = resp.substring(1); // skip a leading marker character
		}

		BufferedReader reader = new BufferedReader(new StringReader(resp));
		List bars = new ArrayList();
		try {
			String line = reader.readLine();
			// A first line starting with "Error=" triggers exactly one repeat of the request. A
			// second error throws with the text after "=".
			if (line.startsWith("Error=")) {
				CommonUtil.logger.warning("TKService::getHistoricalData() " + symbol + " " + period + " error: " + line + " trying again...");
				try {
					resp = HttpUtil.get(url, null, null);
				}
				catch(Exception e) {
					throw new MWException(ErrorCode.E_GET_HISTORICAL_DATA, symbol, period, e.getMessage());
				}
				reader = new BufferedReader(new StringReader(resp));
				line = reader.readLine();
				if (line.startsWith("Error=")) {
					CommonUtil.logger.warning("TKService::getHistoricalData() " + symbol + " " + period + " error: " + line);
					throw new MWException(ErrorCode.E_GET_HISTORICAL_DATA, symbol, period, line.substring(line.indexOf('=') + 1));
				}
			}
			// All bars share one linear BarSize built from the requested period.
			BarSize barSize = BarSize.getBarSize(BarSizeType.LINEAR, period);
			while(line != null) {
				try {
					// These continue statements still run the finally block, so the next line is
					// always read; header lines and bad rows are skipped without ending the loop.
					if (line.startsWith("ServerID")) continue;
					if (line.startsWith("Count")) continue;
					if (line.startsWith("Date")) continue;
					List<String> p = CommonUtil.split(line, ',');
					// A bar row needs at least six fields: time, open, high, low, close and
					// volume.
					if (p.size() < 6) {
						CommonUtil.logger.warning("MBAllOSService::getHistoricalData() invalid bar: " + line);
						continue;
					}

					long time = parseTime3(p.get(0));
					// A row whose time fails to parse (parseTime3 returned 0) is skipped.
					if (time == 0) continue;
					LastPriceBar bar = new LastPriceBar(barSize, time);
					bar.setOpen(inst.round(CommonUtil.parseFloat(p.get(1))));
					bar.setHigh(inst.round(CommonUtil.parseFloat(p.get(2))));
					bar.setLow(inst.round(CommonUtil.parseFloat(p.get(3))));
					bar.setClose(inst.round(CommonUtil.parseFloat(p.get(4))));
					bar.setVolume(CommonUtil.parseLong(p.get(5)));

					// Bars that fail the instrument's validity check are dropped.
					if (!bar.isValidFor(inst)) continue;
					bars.add(bar);
				}
				finally {
					line = reader.readLine();
				}
			}
		}
		catch(MWException e) {
			throw e;
		}
		catch(Exception e) {
			throw new MWException(ErrorCode.E_GET_HISTORICAL_DATA, symbol, period, e.getMessage());
		}
		// The bars are sorted before returning, so callers do not depend on the order the server
		// sent them.
		ContractCache.sortBars(bars);
		return bars;
	}

	@Override
	public List getTickData(DataRequest request, long start, long end) {
		ensureConnected();
		MWInstrument inst = request.getInstrument();
		// A custom continuous contract is fetched through its currently active contract.
		if (inst.isCustomContinuous()) inst = inst.getActiveContract();

		List<Tick2> ticks = new ArrayList<Tick2>();
		List<Tick2> hist = requestTickBars(inst, start, end);

		ticks.addAll(0, hist);

		// Pages backward in time. While a page holds 1000 or more ticks and its earliest tick is
		// still after start, the next request ends at that earliest time and is prepended.
		// requestTickBars drops ticks stamped exactly at end, so the boundary tick is not
		// duplicated.
		while(hist.size() >= 1000 && ((Tick2)hist.get(0)).getTime() > start) {
			// On cancellation the ticks gathered so far are returned.
			if (request.isCancelled()) return ticks;
			hist = requestTickBars(inst, start, ((Tick2)hist.get(0)).getTime());
			ticks.addAll(0, hist);
		}

		if (CommonUtil.isEmpty((Collection) ticks)) {
			return ticks;
		}

		return ticks;
	}

	@SneakyThrows
	private List requestTickBars(MWInstrument inst, long start, long end) {
		String symbol = inst.getHistoricalSymbol(getSourceType());
		String url = histServer;
		url += "/GetTickBars.ashx?";
		url += "Symbol=" + UrlUtil.encode(symbol);
		url += "&SessionToken=" + UrlUtil.encode(sessionToken);
		url += "&ResponseType=CSV";
		url += "&StartTime=" + UrlUtil.encode(formatTime(start));
		url += "&EndTime=" + UrlUtil.encode(formatTime(end));
		url += "&ExtSession=1";
		String resp = "";
		try {
			resp = HttpUtil.get(url, null, null);
		}
		catch(Exception e) {
			throw new MWException(ErrorCode.E_GET_TICK_DATA, inst.getKey(), e.getMessage());
		}

		if (!CommonUtil.isPrintable(resp.charAt(0))) {
			resp = resp.substring(1); // skip a leading marker character
		}

		BufferedReader reader = new BufferedReader(new StringReader(resp));
		List ticks = new ArrayList();
		try {
			String line = reader.readLine();
			if (line.startsWith("Error=")) {
				throw new MWException(ErrorCode.E_GET_TICK_DATA, inst.getKey(), line.substring(line.indexOf('=') + 1));
			}
			while(line != null) {
				try {
					if (line.startsWith("ServerID")) continue;
					if (line.startsWith("Count")) continue;
					if (line.startsWith("Date")) continue;
					List<String> p = CommonUtil.split(line, ',');
					// A tick row needs time, price, size and a fourth flag field.
					if (p.size() < 4) {
						CommonUtil.logger.warning("MBAllOSService::getTickData() invalid tick: " + line);
						continue;
					}

					long time = parseTime3(p.get(0));
					if (time == 0) continue;
					// A tick stamped exactly at end is already held by the later page in
					// getTickData.
					if (time == end) continue; // Avoid duplicate
					float price = inst.round(CommonUtil.parseFloat(p.get(1)));
					// Prices that fail the instrument's validity check are skipped.
					if (!inst.isValueValid(price)) continue;
					int size = CommonUtil.parseInt(p.get(2));
					int newBar = CommonUtil.parseInt(p.get(3));
					// Only rows whose fourth field parses to 0 become ticks.
					if (newBar != 0) continue;
					ticks.add(TimeFormatter.createTick(price, size, time));
				}
				finally {
					line = reader.readLine();
				}
			}
		}
		catch(MWException e) {
			throw e;
		}
		catch(Exception e) {
			throw new MWException(ErrorCode.E_GET_TICK_DATA, e.getMessage());
		}
		CommonUtil.sort(ticks);
		return ticks;
	}

	@Override
	public void placeOcaOrders(List orders) {
		// Every order gets the same OCA id before the first is placed. Each placeOrder call then
		// blocks for its reply in turn, and a rejection stops the remaining orders from being
		// placed.
		String id = OrderDirectory.genOCOID();
		for(MWOrder order : (List<MWOrder>)orders) {
			order.setOCAId(id);
		}
		for(MWOrder order : (List<MWOrder>)orders) {
			placeOrder(order);
		}
	}

	@Override
	@SneakyThrows
	public void placeOrder(MWOrder order) {
		MWInstrument inst = order.getAcctInstrument();
		String sym = inst.getSymbol(getSourceType()).toUpperCase();
		String tag = order.getTag();
		// A missing tag is generated, and the interned tag is stored back on the order.
		// notifyOrderWaiters interns the same text, so both sides reach the same monitor.
		if (CommonUtil.isEmpty(tag)) tag = OrderDirectory.genOrderTag(order);
		tag = tag.intern();
		order.setTag(tag);

		Map msg = new LinkedHashMap();
		msg.put("35", "D"); // New Order - Single
		msg.put("1", order.getAccountID());
		msg.put("55", sym);
		msg.put("11", tag); // client order id
		if (order.isOutsideRTH()) {
			msg.put("18", "4");
		}
		msg.put("10906", "4566");
		// Quantity is rounded to whole units, so 99.5 is sent as 100.
		msg.put("38", "" + Math.round(order.getAdjustedQuantity()));
		msg.put("54", getSideCode(order)); //1=Buy 2=Sell 5=Sell Short

		MWOrder parent = order.getParentOrder();
		// A child of a bracket is linked to its parent's original order id. When the parent's
		// status code is "A" (pending new in convertOrderStatus3), the send is delayed 1.5
		// seconds.
		if (parent != null && !parent.isForceClientAttached()) {
			msg.put("10073", parent.getOrigOrderId());
			if (CommonUtil.isEqual(parent.getStatusCode(), "A")) {
				try {
					Thread.sleep(1500);
				}
				catch(Exception e) {}
			}
			System.err.println("placing order, parent id: " + parent.getOrigOrderId() + " " + parent.getStatusCode());
		}

		switch(order.getType()) {
			case MKT:
				msg.put("40", "1"); //1=Market 2=Limit 3=Stop 4=Stop Limit
				break;
			case LMT:
				msg.put("40", "2"); //1=Market 2=Limit 3=Stop 4=Stop Limit
				msg.put("44", "" + order.getAdjustedLimitPrice()); //Price per unit
				break;
			case LIT:
				msg.put("40", "z");
				msg.put("44", "" + order.getAdjustedLimitPrice()); // Price per unit
				msg.put("99", "" + order.getAdjustedAuxPrice()); // Stop per unit
				break;
			case STP:
				msg.put("40", "3");
				msg.put("99", "" + order.getAdjustedAuxPrice()); // Stop per unit
				break;
			case STPLMT:
				msg.put("40", "4"); //1=Market 2=Limit 3=Stop 4=Stop Limit
				msg.put("44", "" + order.getAdjustedLimitPrice()); //Price per unit
				msg.put("99", "" + order.getAdjustedAuxPrice()); // Stop per unit
				break;
			case TRAIL:
				msg.put("40", "P");
				msg.put("211", "" + order.getAdjustedAuxPrice()); // Trailing amount

				// A trailing order's trigger is the ask for buys or the bid for sells. A limit
				// parent's limit price or a stop parent's stop price replaces it.
				LiveTicker ticker = LiveTicker.get(inst);
				float price = order.isBuy() ? ticker.getAskPrice() : ticker.getBidPrice();

				if (parent != null) {
					if (parent.isLimit()) {
						price = parent.getLimitPrice();
					}
					else if (parent.isStop()) {
						price = parent.getAuxPrice();
					}
				}
				msg.put("839", "" + price); // Trigger price
				break;
		}

		TIF tif = order.getAdjustedTif();
		// A missing time in force defaults to GTC. A market order with anything other than DAY,
		// ATC or ATO is sent as DAY, so MKT with GTC goes out as DAY.
		if (tif == null) tif = TIF.GTC;

		if (order.getType() == OrderType.MKT && !CommonUtil.isOneOf(tif, new Object[]{TIF.DAY, TIF.ATC, TIF.ATO})) {
			tif = TIF.DAY;
		}

		switch(tif) {
			case DAY:
				msg.put("59", "0"); //0=Day, 1=Day + , G=GTC, 2=ATO, 3=IOC, 4=FOK, 6=GTD 7=ATC
				break;
			case DAY_PLUS:
				msg.put("59", "1");
				break;
			case GTC:
				msg.put("59", "G");
				break;
			case ATO:
				msg.put("59", "2");
				break;
			case IOC:
				msg.put("59", "3");
				break;
			case GTD:
				msg.put("59", "6");
				msg.put("126", orderSession.formatTime(order.getAdjustedGTD().getTime())); // Expire Time
				break;
			case ATC:
				msg.put("59", "7");
				break;
			case FOK:
				msg.put("59", "4");
				break;
		}
		// Tag 60 carries the service clock time, formatted by the order session.
		msg.put("60", orderSession.formatTime(getCurrentTime()));
		msg.put("76", "MBTX");

		// Options also send expiry month, put/call flag and strike alongside the symbol.
		if (inst.isOption()) {
			msg.put("200", CommonUtil.formatDate(inst.getExpiryTime(), "yyyyMM", CommonUtil.DEFAULT_TZ)); // Expire Month
			msg.put("201", inst.getOptionType() == OptionType.PUT ? "0" : "1"); // Put/Call
			msg.put("202", "" + inst.getStrikePrice()); // Strike
		}

		// Sending while holding the tag lock means a reply cannot notify before wait starts. Wait
		// ends after 60 seconds, and a timeout with no recorded text counts as success.
		synchronized(tag) {
			orderSession.sendMessage(msg);
			try {
				tag.wait(60000);
			}
			catch(Exception e) {}
		}

		// Only onOrderUpdate and onBusinessReject2 record text here. A plain execution report
		// wakes the waiter with no entry, which means success; non-empty text becomes an
		// exception.
		synchronized(orderResponses) {
			String s = (String)orderResponses.remove(tag);
			if (!CommonUtil.isEmpty(s)) throw new MWException(ErrorCode.E_PLACE_ORDER, s);
		}

		// Pending edits are committed and the directory is told only after the reply, or the
		// timeout, without recorded error text.
		order.commitChanges();
		OrderDirectory.orderModified(order.getOrderId());
	}

	@Override
	@SneakyThrows
	public void cancelOrder(MWOrder order) {
		String sym = order.getAcctInstrument().getSymbol(getSourceType()).toUpperCase();

		Map msg = new LinkedHashMap();
		msg.put("35", "F");
		msg.put("1", order.getAccountID());
		// Tag 11 is the order's tag, or its order id when the tag is empty. Tag 10017 carries the
		// original order id.
		if (!CommonUtil.isEmpty(order.getTag())) msg.put("11", order.getTag());
		else msg.put("11", order.getOrderId());
		msg.put("37", order.getOrderId());
		// Cancel sends the order's raw quantity, while placeOrder and modifyOrder send the
		// adjusted quantity.
		msg.put("38", "" + Math.round(order.getQuantity()));
		msg.put("54", getSideCode(order)); // 1=buy 2=sell 5=short
		msg.put("55", sym);
		msg.put("60", orderSession.formatTime(getCurrentTime()));
		msg.put("76", "MBTX");
		msg.put("10017", order.getOrigOrderId());

		String tag = order.getTag();
		// The wait key is the tag, falling back to the original order id. A reject is seen only if
		// it was recorded under this same value.
		if (CommonUtil.isEmpty(tag)) tag = order.getOrigOrderId();
		tag = tag.intern();

		synchronized(tag) {
			orderSession.sendMessage(msg);
			try {
				tag.wait(60000);
			}
			catch(Exception e) {}
		}

		synchronized(orderResponses) {
			String s = (String)orderResponses.remove(tag);
			if (!CommonUtil.isEmpty(s)) throw new MWException(ErrorCode.E_CANCEL_ORDER, s);
		}
	}

	@Override
	public void modifyOrder(MWOrder order) throws MWException {
		MWInstrument inst = order.getAcctInstrument();
		String sym = inst.getSymbol(getSourceType()).toUpperCase();

		Map msg = new LinkedHashMap();
		msg.put("35", "G");
		msg.put("1", order.getAccountID());
		msg.put("11", order.getTag()); // Unique Tag of this order
		msg.put("10017", order.getOrigOrderId()); // Original order id
		msg.put("37", order.getOrderId()); // Cancel/Replace Order ID
		msg.put("38", "" + Math.round(order.getAdjustedQuantity())); // Qty
		LiveTicker ticker = LiveTicker.get(inst);
		switch(order.getType()) {
			case MKT:
				msg.put("40", "1"); //1=Market 2=Limit 3=Stop 4=Stop Limit
				break;
			case LMT:
				msg.put("40", "2"); //1=Market 2=Limit 3=Stop 4=Stop Limit
				msg.put("44", "" + order.getAdjustedLimitPrice()); //Price per unit
				break;
			case LIT:
				msg.put("40", "z");
				msg.put("44", "" + order.getAdjustedLimitPrice()); // Price per unit
				msg.put("99", "" + order.getAdjustedAuxPrice()); // Stop per unit
				break;
			case STP:
				msg.put("40", "3"); //1=Market 2=Limit 3=Stop 4=Stop Limit
				msg.put("99", "" + order.getAdjustedAuxPrice()); // Stop per unit
				// A stop on a stock also sends a limit price equal to the current ask for buys or
				// bid for sells.
				if (inst.isStock()) {
					msg.put("44", "" + (order.isBuy() ? ticker.getAskPrice() : ticker.getBidPrice())); //Price per unit
				}
				break;
			case STPLMT:
				msg.put("40", "4"); //1=Market 2=Limit 3=Stop 4=Stop Limit
				msg.put("44", "" + order.getAdjustedLimitPrice()); //Price per unit
				msg.put("99", "" + order.getAdjustedAuxPrice()); // Stop per unit
				break;
			case TRAIL:
				msg.put("40", "P"); //1=Market 2=Limit 3=Stop P=Trail 4=Stop Limit
				msg.put("211", "" + order.getAdjustedAuxPrice()); // Trailing amount
				break;
		}
		switch(order.getAdjustedTif()) {
			case DAY:
				msg.put("59", "0"); //0=Day, 1=Day + , G=GTC, 2=ATO, 3=IOC, 4=FOK, 6=GTD 7=ATC
				break;
			case DAY_PLUS:
				msg.put("59", "1");
				break;
			case GTC:
				msg.put("59", "G");
				break;
			case ATO:
				msg.put("59", "2");
				break;
			case IOC:
				msg.put("59", "3");
				break;
			case GTD:
				msg.put("59", "6");
				msg.put("126", orderSession.formatTime(order.getAdjustedGTD().getTime())); // Expire Time
				break;
			case ATC:
				msg.put("59", "7");
				break;
			case FOK:
				msg.put("59", "4");
				break;
		}
		msg.put("54", getSideCode(order));
		msg.put("55", sym); // Symbol
		msg.put("60", orderSession.formatTime(getCurrentTime()));
		msg.put("76", "MBTX");

		String tag = order.getTag();
		if (CommonUtil.isEmpty(tag)) tag = order.getOrigOrderId();
		tag = tag.intern();

		synchronized(tag) {
			orderSession.sendMessage(msg);
			try {
				tag.wait(60000);
			}
			catch(Exception e) {}
		}

		synchronized(orderResponses) {
			String s = (String)orderResponses.remove(tag);
			if (!CommonUtil.isEmpty(s)) throw new MWException(ErrorCode.E_MODIFY_ORDER, s);
		}

		order.commitChanges();
		OrderDirectory.orderModified(order.getOrderId());
	}

	@Override
	public void resetAccountOrders() {
		// Under the service lock, pending reply texts and deferred reports are discarded, then an
		// order status request (35=AF, 585=7, all orders in FIX) is sent for each account with its
		// own sequence number.
		synchronized(this) {
			synchronized(orderResponses) {
				orderResponses.clear();
			}
			deferredExecReports.clear();
			for(Account acct : (List<Account>)getAccounts()) {
				Map msg = new LinkedHashMap();
				msg.put("35", "AF");
				msg.put("1", acct.getAccountID());
				msg.put("17", "1");
				msg.put("584", "" + messageSeq++);
				msg.put("585", "7");
				orderSession.sendMessage(msg);
			}
		}
	}


	@Override
	public void refreshAccountData() {
		// The account, position and order refresh entry points share one throttle, so a call
		// within a second of any other refresh does nothing.
		if (isRefreshDue()) {
			refreshAccounts();
		}
	}

	@Override
	public void refreshPositionData() {
		if (isRefreshDue()) {
			refreshAccounts();
		}
	}

	@Override
	public void refreshOrderData() {
		if (isRefreshDue()) {
			// Order refresh calls prepareRefresh before the account batch and only when a refresh
			// is due.
			prepareRefresh();
			refreshAccounts();
		}
	}

	/**
	 * The request-status and account-request-id accessors lock their own maps, so message handlers
	 * and requesters can reach them from different threads.
	 */
	String getRequestStatus(String reqId) {
		synchronized(requestStatuses) {
			return (String)requestStatuses.get(reqId);
		}
	}

	void setRequestStatus(String reqId, String status) {
		synchronized(requestStatuses) {
			requestStatuses.put(reqId, status);
		}
	}

	String getAccountRequestId(String acctId) {
		synchronized(accountRequestIds) {
			return (String)accountRequestIds.get(acctId);
		}
	}

	void setAccountRequestId(String acctId, String reqId) {
		synchronized(accountRequestIds) {
			accountRequestIds.put(acctId, reqId);
		}
	}

	/**
	 * Types "1" and "4" both become quote updates, "2" updates depth, "3" is ignored, and "N" (a
	 * symbol lookup reply) is tested separately after the others.
	 */
	void handleServerMessage(Response resp) {
		if (resp == null) return;
		if (CommonUtil.isEqual(resp.type, "1")) { // quote
			String symbol = resp.getField("1003");
			MWInstrument inst = MWInstrument.get(symbol, getSourceType());
			// Quotes for unknown instruments or for tickers with no LiveTicker are dropped.
			if (inst == null) return;
			LiveTicker ticker = LiveTicker.get(inst);
			if (ticker == null) return;

			QuoteUpdate q = new QuoteUpdate(ticker);
			String date = "", time = "";
			// Each present tag sets its field on the update, and unknown tags are ignored. Prices
			// are rounded to the instrument's tick; sizes and volumes are parsed as integers.
			for(String tag: (Set<String>)resp.fields.keySet()) {
				String value = resp.getField(tag);
				switch(tag) {
					case "2002":
						q.lastPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2003":
						q.highPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2004":
						q.lowPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2005":
						q.dayVolume = CommonUtil.parseInt(value);
						break;
					case "2006":
						q.lastSize = CommonUtil.parseInt(value);
						break;
					case "2007":
						q.tradeVolume = CommonUtil.parseInt(value);
						break;
					case "2008":
						q.bidPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2009":
						q.askPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2010":
						q.closePrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2011":
						q.midPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2012":
						q.volumeChange = CommonUtil.parseLong(value);
						break;
					case "2014": // Last Trade Time
						time = value;
						break;
					case "2015": // Last Trade Date
						date = value;
						break;
					case "2048":
						break;
					case "2049":
						break;
					case "2037":
						q.priceChange = CommonUtil.parseLong(value);
						break;
					case "2047":
						q.prevClose = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2046":
						q.openPrice = inst.round(CommonUtil.parseFloat(value));
						break;
				}
			}

			// The trade time is set only when both date and time arrived, and is parsed as "date
			// time"; a parse failure leaves 0.
			if (!CommonUtil.isEmpty(date) && !CommonUtil.isEmpty(time)) {
				q.time = parseQuoteTime2(date + " " + time);
			}
			validateQuote(inst, symbol, q);
			quoteUpdated(q);
		}
		else if (CommonUtil.isEqual(resp.type, "2")) { // market depth
			MWInstrument inst = MWInstrument.get(resp.getField("1003"), getSourceType());
			LiveTicker ticker = LiveTicker.get(inst);
			if (ticker == null) return;
			MarketDepth dom = getMarketDepth(ticker);
			if (inst == null || dom == null) return;

			// Depth side is ask when tag 2017 equals "20011"; any other value is treated as bid.
			boolean ask = CommonUtil.isEqual(resp.getField("2017"), "20011"); // 20011 = Ask
			float price = inst.round(CommonUtil.parseFloat(resp.getField("2018")));
			int size = CommonUtil.parseInt(resp.getField("2019"));
			String mpid = resp.getField("2016");
			if (!CommonUtil.isEmpty(mpid) && mpid.indexOf(':') > 0) {
				mpid = mpid.substring(0, mpid.indexOf(':'));
			}


			// The size is set at that price level on the chosen side, then depth listeners are
			// notified.
			if (ask) {
				dom.setAskSize(price, size);
			}
			else {
				dom.setBidSize(price, size);
			}
			depthUpdated(ticker);
		}
		else if (CommonUtil.isEqual(resp.type, "3")) {
			// ignored
		}
		else if (CommonUtil.isEqual(resp.type, "4")) {
			String symbol = resp.getField("1003");
			MWInstrument inst = MWInstrument.get(symbol, getSourceType());
			if (inst == null) return;
			LiveTicker ticker = LiveTicker.get(inst);
			if (ticker == null) return;

			QuoteUpdate q = new QuoteUpdate(ticker);
			String date = "", time = "";
			for(String tag: (Set<String>)resp.fields.keySet()) {
				String value = resp.getField(tag);
				switch(tag) {
					case "2002":
						q.lastPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2003":
						q.highPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2004":
						q.lowPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2005":
						q.dayVolume = CommonUtil.parseInt(value);
						break;
					case "2006":
						q.lastSize = CommonUtil.parseInt(value);
						break;
					case "2007":
						q.tradeVolume = CommonUtil.parseInt(value);
						break;
					case "2008":
						q.bidPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2009":
						q.askPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2010":
						q.closePrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2011":
						q.midPrice = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2012":
						q.volumeChange = CommonUtil.parseLong(value);
						break;
					case "2014": // Last Trade Time
						time = value;
						break;
					case "2015": // Last Trade Date
						date = value;
						break;
					case "2037":
						q.priceChange = CommonUtil.parseLong(value);
						break;
					case "2047":
						q.prevClose = inst.round(CommonUtil.parseFloat(value));
						break;
					case "2046":
						q.openPrice = inst.round(CommonUtil.parseFloat(value));
						break;
				}
			}
			if (!CommonUtil.isEmpty(date) && !CommonUtil.isEmpty(time)) {
				q.time = parseQuoteTime2(date + " " + time);
			}
			validateQuote(inst, symbol, q);
			quoteUpdated(q);
		}

		if (CommonUtil.isEqual(resp.type, "N")) { // symbol information
			String symbol = resp.getField("1003");
			MWInstrument inst = MWInstrument.get(symbol, getSourceType());
			// For an unknown instrument the reply is stored and all threads waiting in
			// lookupInstrument are woken. lookupInstrument takes the key and pendingLookups locks
			// one after the other, never nested, so this nesting cannot deadlock with it.
			if (inst == null) {
				synchronized(pendingLookups) {
					pendingLookups.put(symbol, resp);
					String key = (symbol.toUpperCase() + ":TKLOOKUP").intern();
					synchronized(key) {
						key.notifyAll();
					}
				}
			}
			else if (inst.getSourceType() == getSourceType()) {
				String title = resp.getField("2021");
				String exchange = resp.getField("2022");
				String currency = resp.getField("2026");

				if (CommonUtil.isEqual(exchange, "CMEm")) exchange = "CME";
				boolean changed = false;
				if (!CommonUtil.isEmpty(title) && !CommonUtil.isEqual(title, inst.getDescription())) {
					inst.setSourceDescription(title);
					changed = true;
				}

				if (!CommonUtil.isEmpty(exchange) && !CommonUtil.isEqual(exchange, inst.getExchange())) {
					inst.setExchange(exchange);
					changed = true;
				}

				if (!CommonUtil.isEmpty(currency) && !CommonUtil.isEqual(currency, inst.getCurrency())) {
					inst.setCurrency(currency);
					changed = true;
				}

				if (changed) {
					try {
						MWInstrument.update(inst);
					}
					catch(Exception e) {}
				}
			}
		}
	}

	/**
	 * An invalid last price is replaced by the one from getLastPrice. If that is still invalid the
	 * update is left as is. Otherwise a trade is flagged when the trade volume is positive or the
	 * price moved: with 10.00 from getLastPrice, a quote at 10.01 with volume 0 becomes a trade of
	 * size 0.
	 */
	private void validateQuote(MWInstrument inst, String symbol, QuoteUpdate q) {
		float lastPrice = getLastPrice(inst, q.lastPrice);

		if (!inst.isValueValid(q.lastPrice)) q.lastPrice = lastPrice;
		if (!inst.isValueValid(q.lastPrice)) return;
		if (q.tradeVolume < 0) q.tradeVolume = 0;

		if (q.tradeVolume > 0 || (inst.isValueValid(lastPrice) && lastPrice != q.lastPrice)) {
			q.trade = true;
			q.tradeSize = q.tradeVolume;
		}
	}

	void handleFixMessage(Map msg) {
		String msgType = (String)msg.get("35");
		if (CommonUtil.isEmpty(msgType)) {
			CommonUtil.logger.warning("MBAllOSService::onMsg() missing message type 35: " + FixConnection.toFixString(msg));
			return;
		}
		switch(msgType) {
			case "j": // Business Reject (used for orders)
				onBusinessReject2(msg);
				break;

			case "9": // Cancel Reject
				// Cancel rejects that arrive during a replay batch are dropped.
				if (batchDepth == 0) onOrderUpdate(msg);
				break;
			case "8":
				// During a batch, only reports with exec type 1, 2 or F are kept, the latest per
				// original order id, and all others are dropped. Outside a batch each report is
				// handled at once.
				if (batchDepth > 0) {
					String origId = (String)msg.get("10017");
					if (CommonUtil.isOneOf((String)msg.get("150"), new String[]{"1", "2", "F"})) {
						deferredExecReports.put(origId, msg);
					}
				}
				else {
					onExecReport2(msg);
				}
				break;
			case "p": // Position report
				onPositionReport2(msg);
				break;
			case "0":
				// Tag 52 sending time on a "0" message sets the clock offset as server time minus
				// local time, so a server 2000 ms ahead gives +2000.
				long time = orderSession.parseTime2((String)msg.get("52"));
				if (time > 0) setTimeOffset(time - System.currentTimeMillis());
				break;
			case "x":
				// BEGIN opens a replay: it clears this service's orders and any deferred reports.
				// The END that brings depth back to 0 replays the deferred reports and schedules a
				// full order status request 500 ms later. BEGIN, BEGIN, END leaves depth 1, so
				// reports are still deferred.
				String type = (String)msg.get("58");
				if (CommonUtil.isEqual(type, "BEGIN")) {
					batchDepth++;
					OrderDirectory.clearOrders(this);
					deferredExecReports.clear();
				}
				else if (CommonUtil.isEqual(type, "END")) {
					if (batchDepth > 0) {
						batchDepth--;
						if (batchDepth == 0) {
							for(String key : (Set<String>)deferredExecReports.keySet()) {
								onExecReport2((Map)deferredExecReports.get(key));
							}
							deferredExecReports.clear();
							AsyncRunner.schedule(() -> resetAccountOrders(), 500L);
						}
					}
				}
				// Every "x" message, including one with other text, clears all pending reply
				// texts.
				synchronized(orderResponses) {
					orderResponses.clear();
				}
				break;
			// These message types are received and deliberately ignored.
			case "AF":
				break;
			case "AB":
				break;
			case "D":
				break;
			case "G":
				break;
			case "F":
				break;
			case "t":
			case "T":
				// The pseudo-account "CLIENTLOADED" is skipped. Unknown account ids create a new
				// Account, and each field is applied only if present, so partial messages keep
				// earlier values.
				String accountId = (String)msg.get("1");
				if (CommonUtil.isEqualIgnoreCase(accountId, "CLIENTLOADED")) break;

				Account acct = findAccount(accountId);
				if (acct == null) acct = new Account(accountId);
				if (!CommonUtil.isEmpty((String)msg.get("15"))) acct.setBaseCurrency((String)msg.get("15"));
				if (!CommonUtil.isEmpty((String)msg.get("10002"))) acct.setBuyingPower(CommonUtil.parseDouble((String)msg.get("10002")));
				// Type "1" is Cash, "2" is US Margin (stocks, options, futures), "6" is DVP, and
				// "20" is Forex (cash instruments). Other codes keep only the raw type.
				if (!CommonUtil.isEmpty((String)msg.get("10005"))) {
					String s = (String)msg.get("10005");
					acct.setType(s);
					if (CommonUtil.isEqual(s, "1")) acct.setTypeDesc("Cash");
					if (CommonUtil.isEqual(s, "2")) {
						acct.setTypeDesc("US Margin");
						acct.addSupportedType(InstrumentType.STOCK);
						acct.addSupportedType(InstrumentType.OPTION);
						acct.addSupportedType(InstrumentType.FUTURE);
					}
					if (CommonUtil.isEqual(s, "6")) acct.setTypeDesc("DVP");
					if (CommonUtil.isEqual(s, "20")) {
						acct.setTypeDesc("Forex");
						acct.addSupportedType(InstrumentType.CASH);
					}
				}
				if (!CommonUtil.isEmpty((String)msg.get("10006"))) acct.setOvernightBuyingPower(CommonUtil.parseDouble((String)msg.get("10006")));
				if (!CommonUtil.isEmpty((String)msg.get("10009"))) acct.setAccountValue(CommonUtil.parseDouble((String)msg.get("10009")));
				if (!CommonUtil.isEmpty((String)msg.get("10018"))) acct.setAccountCredit(CommonUtil.parseDouble((String)msg.get("10018")));
				if (!CommonUtil.isEmpty((String)msg.get("10031"))) acct.setMarginRate(CommonUtil.parseDouble((String)msg.get("10031")));
				if (!CommonUtil.isEmpty((String)msg.get("10032"))) acct.setExcessEquity(CommonUtil.parseDouble((String)msg.get("10032")));
				if (!CommonUtil.isEmpty((String)msg.get("10040"))) acct.setMorningExcessEquity(CommonUtil.parseDouble((String)msg.get("10040")));
				if (!CommonUtil.isEmpty((String)msg.get("10048"))) acct.setOvernightExcessEquity(CommonUtil.parseDouble((String)msg.get("10048")));

				// The request id is stored so a later "B" message can be traced back to this
				// account.
				if (!CommonUtil.isEmpty((String)msg.get("217"))) {
					setAccountRequestId(acct.getAccountID(), (String)msg.get("217"));
				}
				accountUpdated(acct);
				break;
			case "5":
				break;
			case "B":
				String reqId = (String)msg.get("217");
				String status = getRequestStatus(reqId);
				// A "B" message with 216=1, whose request status is "9", re-requests data for
				// every account whose last request id matches.
				if (CommonUtil.isEqual((String)msg.get("216"), "1")) {
					if (CommonUtil.isEqual(status, "9")) {
						for(Account account : (List<Account>)getAccounts()) {
							if (CommonUtil.isEqual(getAccountRequestId(account.getAccountID()), reqId)) {
								requestAccountUpdate(account);
							}
						}
					}
				}
				break;
		}
	}

	void onPositionReport2(Map resp) {
		String accountId = (String)resp.get("1");
		String symbol = (String)resp.get("55");
		int quantity = CommonUtil.parseInt((String)resp.get("53"));
		MWInstrument inst = MWInstrument.get(symbol, getSourceType());
		try {
			// An unknown symbol is resolved through lookupInstrument, which may block up to 5
			// seconds for the quote server's reply.
			if (inst == null) inst = lookupInstrument(symbol, null, null, null);
			if (inst == null) {
				CommonUtil.logger.warning("MBAllOSService::onPositionReport() instrument not found for POSITION: " + symbol);
				return;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			return;
		}

		Position pos = PositionDirectory.findByInstrument(inst, accountId);

		// A flat report for a position that does not exist is ignored. A new position is created,
		// an existing one that rounds to zero is removed, and any other is updated.
		if (pos == null && quantity == 0) return;
		boolean isNew = (pos == null);
		if (pos == null) pos = new Position(symbol, accountId, "", LiveTicker.get(inst), true, getServiceId());
		pos.setAvgPrice(CommonUtil.parseFloat((String)resp.get("6")));
		pos.setQuantity(quantity);
		pos.setCommission(CommonUtil.parseDouble((String)resp.get("12")));
		// Unrealized P&L and market value are recomputed after average price and quantity are set;
		// then tag 10008 sets the P&L field directly.
		pos.updateUnrealizedPnL();
		pos.updateMarketValue();
		pos.setPnl(CommonUtil.parseDouble((String)resp.get("10008")));
		String tradeDate = (String)resp.get("75");
		if (!CommonUtil.isEmpty(tradeDate)) {
			try {
				// The trade date is read as yyyyMMdd. A bad value is logged and the position is
				// still saved, without an open time.
				pos.setOpenTime(CommonUtil.parseDate(tradeDate, "yyyyMMdd").getTime());
			}
			catch(Exception e) {
				CommonUtil.logger.warning("MBAllOSService::onPositionReport() bad trade date: " + tradeDate);
			}
		}

		if (isNew) PositionDirectory.created(pos);
		else if (Math.round(pos.getQuantity()) == 0) PositionDirectory.remove(pos);
		else PositionDirectory.updated(pos);
	}

	/**
	 * Handles cancel rejects. The order is found by order id, then tag, then original id. Its text
	 * is stored under the tag and the original id so a waiter keyed on either sees it; empty text
	 * counts as success. For an unknown order nothing is recorded or woken, and the waiter runs
	 * until its 60-second timeout.
	 */
	void onOrderUpdate(Map resp) {
		String orderId = (String)resp.get("37");
		String tag = (String)resp.get("11");
		String origId = (String)resp.get("10017");
		String text = (String)resp.get("58");

		MWOrder order = OrderDirectory.findOrder(orderId);
		if (order == null && !CommonUtil.isEmpty(tag)) order = OrderDirectory.findByTag(tag);
		if (order == null && !CommonUtil.isEmpty(origId)) order = OrderDirectory.findByOrigId(origId);
		if (order == null) return;
		synchronized(orderResponses) {
			orderResponses.put(tag, text);
			if (!CommonUtil.isEmpty(origId)) orderResponses.put(origId, text);
		}

		notifyOrderWaiters(order);
	}

	void onBusinessReject2(Map resp) {
		String type = (String)resp.get("372");
		String reason = (String)resp.get("380");
		String text = (String)resp.get("58");
		// Only rejects of submit, cancel or replace requests are matched to orders. Tag 379 is
		// looked up as order id, original id and tag in turn.
		if (CommonUtil.isOneOf(type, new String[]{"F", "D", "G"})) { // cancel/replace control
			// D = Submit, F = Cancel, G = Replace
			String orderId = (String)resp.get("379");
			if (CommonUtil.isEmpty(orderId)) return;

			MWOrder order = OrderDirectory.findOrder(orderId);
			if (order == null) order = OrderDirectory.findByOrigId(orderId);
			if (order == null) order = OrderDirectory.findByTag(orderId);
			if (order == null) return;

			// Missing text gets a default for cancel and submit rejects. A replace reject without
			// text stays empty, which a waiter treats as success.
			if (CommonUtil.isEmpty(text)) {
				if (CommonUtil.isEqual(type, "F")) text = "Cancel Rejected: " + reason;
				else if (CommonUtil.isEqual(type, "D")) text = "Submit Rejected: " + reason;
			}

			// The text is stored under the tag 379 value. The waiter reads only its own key, so it
			// sees this text only when that key equals the value.
			synchronized(orderResponses) {
				orderResponses.put(orderId, text);
			}
			notifyOrderWaiters(order);
			return;
		}

		CommonUtil.logger.warning("TKService::onBusinessReject() unhandled message: " + FixConnection.toFixString(resp));
	}

	/**
	 * Updates or creates an order from an execution report, records fills in trade history,
	 * handles cancels, rejects and retries, and finally wakes any thread waiting on the order.
	 */
	void onExecReport2(Map resp) {
		String accountId = (String)resp.get("1");
		String symbol = (String)resp.get("55");
		String state = (String)resp.get("150");
		String origId = (String)resp.get("10017");
		System.err.println("ExecReport: " + symbol + " " + origId + " 150=" + state + " 39=" + (String)resp.get("39") + " 44=" + (String)resp.get("44") + " 99=" + (String)resp.get("99") + " 839=" + (String)resp.get("839") + " 211=" + (String)resp.get("211") + " 640=" + (String)resp.get("640") + " 10004=" + (String)resp.get("10004") + " 77=" + (String)resp.get("77") + " 10073=" + (String)resp.get("10073") + " 583=" + (String)resp.get("583") + " 6=" + (String)resp.get("6"));

		if (CommonUtil.isOneOf(state, new String[]{"E", "6", "A"})) return; // E = Pending Replace, 6 = Pending Cancel, A = Pending New

		MWInstrument inst = MWInstrument.get(symbol, getSourceType());
		try {
			if (inst == null) inst = lookupInstrument(symbol, null, null, null);
			if (inst == null) {
				CommonUtil.logger.warning("MBAllOSService::onExecReport() instrument not found for trade: " + symbol);
				return;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			return;
		}

		String orderId = (String)resp.get("37");
		String tag = (String)resp.get("11");
		long time = orderSession.parseTime2((String)resp.get("60"));
		float avgPrice = CommonUtil.parseFloat((String)resp.get("6"));
		int lastQty = CommonUtil.parseInt((String)resp.get("32"));
		int cumQty = CommonUtil.parseInt((String)resp.get("14"));
		int leftQty = CommonUtil.parseInt((String)resp.get("151"));
		int orderQty = CommonUtil.parseInt((String)resp.get("38"));
		// When tag 38 is missing or zero, the remaining quantity (151) becomes the order quantity.
		if (orderQty == 0) orderQty = CommonUtil.parseInt((String)resp.get("151"));
		float lastPx = CommonUtil.parseFloat((String)resp.get("31"));
		// A zero average price falls back to the last fill price.
		if (avgPrice == 0 && lastPx != 0) avgPrice = lastPx;
		double commission = CommonUtil.parseDouble((String)resp.get("12"));
		OrderAction side = convertSide2((String)resp.get("54"));
		OrderType type = convertOrderType3((String)resp.get("40"));
		String statusCode = (String)resp.get("39");
		OrderStatus status = convertOrderStatus3(statusCode);
		double tradePnl = CommonUtil.parseDouble((String)resp.get("10004"));
		String openClose = (String)resp.get("77");
		String parentId = (String)resp.get("10073");
		String ocaId = (String)resp.get("583");

		// The order is found by order id, then tag, then the original id tried both as an order id
		// and as an original id.
		MWOrder order = OrderDirectory.findOrder(orderId);
		if (order == null && !CommonUtil.isEmpty(tag)) order = OrderDirectory.findByTag(tag);
		if (order == null && !CommonUtil.isEmpty(origId)) {
			order =  OrderDirectory.findOrder(origId);
			if (order == null) order = OrderDirectory.findByOrigId(origId);
		}

		// The trade id joins account, symbol, order id and time. Each fill is registered once,
		// even when no matching order exists.
		String tradeId = accountId + ":" + symbol + ":" + orderId + ":" + time;
		if (CommonUtil.isOneOf(status, new Object[]{OrderStatus.FILLED, OrderStatus.PARTIALLY_FILLED}) && !TradeHistoryDirectory.exists(inst, accountId, tradeId)) {
			TradeHistoryDirectory.register(inst, tradeId, tradeId, accountId, getUsername(), null, orderId, time, inst.getExchange(getSourceType()), side, lastQty, lastPx, commission, CommonUtil.isEqual(openClose, "O"), tradePnl);
		}

		// Reports for unknown orders create an order only when submitted or suspended; others are
		// dropped after the fill is recorded.
		if (order == null && !CommonUtil.isOneOf(status, new Object[]{OrderStatus.SUBMITTED, OrderStatus.SUSPENDED})) return;
		if (order != null) {
			// Fill reports for an order already marked filled change nothing further.
			if (order.isFilled() && CommonUtil.isOneOf(status, new Object[]{OrderStatus.FILLED, OrderStatus.PARTIALLY_FILLED})) return;
			// Canceled, expired or busted reports cancel the order in the directory, except status
			// code "8", which convertOrderStatus3 maps to BUSTED and which continues to the reject
			// handling. A second cancel is logged and ignored.
			if (CommonUtil.isOneOf(status, new Object[]{OrderStatus.CANCELED, OrderStatus.EXPIRED, OrderStatus.BUSTED}) && !CommonUtil.isEqual(statusCode, "8")) {
				if (order.isCancelled()) {
					CommonUtil.logger.warning("onExecReport() ignoring duplicate canceled status: " + status);
					return;
				}
				OrderDirectory.cancelOrder(order.getOrderId());
				notifyOrderWaiters(order);
				return;
			}
		}


		// A rejection whose text contains "not in acceptable state" resubmits the order once,
		// after 1.5 seconds, on a background thread. If the order is already in retryOrders it
		// falls through and is marked rejected.
		if (CommonUtil.isEqual(state, "8")) {
			String rejectText = (String)resp.get("58");
			if (!CommonUtil.isEmpty(rejectText)) {
				if (CommonUtil.indexOf(rejectText, "not in acceptable state") >= 0) {
					if (!retryOrders.contains(order)) {
						CommonUtil.logger.warning("ExecReport: retrying order: " + rejectText + " order: " + order);
						retryOrders.add(order);
						final MWOrder order2 = order;
						AsyncRunner.execute((AsyncTask) () -> {
							try {
								Thread.sleep(1500);
							}
							catch(Exception e) {}
							placeOrder(order2);
						});
						return;
					}
				}
			}
		}
		// Processing any other report for the order removes it from the retry list, so a later
		// rejection may retry it again.
		retryOrders.remove(order);
		boolean isNew = (order == null);
		if (order == null) {
			order = new MWOrder(accountId, orderId, LiveTicker.get(inst), side, type, status);
		}

		// Tag and original id are filled only when missing, while the ticket always takes the
		// report's original id. A parent id marks the order as not an entry order.
		if (CommonUtil.isEmpty(order.getTag())) order.setTag(tag);
		if (!CommonUtil.isEmpty(origId) && CommonUtil.isEmpty(order.getOrigOrderId())) order.setOrigOrderId(origId);
		order.setTicket(origId);
		if (!CommonUtil.isEmpty(parentId)) order.setEntryOrder(false);
		order.setStatusCode((String)resp.get("39"));

		// dirty collects whether anything visible changed; it decides below whether the directory
		// is told the order was modified.
		boolean dirty = false;
		if (order.isNew()) {
			dirty = true;
		}
		if (!CommonUtil.isEmpty(parentId)) {
			dirty |= (!CommonUtil.isEqual(order.getParentId(), parentId));
			order.setParentId(parentId);
		}
		if (!CommonUtil.isEmpty(ocaId)) {
			dirty |= (!CommonUtil.isEqual(order.getOCAId(), ocaId));
			order.setOCAId(ocaId);
		}

		// Filled quantity, remaining quantity and average price each update the last fill time
		// when they change. A change in remaining quantity updates it only if something has been
		// filled.
		if (cumQty != order.getFilled()) {
			order.setFilled(cumQty);
			dirty = true;
			order.setLastFillTime(time);
		}
		if (leftQty != order.getRemaining()) {
			order.setRemaining(leftQty);
			dirty = true;
			if (order.getFilled() > 0) order.setLastFillTime(time);
		}
		if (avgPrice != order.getAvgFillPrice()) {
			order.setAvgFillPrice(avgPrice);
			dirty = true;
			order.setLastFillTime(time);
		}

		TIF tif = convertTif((String)resp.get("59"));
		// When neither the report nor the order has a time in force, cash instruments default to
		// GTC and all others to DAY.
		if (order.getTif() == null && tif == null) {
			if (inst.isCash()) tif = TIF.GTC;
			else tif = TIF.DAY;
		}
		if (tif != null && tif != order.getTif()) {
			order.setTif(tif);
			dirty = true;
		}
		// For GTD the expiry comes from tag 126 and is updated only when it parses to a non-zero
		// time that differs.
		if (tif == TIF.GTD) {
			long timeGTD = orderSession.parseTime2((String)resp.get("126"));
			if (timeGTD != 0 && (order.getGTD() == null || timeGTD != order.getGTD().getTime())) {
				order.setGTD(new Date(timeGTD));
				dirty = true;
			}
		}

		if (orderQty != Math.round(order.getQuantity())) {
			order.setQuantity(orderQty);
			dirty = true;
		}
		if (CommonUtil.isEqual(state, "8")) {
			order.setRejected(true);
			order.setRejectCode("REJECTED");
			// Reject codes 0 to 6 from tag 103 are turned into readable reasons; other codes keep
			// only the numeric code. Text in tag 58 overrides the reason.
			if (!CommonUtil.isEmpty((String)resp.get("103"))) {
				int code = CommonUtil.parseInt((String)resp.get("103"));
				order.setRejectCode(code);
				switch(code) {
					case 0:
						order.setRejectReason("Broker Option");
						break;
					case 1:
						order.setRejectReason("Unknown symbol");
						break;
					case 2:
						order.setRejectReason("Exchange closed");
						break;
					case 3:
						order.setRejectReason("Order exceeds limit");
						break;
					case 4:
						order.setRejectReason("Too late to enter");
						break;
					case 5:
						order.setRejectReason("Unknown Order");
						break;
					case 6:
						order.setRejectReason("Duplicate Order");
						break;
				}
			}
			String msgRejectedOrder = (String)resp.get("58");
			if (!CommonUtil.isEmpty(msgRejectedOrder)) order.setRejectReason(msgRejectedOrder);
			CommonUtil.logger.warning("onExecReport() order rejected: " + order.getRejectCode() + " reason: " + order.getRejectReason());
		}
		if (status == OrderStatus.SUBMITTED) {
			order.setOrderDate(new Date(time));
		}

		// Update order prices based on order type
		float stopPrice = inst.round(CommonUtil.parseFloat((String)resp.get("99"))); // StopPx
		float limitPrice = inst.round(CommonUtil.parseFloat((String)resp.get("44"))); // LimitPx
		switch(type) {
			case LMT:
				if (limitPrice != order.getLimitPrice()) {
					order.setLimitPrice(limitPrice);
					dirty = true;
				}
				break;
			case LIT:
				if (limitPrice != order.getLimitPrice()) {
					order.setLimitPrice(limitPrice);
					dirty = true;
				}
				if (stopPrice != order.getStopPrice()) {
					order.setStopPrice(stopPrice);
					dirty = true;
				}
				break;
			case STP:
				if (stopPrice != order.getAuxPrice()) {
					order.setAuxPrice(stopPrice);
					dirty = true;
				}
				break;
			case STPLMT:
				if (stopPrice != order.getAuxPrice()) {
					order.setAuxPrice(stopPrice);
					dirty = true;
				}
				if (limitPrice != order.getLimitPrice()) {
					order.setLimitPrice(limitPrice);
					dirty = true;
				}
				break;
			case TRAIL:
				float aux = CommonUtil.parseFloat((String)resp.get("211"));
				if (stopPrice == 0) stopPrice = inst.round(CommonUtil.parseFloat((String)resp.get("640")));
				if (stopPrice != 0 && stopPrice != order.getTrailStopPrice()) {
					order.setTrailStopPrice(stopPrice);
					dirty = true;
				}
				if (aux != 0 && aux != order.getAuxPrice()) {
					order.setAuxPrice(aux);
					dirty = true;
				}
				break;
			case MIT:
				if (limitPrice != 0) {
					if (limitPrice != order.getLimitPrice()) {
						order.setLimitPrice(limitPrice);
						dirty = true;
					}
				}
				if (limitPrice != 0) {
					if (stopPrice != order.getStopPrice()) {
						order.setStopPrice(limitPrice);
						dirty = true;
					}
				}
				break;
		}

		// When the broker reports a different order id for an existing order, the directory
		// re-keys the order under the new id.
		if (!isNew && !CommonUtil.isEmpty(order.getOrderId()) && !CommonUtil.isEqual(order.getOrderId(), orderId)) {
			// order id has changed
			OrderDirectory.assignNewOrderId(order, orderId);
		}
		if (status != null && status != order.getStatus()) {
			order.setStatus(status);
			dirty = true;
		}

		// Children are linked both ways: every order whose parent id equals this order's original
		// id is added as a child, and this order is added to its own parent.
		for(MWOrder ord : (List<MWOrder>)OrderDirectory.getAllOrders()) {
			if (!ord.isParentEmpty() && CommonUtil.isEqual(ord.getParentId(), order.getOrigOrderId())) {
				order.addChild(ord.getOrigOrderId());
			}
		}

		if (!order.isParentEmpty()) {
			MWOrder parent = OrderDirectory.findByOrigId(order.getParentId());
			if (parent != null) parent.addChild(order.getOrigOrderId());
		}

		// Outcome precedence: filled first; then a new order is created unless cancelled or
		// rejected; then a rejection is reported; otherwise changes are committed only when dirty
		// and no cancel/replace is in progress.
		if (order.isFilled()) OrderDirectory.orderFilled(order.getOrderId());
		else if (isNew) {
			if (!order.isCancelled() && !order.isRejected()) OrderDirectory.createOrder(order);
		}
		else if (order.isRejected()) OrderDirectory.orderRejected(order.getOrderId());
		else if (dirty && !order.isCancelReplaceInProgress()) {
			order.commitChanges();
			OrderDirectory.orderModified(order.getOrderId());
		}
		notifyOrderWaiters(order);
	}

	/**
	 * Wakes threads waiting on any of the order's interned ids (tag, order id, original id, chain
	 * id), since placeOrder, cancelOrder and modifyOrder wait on different ones.
	 */
	private void notifyOrderWaiters(MWOrder order) {
		if (order == null) return;

		if (!CommonUtil.isEmpty(order.getTag())) {
			String key = order.getTag().intern();
			synchronized(key) {
				key.notifyAll();
			}
		}

		String key = order.getOrderId().intern();
		synchronized(key) {
			key.notifyAll();
		}

		if (!CommonUtil.isEmpty(order.getOrigOrderId())) {
			key = order.getOrigOrderId().intern();
			synchronized(key) {
				key.notifyAll();
			}
		}

		if (!CommonUtil.isEmpty(order.getChainId())) {
			key = order.getChainId().intern();
			synchronized(key) {
				key.notifyAll();
			}
		}
	}

	void subscribeAll() {
		// Nothing is sent while offline; otherwise every ticker is subscribed again.
		if (isOffline()) return;
		for(LiveTicker ticker : (List<LiveTicker>)getTickers()) {
			subscribeTicker(ticker);
		}
	}

	void subscribeTicker(LiveTicker ticker) {
		String sym = ticker.getInstrument().getSymbol(getSourceType()).toUpperCase();
		// A "U" message goes out for every ticker. Only watched tickers then get an "H" symbol
		// request, whose "N" reply refreshes the instrument, and an "S" subscription.
		quoteSession.send("U|1003=" + sym);
		if (!isWatched(ticker)) return;

		String subType = "20000";
		// Subscription type 20002 is used when depth is requested, otherwise 20000.
		if (isDepthRequested(ticker)) subType = "20002";
		quoteSession.send("H|1003=" + sym);
		quoteSession.send("S|1003=" + sym + ";2000=" + subType); // subscribe
	}

	static OrderType convertOrderType3(String tkType) {
		// An empty code means market. Unmapped codes are logged and also become market.
		if (CommonUtil.isEmpty(tkType)) return OrderType.MKT;
		switch(tkType) { //1=Market 2=Limit 3=Stop 4=Stop Limit
			case "1":
				return OrderType.MKT;
			case "2":
				return OrderType.LMT;
			case "3":
				return OrderType.STP;
			case "4":
				return OrderType.STPLMT;
			case "z":
				return OrderType.LIT;
			case "J":
				return OrderType.MIT;
			case "P":
				return OrderType.TRAIL;
		}
		CommonUtil.logger.warning("TKService::convertOrderType() unmapped type: " + tkType);
		return OrderType.MKT;
	}

	/**
	 * Buys send "1" and non-stock sells send "2". A stock sell whose parent is still working sends
	 * "2". Otherwise a long position sends "2" and anything else sends short "5": 100 shares gives
	 * "2", while 0 or -50 gives "5", as does 0.4, which rounds to 0.
	 */
	static String getSideCode(MWOrder order) {
		if (order.isBuy()) return "1";

		MWInstrument inst = order.getAcctInstrument();
		if (!inst.isStock()) return "2";

		MWOrder pOrder = order.getParentOrder();
		if (pOrder != null && !pOrder.isFilled() && !pOrder.isForceClientAttached()) return "2"; // still working

		double pos = PositionDirectory.getPosition(inst, order.getAccount());
		if (Math.round(pos) > 0) return "2";
		return "5";
	}

	static OrderStatus convertOrderStatus3(String tkStatus) {
		// Several codes share a status ("0", "5", "D" and "R" are all SUBMITTED). Unmapped codes
		// are logged and treated as CANCELED.
		switch(tkStatus) {
			case "0":
				return OrderStatus.SUBMITTED;
			case "1":
				return OrderStatus.PARTIALLY_FILLED;
			case "2":
				return OrderStatus.FILLED;
			case "3":
				return OrderStatus.CANCELED;
			case "4":
				return OrderStatus.CANCELED;
			case "5":
				return OrderStatus.SUBMITTED;
			case "6":
				return OrderStatus.PENDING_CANCEL;
			case "7":
				return OrderStatus.STOPPED;
			case "8":
				return OrderStatus.BUSTED;
			case "9":
				return OrderStatus.SUSPENDED;
			case "A":
				return OrderStatus.PENDING_NEW;
			case "B":
				return OrderStatus.CALCULATED;
			case "C":
				return OrderStatus.EXPIRED;
			case "D":
				return OrderStatus.SUBMITTED;
			case "E":
				return OrderStatus.PENDING_REPLACE;
			case "H":
				return OrderStatus.BUSTED;
			case "I":
				return OrderStatus.CANCELED;
			case "R":
				return OrderStatus.SUBMITTED;
		}
		CommonUtil.logger.warning("TKService::convertOrderStatus() unmapped status: " + tkStatus);
		return OrderStatus.CANCELED;
	}

	static TIF convertTif(String code) {
		// An empty code returns null so onExecReport2 can apply its default. "5" and "6" both mean
		// GTD, and unmapped codes are logged and become GTC.
		if (CommonUtil.isEmpty(code)) return null;
		switch(code) { // 0=Day, 1=Day + , G=GTC, 2=ATO, 3=IOC, 4=FOK, 5=GTD, 6=GTD 7=ATC
			case "0":
				return TIF.DAY;
			case "1":
				return TIF.DAY_PLUS;
			case "G":
				return TIF.GTC;
			case "2":
				return TIF.ATO;
			case "3":
				return TIF.IOC;
			case "4":
				return TIF.FOK;
			case "5":
				return TIF.GTD;
			case "6":
				return TIF.GTD;
			case "7":
				return TIF.ATC;
		}
		CommonUtil.logger.warning("TKService::convertTIF() unmapped tif: " + code);
		return TIF.GTC;
	}

	static OrderAction convertSide2(String tkSide) {
		// Codes "3" and "4" map to buy and sell, and "5" and "6" both map to short. Unmapped codes
		// are logged and treated as buy.
		switch(tkSide) { //1=Buy 2=Sell 5=Sell Short
			case "1":
				return OrderAction.BUY;
			case "2":
				return OrderAction.SELL;
			case "3":
				return OrderAction.BUY;
			case "4":
				return OrderAction.SELL;
			case "5":
				return OrderAction.SHORT;
			case "6":
				return OrderAction.SHORT;
		}
		CommonUtil.logger.warning("TKService::convertSide() unmapped side: " + tkSide);
		return OrderAction.BUY;
	}

	Map requestCache = new HashMap();
}
