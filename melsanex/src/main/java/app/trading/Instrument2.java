/*
 * Holds one tradable instrument's identity and price-scaling settings, built from an MWInstrument
 * or through the crypto and option factories, and turned back into an MWInstrument by
 * toInstrument. The connection ties the instrument to a service, and that service decides how
 * getKey composes the lookup key. getKey caches that key in the key field, and setConnection
 * clears the cache so it is rebuilt. equals and hashCode rest on type, underlying, symbol and
 * exchange, and equals also compares the connection. The tick-size fields back the rounding and
 * price-validity checks.
 */
package app.trading;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.util.Copyable;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.ConnectionID;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.service.SymbolUtil;

import java.util.Date;
import java.util.Objects;

public class Instrument2 implements Copyable {
  private String underlying;
  private String symbol;
  private String description;
  private String exchange;
  private String currency;
  private String primaryExchange;
  private Enums.InstrumentType type;
  private double minTick;
  private double pointSize;
  private double pointValue;
  /**
   * Float copy of minTick, kept in step by the constructor and setMinTick, so isValidFloatPrice
   * compares float prices against a float bound.
   */
  private float minTickFloat;
  private double priceMagnifier;
  private double plDivisor;
  private double displayMultiplier;
  private double strikePrice;
  private int contractSize;
  private Enums.OptionType optionType;
  private Date expiryDate;
  private ConnectionID connection;
  private String sectorId;
  private String industryGroupId;
  private String serviceId;
  /**
   * Cached result of getKey; null means the next getKey call rebuilds it.
   */
  private String key;
  private InstrumentData data;

  /**
   * Returns null for a null source, otherwise copies its fields through the nine-argument
   * constructor and then the setters.
   */
  public static Instrument2 fromInstrument(MWInstrument instr) {
    if (instr == null) {
      return null;
    }
    Instrument2 inst = new Instrument2(instr.getType(), instr.getSymbol(), instr.getDescription(), instr.getCurrency(), instr.getExchange(), instr.getMinTick(), instr.getPointSize(), instr.getSectorId(), instr.getIndustryGroupId());
    inst.setUnderlying(instr.getUnderlying());
    // Replaces the description the constructor took from getDescription with the source's title,
    // so the title is what a caller sees.
    inst.setDescription(instr.getTitle());
    inst.setPrimaryExchange(instr.getPrimaryExchange());
    inst.setStrikePrice(CommonUtil.toDouble(instr.getStrikePrice()));
    inst.setContractSize(instr.getContractSize());
    inst.setPointSize(instr.getPointSize());
    inst.setPointValue(instr.getPointValue());
    inst.setOptionType(instr.getOptionType());
    inst.setPriceMagnifier(instr.getPriceMagnifier());
    inst.setPLDivisor(instr.getPLDivisor());
    inst.setDisplayMultiplier(instr.getDisplayMultiplier());
    inst.setServiceId(instr.getServiceId());
    // Must stay before setKey, because setConnection clears key; in the reverse order the copied
    // key would be lost and later rebuilt by getKey.
    inst.setConnection(instr.getSource());
    inst.setExpiryDate(instr.getExpiryDate());
    inst.setKey(instr.getKey());
    return inst;
  }

  /**
   * Builds a crypto instrument with pointSize 1.0 and no description, sector or industry group.
   */
  public static Instrument2 cryptoCurrency(String symbol, String exchange, String currency, double minTick) {
    return new Instrument2(Enums.InstrumentType.CRYPTO_CURRENCY, symbol, null, currency, exchange, minTick, 1.0, null, null);
  }

  /**
   * Goes through the six-argument constructor, so a CASH type here would also get the ten-tick
   * point size; expiry is epoch milliseconds wrapped in a Date.
   */
  public static Instrument2 createOption(Enums.InstrumentType type, String underlying, String symbol, String exchange, String currency, double minTick, Enums.OptionType optionType, double strike, long expiry) {
    Instrument2 inst = new Instrument2(type, symbol, null, currency, exchange, minTick);
    inst.setUnderlying(underlying);
    inst.setStrikePrice(strike);
    inst.setOptionType(optionType);
    inst.setExpiryDate(new Date(expiry));
    return inst;
  }

  public Instrument2(Enums.InstrumentType type, String symbol, String description, String currency, String exchange, double minTick) {
    // Delegation sets pointSize to 1.0 first, and the CASH branch below then overwrites it, e.g.
    // minTick 0.0001 gives pointSize 0.001.
    this(type, symbol, description, currency, exchange, minTick, 1.0, null, null);
    // Cash instruments use ten ticks as one point
    if (type == Enums.InstrumentType.CASH) {
      this.pointSize = (minTick * 10.0);
    }
  }

