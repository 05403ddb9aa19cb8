/*
 * Fixed catalogue of connection environments, each pairing a system name, a location name and an
 * integer id that the constructor stores and the getters return unchanged. toString joins the two
 * names for display, e.g. SIMULATED prints as "Development (Chicago)". The ids are all distinct
 * but neither contiguous nor in declaration order, so ordinal() and compareTo cannot stand in for
 * getEnvId(). A constant's name can differ from its location text, so go by the constructor
 * arguments.
 */
package com.melsanex.platform.service.rithmic;

public enum REnv {
			/**
			 * Has id 0, the lowest of all constants, although the entries with ids 2 and 6 come
			 * much later in the list.
			 */
			SIMULATED("Development", "Chicago", 0),
			MES_CAPITAL("MES Capital", "Chicago", 8),
			/**
			 * The constant name includes SAO, yet the location passed is "Mumbai"; toString and
			 * getLocationName report "Mumbai".
			 */
			MES_SAO_MUMBAI("MES Capital", "Mumbai", 79),
			MES_SAO_PAOLO("MES Capital", "Sao Paolo", 77),
			MES_SEOUL("MES Capital", "Seoul", 78),
			MES_SINGAPORE("MES Capital", "Singapore", 27),
			MES_TOKYO("MES Capital", "Tokyo", 28),
			TOP_STEP_CHICAGO("Topstep Trader", "Chicago", 10),
			TOP_STEP_EUROPE("Topstep Trader", "Europe", 11),
			TOP_STEP_FRANKFURT("Topstep Trader", "Frankfurt", 14),
			TOP_STEP_HONG_KONG("Topstep Trader", "Hong Kong", 66),
			TOP_STEP_MUMBAI("Topstep Trader", "Mumbai", 67),
			TOP_STEP_SAO_PAOLO("Topstep Trader", "Sao Paulo", 15),
			TOP_STEP_SINGAPORE("Topstep Trader", "Singapore", 12),
			TOP_STEP_SYDNEY("Topstep Trader", "Sydney", 68),
			TOP_STEP_TOKYO("Topstep Trader", "Tokyo", 13),
			/**
			 * Both this entry and the next are in Chicago, but their system names differ and their
			 * ids are 2 and 20.
			 */
			PAPER_TRADING("Paper Trading", "Chicago", 2),
			PAPER_CHICAGO("Rithmic Paper Trading", "Chicago", 20),
			/**
			 * Three constants use the location text "Colo 75" (ids 72, 82 and 30); only system
			 * name and id set them apart.
			 */
			PAPER_COLORADO("Rithmic Paper Trading", "Colo 75", 72),
			PAPER_EUROPE("Rithmic Paper Trading", "Europe", 25),
			PAPER_FRANKFURT("Rithmic Paper Trading", "Frankfurt", 23),
			PAPER_HONG_KONG("Rithmic Paper Trading", "Hong Kong", 73),
			PAPER_MUMBAI("Rithmic Paper Trading", "Mumbai", 74),
			PAPER_SATELITE("Rithmic Paper Trading", "Satelite", 80),
			PAPER_SAO_PAOLO("Rithmic Paper Trading", "Sao Paulo", 24),
			PAPER_SEOUL("Rithmic Paper Trading", "Seoul", 75),
			PAPER_SINGAPORE("Rithmic Paper Trading", "Singapore", 22),
			PAPER_SYDNEY("Rithmic Paper Trading", "Sydney", 76),
			PAPER_TOKYO("Rithmic Paper Trading", "Tokyo", 21),
			SPEED_UP_CHICAGO("SpeedUp", "Chicago", 29),
			SPEED_UP_MUMBAI("SpeedUp", "Mumbai", 69),
			SPEED_UP_SAO_PAOLO("SpeedUp", "Sao Paolo", 70),
			SPEED_UP_SEOUL("SpeedUp", "Seoul", 71),
			RITHMIC_01_AURORA("Rithmic 01", "Aurora", 81),
			RITHMIC_01_CHICAGO("Rithmic 01", "Chicago", 6),
			RITHMIC_01_COLO("Rithmic 01", "Colo 75", 82),
			RITHMIC_01_EUROPE("Rithmic 01", "Europe", 7),
			RITHMIC_01_FRANKFURT("Rithmic 01", "Frankfurt", 18),
			RITHMIC_01_HONG_KONG("Rithmic 01", "Hong Kong", 83),
			RITHMIC_01_MUMBAI("Rithmic 01", "Mumbai", 84),
			RITHMIC_01_SAO_PAOLO("Rithmic 01", "Sao Paulo", 19),
			RITHMIC_01_SEOUL("Rithmic 01", "Seoul", 85),
			RITHMIC_01_SINGAPORE("Rithmic 01", "Singapore", 17),
			RITHMIC_01_SYDNEY("Rithmic 01", "Sydney", 86),
			RITHMIC_01_TOKYO("Rithmic 01", "Tokyo", 16),
			RITHMIC_01_US_EAST("Rithmic 01", "US East", 87),
			RITHMIC_01_US_WEST("Rithmic 01", "US West", 88),
			RITHMIC_04_COLO75("Rithmic 04", "Colo 75", 30),
			/**
			 * Location is "Colo", not "Colo 75" as in the constant above, and the id is 89 rather
			 * than 30.
			 */
			RITHMIC_04_COLO("Rithmic 04", "Colo", 89),
			RITHMIC_04_AURORA("Rithmic 04", "Colo Aurora", 31),
			APEX_CHICAGO("Apex", "Chicago", 32),
			APEX_EUROPE("Apex", "Europe", 33),
			APEX_FRANKFURT("Apex", "Frankfurt", 34),
			APEX_HONG_KONG("Apex", "Hong Kong", 35),
			APEX_MUMBAI("Apex", "Mumbai", 36),
			APEX_SAO_PAOLO("Apex", "Sao Paolo", 37),
			APEX_SEOUL("Apex", "Seoul", 38),
			APEX_SINGAPORE("Apex", "Singapore", 39),
			APEX_SYDNEY("Apex", "Sydney", 40),
			APEX_TOKYO("Apex", "Tokyo", 41),
			NATURAL_TRADING_CHICAGO("Natural Trading", "Chicago", 42),
			NATURAL_TRADING_EUROPE("Natural Trading", "Europe", 43),
			NATURAL_TRADING_FRANKFURT("Natural Trading", "Frankfurt", 44),
			NATURAL_TRADING_HONG_KONG("Natural Trading", "Hong Kong", 45),
			NATURAL_TRADING_MUMBAI("Natural Trading", "Mumbai", 46),
			NATURAL_TRADING_SAO_PAOLO("Natural Trading", "Sao Paolo", 47),
			NATURAL_TRADING_SEOUL("Natural Trading", "Seoul", 48),
			NATURAL_TRADING_SINGAPORE("Natural Trading", "Singapore", 49),
			NATURAL_TRADING_SYDNEY("Natural Trading", "Sydney", 50),
			NATURAL_TRADING_TOKYO("Natural Trading", "Tokyo", 51),
			TRADE_FUNDRR_CHICAGO("Trade Fundrr", "Chicago", 52),
			TRADE_FUNDRR_EUROPE("Trade Fundrr", "Europe", 53),
			TRADE_FUNDRR_FRANKFURT("Trade Fundrr", "Frankfurt", 54),
			TRADE_FUNDRR_HONG_KONG("Trade Fundrr", "Hong Kong", 55),
			TRADE_FUNDRR_MUMBAI("Trade Fundrr", "Mumbai", 56),
			TRADE_FUNDRR_SAO_PAOLO("Trade Fundrr", "Sao Paolo", 57),
			TRADE_FUNDRR_SEOUL("Trade Fundrr", "Seoul", 58),
			TRADE_FUNDRR_SINGAPORE("Trade Fundrr", "Singapore", 59),
			TRADE_FUNDRR_SYDNEY("Trade Fundrr", "Sydney", 60),
			TRADE_FUNDRR_TOKYO("Trade Fundrr", "Tokyo", 61),
			UPROFIT_CHICAGO("UProfit Trader", "Chicago", 62),
			UPROFIT_MUMBAI("UProfit Trader", "Mumbai", 63),
			UPROFIT_SAO_PAOLO("UProfit Trader", "Sao Paolo", 64),
			UPROFIT_SEOUL("UProfit Trader", "Seoul", 65),
			/**
			 * From here the ids run in blocks of ten per system: 100 to 109, then 110 to 119, then
			 * 120 onward.
			 */
			LEELOO_CHICAGO("Leeloo", "Chicago", 100),
			LEELOO_EUROPE("Leeloo", "Europe", 101),
			LEELOO_FRANKFURT("Leeloo", "Frankfurt", 102),
			LEELOO_HONG_KONG("Leeloo", "Hong Kong", 103),
			LEELOO_MUMBAI("Leeloo", "Mumbai", 104),
			LEELOO_SAO_PAOLO("Leeloo", "Sao Paolo", 105),
			LEELOO_SEOUL("Leeloo", "Seoul", 106),
			LEELOO_SINGAPORE("Leeloo", "Singapore", 107),
			LEELOO_SYDNEY("Leeloo", "Sydney", 108),
			LEELOO_TOKYO("Leeloo", "Tokyo", 109),
			TRADING_PIT_CHICAGO("The Trading Pit", "Chicago", 110),
			TRADING_PIT_EUROPE("The Trading Pit", "Europe", 111),
			TRADING_PIT_FRANKFURT("The Trading Pit", "Frankfurt", 112),
			TRADING_PIT_HONG_KONG("The Trading Pit", "Hong Kong", 113),
			TRADING_PIT_MUMBAI("The Trading Pit", "Mumbai", 114),
			TRADING_PIT_SAO_PAOLO("The Trading Pit", "Sao Paolo", 115),
			TRADING_PIT_SEOUL("The Trading Pit", "Seoul", 116),
			TRADING_PIT_SINGAPORE("The Trading Pit", "Singapore", 117),
			TRADING_PIT_SYDNEY("The Trading Pit", "Sydney", 118),
			TRADING_PIT_TOKYO("The Trading Pit", "Tokyo", 119),
			/**
			 * The next entry jumps from 120 to 122, so no constant in this enum uses 121.
			 */
			FUNDED_FUTURES_CHICAGO("Funded Futures", "Chicago", 120),
			FUNDED_FUTURES_FRANKFURT("Funded Futures", "Frankfurt", 122),
			FUNDED_FUTURES_HONG_KONG("Funded Futures", "Hong Kong", 123),
			FUNDED_FUTURES_MUMBAI("Funded Futures", "Mumbai", 124),
			FUNDED_FUTURES_SAO_PAOLO("Funded Futures", "Sao Paolo", 125),
			FUNDED_FUTURES_SEOUL("Funded Futures", "Seoul", 126),
			FUNDED_FUTURES_SINGAPORE("Funded Futures", "Singapore", 127),
			FUNDED_FUTURES_SYDNEY("Funded Futures", "Sydney", 128),
			FUNDED_FUTURES_TOKYO("Funded Futures", "Tokyo", 129);
	
	/**
	 * The three fields are assigned only in the constructor and have no setters, so each
	 * constant's values stay as declared.
	 */
	private String systemName;
	private String locationName;
	private int envId;
	
	/**
	 * Arguments arrive as system name, location name and id, the same order used in every constant
	 * above.
	 */
	REnv(String n, String l, int i) {
		systemName = n;
		locationName = l;
		envId = i;
	}
	
	public String getSystemName() {
		return systemName;
	}

	public String getLocationName() {
		return locationName;
	}

	/**
	 * There is no reverse map, so finding a constant from an id means scanning values() and
	 * comparing getEnvId().
	 */
	public int getEnvId() {
		return envId;
	}

	@Override
	public String toString() {
		// Overrides the default, which would return the constant name such as SIMULATED, with a
		// display string built from both names.
		return systemName + " (" + locationName + ")";
	}
}
