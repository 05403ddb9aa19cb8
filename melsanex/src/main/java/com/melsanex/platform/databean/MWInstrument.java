package com.melsanex.platform.databean;

import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.OptionType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.common.Enums.TIF;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A tradable instrument: its symbol, exchange and source, its contract details (tick, point size
 * and value, multipliers, expiry) and its trading hours. Prices are rounded to the minimum tick.
 * Instruments are registered by key so that every part of the platform shares one object per
 * instrument; listeners are told when a registered instrument's details change.
 */
public class MWInstrument
{
  private static final Map<String, MWInstrument> byKey = new ConcurrentHashMap<>();
  private static final Map<Integer, MWInstrument> byId = new ConcurrentHashMap<>();
  private static int nextId = 1;

  private final List<InstrumentListener> listeners = new CopyOnWriteArrayList<>();
  private final Map<Object, Object> analysisDirMap = new ConcurrentHashMap<>();

  private int uniqueId;
  private String registeredKey;
  private InstrumentType type;
  private String symbol, description, title, exchange, primaryExchange, currency = "USD", underlying;
  private String baseSymbol, sectorId, industryGroupId, serviceId, sourceDescription;
  private double minTick = 0.01, pointSize = 1, pointValue = 1, priceMagnifier = 1, plDivisor = 1, displayMultiplier;
  private Double strikePrice = 0.0;
  private int contractSize;
  private OptionType optionType;
  private Date expiryDate;
  private ConnectionID source;
  private boolean tickOverride, resolved, useContinuousIntraday = true, useContinuousData = true;
  private boolean customContinuous, custom, localDataOnly, intradayData = true, historicalBidAsk;
  private boolean fractionalVolume;
  private TIF defaultTIF = TIF.DAY;
  private float defaultQuantity = 1, minQuantity = 1, quantityInc = 1;
  private OrderPreset orderPreset;
  private TradingHours tradingHours;
  private MWInstrument activeContract;
  private List minTickRules = new ArrayList();
  private String symbolData, productCode, notes;
  private Flag flag;

  /** An empty instrument, for placeholders. */
  public MWInstrument()
  {
  }

  public MWInstrument(String symbol, InstrumentType type, String exchange, String currency)
  {
    this.type = type;
    this.symbol = symbol;
    this.exchange = exchange;
    if (currency != null) this.currency = currency;
  }

  /** An instrument of the service with the given id. */
  public MWInstrument(String symbol, InstrumentType type, String exchange, String currency, String serviceId)
  {
    this(symbol, type, exchange, currency);
    this.serviceId = serviceId;
  }

  /** An instrument whose source is the given service type. */
  public MWInstrument(String symbol, InstrumentType type, String exchange, String currency, ServiceType service)
  {
    this(symbol, type, exchange, currency);
    if (service != null) this.source = ConnectionID.get("__" + service + "__", "__" + service + "__", service);
  }

  /** Copies the description of an instrument. */
  public MWInstrument(app.trading.Instrument2 i)
  {
    this(i.getSymbol(), i.getType(), i.getExchange(), i.getCurrency(), i.getServiceId());
    underlying = i.getUnderlying();
    description = i.getDescription();
    primaryExchange = i.getPrimaryExchange();
    minTick = i.getMinTick();
    strikePrice = i.getStrikePrice();
    contractSize = i.getContractSize();
    pointSize = i.getPointSize();
    pointValue = i.getPointValue();
    optionType = i.getOptionType();
    priceMagnifier = i.getPriceMagnifier();
    plDivisor = i.getPLDivisor();
    displayMultiplier = i.getDisplayMultiplier();
    expiryDate = i.getExpiryDate();
    source = i.getConnection();
    sectorId = i.getSectorId();
    industryGroupId = i.getIndustryGroupId();
  }

  /** A futures contract described by its contract settings. */
  public MWInstrument(com.melsanex.platform.service.ContractSettings cs)
  {
    this(cs.getSymbol(), InstrumentType.FUTURE, cs.getExchange(), cs.getCurrency(), cs.getServiceType());
    baseSymbol = cs.getBaseSymbol();
    expiryDate = cs.getExpiration();
    minTick = cs.getMinTick();
    pointValue = cs.getPointValue();
  }

