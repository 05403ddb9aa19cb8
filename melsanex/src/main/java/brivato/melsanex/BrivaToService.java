/*
 * Describes the brivaTo feed to the platform by overriding ServiceContext queries with fixed
 * answers: two environments, a list of exchange codes, seven instrument types, default and full
 * instrument lists, and the column sets for tables, quotes and option chains. The constructor tags
 * the context with ServiceType.BRIVATO. Every other method is a query the platform can call in any
 * order, and only the environments list is kept as state. All capability checks return true except
 * requiresLogin. The instrument lists come from inherited helpers called with fixed symbols,
 * currency and exchange codes.
 */
package brivato.melsanex;

import com.melsanex.common.LabeledValue;
import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.InstrumentType;
import com.melsanex.platform.common.Enums.ServiceType;
import com.melsanex.platform.databean.Columns;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.databean.TableColumnInfo;
import com.melsanex.platform.service.srvc.ServiceContext;

import java.util.ArrayList;
import java.util.List;

/**
 * brivaTo service description: capabilities, environments, exchanges, default instruments and the
 * columns the platform offers for this feed.
 */
public class BrivaToService extends ServiceContext {
	/**
	 * Built once per instance. getEnvironments hands it out as is, and getSystems derives a fresh
	 * list of strings from it on every call.
	 */
	private List environments = CommonUtil.toList(new LabeledValue[] {
		new LabeledValue("Production", "PROD"),
    new LabeledValue("Development", "DEV")
  });

	public BrivaToService() {
		super(ServiceType.BRIVATO);
	}
	
	@Override
	public boolean supportsEnvironmentSelection() {
    return true;
  }
  
	@Override
	public List getEnvironments() {
    // Returns the shared field, not a copy, so a caller that changes the list changes it for every
    // later call and for getSystems.
    return environments;
  }

	/** The environments by name, for the login's system choice. */
	@Override
	public List getSystems() {
		// A new list each call, in the same order as environments: one entry per LabeledValue,
		// taken from its toString.
		List list = new ArrayList();
		for (Object o : environments) list.add(o.toString());
		return list;
	}

	/** An environment is reached at one place, so its one location is the environment itself. */
	@Override
	public List getLocations(String system) {
		return CommonUtil.toList(system);
	}

	@Override
	public boolean supportsSearch() {
		return true;
	}
	
	@Override
	public boolean requiresLogin() {
		return false;
	}	
		
  @Override
  public InstrumentType[] getInstrumentTypes() {
    // A new array each call, with seven types running from stocks and indices through futures,
    // options and crypto currencies to products.
    return new InstrumentType[] {
      InstrumentType.STOCK,
      InstrumentType.INDEX,
      InstrumentType.CASH,
      InstrumentType.FUTURE,
      InstrumentType.OPTION,
      InstrumentType.CRYPTO_CURRENCY,
      InstrumentType.PRODUCT
    };
  }
	
