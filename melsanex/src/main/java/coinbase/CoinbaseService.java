/*
 * Connects the platform to a crypto exchange through its REST API and its WebSocket feed. connect
 * stores the credentials and loads the product list; unless told not to, it then opens the socket,
 * starts the consumer and schedules a keep-alive task. Balances, fills, orders and candles are
 * fetched through public or signed HTTP helpers. These run on the base service's execute and pass
 * the response out through a ResultHolder, and sign adds an HMAC over timestamp, method, path and
 * body to each private call. Orders are sent by placeOrder and changed by cancel-then-place in
 * modifyOrder. Order messages are merged into OrderDirectory by toOrder2, with static maps of
 * products, tickers and fills shared by every instance.
 */
package coinbase;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.MWException;
import com.melsanex.common.util.HttpResponse;
import com.melsanex.common.util.HttpUtil;
import com.melsanex.common.util.JsonUtil;
import com.melsanex.common.util.ResultHolder;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OrderAction;
import com.melsanex.platform.common.Enums.OrderStatus;
import com.melsanex.platform.common.Enums.OrderType;
import com.melsanex.platform.common.Enums.TIF;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Balance;
import com.melsanex.platform.databean.BalanceDirectory;
import com.melsanex.platform.databean.LiveTicker;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.MWOrder;
import com.melsanex.platform.databean.OrderDirectory;
import com.melsanex.platform.databean.OrderPreset;
import com.melsanex.platform.databean.TradeHistory;
import com.melsanex.platform.databean.TradeHistoryDirectory;
import com.melsanex.platform.sdk.common.BarSize;
import com.melsanex.platform.sdk.common.Enums.BarSizeType;
import com.melsanex.platform.service.AppServices;
import com.melsanex.platform.service.DataRequest;
import com.melsanex.platform.service.ContractCache;
import com.melsanex.platform.service.MarketDepth;
import com.melsanex.platform.service.Request;
import com.melsanex.platform.service.ServiceConsumer;
import com.melsanex.platform.service.SymbolUtil;
import com.melsanex.platform.service.srvc.BaseService;
import com.melsanex.platform.service.srvc.Throttle;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.melsanex.platform.sdk.common.Bar;
import bars.LastPriceBar;

import presets.OrderPresetStore;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.melsanex.common.CommonErrors.E_HTTP_DELETE;
import static com.melsanex.common.CommonErrors.E_HTTP_GET_CODE;
import static com.melsanex.common.CommonErrors.E_HTTP_POST;
import static com.melsanex.platform.common.Enums.OrderStatus.CANCELED;
import static com.melsanex.platform.common.Enums.OrderStatus.FILLED;
import static com.melsanex.platform.common.Enums.OrderType.LMT;
import static com.melsanex.platform.common.Enums.OrderType.MKT;
import static com.melsanex.platform.common.Enums.OrderType.STP;
import static com.melsanex.platform.common.Enums.OrderType.STPLMT;
import static com.melsanex.platform.common.Enums.TIF.GTC;
import static com.melsanex.platform.common.ErrorCode.E_CANCEL_ORDER;
import static com.melsanex.platform.common.ErrorCode.E_CONNECTION_FAILED;
import static com.melsanex.platform.common.ErrorCode.E_LOAD_ACCOUNTS;
import static com.melsanex.platform.common.ErrorCode.E_LOAD_ORDERS;
import static com.melsanex.platform.common.ErrorCode.E_PLACE_ORDER;

/**
 * The exchange-specific half of a BaseService: the base calls into the overrides below, and they
 * use its execute, runWithThrottle, sendThrottled, account and ticker helpers.
 */
public class CoinbaseService extends BaseService {
    /**
     * The sandbox or live endpoint is chosen by the sandbox flag, which connect sets when the
     * system picked at login is the "Sandbox" environment. A system property may point each host
     * elsewhere, such as at a server on this machine.
     */
    static final String SANDBOX_REST_URL = System.getProperty("melsanex.coinbase.sandbox.api", "https://api-public.sandbox.pro.coinbase.com");
    static final String SANDBOX_WS_URL = System.getProperty("melsanex.coinbase.sandbox.feed", "wss://ws-feed-public.sandbox.pro.coinbase.com");

    static final String REST_URL = System.getProperty("melsanex.coinbase.api", "https://api.pro.coinbase.com");
    static final String WS_URL = System.getProperty("melsanex.coinbase.feed", "wss://ws-feed.pro.coinbase.com");