  // Registry

  /** The registered instrument with the key, or null. */
  public static MWInstrument getByKey(String key)
  {
    return key == null ? null : byKey.get(key);
  }

  /**
   * The instrument a saved key names: the registered one, else the one its connected service (any,
   * when the key names none) looks up for its symbol and exchange, else one made from the key's
   * parts and registered.
   */
  public static MWInstrument resolve(String key)
  {
    if (key == null || key.isEmpty() || getByKey(key) != null) return getByKey(key);
    MWInstrument instr = fromKey(key);
    for (com.melsanex.platform.service.srvc.TradingService s : com.melsanex.platform.service.ServiceManager.getServices()) {
      if (instr.getSourceType() != null && s.getSource() != instr.getSourceType()) continue;
      MWInstrument found = s.lookupInstrument(instr.symbol, null, null, instr.exchange);
      if (found != null && key.equals(found.getKey())) return create(found);
    }
    return create(instr);
  }

  /** An unregistered instrument with the symbol, exchange and source of the key. */
  public static MWInstrument fromKey(String key)
  {
    String[] parts = key.split("\\|", -1);
    MWInstrument instr = new MWInstrument(parts[0], null, parts.length > 1 && !parts[1].isEmpty() ? parts[1] : null, null);
    String id = parts.length > 2 ? parts[2] : "";
    if (!id.isEmpty()) {
      ServiceType type = null;
      for (ServiceType t : ServiceType.values()) if (id.equals("__" + t + "__") || id.equals(t.getName())) type = t;
      instr.source = ConnectionID.get(id, id, type);
    }
    return instr;
  }

  /** The registered instrument with the symbol on the exchange (any exchange when null). */
  public static MWInstrument get(String symbol, String exchange)
  {
    for (MWInstrument i : byKey.values()) {
      if (i.symbol != null && i.symbol.equalsIgnoreCase(symbol) && (exchange == null || exchange.equalsIgnoreCase(i.exchange))) return i;
    }
    return null;
  }

  public static MWInstrument get(int id)
  {
    return byId.get(id);
  }

  /** The registered instrument with the symbol from the source type (any source when null). */
  public static MWInstrument get(String symbol, ServiceType type)
  {
    return get(symbol, null, type);
  }

  /** The registered instrument with the symbol on the exchange (any when null) from the source type (any when null). */
  public static MWInstrument get(String symbol, String exchange, ServiceType type)
  {
    for (MWInstrument i : byKey.values()) {
      if (i.symbol != null && i.symbol.equalsIgnoreCase(symbol) && (exchange == null || exchange.equalsIgnoreCase(i.exchange))
          && (type == null || i.getSourceType() == null || type.isCompatible(i.getSourceType()))) return i;
    }
    return null;
  }

  /**
   * The registered instrument whose symbol is exactly the one given (case counts) and whose source
   * is of the type; unlike get, an instrument of another or no source does not do.
   */
  public static MWInstrument getStrict(String symbol, ServiceType type)
  {
    for (MWInstrument i : byKey.values()) {
      if (i.symbol != null && i.symbol.equals(symbol) && i.getSourceType() != null && i.getSourceType() == type) return i;
    }
    return null;
  }

  public static List<MWInstrument> getAll()
  {
    return new ArrayList<>(byKey.values());
  }

  /**
   * Returns the registered instrument with the same key, registering the given one when there is
   * none yet.
   */
  public static MWInstrument create(MWInstrument instr)
  {
    if (instr == null) return null;
    MWInstrument existing = byKey.get(instr.getKey());
    return existing != null ? existing : createAndRegister(instr);
  }

  /** Registers the instrument under its key and gives it a unique id. */
  public static synchronized MWInstrument createAndRegister(MWInstrument instr)
  {
    if (instr.uniqueId == 0) instr.uniqueId = nextId++;
    instr.registeredKey = instr.getKey();
    byKey.put(instr.registeredKey, instr);
    byId.put(instr.uniqueId, instr);
    return instr;
  }