	@Override
  public List getExchanges() {
    // Rebuilt on every call. Stock venues come first, then option venues, then futures venues,
    // with a last XCEC entry. The first entry, NONE, is labelled as no exchange. The ARCX, XNYS
    // and XNAS codes used by getDefaultInstruments all appear here.
    return CommonUtil.toList(new LabeledValue[] {
        new LabeledValue("NONE", "No Exchange"),
        new LabeledValue("AMEX", "NYSE MKT Stock Market"),
        new LabeledValue("XBOS", "NASDAQ OMX BX Stock Exchange"),
        new LabeledValue("XCIS", "National Stock Exchange"),
        new LabeledValue("FINR", "Financial Industry Regulatory Authority"),
        new LabeledValue("XISE", "International Securities Exchange"),
        new LabeledValue("EDGA", "Cboe EDGA U.S. Equities Exchange"),
        new LabeledValue("EDGX", "Cboe EDGX U.S. Equities Exchange"),
        new LabeledValue("XCHI", "Chicago Stock Exchange"),
        new LabeledValue("XNYS", "New York Stock Exchange"),
        new LabeledValue("ARCX", "NYSE Arca SM"),
        new LabeledValue("XNAS", "NASDAQ OMX"),
        new LabeledValue("IEXG", "Investors' Exchange LLC"),
        new LabeledValue("CBSX", "Cboe Stock Exchange"),
        new LabeledValue("XPSX", "NASDAQ OMX PSX Stock Exchange"),
        new LabeledValue("BATY", "Cboe BYX U.S. Equities Exchange"),
        new LabeledValue("BATS", "Cboe BZX U.S. Equities Exchange"),
        new LabeledValue("FINN", "NASDAQ/FINRA TRF Carteret"),
        new LabeledValue("XOTC", "OTCBB"),
        new LabeledValue("OTCM", "OTC Markets"),
        new LabeledValue("XASE", "NYSE MKT"),        
        		
        new LabeledValue("XBOX", "Boston Options Exchange"),
        new LabeledValue("XCBO", "Cboe Global Markets"),
        new LabeledValue("EMLD", "MIAX EMERALD"),
        new LabeledValue("EDGO", "Cboe EDGX Options"),
        new LabeledValue("GMNI", "ISE GEMINI"),
        new LabeledValue("XISX", "International Securities Exchange"),
        new LabeledValue("MCRY", "ISE MERCURY Exchange"),
        new LabeledValue("XMIO", "Miami International Securities Exchange"),
        new LabeledValue("ARCO", "NYSE ARCA Options"),
        new LabeledValue("MPRL", "MIAX Pearl"),
        new LabeledValue("XNDQ", "NASDAQ Options Market"),
        new LabeledValue("XBXO", "NASDAQ OMX BX Options"),
        new LabeledValue("C2OX", "C2 Options Exchange"),        
        new LabeledValue("XPHL", "NASDAQ OMX PHLX"),
        new LabeledValue("BATO", "Cboe BZX Options Exchange"),
        
        new LabeledValue("XCME", "Chicago Merchatile Exchange"),
        new LabeledValue("XNYM", "NYMEX"),
        new LabeledValue("XCBT", "CBOT"),
        
        new LabeledValue("XCEC", "XCEC")
      });
    
  }
	
	@Override
	public List getDefaultInstruments() {
		List list = new ArrayList();
		// All six ETFs share USD and the ARCX exchange; the stock lists that follow get their own
		// exchange codes.
		String currency = "USD";
		String exchange = "ARCX";
		
		list.add(createInstrument("DIA", "SPDR Dow Jones Ind. Average ETF", currency, exchange));
		list.add(createInstrument("FAS", "Directional Daily Financial Bull 3x",currency, exchange));
		list.add(createInstrument("GLD", "SPDR Gold Trust ETF", currency, exchange));
		list.add(createInstrument("SLV", "iShares Silver Trust ETF", currency, exchange));
		list.add(createInstrument("XLE", "Energy Select Sector SPDR ETF", currency, exchange));
		list.add(createInstrument("SPY", "SPDR S&P 500 ETF Trust", currency, exchange));
		
		// The result lists the six ETFs first, then the stocks from getNyseStocks for XNYS, then
		// those from getNasdaqStocks for XNAS.
		list.addAll(getNyseStocks("XNYS"));
		list.addAll(getNasdaqStocks("XNAS"));
		return list;
	}
	
	@Override
	public List getAllInstruments() {
		// Standard instruments come before additional ones. The list is new on each call, and an
		// instrument returned by both sources appears twice.
		List instruments = new ArrayList();
		instruments.addAll(getStandardInstruments());
		instruments.addAll(getAdditionalInstruments());
		return instruments;
	}
	
	@Override
	public boolean supportsSnapshots() {
		return true;
	}
	
	@Override
	public boolean supportsHistory() {
		return true;
	}
	
	@Override
	public boolean supportsOptionChains() {
		return true;
	}
	
	@Override
	public boolean supportsPositions() {
		return true;
	}

