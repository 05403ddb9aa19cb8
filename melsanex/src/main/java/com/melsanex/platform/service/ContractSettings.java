/*
 * Holds one futures contract's fields as Settings values under the short keys from
 * ContractDefinition, and builds an MWInstrument from them. Getters such as getBaseSymbol,
 * getExchange and getCurrency use the stored service type. For IB service types they remap values
 * through IBSupport.SymbolMap and mapToIBBasedSymbol. resolveInstrument caches the built
 * instrument only when its source type matches this contract's own service type, and getInstrument
 * reuses that cached value.
 */
package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.databean.ConnectionID;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.Settings;
import com.melsanex.platform.databean.TradingHours;

import java.util.Date;

import org.json.JSONObject;

public class ContractSettings extends Settings
{
  private MWInstrument instrument;
  
  ContractSettings(Enums.ServiceType sourceType, String bsymbol, String letter, String fsymbol, String exchange, Date expiration, String type, double minTick, double multiplier, double dailyMultiplier, Enums.FuturesCategory fcat) 
  {
    // A leading "/" is stripped, so "/ES" is stored as "ES" and used that way for the trading
    // hours lookup below.
    if (bsymbol.startsWith("/"))
      bsymbol = CommonUtil.strip(bsymbol, '/');
    set("bs", bsymbol);
    set("letter", letter);
    set("sym", fsymbol);
    set("exch", exchange);
    setServiceType(sourceType);

    // When trading hours are known, the expiration is moved to the end of that trading day, so
    // isExpired stays false until the final session closes.
    TradingHours th = TradingHours.get(SymbolUtil.getTradingHoursKey(bsymbol, sourceType));
    if (th != null && expiration != null) {
      long endOfDay = th.getEndOfDay(expiration.getTime(), true);
      expiration = new Date(endOfDay);
    }
    set("exp", expiration);
    set("t", type);
    set("mt", minTick);
    set("pv", multiplier);
    set("dmult", dailyMultiplier);
    set("cur", "USD");
    set("cat", fcat);
  }

  public ContractSettings(JSONObject json) 
  {
    fromJSON(json);
  }
  
  public String getBaseSymbol() 
  {
    return resolveBaseSymbol(getServiceType());
  }
  
  public void setBaseSymbol(String baseSymbol)
  {
    set("bs", baseSymbol);
  }
  
  public String resolveBaseSymbol(Enums.ServiceType source)
  {
    String baseSymbol = (String)get("bs");
    // If no base symbol is stored, it falls back to the first part of the split full symbol, and
    // returns null if that is empty too.
    if (CommonUtil.isEmpty(baseSymbol)) {
      String[] parts = SymbolUtil.splitSymbol(getSymbol());
      if (parts == null || parts.length < 1) return null;
      baseSymbol = parts[0];
    }
    if (CommonUtil.isEmpty(baseSymbol)) return null;
    // For IB, currency future roots become currency codes, so "6E" resolves to "EUR" while other
    // roots pass through unchanged.
    if (source != null && source.isIB()) {
      return mapToIBBasedSymbol(baseSymbol);
    }
    return baseSymbol;
  }

  public String getSymbol()
  {
    return (String)get("sym");
  }

  public void setSymbol(String symbol)
  {
    set("sym", symbol);
  }
  
  public Date getExpiration() 
  {
    return (Date)get("exp");
  }
  
  public long getExpirationTime()
  {
    // A missing expiration gives 0 rather than throwing.
    return (getExpiration() == null ? 0 : getExpiration().getTime());
  }
  
  public boolean isExpired()
  {
    Date expDate = getExpiration();
    // A contract with no expiration never counts as expired.
    if (expDate == null) return false;
    return AppServices.currentTime() > expDate.getTime();
  }
  
  public String getExchange()
  {
    return resolveExchange(getServiceType());
  }

  public String getTypeName()
  {
    return (String)get("t");
  }

  public double getMinTick() 
  {
    return (Double)get("mt");
  }
  
  public double getMultiplier() 
  {
    // Reads the dmult key (default 1.0); the point value is stored separately under pv.
    return (Double)get("dmult");
  }
  
  public void setPointValue(double pValue) 
  {
    set("pv", pValue);
  }
  
  public double getPointValue() 
  {
    return (Double)get("pv");
  }
  