  /**
   * Registers the instrument again after its details changed. When that changed its key, it moves
   * to the new key and its listeners are told.
   */
  public static synchronized void update(MWInstrument instr)
  {
    if (instr == null) return;
    String oldKey = instr.registeredKey, newKey = instr.getKey();
    if (oldKey != null && !oldKey.equals(newKey)) byKey.remove(oldKey);
    createAndRegister(instr);
    if (oldKey != null && !oldKey.equals(newKey)) for (InstrumentListener l : instr.listeners) l.keyUpdated(instr, oldKey, newKey);
  }

  /**
   * An expired contract is replaced by the active contract of the same base, when one is known.
   */
  public static MWInstrument resolveExpiredContract(MWInstrument instr)
  {
    if (instr == null || !instr.isExpired()) return instr;
    MWInstrument best = null;
    for (MWInstrument i : byKey.values()) {
      if (i == instr || i.isExpired() || !Objects.equals(i.getCommonBase(), instr.getCommonBase()) || i.type != instr.type) continue;
      if (best == null || (i.expiryDate != null && best.expiryDate != null && i.expiryDate.before(best.expiryDate))) best = i;
    }
    return best == null ? instr : best;
  }

  /** True when both are the same instrument or contracts of the same base. */
  public static boolean isRelated(MWInstrument a, MWInstrument b)
  {
    if (a == null || b == null) return false;
    return a == b || a.getKey().equals(b.getKey()) || Objects.equals(a.getCommonBase(), b.getCommonBase());
  }

  public void addListener(InstrumentListener l) { if (!listeners.contains(l)) listeners.add(l); }
  public void removeListener(InstrumentListener l) { listeners.remove(l); }

  // Identity

  /** The symbol, exchange and source, which identify the instrument. */
  public String getKey()
  {
    return symbol + "|" + (exchange == null ? "" : exchange) + "|" + (source == null ? "" : source.getId());
  }

  public int getUniqueId() { return uniqueId; }
  public InstrumentType getType() { return type; }
  public String getSymbol() { return symbol; }
  public String getSymbolDisplay() { return symbol; }
  public String getDescription() { return description; }
  public String getTitle() { return title != null ? title : description; }
  public void setTitle(String title) { this.title = title; }
  public String getExchange() { return exchange; }
  public void setExchange(String exchange) { this.exchange = exchange; }
  public String getPrimaryExchange() { return primaryExchange; }
  public String getCurrency() { return currency; }
  public void setCurrency(String currency) { this.currency = currency; }
  public String getUnderlying() { return underlying; }
  public void setUnderlying(String underlying) { this.underlying = underlying; }
  public String getSectorId() { return sectorId; }
  public String getIndustryGroupId() { return industryGroupId; }
  public String getServiceId() { return serviceId; }
  public void setSourceDescription(String d) { this.sourceDescription = d; if (description == null) description = d; }
  public ConnectionID getSource() { return source; }
  public void setSource(ConnectionID source) { this.source = source; }
  public boolean isSourceEmpty() { return source == null; }
  public ServiceType getSourceType() { return source == null ? null : source.getService(); }

  /** The root of the symbol: the base symbol when known, else the underlying, else the symbol. */
  public String getBaseSymbol()
  {
    if (baseSymbol != null) return baseSymbol;
    return underlying != null ? underlying : symbol;
  }

  /** The base shared by all contracts of this instrument with the same source type. */
  public String getCommonBase()
  {
    return getBaseSymbol() + (getSourceType() == null ? "" : ":" + getSourceType().name());
  }

  // Kind

  public boolean isFuture() { return type == InstrumentType.FUTURE; }
  public boolean isOption() { return type != null && type.isOption(); }
  public boolean isStock() { return type == InstrumentType.STOCK; }
  public boolean isIndex() { return type == InstrumentType.INDEX; }
  public boolean isCash() { return type == InstrumentType.CASH; }
  public boolean isCrypto() { return type == InstrumentType.CRYPTO_CURRENCY; }
  public boolean isCustom() { return custom; }
  public boolean isCustomContinuous() { return customContinuous; }
  public boolean isLocalDataOnly() { return localDataOnly; }
  public boolean hasIntradayData() { return intradayData; }
  public boolean hasHistoricalBidAskData() { return historicalBidAsk; }
  public boolean supportsFractionalVolume() { return fractionalVolume || isCrypto(); }