	@Override
	public TableColumnInfo[] getTableColumns()
	{
	  // Instrument fields come first, then live ticker fields, then position fields.
	  // Columns.Ticker and Columns.Position each contribute their own UNREALIZED_PNL entry, and
	  // both are listed.
	  return new TableColumnInfo[] {
		    Columns.Instrument.UNDERLYING,
		    Columns.Instrument.SYMBOL,
		    Columns.Instrument.ACTIVE_CONTRACT,
		    Columns.Instrument.TITLE,
		    Columns.Instrument.TYPE,
		    Columns.Instrument.EXCHANGE,
		    Columns.Instrument.DESCRIPTION,
		    Columns.Instrument.NOTES,
		    Columns.Instrument.OPTION_TYPE,
		    Columns.Instrument.STRIKE_PRICE,
		    Columns.Instrument.EXPIRY_DATE,
		    Columns.Instrument.SECTOR,
		    Columns.Instrument.INDUSTRY_GROUP,
		   
		    Columns.Ticker.ASK_PRICE,
				Columns.Ticker.ASK_SIZE,
				Columns.Ticker.BID_PRICE,
				Columns.Ticker.BID_SIZE,
				Columns.Ticker.BID_ASK_SIZE,
				Columns.Ticker.VOLUME,
				Columns.Ticker.LAST_PRICE,
				Columns.Ticker.LAST_SIZE,
				Columns.Ticker.MIDPOINT,
				Columns.Ticker.LAST_TIMESTAMP,
				Columns.Ticker.HIGH,
				Columns.Ticker.LOW,
				Columns.Ticker.OPEN,
				Columns.Ticker.CLOSE,
				Columns.Ticker.SETTLE,
				Columns.Ticker.CHANGE,
				Columns.Ticker.CHANGE_PER,
				Columns.Ticker.PERCENT_OFF_HIGH,
				Columns.Ticker.PERCENT_OFF_LOW,
				Columns.Ticker.PERCENT_OFF_OPEN,
				Columns.Ticker.INV_CHANGE,
				Columns.Ticker.INV_CHANGE_PER,
				Columns.Ticker.DAY_RANGE,
				Columns.Ticker.DAY_RANGE_PERCENT,
				Columns.Ticker.AVG_VOLUME,
				Columns.Ticker.OPEN_INTEREST,
		    Columns.Ticker.POSITION,
		    Columns.Ticker.UNREALIZED_PNL,
		    Columns.Ticker.PIPS,
		    Columns.Ticker.AVG_PRICE,
				Columns.Position.TICKET,
				Columns.Position.QUANTITY,
				Columns.Position.UNREALIZED_PNL,
				Columns.Position.ACCOUNT
		};
	}
	
  @Override
  public TableColumnInfo[] getQuoteColumns()
  {
    // A shorter set than getTableColumns. Symbol and exchange lead, then bid size, bid, ask and
    // ask size so the two sides mirror each other, then the last trade, change, high and low.
    return new TableColumnInfo[] {
    		Columns.Instrument.SYMBOL,
    		Columns.Instrument.EXCHANGE,
    		Columns.Ticker.BID_SIZE,
        Columns.Ticker.BID_PRICE,
        Columns.Ticker.ASK_PRICE,
        Columns.Ticker.ASK_SIZE,
    		Columns.Ticker.LAST_PRICE,
    		Columns.Ticker.LAST_SIZE,
    		Columns.Ticker.LAST_TIMESTAMP,
        Columns.Ticker.CHANGE,
        Columns.Ticker.CHANGE_PER,
        Columns.Ticker.HIGH,
        Columns.Ticker.LOW
    };
  }
  
  @Override
  public boolean isSymbolValid(MWInstrument instr) {
  	// Every instrument passes this check and the four below whatever its fields hold, since none
  	// of them reads instr.
  	return true;
  }
	
	@Override
	public boolean isTradable(MWInstrument instr) {
		return true;
	}
	
	@Override
	public boolean isSearchable(MWInstrument instr) {
		return true;
	}
	
	@Override
	public boolean isLive(MWInstrument instr) {
		return true;
	}
	
	@Override
	public boolean isTickable(MWInstrument instr) {
		return true;
	}
	
	@Override
	public boolean supportsGreeks() {
		return true;
	}
	
	@Override
  public boolean supportsTheoretical() {
    return true;
  }
	
	@Override
	public TableColumnInfo[] getCallColumns() {
		// The four chain column methods hand out shared DX_ arrays from Columns.CallPut rather
		// than new ones, so a caller that writes into one changes it for every user.
		return Columns.CallPut.DX_CALL_COLS;
	}
	
	@Override
	public TableColumnInfo[] getDefaultCallColumns() {
		return Columns.CallPut.DX_DEFAULT_CALL_COLS;
	}
	
	@Override
	public TableColumnInfo[] getPutColumns() {
		return Columns.CallPut.DX_PUT_COLS;
	}
	
	@Override
	public TableColumnInfo[] getDefaultPutColumns() {
		return Columns.CallPut.DX_DEFAULT_PUT_COLS;
	}
}