  public String getCurrency()
  {
    String curr = (String)get("cur");
    Enums.ServiceType sType = getServiceType();
    if (sType != null && sType.isIB()) {
      // Both parts are upper-cased, with null turned into a non-null value first, before the IB
      // currency mapping is looked up.
      String baseSymbol = CommonUtil.nonNull(getBaseSymbol()).toUpperCase();
      curr = CommonUtil.nonNull(curr).toUpperCase();
      return IBSupport.SymbolMap.mapCurrency(baseSymbol, curr);
    }
    return curr;
  }
  
  public void setCurrency(String currency) 
  {
    set("cur", currency);
  }
  
  public String getLetter()
  {
    return (String)get("letter");
  }

  public void setLetter(String letter)
  {
    set("letter", letter);
  }

  public Enums.ServiceType getServiceType() 
  {
    return (Enums.ServiceType)get("srvc");
  }
  
  public void setServiceType(Enums.ServiceType type)
  {
    set("srvc", type);
  }
  
  public Enums.FuturesCategory getCategory()
  {
    return (Enums.FuturesCategory)get("cat");
  }
  
  public MWInstrument getInstrument()
  {
    // A cached instrument is returned here whatever its source type; resolveInstrument checks the
    // type against its argument.
    if (instrument != null) return instrument;
    return resolveInstrument(getServiceType());
  }

  public String resolveExchange(Enums.ServiceType sType) 
  {
    String exchange = (String)get("exch");
    if (sType != null && sType.isIB()) {
      String baseSymbol = CommonUtil.nonNull(getBaseSymbol()).toUpperCase();
      exchange = CommonUtil.nonNull(exchange).toUpperCase();
      return IBSupport.SymbolMap.mapExchange(baseSymbol, exchange);
    }
    return exchange;
  }

  public MWInstrument resolveInstrument(Enums.ServiceType sType)
  {
    // The cache is reused only when its source type equals the requested one, so asking for
    // another service type builds a fresh instrument each time.
    if (instrument != null && instrument.getSourceType() == sType) return instrument;
    MWInstrument instr = new MWInstrument(this);
    instr.getTradingHours();

    try {
      // A null service type returns the bare instrument with no source set; the finally block
      // still runs and may cache it.
      if (sType == null) return instr;
      if (sType.isIB()) {
        // map to IB equivalents
        String exchange = CommonUtil.nonNull(instr.getExchange()).toUpperCase();
        String baseSymbol = CommonUtil.nonNull(instr.getBaseSymbol()).toUpperCase();
        String currency = CommonUtil.nonNull(instr.getCurrency()).toUpperCase();
        
        instr.setExchange(IBSupport.SymbolMap.mapExchange(baseSymbol, exchange));
        if (!CommonUtil.isEmpty(currency))
          instr.setCurrency(IBSupport.SymbolMap.mapCurrency(baseSymbol, currency));
          
        instr.setUseContinuousData(false);
      }
      
      // Each data source whose service type is compatible with sType has its connection ID set on
      // the instrument.
      for(DataSourceEntry e : AppServices.getDataSources()) {
        if (e.getService().getServiceType().isCompatible(sType)) {
          instr.setSource(e.getConnection().getConnectionID());
        }
      }
      // If no compatible source was found, a ConnectionID named from the service type wrapped in
      // "__" is set, so the instrument always has a source.
      if (instr.isSourceEmpty()) {
        instr.setSource(ConnectionID.get("__" + sType + "__", "__" + sType + "__", sType));
      }
    }
    finally {
      // Only an instrument for this contract's own service type is kept, so getInstrument never
      // returns one resolved for a different service.
      if (instr.getSourceType() == this.getServiceType())
        instrument = instr;
    }
    return instr;
  }
  
  @Override
  public String toString() 
  {
    return getBaseSymbol() + " " + getSymbol() + " " + getExchange() + " " + (getExpiration() == null ? "null" : CommonUtil.formatDate(getExpiration().getTime(), "MM/dd/yyyy", CommonUtil.DEFAULT_TZ)) + " " + getTypeName() + " min tick: " + getMinTick() + " point value: " + getPointValue();
  }
  
  @Override
  protected Settings.Definition getDefinition()
  {
    return DEFINITION;
  }

  /**
   * One definition instance is shared by all ContractSettings and supplies the key mapping through
   * getDefinition.
   */
  private static Settings.Definition DEFINITION = new ContractDefinition();
  
  private static String mapToIBBasedSymbol(String baseSymbol)
  {
    switch(baseSymbol) {
      case "6A": return "AUD";
      case "6N": return "NZD";
      case "6C": return "CAD";
      case "6E": return "EUR";
      case "6B": return "GBP";
      case "6S": return "CHF";
      case "6J": return "JPY";
    }
    return baseSymbol;
  }
}
