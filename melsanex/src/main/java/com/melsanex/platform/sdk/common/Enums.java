package com.melsanex.platform.sdk.common;

/**
 * Enums that are used as constant values throughout the SDK
 */
public interface Enums {
	
	public enum EntryState {
		NONE, PRE_ENTRY, WAITING_ENTRY, OPEN
	}
	
	/**
	 * Types of executions for use with an indicator or strategy
	 */
	public enum ExecutionType {
		ENTRY("ENTRY"),
		EXIT("EXIT"),
		SAR("SAR");
		
		/**
		 * Resolved once from the key when the enum class initializes, and toString returns this
		 * text. Persist or compare constants by name(), not by toString.
		 */
		private String label;
		
		ExecutionType(String key) {
			label = Util.strings.get(key);
		}
		
		@Override
		public String toString() {
			return label;
		}
	}

	
	/**
	 * Position values that typically represent where an annotation should be placed relative to a bar or Gui item
	 */
	public enum Position {
		LEFT, 
		RIGHT, 
		TOP, 
		TOP_LEFT, 
		TOP_RIGHT, 
		BOTTOM, 
		BOTTOM_LEFT, 
		BOTTOM_RIGHT, 
		CENTER
	}
	  
	/**
	 * Position values that represent where a text block should be placed relative to a horizontal line or Gui item
	 */
	public enum TextAlign {
		LEFT,
		RIGHT,
		TOP,
		BOTTOM,
		HCENTER,
		VCENTER
	}

	/**
	 * Moving average methods supported by the Core Library.  Controls how the average will be calculated
	 */
	public enum MAMethod {
		SMA("METHOD_SMA"), 
		EMA("METHOD_EMA"), 
		SMMA("METHOD_SMMA"), 
		MEMA("METHOD_MEMA"),
		WMA("METHOD_WMA"),
		KAMA("METHOD_KAMA"),
		DEMA("METHOD_DEMA"),
		TEMA("METHOD_TEMA"),
		TMA("METHOD_TMA"),
		VWMA("METHOD_VWMA");

		private String label;
		
		/**
		 * As with ExecutionType, the label is looked up once at class load, so later changes to
		 * the strings are not picked up.
		 */
		MAMethod(String key) {
			label = Util.strings.get(key);
		}
		
		@Override
		public String toString() {
			return label;
		}
	}
	
	/**
	 * Represents the starting price value used for calculations in one or more of the Library types when using multi-price bar data
	 */
	public enum BarData {
		PRICE("PRICE_DATA"), 
		BID("BID_DATA"), 
		ASK("ASK_DATA"), 
		MIDPOINT("MIDPOINT_DATA");
		
		private String label;
		
		/**
		 * The label is fixed at class initialization. toString shows it, while name() keeps the
		 * stable constant.
		 */
		BarData(String key) {
			label = Util.strings.get(key);
		}
		
		@Override
		public String toString() {
			return label;
		}
	}
	
	/**
	 * Represents the state of a Strategy
	 */
	public enum StrategyState {
		INACTIVE,
		DORMANT,
		ACTIVE
	}
		
	  
	/**
	 * Represents different types of Orders
	 */
	public enum OrderType {MARKET, STOP, LIMIT, TRAIL}
	
	/**
	 * Represents Order Actions like a Buy or Sell
	 */
	public enum OrderAction {BUY, SELL}
	
	public enum StackPolicy {ABOVE, BELOW, LEFT, RIGHT, VCENTER, HCENTER}
	
	/**
	 * The Time In Force (TIF) values for an Order
	 */
	public enum TIF {
		DAY, 
		GTC
	}
	
	/**
	 * Resizability of a component
	 */
	public enum ResizeType {
		HORIZONTAL,
		VERTICAL,
		ALL
	}
	
	/**
	 * Declared from most to least urgent. compareTo and ordinal follow this order, so inserting or
	 * reordering constants changes comparisons.
	 */
	public enum Priority {
		URGENT, HIGH, NORMAL, LOW
	}
	
	/**
	 * An asset type (aka security type)
	 */
	public enum InstrumentType {
		STOCK,
		INDEX,
		FOREX,
		FUTURE,
		CFD,
		OPTION,
		INDICATOR,
		FUTURE_OPTION,
		INDEX_OPTION,
		CURRENCY_OPTION,
		MUTUAL_FUND,
		COMMODITY,
		BOND,
		WARRANT,
		SPOT,
		FORWARD,
		SWAP,
		CRYPTO_CURRENCY,
		CRYPTO_SCFUT,
		CRYPTO_MCFUT,
		UNKNOWN
	}
	
	/**
	 * Types of values for an item in a KeyValue list
	 */
	public enum ValueType {
		DOUBLE, INTEGER, BOOLEAN, CHOICE, UNKNOWN
	}

	/**
	 * How the bars of a chart are formed: by time (LINEAR), by ticks or volume, or by price movement
	 */
	public enum BarSizeType {
		LINEAR,
		TICK,
		BID_ASK,
		CONSTANT_VOLUME,
		RANGE,
		RENKO,
		NT_RENKO,
		HYBRID_RENKO,
		POINT_AND_FIGURE,
		REVERSAL,
		OFA,
		OFA_LINEAR
	}

	/**
	 * Units of a time based bar size. Months count as 30 days when a length in milliseconds is needed.
	 */
	public enum IntervalType {
		MILLISECOND(1L),
		SECOND(1000L),
		MINUTE(60000L),
		DAY(86400000L),
		WEEK(7 * 86400000L),
		MONTH(30 * 86400000L);

		private final long millis;

		IntervalType(long millis) {
			this.millis = millis;
		}

		/**
		 * Length of one unit in milliseconds
		 */
		public long getMillis() {
			return millis;
		}
	}

	/**
	 * The single value of a bar that a calculation reads
	 */
	public enum BarInput {
		OPEN, HIGH, LOW, CLOSE, MIDPOINT, WAP, TP, WP, VOLUME
	}

	/**
	 * Shapes of markers drawn at a bar
	 */
	public enum MarkerType {
		TRIANGLE, ARROW, CIRCLE, SQUARE, DIAMOND
	}

	/**
	 * Relative sizes of markers and points
	 */
	public enum Size {
		TINY, SMALL, MEDIUM, LARGE, HUGE
	}

	/**
	 * How the colors of a path are applied: one color, a gradient between its colors, a color per
	 * direction, or the colors of the price bars
	 */
	public enum ColorPolicy {
		SOLID, GRADIENT, UP_DOWN, PRICE_BAR
	}

	/**
	 * Shapes of the points of a path
	 */
	public enum PointType {
		DOT, CIRCLE, SQUARE, TRIANGLE, DIAMOND, CROSS
	}

	/**
	 * Which side of the first line a shade fills: where it is above the second, below it, or both
	 */
	public enum ShadeType {
		BOTH, ABOVE, BELOW
	}

}