  /**
   * Defaults: pointValue, displayMultiplier, strike and contractSize 0, priceMagnifier and
   * plDivisor 1.0; underlying, option type, expiry, connection and key stay null until set.
   */
  public Instrument2(Enums.InstrumentType type, String symbol, String description, String currency, String exchange, double minTick, double pointSize, String sectorId, String industryGroupId) {
    this.pointValue = 0.0;
    this.priceMagnifier = 1.0;
    this.plDivisor = 1.0;
    this.displayMultiplier = 0.0;
    this.strikePrice = 0.0;
    this.contractSize = 0;

    this.type = type;
    this.symbol = symbol;
    this.description = description;
    this.currency = currency;
    this.exchange = exchange;
    this.minTick = minTick;
    this.minTickFloat = ((float)minTick);
    this.pointSize = pointSize;
    this.sectorId = sectorId;
    this.industryGroupId = industryGroupId;
  }

  public String getUnderlying() { return this.underlying; }

  public void setUnderlying(String underlying) {
    this.underlying = underlying;
  }

  public String getSymbol() {
    return this.symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public Enums.InstrumentType getType() {
    return this.type;
  }

  public void setType(Enums.InstrumentType type) {
    this.type = type;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String desc) {
    this.description = desc;
  }

  public String getExchange() {
    return this.exchange;
  }

  public void setExchange(String exchange) {
    this.exchange = exchange;
  }

  public String getCurrency() {
    return this.currency;
  }

  public void setCurrency(String currency) {
    this.currency = currency;
  }

  public String getPrimaryExchange() { return this.primaryExchange; }

  public void setPrimaryExchange(String primaryExchange)
  {
     this.primaryExchange = primaryExchange; } 
   public double getMinTick() { return this.minTick; } 
   /**
    * Updates minTickFloat together with minTick so the float and double validity checks keep using
    * the same tick.
    */
   public void setMinTick(double minTick) { this.minTick = minTick;
    this.minTickFloat = ((float)this.minTick); } 
   public double getStrikePrice() { return this.strikePrice; } 
   public void setStrikePrice(double strikePrice) { this.strikePrice = strikePrice; } 
   public int getContractSize() { return this.contractSize; } 
   public void setContractSize(int contractSize) { this.contractSize = contractSize; } 
   public double getPointSize() { return this.pointSize; } 
   public void setPointSize(double pointSize) { this.pointSize = pointSize; } 
   public Enums.OptionType getOptionType() { return this.optionType; } 
   public void setOptionType(Enums.OptionType optionType) { this.optionType = optionType; } 
   public double getPriceMagnifier() { return this.priceMagnifier; } 
   public void setPriceMagnifier(double priceMagnifier) { this.priceMagnifier = priceMagnifier; } 
   public double getPLDivisor() { return this.plDivisor; } 
   public void setPLDivisor(double plDivisor) { this.plDivisor = plDivisor; } 
   public double getDisplayMultiplier() { return this.displayMultiplier; } 
   public void setDisplayMultiplier(double displayMultiplier) { this.displayMultiplier = displayMultiplier; } 
   public double getPointValue() { return this.pointValue; }
 
  public void setPointValue(double pointValue) { this.pointValue = pointValue; }

  public Date getExpiryDate() {
    return this.expiryDate;
  }

  /**
   * Gives 0 when no expiry is set, so callers get a number for every instrument.
   */
  public long getExpiryTime() {
    return this.expiryDate == null ? 0L : this.expiryDate.getTime();
  }

  public void setExpiryDate(Date expiryDate) {
    this.expiryDate = expiryDate;
  }

  public ConnectionID getConnection() {
    return this.connection;
  }

  /**
   * Clearing key makes the next getKey recompute it, because the service suffix and exchange parts
   * depend on the connection.
   */
  public void setConnection(ConnectionID connection) {
    this.connection = connection;
    this.key = null;
  }

  public String getSectorId() {
    return this.sectorId;
  }

  public void setSectorId(String sectorId) {
    this.sectorId = sectorId;
  }

  public String getIndustryGroupId() {
    return this.industryGroupId;
  }

  public void setIndustryGroupId(String industryGroupId) {
    this.industryGroupId = industryGroupId;
  }

  public String getServiceId() {
    return this.serviceId;
  }

  public void setServiceId(String serviceId) {
    this.serviceId = serviceId;
  }

  public InstrumentData getData() {
    return this.data;
  }

  public void setData(InstrumentData data) {
    this.data = data;
  }

  public MWInstrument toInstrument()
  {
    return new MWInstrument(this); } 
   /**
    * Object.clone gives a shallow field copy, so expiryDate, connection and data are shared with
    * the original; null is returned if cloning throws.
    */
   public Instrument2 copy() { try { return (Instrument2)super.clone(); }
    catch (Exception ignore) {
    }
    return null;
  }

  /**
   * Any non-Instrument2 argument raises ClassCastException, which is caught and reported as not
   * equal; the connection is compared last, after type, underlying, symbol and exchange.
   */
  @Override
  public boolean equals(Object o) {
    if (o == null)
      return false;
    if (o == this) {
      return true;
    }
    try
    {
      Instrument2 inst = (Instrument2)o;
      if (this.type != inst.type)
        return false;
      if (!CommonUtil.isEqual(this.underlying, inst.underlying))
        return false;
      if (!CommonUtil.isEqual(this.symbol, inst.symbol))
        return false;
      if (!CommonUtil.isEqual(this.exchange, inst.exchange))
        return false;
      return CommonUtil.isEqual(this.connection, inst.connection);
    }
    catch (Exception e) {
    }
    return false;
  }

  /**
   * Leaves out the connection, which equals also checks; objects that are equal still hash alike
   * because these four fields must match for equality.
   */
  @Override
  public int hashCode() {
    return Objects.hash(this.type, this.underlying, this.symbol, this.exchange);
  }

  /**
   * With no connection the symbol counts as unique, which makes getKey use the bare upper-cased
   * symbol.
   */
  public boolean isSymbolUnique2() {
    if (this.connection == null) {
      return true;
    }
    return this.connection.getService().isSymbolUnique();
  }

  private boolean isIB2() {
    if (this.connection == null) {
      return true;
    }
    return this.connection.getService().isIB();
  }

  private Enums.ServiceType getServiceType() {
    if (this.connection == null) {
      return null;
    }
    return this.connection.getService();
  }

  /**
   * A minTick of 0 returns the value untouched; otherwise CommonUtil.round is applied with minTick
   * and then again with 9 before narrowing back to float.
   */
  public float roundToTick(float value) {
    if (this.minTick == 0.0) {
      return value;
    }
    return (float)CommonUtil.round(CommonUtil.round(value, this.minTick), 9);
  }

  public double roundToTick(double value) {
    if (this.minTick == 0.0) {
      return value;
    }
    return CommonUtil.round(CommonUtil.round(value, this.minTick), 9);
  }

  /**
   * Prices whose magnitude is at most one tick are rejected, e.g. with minTick 0.25 the values
   * 0.1, 0.25 and -0.25 fail while 0.5 passes; CASH instruments also reject any negative price.
   */
  public boolean isValidPrice(double price) {
    if ((price <= this.minTick) && (price >= -this.minTick)) {
      return false;
    }

    if (this.type == Enums.InstrumentType.CASH) {
      if (price < 0.0) {
        return false;
      }

    }

    // NaN passes the range test above because all comparisons with NaN are false, so it has to be
    // caught here.
    if ((Double.isNaN(price)) || (Double.isInfinite(price)))
      return false;
    return true;
  }

  /**
   * Same tick-range and NaN or infinity rules as isValidPrice, but against minTickFloat and
   * without the CASH negative-price rule.
   */
  public boolean isValidFloatPrice(float price) {
    if ((price <= this.minTickFloat) && (price >= -this.minTickFloat)) {
      return false;
    }
    if ((Float.isNaN(price)) || (Float.isInfinite(price)))
      return false;
    return true;
  }

  /**
   * Returns the cached key when present. Otherwise the sanitized symbol is used; on a service
   * whose symbols are not unique it gains ".exchange" and, on IB, ".primaryExchange", each only
   * when non-empty. On a unique-symbol service, or with no connection, the symbol is upper-cased.
   * A service name suffix is added when a connection exists, e.g. symbol S, exchange E, non-IB
   * service N gives "S.E.N". The result is stored in key.
   */
  public String getKey()
  {
    // The key is cached until the connection changes
    if (this.key != null) {
      return this.key;
    }
    String s = SymbolUtil.sanitizeSymbol(getSymbol());
    if (!isSymbolUnique2()) {
      String exchange = getExchange() == null ? "" : SymbolUtil.sanitizeSymbol(getExchange());
      if (!CommonUtil.isEmpty(exchange)) {
        s = s + "." + exchange;
      }

      if (isIB2()) {
        String primaryExchange = SymbolUtil.sanitizeSymbol(getPrimaryExchange());
        if (!CommonUtil.isEmpty(primaryExchange))
          s = s + "." + primaryExchange;
      }
    }
    else {
      // Only this branch upper-cases, so keys on non-unique services keep the sanitized symbol's
      // case.
      s = s.toUpperCase();
    }

    // A null connection gives no service type, so such keys have no suffix.
    Enums.ServiceType type = getServiceType();
    if (type != null) {
      s = s + "." + type.getName();
    }
    this.key = s;
    return s;
  }

  public void setKey(String key) {
    this.key = key;
  }

  /**
   * Delegates to copy, so it gives the same shallow copy and may also return null.
   */
  @Override
  public Object clone()
  {
    return copy();
  }
}