  /** For a continuous instrument, the contract currently traded; else this instrument. */
  public MWInstrument getActiveContract() { return activeContract != null ? activeContract : this; }

  /** The registered instrument of the underlying symbol, if any. */
  public MWInstrument getUnderlyingInstrument()
  {
    return underlying == null ? null : get(underlying, exchange);
  }

  /** The instrument as the account trades it; accounts share the registered instrument. */
  public MWInstrument getAcctInstrument(Account account) { return this; }

  public boolean isCFD() { return type == InstrumentType.CFD; }
  public boolean isIB() { return getSourceType() == ServiceType.IB; }
  public boolean isRithmic() { return getSourceType() != null && getSourceType().isRithmic(); }
  public boolean isResolved() { return resolved; }

  /** Level 1 prices (bid, ask, last with volume) come for traded instruments; an index has only its value. */
  public boolean isLevel1PriceSupported() { return !isIndex() && !localDataOnly; }

  /** The connection of this instrument's source, which sends its real-time data; null when none is set up. */
  public com.melsanex.platform.service.srvc.ServiceConnection getRealTimeService()
  {
    if (getSourceType() == null) return null;
    for (com.melsanex.platform.service.srvc.ServiceConnection c : com.melsanex.platform.service.ServiceManager.getConnections())
      if (c.getServiceType() != null && c.getServiceType().isCompatible(getSourceType())) return c;
    return null;
  }

  /** The symbol as the service of the given type names this instrument. */
  public String getSymbol(ServiceType st)
  {
    return com.melsanex.platform.service.SymbolUtil.getServiceSymbol(this, getSourceType(), st);
  }

  /** The exchange as the service of the given type names it. */
  public String getExchange(ServiceType st)
  {
    return com.melsanex.platform.service.SymbolUtil.getExchangeCode(exchange, symbol, type, getSourceType(), st);
  }

  /** The symbol the service's historical data is asked for: that of the active contract for a continuous instrument. */
  public String getHistoricalSymbol(ServiceType st)
  {
    MWInstrument active = getActiveContract();
    return active != this ? active.getSymbol(st) : getSymbol(st);
  }

  /**
   * This instrument as the service of the given type knows it: itself for its own source type, else
   * the registered instrument with the service's symbol, which is created and registered when
   * create is set and there is none.
   */
  public MWInstrument getInstrument(ServiceType st, boolean create)
  {
    if (st == null || (getSourceType() != null && getSourceType().isCompatible(st))) return this;
    String sym = getSymbol(st);
    MWInstrument i = getStrict(sym, st);
    if (i != null || !create) return i;
    i = new MWInstrument(sym, type, getExchange(st), currency, st);
    i.underlying = underlying;
    i.description = description;
    i.expiryDate = expiryDate;
    i.minTick = minTick;
    i.pointSize = pointSize;
    i.pointValue = pointValue;
    return createAndRegister(i);
  }

  /** The symbol as stored by the source, which takes precedence over symbol conversions; null when none. */
  public String getSymbolData() { return symbolData; }
  public void setProductCode(String productCode) { this.productCode = productCode; }
  public String getNotes() { return notes; }
  public void setNotes(String notes) { this.notes = notes; }
  /** The flag the user marked this instrument with in watch lists, or null. */
  public Flag getFlag() { return flag; }
  public void setFlag(Flag flag) { this.flag = flag; }

  public void setUseContinuousIntraday(boolean b) { useContinuousIntraday = b; }
  public void setUseContinuousData(boolean b) { useContinuousData = b; }
  public void setResolved(boolean b) { resolved = b; }

  // Contract

  public Date getExpiryDate() { return expiryDate; }
  public void setExpiryDate(Date d) { expiryDate = d; }
  public long getExpiryTime() { return expiryDate == null ? 0 : expiryDate.getTime(); }
  public boolean isExpired() { return expiryDate != null && expiryDate.getTime() < System.currentTimeMillis(); }
  /** True once the trading day of the expiry date has ended, not merely its time passed. */
  public boolean isExpiredStrict() { return expiryDate != null && getEndOfDay(expiryDate.getTime(), false) < System.currentTimeMillis(); }