    /**
     * Field initializers run before the constructor body, so dateFormat already exists here, and
     * setting its zone once applies to every later toIsoTime and parseTime call.
     */
    public CoinbaseService() {
        super(new CoinbaseSettings());
        // The exchange's times are in UTC (their "Z").
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    protected void doWakeup() {
        // Runs on each wakeup and reconnects only when the base service reports through
        // wantsReconnect that the link needs it.
        if (wantsReconnect()) {
            CommonUtil.logger.info("CBService::doWakeup() reconnecting");
            reconnect();
        }
    }

    @Override
    protected boolean isReconnectable() {
        return true;
    }

    @Override
    protected int getMaxRetries() {
        return 3;
    }

    @Override
    public boolean connect(Request request, boolean never) throws MWException {
        try {
            apiKey = request.getApiKey();
            apiSecret = request.getApiSecret();
            passphrase = request.getPassword();
            // The system name is compared without regard to case, so "sandbox" and "Sandbox" both
            // select the sandbox hosts; any other name selects the live ones.
            sandbox = CommonUtil.isEqualIgnoreCase(request.getSystem(), "SANDBOX");
            loginRequest = request;

            // Products load before any session check, so findInstrument and searchInstruments have
            // the product cache even when connect returns early below.
            loadProducts();

            // A session that is already valid counts as connected, and the socket, consumer and
            // keep-alive task are left as they are.
            if (isSessionValid()) {
                connected = true;
                return true;
            }
            connected = false;

            //Check for invalid credentials
            HttpResponse response = signedGetDefault("/profiles");
            if (response.getStatusCode() == 401)
                throw new MWException(E_CONNECTION_FAILED, "Invalid Credentials");
        }
        catch (MWException ex) {
            // MWExceptions pass through as they are; any other failure is wrapped as
            // E_CONNECTION_FAILED with its message.
            throw ex;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new MWException(E_CONNECTION_FAILED, CommonUtil.messageOf(ex));
        }

        if (never)
            return true;

        this.connectSocket();
        initialize();

        // The keep-alive runnable is scheduled with a delay of 300 * 1000 ms, that is five
        // minutes, and the handle is kept so disconnect can cancel it.
        keepAliveTask = AsyncRunner.schedule(keepAliveRunnable, 300 * 1000);

        consumer.start();
        reconnectFeeds();

        connected = true;
        return true;
    }

    @Override
    protected List searchInstruments(String root, String desc, InstrumentType type, String fcmId, String ibId, boolean fopOnly) {
        List<MWInstrument> list = new ArrayList();
        // A null root becomes empty, which turns off the prefix filter in the loop below.
        if (root == null) root = "";
        root = root.toUpperCase();
        for (MWInstrument instr : MWInstrument.getAll()) {
            if (instr.getSourceType() != getServiceType()) continue;
            try {
                String symbol = instr.getSymbol(getServiceType());
                symbol = symbol.toUpperCase();
                String baseSymbol = SymbolUtil.normalizeSymbol(symbol);
                if (!CommonUtil.isEmpty(root) && !symbol.startsWith(root) && !baseSymbol.startsWith(root)) continue;
                if (!CommonUtil.isEmpty(ibId) && !CommonUtil.isEqual(ibId, instr.getExchange())) continue;
                if (type != null && type != instr.getType()) continue;
                if (instr.isExpired()) continue;
                if (!CommonUtil.isEmpty(desc) && !CommonUtil.containsIgnoreCase(instr.getTitle(), desc) && !CommonUtil.containsIgnoreCase(instr.getDescription(), desc)) continue;
                list.add(instr);
            }
            catch (Exception ex) {
                // A failure on one instrument is printed and skips only that instrument; the
                // search goes on with the rest.
                ex.printStackTrace();
            }
        }

        // The instrument registered under root is added even when the filters above dropped it,
        // for example because it is expired or of another type.
        MWInstrument instr = MWInstrument.get(root, this.getServiceType());
        if (instr != null) {
            if (!list.contains(instr)) {
                list.add(instr);
            }
        }

        // Upper-cased, normalized symbols already in the result; a product whose display name is
        // among them is skipped so it does not appear twice.
        Set<String> keys = new HashSet<>();
        for (MWInstrument i : list) {
            keys.add(SymbolUtil.normalizeSymbol(i.getSymbol().toUpperCase()));
        }

        root = SymbolUtil.normalizeSymbol(root);

        // Each product that passes becomes a new, unregistered instrument, and toInstrument also
        // creates or updates its order preset as a side effect.
        for (JSONObject obj : products.values()) {
            String name = obj.optString("display_name").toUpperCase();
            if (keys.contains(name)) continue;
            if (!name.startsWith(root)) continue;
            MWInstrument i = toInstrument(obj);
            list.add(i);
        }

        return list;
    }

    /**
     * The registry holds the product under its platform symbol, so "BTC-USD" looks up "BTC/USD"
     * of this service. On a miss it falls back to the product cache and registers the result, so
     * the next lookup hits the registry. It returns null when neither source knows the symbol.
     */
    private MWInstrument findInstrument(String symbol) {
        symbol = SymbolUtil.normalizeSymbol(symbol.toUpperCase());
        MWInstrument instr = MWInstrument.getStrict(CommonUtil.replace(symbol, "-", "/"), this.getServiceType());
        if (instr != null) return instr;
        System.err.println("symbol not found: " + symbol);
        // products is keyed by the exchange id in dash form, so the miss falls back on the
        // normalized symbol before any slash is put in.
        JSONObject obj = products.get(symbol);
        if (obj == null) return null;
        instr = toInstrument(obj);
        if (instr != null)
            MWInstrument.createAndRegister(instr);
        return instr;
    }

    /**
     * A product by its id, such as "BTC-USD", or by its platform symbol, "BTC/USD".
     */
    @Override
    public MWInstrument lookupInstrument(String symbol, InstrumentType type, String currency, String exchange) {
        // Slashes become dashes first so findInstrument gets the exchange id form whichever
        // spelling the caller used; type, currency and exchange are not looked at.
        return CommonUtil.isEmpty(symbol) ? null : findInstrument(CommonUtil.replace(symbol, "/", "-"));
    }

    /**
     * Builds a fresh instrument for every cached product; unlike findInstrument, none of them is
     * registered.
     */
    public List getInstruments() {
        List list = new ArrayList();
        for (JSONObject obj : products.values()) {
            MWInstrument instr = toInstrument(obj);
            list.add(instr);
        }
        return list;
    }

    /**
     * The platform symbol is base/quote when both currencies are present, else the display name.
     * The ticker is base_currency, or the base derived from the symbol when that is empty. For
     * {display_name "BTC-USD", base_currency "BTC", quote_currency "USD", quote_increment 0.01}
     * the result is symbol "BTC/USD", ticker "BTC" and min tick 0.01. getDouble throws when
     * quote_increment is missing.
     */
    private MWInstrument toInstrument(JSONObject obj) {
        String symbol = obj.optString("display_name");
        String ticker = obj.optString("base_currency");
        if (CommonUtil.isEmpty(ticker))
            ticker = SymbolUtil.getBaseCurrency(symbol);
        if (obj.has("quote_currency") && obj.has("base_currency"))
            symbol = obj.optString("base_currency") + "/" + obj.optString("quote_currency");
        MWInstrument instr = new MWInstrument(symbol, InstrumentType.CRYPTO_CURRENCY, "Coinbase", ticker, getSourceType());
        instr.setUnderlying("");
        instr.setMinTick(obj.getDouble("quote_increment"));
        // When the product states a minimum size, this instrument's stored preset is created if
        // absent. Its default quantity and step are then set to the exchange's minimum size and
        // increment, and base_increment must be present too or getFloat throws.
        if (obj.has("base_min_size")) {
            OrderPreset preset = OrderPresetStore.find(instr);
            if (preset == null) {
                preset = new OrderPreset(instr);
                OrderPresetStore.save(preset);
            }
            preset.setQuantity(obj.getFloat("base_min_size"));
            preset.setQuantityInc(obj.getFloat("base_increment"));
        }
        return instr;
    }

    /**
     * Fills the static products cache keyed by exchange id such as "BTC-USD". A failed request
     * leaves the cache as it was, and entries are only added or replaced, never removed.
     */
    private void loadProducts() {
        HttpResponse res = publicGetNoParams("/products");
        if (!res.isSuccessful()) return;
        try {
            JSONArray array = new JSONArray(res.getBody());
            for (JSONObject obj : JsonUtil.asObjList(array)) {
                String symbol = obj.optString("id");
                products.put(symbol, obj);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void refreshAccount() {
        // loadingAccount keeps a second refresh from starting while one is running; the finally
        // block clears it on every path, including the early return when there is no API key.
        if (this.loadingAccount) return;
        try {
            this.loadingAccount = true;
            ensureReady();

            if (CommonUtil.isEmpty(apiKey)) return;

            // There is one platform account per API key, with the key itself as its id; the
            // exchange's per-currency accounts become its balances.
            Account account = new Account(apiKey);
            account.setAccountName("Coinbase");
            account.setUseAccountName(true);
            account.setBaseCurrency("BTC");
            this.addAccount(account);

            HttpResponse res = signedGetDefault("/accounts");
            if (!res.isSuccessful()) {
                // The exception is caught and printed below, so a failed load leaves the account's
                // earlier balances untouched.
                throw new MWException(E_LOAD_ACCOUNTS, res.getStatusCode(), res.getBody());
            }
            JSONArray array = new JSONArray(res.getBody());
            List<JSONObject> list = JsonUtil.asObjList(array);
            updateBalances(account.getAccountID(), list);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            this.loadingAccount = false;
        }
    }

    /**
     * Currencies with a zero balance are skipped, so only holdings that are not zero reach
     * BalanceDirectory.update. A Balance that already exists is reused, and only its available and
     * held amounts are set. For {currency "btc", balance "1.5", hold "0.5", available "1.0"} the
     * BTC balance gets available 1.0 and held 0.5.
     */
    private void updateBalances(String accountID, List<JSONObject> balances) {
        List<Balance> list = new ArrayList();
        for (JSONObject obj : balances) {
            float bal = obj.getFloat("balance");
            if (bal == 0) continue;
            float held = obj.getFloat("hold");
            float available = obj.getFloat("available");
            String currency = obj.optString("currency").toUpperCase();
            Balance balance = BalanceDirectory.get(accountID, currency);
            if (balance == null)
                balance = new Balance(accountID, currency);
            balance.setAvailable(available);
            balance.setHeld(held);
            list.add(balance);
        }
        BalanceDirectory.update(list, accountID);
    }

    @Override
    public void loadTradeHistory() {
        if (CommonUtil.isEmpty(getApiKey())) return;
        if (this.loadingTrades) return;
        try {

            this.loadingTrades = true;

            List<String> symbols = CommonUtil.toList("BTC-USD", "BTC-GBP", "BTC-EUR", "ETH-BTC");
            Account account = getAccount(getApiKey());
            if (account != null) {
                List<TradeHistory> list = TradeHistoryDirectory.loadByAccount(account);
                for (TradeHistory trd : list) {
                    // Stored trades hold platform instruments, so productId turns each one back
                    // into an exchange id before the duplicate check.
                    String symbol = productId(trd.getMWInstrument());
                    if (symbols.contains(symbol)) continue;
                    symbols.add(symbol);
                }
            }
            for (String symbol : symbols) {
                loadTrades(symbol);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            this.loadingTrades = false;
        }
    }

    /**
     * Each fill is registered under the id trade_id:order_id, for example "74:abc" for trade 74 of
     * order "abc". A fill already stored for that instrument and key is skipped, so reloading adds
     * only new fills. A side of "buy" gives BUY and any other side gives SELL; size, price and fee
     * must be numbers.
     */
    private void loadTrades(String symbol) {
        HttpResponse res = signedGet("/fills", Map.of("product_id", symbol));
        if (!res.isSuccessful()) {
            System.err.println("error load trades: " + res.getMessage() + " " + res.getStatusCode() + " " + res.getBody());
            return;
        }
        try {
            System.err.println("loadTrades: "+ symbol + " " + res.getBody());

            JSONArray array = new JSONArray(res.getBody());
            for (JSONObject obj : JsonUtil.asObjList(array)) {
                String id = obj.optString("trade_id") + ":" + obj.optString("order_id");
                MWInstrument instrument = this.findInstrument(obj.optString("product_id"));
                if (TradeHistoryDirectory.exists(instrument, getApiKey(), id))
                  continue;
                TradeHistoryDirectory.register(instrument, id, id, getApiKey(), "", "", obj.optString("order_id"),
                  parseTime(obj.optString("created_at")), "", JsonUtil.in(obj, "side", "buy") ? Enums.OrderAction.BUY : Enums.OrderAction.SELL,
                  obj.getFloat("size"), obj.getFloat("price"), obj.getFloat("fee"), true, 0);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void loadOrders() throws MWException {
        if (this.loadingOrders) return;
        try {
            this.loadingOrders = true;
            OrderDirectory.clearOrders(this);

            if (CommonUtil.isEmpty(getApiKey())) return;

            HttpResponse res = signedGet("/orders", Map.of("status", "all"));
            if (!res.isSuccessful()) {
                throw new MWException(E_LOAD_ORDERS, res.getStatusCode());
            }
            System.err.println("orders: " + res.getBody());
            JSONArray array = new JSONArray(res.getBody());
            for (JSONObject obj : JsonUtil.asObjList(array)) {
                toOrder2(obj, false);
            }
        }
        catch (MWException ex) {
            throw ex;
        }
        catch (Exception ex) {
            CommonUtil.logger.warning("CBService::loadOrders() error: " + CommonUtil.messageOf(ex));
        }
        finally {
            this.loadingOrders = false;
        }
    }

    /**
     * Locks on the list on top of its synchronized wrapper so the contains check and the add
     * happen as one step, and an order is never listed twice.
     */
    private void addPendingOrder(MWOrder order) {
        synchronized(pendingOrders) {
            if (!pendingOrders.contains(order))
                pendingOrders.add(order);
        }
    }

    private void removePendingOrder(MWOrder order) {
        synchronized(pendingOrders) {
            pendingOrders.remove(order);
        }
    }

    /**
     * toOrder2 uses this to tell whether an update belongs to an order that modifyOrder is
     * replacing.
     */
    final boolean isPendingOrder(MWOrder order) {
        synchronized(pendingOrders) {
            return pendingOrders.contains(order);
        }
    }

    @Override
    public void placeOrder(MWOrder order) throws MWException {
        try {
            MWInstrument instrument = order.getAcctInstrument();
            order.setClientId(UUID.randomUUID().toString());
            JSONObject req = new JSONObject();
            req.put("client_oid", order.getClientId());
            req.put("product_id", productId(instrument));
            req.put("side", order.isBuy() ? "buy" : "sell");
            req.put("size", order.format("adjustedQuantity"));
            if (CommonUtil.isOneOf(order.getType(), LMT, STPLMT)) {
                req.put("type", "limit");
                req.put("price", order.format("adjustedLimitPrice"));
            }
            else {
                req.put("type", "market");
            }
            if (order.isStop()) {
                req.put("stop_price", order.format("adjustedAuxPrice"));
                String stop = "loss";
                if (order.isBuy()) stop = "entry";
                req.put("stop", stop);
            }
            req.put("time_in_force", CoinbaseService.tifToString(order.getAdjustedTif()));

            HttpResponse res = signedPost("/orders", req);
            // On failure the order is marked rejected, taking the message and code from the body
            // when it is JSON. A status of 400 with body {"message":"Insufficient funds"} gives
            // "400: Insufficient funds". A new order has this thrown back to the caller; an order
            // that already exists, as in a modify, is reported to OrderDirectory as rejected
            // instead.
            if (!res.isSuccessful()) {
                order.setRejected(true);
                order.setRejectCode("REJECTED");
                String err = res.getBody();
                int code = res.getStatusCode();
                if (JsonUtil.isJson(err)) {
                    JSONObject json = new JSONObject(err);
                    if (json.has("message"))
                        err = json.optString("message");
                    if (json.has("code"))
                        code = json.getInt("code");
                }
                order.setRejectReason(err);
                if (order.isNew())
                    throw new MWException(E_PLACE_ORDER, code+": "+err);
                OrderDirectory.orderRejected(order.getOrderId());
                return;
            }

            JSONObject obj = new JSONObject(res.getBody());
            String id = obj.optString("id");
            // id is the exchange's order id, which markSubmitted puts in place of the order's
            // current id.
            markSubmitted(order, id);
        }
        catch (MWException ex) {
            throw ex;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new MWException(E_PLACE_ORDER, CommonUtil.messageOf(ex));
        }
    }

    /**
     * Re-keys the order to its exchange id in the directory first. Then, unless the order is
     * already filled, it commits the pending changes, stamps the current time as order date, marks
     * the order SUBMITTED and reports the change.
     */
    private void markSubmitted(MWOrder order, String id) {
        OrderDirectory.assignNewOrderId(order, id);

        //an order that is already filled is left as it is
        if (order.isFilled()) return;

        order.commitChanges();
        order.setOrderDate(new Date());
        order.setStatus(Enums.OrderStatus.SUBMITTED);
        OrderDirectory.orderModified(id);
    }

    /**
     * Changes are applied by cancelling the old exchange order and placing the same MWOrder again,
     * which gets a new client id and, on success, a new exchange id. While this runs the order is
     * pending, so toOrder2 does not turn the cancel it sees into a directory cancel. If the cancel
     * fails, placeOrder is never reached, and finally always clears the pending mark.
     */
    @Override
    public void modifyOrder(MWOrder order) throws MWException {
        try {
            addPendingOrder(order);
            cancelRemote(order);
            placeOrder(order);
        }
        finally {
            removePendingOrder(order);
        }
    }

    private void cancelRemote(MWOrder order) {
        try {

            // The DELETE names the order by its current exchange id and sends the product id as a
            // query parameter; the same map is signed in signedDelete.
            HttpResponse res = signedDelete("/orders/" + order.getOrderId(), Map.of("product_id", productId(order.getAcctInstrument())));
            // A status that is not a success becomes E_CANCEL_ORDER with the status and the
            // exchange's message: a 404 with body {"message":"NotFound"} gives "404: NotFound".
            if (!res.isSuccessful()) {
                String err = res.getBody();
                int code = res.getStatusCode();
                if (JsonUtil.isJson(err)) {
                    JSONObject json = new JSONObject(err);
                    if (json.has("message"))
                        err = json.optString("message");
                }
                throw new MWException(E_CANCEL_ORDER, code+": "+err);
            }
        }
        catch (MWException ex) {
            throw ex;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new MWException(E_CANCEL_ORDER, CommonUtil.messageOf(ex));
        }
    }

    @Override
    public void cancelOrder(MWOrder order) {
        cancelRemote(order);
        OrderDirectory.cancelOrder(order.getOrderId());
    }

    @Override
    public void disconnect() {
        try {
            if (socket != null) socket.disconnect(1000, "ok");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            socket = null;
            connected = false;

            clearState();

            consumer.stop();

            if (keepAliveTask != null) {
                keepAliveTask.cancel(true);
                keepAliveTask = null;
            }

            reconnecting = false;
        }
        this.connected = false;
    }

    @Override
    public List getHistoricalData(DataRequest request, long startTime, long endTime) {
        if (request.isCancelled()) return Collections.emptyList();
        int barSize = request.getBarSize();
        MWInstrument instr = request.getInstrument();
        boolean rth = request.isRthOnly();

        long lookupStart = ContractCache.lookup(null, instr, barSize, rth);
        if (endTime <= lookupStart) {
            return Collections.emptyList();
        }
        else {
            // The start is rounded down to its minute so the stop test below compares against bar
            // boundaries.
            startTime = CommonUtil.startOfMinute(startTime);
            // The exchange has no candles after now: a page ending later would come back empty.
            endTime = CommonUtil.toEndBound(Math.min(endTime, currentTime()));
            SortedSet<Bar> bars = new TreeSet<>();
            try {
                long reqEnd = endTime;
                for (;;) {
                    List<Bar> list = fetchCandles(instr, barSize, reqEnd, 300);
                    if (CommonUtil.isEmpty(list)) {
                        if (!CommonUtil.isEmpty(bars))
                            ContractCache.store(instr, barSize, bars.first().getStartTime(), rth);
                        break;
                    }
                    bars.addAll(list);
                    long start = list.get(0).getStartTime();
                    if (start <= startTime) break;
                    reqEnd = start;
                }
            }
            catch (Exception ex) {
                // Any error, including the MWException that fetchCandles throws on an HTTP
                // failure, ends paging and returns the bars gathered so far.
                ex.printStackTrace();
            }
            return new ArrayList(bars);
        }
    }

    /**
     * Asks for maxCount bars of barMinutes that end at endTime, with granularity in seconds. For
     * 5-minute bars and 300 bars the window is 300 * 5 * 60000 = 90,000,000 ms, which is 25 hours,
     * and the granularity is 300. A 429 is retried after a one-second pause, up to five tries in
     * all. Any other failure is thrown as an MWException.
     */
    private List fetchCandles(MWInstrument instr, int barMinutes, long endTime, int maxCount) {
        List<Bar> bars = new ArrayList<>();
        endTime = CommonUtil.startOfMinute(endTime);

        // When a last bar time is recorded for this instrument at or after endTime, no request is
        // made and the empty list is returned.
        synchronized (lastBarTimes) {
            Long last = lastBarTimes.get(instr.getKey());
            if (last != null && last >= endTime) return bars;
        }

        try {
            // A fixed 150 ms pause before every page, on top of the requestLimiter throttle used
            // below.
            Thread.sleep(150);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        long startTime = endTime - ((maxCount * barMinutes) * 60000L);

        HttpResponse res = null;
        String url = sandbox ? SANDBOX_REST_URL : REST_URL;
        for (int i = 0; i < 5; i++) {
            ResultHolder holder = new ResultHolder();
            long start = startTime;
            long end = endTime;
            // The request runs under requestLimiter, and the holder carries the response out of
            // the lambda; start and end are copied into effectively final locals so the lambda can
            // use them.
            runWithThrottle(requestLimiter, () -> {
                if (AppServices.isShuttingDown()) return;
                holder.set(HttpUtil.get(url + "/products/" + productId(instr) + "/candles", null, Map.of("start", toIsoTime(start), "end",toIsoTime(end), "granularity", ""+(barMinutes * 60)), 60000));
            });
            res = (HttpResponse)holder.get();
            // A null result, such as when shutdown stopped the lambda before the request, ends the
            // call with no bars.
            if (res == null) return bars;

            if (res.getStatusCode() == 429 && i < 4) {
                System.err.println("429 error trying again in 1 second");
                try {
                    Thread.sleep(1000); //wait and try again
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            else
                break;
        }

        if (res == null) return bars;
        if (!res.isSuccessful()) {
            CommonUtil.logger.warning("CBService::getBars() error getting ohlc bars. HTTP Code: "+res.getStatusCode()+" "+res.getMessage());
            throw new MWException(res.getStatusCode(), E_HTTP_GET_CODE, res.getMessage(), res.getStatusCode());
        }

        try {
            BarSize barSize = BarSize.getBarSize(BarSizeType.LINEAR, barMinutes);
            JSONArray json = new JSONArray(res.getBody());
            List<JSONArray> array = JsonUtil.asArrayList(json);
            for (JSONArray array2 : array) {
                // Each row starts with a time in seconds, which becomes milliseconds. Rows at or
                // after endTime are dropped, so the next page, which ends at this page's earliest
                // bar start, does not return that bar again.
                long time = array2.getLong(0) * 1000;
                if (time >= endTime) continue;
                LastPriceBar b = new LastPriceBar(barSize, time, array2.getFloat(2), array2.getFloat(1), array2.getFloat(3),
                        array2.getFloat(4), array2.getFloat(5) );
                if (b.isValidFor(instr)) bars.add(b);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // Sorted by Bar's natural order; getHistoricalData takes element 0 as the page's earliest
        // bar.
        Collections.sort(bars);
        return bars;
    }

    /**
     * Gives the instrument's symbol for this service with slashes turned into dashes, so "BTC/USD"
     * becomes the exchange id "BTC-USD".
     */
    private String productId(MWInstrument instr) {
        String symbol = instr.getSymbol(this.getServiceType());
        symbol = CommonUtil.replace(symbol, "/", "-");
        return symbol;
    }

    /**
     * Sends go through messageLimiter. The socket is checked again inside because disconnect can
     * set it to null before the throttled send runs.
     */
    private void sendMessage(JSONObject obj) {
        if (this.socket == null || obj == null) return;
        sendThrottled(this.messageLimiter, ()-> {
            if (this.socket == null) return;
            socket.sendText(obj.toString(), true);
        });
    }

    @Override
    protected void subscribe(List liveSubs, List unsubTicks, List marketDepth, List unsubDepth, List optionSubs, List unsubOptions) {
        if (socket == null || !socket.isOpen()) {
            CommonUtil.logger.warning("CBService::subscribe() connection lost!");
            return;
        }

        prepareTickers(liveSubs);

        List<String> productIds = new ArrayList<>();
        for (LiveTicker tick : (List<LiveTicker>)liveSubs) {
            productIds.add(productId(tick.getInstrument()));
            tickers.put(productId(tick.getInstrument()), tick);
        }

        List<String> productIds2 = new ArrayList<>();
        for (LiveTicker tick : (List<LiveTicker>)marketDepth) {
            String instr = productId(tick.getInstrument());
            productIds2.add(instr);
            tickers.put(instr, tick);
            MarketDepth depth = new MarketDepth(tick, -1);
            try {
                // Only the first two fields of each snapshot row, price and size, are passed to
                // the depth.
                HttpResponse response = publicGet("/products/" + instr + "/book", Map.of("level", "3"));
                if (response.isSuccessful()) {
                    JSONObject obj = new JSONObject(response.getBody());
                    if (obj.has("asks")) {
                        for (JSONArray arr : JsonUtil.asArrayList(obj.getJSONArray("asks")))
                            depth.setAskSize(arr.getFloat(0), arr.getFloat(1));
                    }
                    if (obj.has("bids")) {
                        for (JSONArray arr : JsonUtil.asArrayList(obj.getJSONArray("bids")))
                            depth.setBidSize(arr.getFloat(0), arr.getFloat(1));
                    }
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            // The depth is set and the ticker marked loaded even when the snapshot request failed,
            // in which case the book starts empty.
            setMarketDepth(tick, depth);
            markTickerLoaded(tick);
        }

        if (!CommonUtil.isEmpty(productIds) || !CommonUtil.isEmpty(productIds2)) {
            JSONObject req = new JSONObject().put("type", "subscribe");
            List<JSONObject> channels = new ArrayList();
            if (!CommonUtil.isEmpty(productIds)) {
                channels.add(new JSONObject().put("name", "ticker").put("product_ids", productIds));
                channels.add(new JSONObject().put("name", "user").put("product_ids", productIds));
            }
            if (!CommonUtil.isEmpty(productIds2))
                channels.add(new JSONObject().put("name", "level2").put("product_ids", productIds2));
            req.put("channels", channels);

            // The subscription is signed like a REST GET of /users/self/verify, with the timestamp
            // in whole seconds, and carries the key and passphrase in the message.
            String timestamp = ""+System.currentTimeMillis()/1000;
            String sign = sign("/users/self/verify", "GET", null, "", timestamp);

            req.put("signature", sign);
            req.put("key", apiKey);
            req.put("passphrase", passphrase);
            req.put("timestamp", timestamp);
            sendMessage(req);
        }

        List<String> productIds3 = new ArrayList<>();
        for (LiveTicker tick : (List<LiveTicker>)unsubTicks) {
            productIds3.add(productId(tick.getInstrument()));
        }

        List<String> productIds4 = new ArrayList<>();
        for (LiveTicker tick : (List<LiveTicker>)unsubDepth) {
            productIds4.add(productId(tick.getInstrument()));
        }

        if (!CommonUtil.isEmpty(productIds3) || !CommonUtil.isEmpty(productIds4)) {
            JSONObject req = new JSONObject().put("type", "unsubscribe");
            List<JSONObject> channels = new ArrayList();
            if (!CommonUtil.isEmpty(productIds3))
                channels.add(new JSONObject().put("name", "ticker").put("product_ids", productIds3));
            if (!CommonUtil.isEmpty(productIds4))
                channels.add(new JSONObject().put("name", "level2").put("product_ids", productIds4));
            req.put("channels", channels);
            sendMessage(req);
        }
    }

    /**
     * Closes any current socket, then opens a new one to the sandbox or live feed host with a new
     * CoinbaseSocketListener bound to this service. The library's connect does the handshake
     * before returning, so a failure shows up here as E_CONNECTION_FAILED. isSocket compares
     * against the socket stored here, so calls from a replaced socket can be told apart.
     */
    private void connectSocket() throws MWException {
        if (socket != null) socket.disconnect(1000, "ok");
        try {
            socket = new WebSocketFactory()
                    .createSocket(this.sandbox ? SANDBOX_WS_URL : WS_URL)
                    .addListener(new CoinbaseSocketListener(this))
                    .connect();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new MWException(E_CONNECTION_FAILED, CommonUtil.messageOf(ex));
        }
    }

    private HttpResponse publicGetNoParams(String url) {
        return publicGet(url, (Map)null);
    }

    /**
     * The GET runs through the base service's execute and the response comes back through the
     * holder; during shutdown no request is made and nothing is set.
     */
    private HttpResponse publicGet(String url, Map query) {
        ResultHolder holder = new ResultHolder();
        execute(()-> {
            String fullUrl = (sandbox ? SANDBOX_REST_URL : REST_URL) + url;
            if (AppServices.isShuttingDown()) return;
            holder.set(HttpUtil.get(fullUrl, null, query,60000));
        });
        return (HttpResponse)holder.get();
    }

    private HttpResponse signedGetDefault(String url) {
        return signedGet(url, Collections.emptyMap());
    }

    /**
     * Waits 100 ms before each signed GET. The four CB-ACCESS headers carry the key, the
     * signature, the timestamp in seconds and the passphrase. The signature covers the path
     * together with its query, so the same query map is both signed and sent.
     */
    private HttpResponse signedGet(String url, Map query) {
        ResultHolder holder = new ResultHolder();

        try {
            Thread.sleep(100);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        execute(()-> {
            Map<String, String> headers = new LinkedHashMap();
            String timestamp = "" + System.currentTimeMillis()/1000;
            headers.put("CB-ACCESS-KEY", this.apiKey);
            headers.put("CB-ACCESS-SIGN", this.sign(url, "GET", query, "", timestamp));
            headers.put("CB-ACCESS-TIMESTAMP", timestamp);
            headers.put("CB-ACCESS-PASSPHRASE", this.passphrase);

            String fullUrl = (sandbox ? SANDBOX_REST_URL : REST_URL) + url;
            if (AppServices.isShuttingDown()) return;
            holder.set(HttpUtil.get(fullUrl, headers, query,60000));
        });
        return (HttpResponse)holder.get();
    }

    /**
     * The body is turned into a string once, and that same string is both signed and sent, since
     * the signature covers its exact bytes. Other failures are wrapped as E_HTTP_POST.
     */
    private HttpResponse signedPost(String url, JSONObject options) {
        ResultHolder holder = new ResultHolder();
        execute(()-> {
            try {
                Map<String, String> headers = new LinkedHashMap();
                String timestamp = "" + System.currentTimeMillis() / 1000;
                String data = options.toString();
                headers.put("CB-ACCESS-KEY", this.apiKey);
                headers.put("CB-ACCESS-SIGN", this.sign(url, "POST", null, data, timestamp));
                headers.put("CB-ACCESS-TIMESTAMP", timestamp);
                headers.put("CB-ACCESS-PASSPHRASE", this.passphrase);

                String fullUrl = (sandbox ? SANDBOX_REST_URL : REST_URL) + url;
                if (AppServices.isShuttingDown()) return;
                holder.set(HttpUtil.post(fullUrl, headers, data, "application/json",60000));
            }
            catch (MWException ex) {
                throw ex;
            }
            catch (Exception ex) {
                CommonUtil.logger.info("CBService::post() Error: " + CommonUtil.messageOf(ex) + " url: " + (sandbox ? SANDBOX_REST_URL : REST_URL) + url);
                throw new MWException(ex, E_HTTP_POST, CommonUtil.messageOf(ex));
            }
        });
        return (HttpResponse)holder.get();
    }

    /**
     * Signed like a GET: an empty body and the path with its query appended. Failures are wrapped
     * as E_HTTP_DELETE.
     */
    private HttpResponse signedDelete(String url, Map query) {
        ResultHolder holder = new ResultHolder();
        execute(()-> {
            try {
                Map<String, String> headers = new LinkedHashMap();
                String timestamp = "" + System.currentTimeMillis() / 1000;
                headers.put("CB-ACCESS-KEY", this.apiKey);
                headers.put("CB-ACCESS-SIGN", this.sign(url, "DELETE", query, "", timestamp));
                headers.put("CB-ACCESS-TIMESTAMP", timestamp);
                headers.put("CB-ACCESS-PASSPHRASE", this.passphrase);

                String fullUrl = (sandbox ? SANDBOX_REST_URL : REST_URL) + url;
                if (AppServices.isShuttingDown()) return;
                holder.set(HttpUtil.delete(fullUrl, headers, query,60000));
            }
            catch (MWException ex) {
                throw ex;
            }
            catch (Exception ex) {
                CommonUtil.logger.info("CBService::delete() Error: " + CommonUtil.messageOf(ex) + " url: " + (sandbox ? SANDBOX_REST_URL : REST_URL) + url);
                throw new MWException(ex, E_HTTP_DELETE, CommonUtil.messageOf(ex));
            }
        });
        return (HttpResponse)holder.get();
    }

    /**
     * The string to sign is timestamp + METHOD + path + body; calls other than POST sign the path
     * with the query appended and an empty body. It is signed with HMAC-SHA256 under the
     * base64-decoded secret, and the digest is returned in base64. For timestamp "1600000000",
     * POST, "/orders" and body {"size":"1"} the string is "1600000000POST/orders{"size":"1"}". Any
     * exception, such as a secret that is not valid base64, gives null.
     */
    private String sign(String url, String method, Map query, String data, String timestamp) {
        try {
            method = method.toUpperCase(); //ensure we use same case
            if (!CommonUtil.isEqual(method, "POST")) {
                data = "";
                url = HttpUtil.appendQuery(url, query);
            }

            String payload = timestamp+method.toUpperCase()+url+data;

            String secret = apiSecret;
            byte[] decode = Base64.getDecoder().decode(secret);
            SecretKeySpec secretKey = new SecretKeySpec(decode,"HmacSHA256");
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            sha256_HMAC.init(secretKey);

            System.err.println("payload: " + payload);

            return Base64.getEncoder().encodeToString(sha256_HMAC.doFinal(payload.getBytes()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * One consumer per service, started at the end of connect and stopped by disconnect.
     */
    ServiceConsumer consumer = new CoinbaseConsumer(this, "Coinbase Consumer");

    /** True for the service's current feed socket. */
    boolean isSocket(WebSocket ws) {
        return ws != null && ws == socket;
    }

    private String getApiKey() {
        return apiKey;
    }

    /**
     * dateFormat gives milliseconds in UTC, and the three added zeros and Z give the six-digit
     * fraction form: ".123" becomes ".123000Z".
     */
    String toIsoTime(long ms) {
        return formatDate(ms, this.dateFormat)+"000Z";
    }

    /**
     * An empty value means now. The dot's position is found before the Z is stripped, and a
     * fraction longer than three digits is cut to three so the millisecond pattern can parse it:
     * ".123456Z" becomes ".123".
     */
    long parseTime(String value) {
        if (CommonUtil.isEmpty(value)) return currentTime();
        int p = value.lastIndexOf('.');
        value = CommonUtil.stripSuffix(value, "Z");
        if (p < value.length()-4)
            value = value.substring(0, p+4);

        return parseDate(value, dateFormat);
    }

    /**
     * messageLimiter paces socket sends and requestLimiter paces candle requests.
     */
    private Throttle messageLimiter = new Throttle(1000, 1);
    private Throttle requestLimiter = new Throttle(1000, 1);

    /**
     * Set from the login request in connect and used by every signed call and by the feed
     * subscription.
     */
    private String apiKey, apiSecret, passphrase;
    private WebSocket socket;
    private boolean sandbox = false;
    private boolean loadingTrades = false;
    private boolean loadingOrders = false;
    private boolean loadingAccount = false;

    /**
     * Orders in the middle of modifyOrder's cancel-and-replace, held only while that call runs.
     */
    private List<MWOrder> pendingOrders = (List<MWOrder>)Collections.synchronizedList(new ArrayList());

    ScheduledFuture keepAliveTask;
    private Runnable keepAliveRunnable = new CoinbaseWakeupTask(this);

    /**
     * Static, so shared by every instance; keyed by instrument key and read under its own lock by
     * fetchCandles.
     */
    private static Map<String, Long> lastBarTimes = new HashMap<>();

    /**
     * Package-visible static map from exchange product id to live ticker, filled by subscribe.
     */
    static Map<String, LiveTicker> tickers = Collections.synchronizedMap(new HashMap());
    /**
     * Raw product JSON keyed by exchange id, shared by every instance and filled by loadProducts.
     */
    private static Map<String, JSONObject> products = Collections.synchronizedMap(new HashMap<>());

    /**
     * Package-visible map of fills keyed by their time string; toOrder2 looks up a fill under an
     * order message's time to take its size and price.
     */
    static Map<String, JSONObject> fillsByTime = Collections.synchronizedMap(new HashMap<>());

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

    /**
     * The exchange's GTT maps to the platform's GTD, and an empty or unknown value falls back to
     * GTC.
     */
    static TIF parseTif(String tif) {
        if (CommonUtil.isEmpty(tif)) return GTC;
        switch (tif) {
            case "GTC": return Enums.TIF.GTC;
            case "IOC": return Enums.TIF.IOC;
            case "FOK": return Enums.TIF.FOK;
            case "GTT": return Enums.TIF.GTD;
        }
        System.err.println("unknown tif: " + tif);
        return GTC;
    }

    /**
     * Reverses parseTif for the four supported values. Null or any other tif gives null, and
     * org.json's put drops a key whose value is null, so placeOrder then sends no time_in_force.
     */
    static String tifToString(TIF tif) {
        if (CommonUtil.isNull(tif)) return null;

        switch (tif) {
            case GTC: return "GTC";
            case GTD: return "GTT";
            case IOC: return "IOC";
            case FOK: return "FOK";
        }
        System.err.println("unknown tif: " + tif);
        return null;
    }

    /**
     * Merges one order message into OrderDirectory and returns the order, or null when its product
     * is unknown. The order is found by exchange id, else by client id and re-keyed to the
     * exchange id, else created here. Fill time is now unless time or done_at says otherwise, with
     * done_at taking precedence. existingStatus true lets fills reach OrderDirectory.orderFilled;
     * loadOrders passes false.
     */
    MWOrder toOrder2(JSONObject obj, boolean existingStatus) {
        String orderId = obj.optString("order_id");
        if (CommonUtil.isEmpty(orderId))
            orderId = obj.optString("id");
        String symbol = obj.optString("product_id");
        MWInstrument instrument = this.findInstrument(symbol);
        if (instrument == null) {
            CommonUtil.logger.warning("CBService::toOrder() instrument not found: " + symbol);
            return null;
        }

        OrderStatus status = CoinbaseService.parseOrderStatus(obj);

        MWOrder order = OrderDirectory.findOrder(getApiKey(), orderId);
        if (order == null) {
            order = OrderDirectory.findByClientId(obj.optString("client_oid"));
            if (order != null)
                OrderDirectory.assignNewOrderId(order, orderId);
        }

        // Fill size is taken first from a cached fill, then from filled_size, then inferred from
        // remaining_size. The price comes from the fill, then from price, then from executed_value
        // divided by the filled size.
        boolean filled = CommonUtil.isOneOf(status, OrderStatus.FILLED, OrderStatus.PARTIALLY_FILLED);
        float filledSize = 0;
        float avgPrice = 0;
        long fillTime = currentTime();
        if (obj.has("time")) {
            fillTime = parseTime(obj.optString("time"));
        }
        if (obj.has("done_at")) {
            fillTime = parseTime(obj.optString("done_at"));
        }

        if (filled) {
            JSONObject fill = fillsByTime.get(obj.optString("time"));
            if (fill != null) {
                filledSize = fill.getFloat("size");
                avgPrice = fill.getFloat("price");
            }
            if (obj.has("filled_size"))
                filledSize = obj.getFloat("filled_size");
            // Without a filled size, the fill is inferred from the known order: quantity 2 with
            // remaining_size 0.5 gives 1.5.
            if (filledSize == 0 && order != null)
                filledSize = order.getQuantity() - obj.getFloat("remaining_size");
            if (avgPrice == 0 && obj.has("price"))
                avgPrice = obj.getFloat("price");
            // For filled_size 0.5 and executed_value 5000 with no price, the average price is 5000
            // / 0.5 = 10000.
            if (avgPrice == 0 && obj.has("executed_value") && filledSize > 0) {
                avgPrice = obj.getFloat("executed_value") / filledSize;
            }

            if (order != null) {
                order.setFilled(filledSize);
                order.setRemaining(order.getQuantity() - filledSize);
                order.setLastFillPrice(avgPrice);
                order.setAvgFillPrice(avgPrice);
                order.setLastFillTime(fillTime);
                // An order still at quantity 0 takes its adjusted quantity or, if that is also 0,
                // the filled size.
                if (order.getQuantity() == 0) {
                    if (order.getAdjustedQuantity() != 0)
                        order.setQuantity(order.getAdjustedQuantity());
                    else
                        order.setQuantity(filledSize);
                }
            }
        }

        // For an order being replaced by modifyOrder, only a fill changes its status. Other
        // updates, such as the cancel of the old exchange order, are ignored and the order is
        // returned as it is.
        if (order != null && isPendingOrder(order)) {
            if (filled) {
                order.setStatus(status);
                if (existingStatus)
                    OrderDirectory.orderFilled(order);
            }
            return order;
        }

        // A new order gets its action from side and its type from which prices the message
        // carries.
        boolean create = false;
        if (order == null) {
            create = true;
            order = new MWOrder(getApiKey(), orderId, LiveTicker.get(instrument),
                    CoinbaseService.parseOrderAction(obj.optString("side")), CoinbaseService.parseOrderType(obj), status);
            // Creation time is created_at, else time; when both are missing, parseTime gets an
            // empty string and returns now.
            long time = parseTime(obj.has("created_at") ? obj.optString("created_at") : obj.optString("time"));
            order.setCreated(time);
            order.setOrderDate(time);
        }
        order.setStatus(status);

        if (obj.has("time_in_force"))
            order.setTif(CoinbaseService.parseTif(obj.optString("time_in_force")));

        // size is the full quantity; remaining_size fills in only a quantity that is still 0.
        if (obj.has("size")) {
            order.setQuantity(obj.getFloat("size"));
        }
        else if (order.getQuantity() == 0 && obj.has("remaining_size")) {
            order.setQuantity(obj.getFloat("remaining_size"));
        }
        if (obj.has("client_oid"))
            order.setClientId(obj.optString("client_oid"));
        if (CommonUtil.isOneOf(order.getType(), LMT, STPLMT) && obj.has("price"))
            order.setLimitPrice(obj.getFloat("price"));
        if (order.isStop() && obj.has("stop_price"))
            order.setStopPrice(obj.getFloat("stop_price"));

        // A rejected order that is new is returned without entering the directory. A known one is
        // reported as rejected and then still goes through the steps below.
        if (obj.has("reject_reason")) {
            order.setRejected(true);
            order.setRejectCode("REJECTED");
            order.setRejectReason(obj.optString("reject_reason"));
            if (create) return order;
            OrderDirectory.orderRejected(order.getOrderId());
        }

        if (create)
            OrderDirectory.createOrder(order);

        // The fill is applied again here because an order created just above skipped the earlier
        // fill block, which ran while order was still null.
        if (filled) {
            order.setFilled(filledSize);
            order.setRemaining(order.getQuantity() - filledSize);
            order.setLastFillPrice(avgPrice);
            order.setAvgFillPrice(avgPrice);
            order.setLastFillTime(fillTime);

            if (existingStatus)
                OrderDirectory.orderFilled(order);
        }
        else if (status == CANCELED) {
            // A cancel goes to the directory as a cancel, any other update of a known order as a
            // modification, and a new order is only created.
            OrderDirectory.cancelOrder(order.getOrderId());
        }
        else if (!create) {
            OrderDirectory.orderModified(order.getOrderId());
        }

        return order;
    }

    /**
     * Only lower-case "buy" and "sell" are matched; any other value, upper case included, gives
     * null.
     */
    static OrderAction parseOrderAction(String side) {
        if (CommonUtil.isEmpty(side)) return null;
        switch (side) {
            case "buy": return Enums.OrderAction.BUY;
            case "sell": return Enums.OrderAction.SELL;
        }
        System.err.println("unknown order action: " + side);
        return null;
    }

    /**
     * The type follows from which prices are present: stop_price with price is STPLMT, stop_price
     * alone is STP, price alone is LMT and neither is MKT.
     */
    static OrderType parseOrderType(JSONObject obj) {
        if (obj.has("stop_price")) {
            return obj.has("price") ? STPLMT : STP;
        }
        return obj.has("price") ? LMT : MKT;
    }

    /**
     * A reason or done_reason naming the outcome is checked first. Next, a positive filled_size is
     * compared with size, or with remaining_size when size is absent, to choose FILLED or
     * PARTIALLY_FILLED. Otherwise the status name, read through JsonUtil.key from status or type,
     * is mapped. filled_size 0.3 with size 1 gives PARTIALLY_FILLED, status "open" gives
     * SUBMITTED, and unknown names give null.
     */
    static OrderStatus parseOrderStatus(JSONObject obj) {
        if (JsonUtil.in(obj, "reason", "canceled"))
            return CANCELED;
        if (JsonUtil.in(obj, "done_reason", "filled"))
            return FILLED;
        // A reason of "filled" counts as FILLED only without filled_size; when filled_size is
        // present, the size comparison below decides.
        if (JsonUtil.in(obj, "reason", "filled") && !obj.has("filled_size"))
            return FILLED;
        String status = obj.optString(JsonUtil.key(obj, "status", "type"));
        float filled = obj.optFloat("filled_size", 0);
        float size =  obj.optFloat(JsonUtil.key(obj, "size", "remaining_size"), 0);
        if (filled > 0) {
            return (filled >= size) ? Enums.OrderStatus.FILLED : Enums.OrderStatus.PARTIALLY_FILLED;
        }
        switch (status.toLowerCase()) {
            case "open":
            case "active":
            case "activate":
            case "pending":
            case "received": return Enums.OrderStatus.SUBMITTED;
            case "done": return Enums.OrderStatus.COMPLETE;
            case "rejected": return Enums.OrderStatus.BUSTED;
            case "cancelled": return Enums.OrderStatus.CANCELED;
            case "settled": return Enums.OrderStatus.FILLED;
        }
        System.err.println("unknown order status: " + status + " " + obj);
        return null;
    }
}
