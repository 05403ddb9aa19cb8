package com.melsanex.platform.service;

import com.melsanex.common.CommonUtil;
import com.melsanex.common.SymbolEntry;
import com.melsanex.platform.common.Enums.FuturesCategory;
import com.melsanex.platform.common.Enums.ServiceType;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SymbolUtil {
    
	/**
	 * Insertion-ordered maps, so getSymbols lists symbols in the order they were added.
	 */
	private static Map defaultSymbols = new LinkedHashMap();
	private static Map barchartSymbols = new LinkedHashMap();
	private static Map brivatoSymbols = new LinkedHashMap();
	private static Map cqgSymbols = new LinkedHashMap();
    private static Map tradeKingSymbols = new LinkedHashMap();
    private static Map tradeStationSymbols = new LinkedHashMap();
    private static Map iqfeedSymbols = new LinkedHashMap();
    private static Map oecSymbols = new LinkedHashMap();
    
    public static List getSymbols(ServiceType type) {
        // Null gets the shared immutable empty list; every other type gets a new list it can
        // modify.
        if (type == null) return Collections.EMPTY_LIST;
        
    	Map<String, ContractSeries> syms = null;
    	// The first matching check wins, and any type not listed falls back to the default
    	// symbols.
    	if (type.isCQG()) syms = cqgSymbols;
    	else if (type == ServiceType.TRADEKING) syms = tradeKingSymbols;
    	else if (type.isOEC()) syms = oecSymbols;
    	else if (type == ServiceType.IQFEED) syms = iqfeedSymbols;
        else if (type == ServiceType.BARCHART) syms = barchartSymbols;
        else if (type == ServiceType.TRADE_STATION) syms = tradeStationSymbols;
        else if (type == ServiceType.BRIVATO) syms = brivatoSymbols;
        else syms = defaultSymbols;
        List<SymbolEntry> entries = CommonUtil.newList();

        // Each entry is labelled "key - displayName"; a key "ABC" with display name "Xyz" gives
        // "ABC - Xyz".
        for (String sym : syms.keySet()) {
            entries.add(new SymbolEntry(sym+" - "+syms.get(sym).displayName, syms.get(sym)));
        }
        return entries;
    }

    private static void addIndexSymbol(String symbol, String displayName, double minTick, double contractSize, String exchange, String csyms, String ycsyms, String osyms, String sysms, String tksyms, String tssyms, String iqsyms) {
        // Index contracts always use this fixed expiry resolver and quarterly months, with no spec
        // parameter.
        ContractSeries series = addSymbolDefinition(symbol, displayName, minTick, contractSize, exchange, FuturesCategory.INDEX, nthWeekdayResolver(3, 6), Month.quarter());
        registerServiceSymbols(series, csyms, ycsyms, osyms, sysms, tksyms, tssyms, iqsyms);
    }

	private static void addEnergySymbol(String symbol, String displayName, double minTick, double contractSize, String exchange, ContractSpec spec, String csyms, String ycsyms, String osyms, String sysms, String tksyms, String tssyms, String iqsyms) {
		// Energy contracts list every month; the other categories use quarterly months.
		ContractSeries series = addSymbolDefinition(symbol, displayName, minTick, contractSize, exchange, FuturesCategory.ENERGY, spec, Month.all());
		registerServiceSymbols(series, csyms, ycsyms, osyms, sysms, tksyms, tssyms, iqsyms);
	}

	private static void addFinancialSymbol(String symbol, String displayName, double minTick, double contractSize, String exchange, ContractSpec spec, String csyms, String ycsyms, String osyms, String sysms, String tksyms, String tssyms, String iqsyms) {
		ContractSeries series = addSymbolDefinition(symbol, displayName, minTick, contractSize, exchange, FuturesCategory.FINANCIAL, spec, Month.quarter());
		registerServiceSymbols(series, csyms, ycsyms, osyms, sysms, tksyms, tssyms, iqsyms);
	}

    private static void addCurrencySymbol(String symbol, String displayName, double minTick, double contractSize, String exchange, ContractSpec spec, String csyms, String ycsyms, String osyms, String sysms, String tksyms, String tssyms, String iqsyms) {
        ContractSeries series = addSymbolDefinition(symbol, displayName, minTick, contractSize, exchange, FuturesCategory.CURRENCY, spec, Month.quarter());
        registerServiceSymbols(series, csyms, ycsyms, osyms, sysms, tksyms, tssyms, iqsyms);
    }

    private static void addScaledCurrencySymbol(String symbol, String displayName, double minTick, double scale, double contractSize, String exchange, ContractSpec spec, String csyms, String ycsyms, String osyms, String sysms, String tksyms, String tssyms, String iqsyms) {
        ContractSeries series = addSymbolDefinition(symbol, displayName, minTick, contractSize, exchange, FuturesCategory.CURRENCY, spec, Month.quarter());
        // Only this variant sets a scale on the series.
        series.scale = scale;
        registerServiceSymbols(series, csyms, ycsyms, osyms, sysms, tksyms, tssyms, iqsyms);
    }

    // Maps an exchange name to its market identifier code
    private static String toExchangeCode(String exchange) {
        // Null or empty input is returned as given.
        if (CommonUtil.isNullOrEmpty(exchange)) return exchange;
        String e = exchange.toUpperCase();
        // Matching is case-insensitive; CME and GLOBEX share one code, as do NYMEX and ICEUS.
        switch (e) {
            case "CBOT":return "XCBT"; 
            case "COMEX": return "XCEC"; 
            case "NYMEX": 
            case "ICEUS": return "XNYM";
            case "CME": 
            case "GLOBEX": return "XCME";
            case "EUREX": return "XEUR";
        }
        // Unknown names come back uppercased rather than in their original case, e.g. "ose" gives
        // "OSE".
        return e; 
    }
    
}