  /** The futures month code of the expiry month (F for January ... Z for December), or "" without expiry. */
  public String getLetter()
  {
    if (expiryDate == null) return "";
    Calendar c = Calendar.getInstance();
    c.setTime(expiryDate);
    return String.valueOf("FGHJKMNQUVXZ".charAt(c.get(Calendar.MONTH)));
  }

  public void setOptionType(OptionType t) { optionType = t; }
  public void setPointValue(double v) { pointValue = v; }

  /** Uses the trading hours of the group (a TradingHours key) in place of those of the base symbol. */
  public void setTradingHoursID(String id) { tradingHours = TradingHours.get(id); }
  public int getContractSize() { return contractSize; }
  public void setContractSize(int s) { contractSize = s; }
  public Double getStrikePrice() { return strikePrice; }
  public void setStrikePrice(double p) { strikePrice = p; }
  public OptionType getOptionType() { return optionType; }
  public double getPointSize() { return pointSize; }
  public void setPointSize(double p) { pointSize = p; }
  public double getPointValue() { return pointValue; }
  public double getPriceMagnifier() { return priceMagnifier; }
  public double getPLDivisor() { return plDivisor; }
  public void setPLDivisor(double d) { plDivisor = d; }
  public double getDisplayMultiplier() { return displayMultiplier; }
  public TIF getDefaultTIF() { OrderPreset p = preset(); return p != null && p.getTif() != null ? p.getTif() : defaultTIF; }
  public float getDefaultQuantity() { OrderPreset p = preset(); return p != null && p.getQuantity() > 0 ? p.getQuantity() : defaultQuantity; }
  public float getMinQuantity() { return minQuantity; }
  public float getQuantityInc() { OrderPreset p = preset(); return p != null && p.getQuantityInc() > 0 ? p.getQuantityInc() : quantityInc; }

  /** The order defaults of this instrument: the preset saved for it or its type, else its own, created on first use. */
  public OrderPreset getOrderPreset()
  {
    if (preset() != null) return preset();
    orderPreset = new OrderPreset(this);
    return orderPreset;
  }

  /** The preset saved for this instrument in the store, else the general one of its type, else its own, or null. */
  private OrderPreset preset()
  {
    OrderPreset p = presets.OrderPresetStore.find(this);
    if (p == null) p = presets.OrderPresetStore.find(getType(), getSourceType());
    return p != null ? p : orderPreset;
  }

  // Ticks and prices

  public double getMinTick() { return minTick; }
  public float getMinTickFloat() { return (float)minTick; }
  public boolean isTickOverride() { return tickOverride; }
  public void setMinTick(double minTick) { this.minTick = minTick; }

  /** Tick sizes by price band, as the data service gives them. */
  public void setMinTickRules(List rules) { minTickRules = rules == null ? new ArrayList() : rules; }

  /** Rounds to the nearest multiple of the minimum tick. */
  public double round(double price)
  {
    if (minTick <= 0 || Double.isNaN(price) || Double.isInfinite(price)) return price;
    BigDecimal tick = BigDecimal.valueOf(minTick);
    return BigDecimal.valueOf(price).divide(tick, 0, RoundingMode.HALF_UP).multiply(tick).doubleValue();
  }

  public float round(float price)
  {
    return (float)round((double)price);
  }

  /** Rounds to the nearest multiple of the point size. */
  public float roundToPoint(float price)
  {
    if (pointSize <= 0) return price;
    BigDecimal p = BigDecimal.valueOf(pointSize);
    return BigDecimal.valueOf(price).divide(p, 0, RoundingMode.HALF_UP).multiply(p).floatValue();
  }

  /** A price is valid when it is a finite, positive number (or any finite number for spreads). */
  public boolean isValueValid(float price)
  {
    return !Float.isNaN(price) && !Float.isInfinite(price) && price != Float.MAX_VALUE && (price > 0 || type == InstrumentType.SPREAD);
  }

  /** The price with as many decimals as the minimum tick has. */
  public String formatPrice(float price)
  {
    int decimals = Math.max(0, BigDecimal.valueOf(minTick).stripTrailingZeros().scale());
    return String.format("%." + decimals + "f", round(price));
  }

  /** The price as a whole number of minimum ticks, which keys the rows of the price ladder. */
  public int priceToInt(float price)
  {
    return minTick <= 0 ? Math.round(price) : (int)Math.round(price / minTick);
  }

  /** The money value of a price move for a quantity: points moved times point value. */
  public double calcPnL(float move, float quantity)
  {
    double pnl = move / pointSize * pointValue * quantity;
    return plDivisor > 0 ? pnl / plDivisor : pnl;
  }

  /** The profit of a quantity bought at entry (negative quantity: sold) at the price. */
  public double calcPnL(float entry, float price, float quantity)
  {
    return calcPnL(price - entry, quantity);
  }

  /**
   * The profit of the quantity bought at entry and sold at exit (a negative quantity: sold then
   * bought), in the given currency. An entry of 0 gives the value of the quantity at the exit price.
   */
  public double calcPnLAndConvert(float entry, float exit, float quantity, String toCurrency)
  {
    return convertTo(calcPnL(exit - entry, quantity), toCurrency);
  }

  /**
   * The amount, in this instrument's currency, in the given currency at the rate of the registered
   * currency pair between them (either way round); unchanged when the currencies are the same or
   * no pair with a price is known.
   */
  public double convertTo(double amount, String toCurrency)
  {
    if (toCurrency == null || currency == null || toCurrency.equalsIgnoreCase(currency)) return amount;
    String direct = (currency + toCurrency).toUpperCase(), inverse = (toCurrency + currency).toUpperCase();
    for (MWInstrument i : byKey.values()) {
      if (!i.isCash() || i.symbol == null) continue;
      String pair = i.symbol.replaceAll("[^A-Za-z]", "").toUpperCase();
      if (!pair.equals(direct) && !pair.equals(inverse)) continue;
      float rate = LiveTicker.get(i).getMidOrLast();
      if (rate <= 0 || Float.isNaN(rate)) continue;
      return pair.equals(direct) ? amount * rate : amount / rate;
    }
    return amount;
  }

  /** The price move that gives the profit for the quantity; the inverse of calcPnL. */
  public double calcRawMove(double pnl, float quantity)
  {
    if (quantity == 0 || pointValue == 0) return 0;
    double p = plDivisor > 0 ? pnl * plDivisor : pnl;
    return p / (pointValue * quantity) * pointSize;
  }

  // Trading hours

  public TradingHours getTradingHours()
  {
    if (tradingHours == null) tradingHours = TradingHours.get(getBaseSymbol());
    return tradingHours;
  }

  public long getStartOfDay(long time, boolean regularHours)
  {
    TradingHours th = getTradingHours();
    return th != null ? th.getStartOfDay(time, regularHours) : dayStart(time);
  }

  public long getEndOfDay(long time, boolean regularHours)
  {
    TradingHours th = getTradingHours();
    return th != null ? th.getEndOfDay(time, regularHours) : dayStart(time) + DAY - 1;
  }

  public long getStartOfNextDay(long time, boolean regularHours)
  {
    return getStartOfDay(getEndOfDay(time, regularHours) + 1, regularHours);
  }

  public long getEndOfNextDay(long time, boolean regularHours)
  {
    return getEndOfDay(getEndOfDay(time, regularHours) + 1, regularHours);
  }

  public boolean isInsideTradingHours(long time, boolean regularHours)
  {
    TradingHours th = getTradingHours();
    return th == null || th.isInside(time, regularHours);
  }

  /** As isInsideTradingHours; with extended false only the regular session counts. */
  public boolean isInsideTradingHours(long time, boolean extended, boolean unused)
  {
    return isInsideTradingHours(time, !extended);
  }

  /** Forgets the per-analysis folders kept for this instrument. */
  public void clearAnalysisDirMap() { analysisDirMap.clear(); }

  private static final long DAY = 24L * 3600 * 1000;

  private static long dayStart(long time)
  {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(time);
    c.set(Calendar.HOUR_OF_DAY, 0);
    c.set(Calendar.MINUTE, 0);
    c.set(Calendar.SECOND, 0);
    c.set(Calendar.MILLISECOND, 0);
    return c.getTimeInMillis();
  }

  @Override
  public String toString() { return getSymbolDisplay(); }
}
