/*
 * Wraps one PeriodData as a table row and computes each column by name. The combo boxes of the
 * owning PeriodsTab are read on every call, so values follow the current period and direction
 * without new row objects. Each named column is picked for both sides, long only or short only.
 * Ratios and averages are worked out here from the data's counts and totals. Any other name is
 * read from the data by reflection, and format turns each value into display text.
 */
package app.strategy.report;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.StrategyDirection;
import com.melsanex.platform.common.Enums.StrategyPeriod;
import com.melsanex.platform.databean.PeriodData;
import com.melsanex.platform.service.AppServices;

import app.bean.PropertyHolder;

class PeriodRow implements PropertyHolder {
	PeriodData data;
	final PeriodsTab periodsTab;
	
	PeriodRow(PeriodsTab periodsTab, PeriodData data) {
		this.periodsTab = periodsTab;
		this.data = data;
	}

	@Override
	public Object getProperty(String name) {
		// Read fresh on each call, so a change of direction shows up once the table asks for the
		// cells again.
		StrategyDirection dir = (StrategyDirection)periodsTab.directionCombo.getValue();
		switch(name) {
			case "period": {
				// Hourly and half-hourly rows show the time of day and day-of-week rows the
				// weekday. Every other period shows the period's timestamp.
				switch((StrategyPeriod) periodsTab.periodCombo.getValue()) {
					case HOUR:
					case HALF_HOUR:
						return data.getTimeOfDay();
					case DAY_OF_WEEK:
						return data.getDayOfWeek();
					default:
						return data.getTime();
				}
			}
			case "totalTrades": {
				switch(dir) {
					case BOTH: return data.getTotalTrades();
					case LONG: return data.getTotalTradesLong();
					case SHORT: return data.getTotalTradesShort();
				}
				// A direction that matches no case falls through to the generic lookup at the end.
				break;
			}
			case "percentOfTrades": {
				switch(dir) {
					// Share of all the report's trades that fall in this period, e.g. 5 of 40
					// gives 0.125.
					case BOTH: return (double)data.getTotalTrades() / periodsTab.host.getReport().getTotalTrades();
					case LONG:
						// For one side, 0.0 is returned before dividing when this period has no
						// trades on that side.
						if(data.getTotalTradesLong() == 0) return 0.0;
						return (double)data.getTotalTradesLong() / periodsTab.host.getReport().getTotalTradesLong();
					case SHORT:
						if(data.getTotalTradesShort() == 0) return 0.0;
						return (double)data.getTotalTradesShort() / periodsTab.host.getReport().getTotalTradesShort();
				}
				break;
			}
			case "netProfit": {
				switch(dir) {
					case BOTH: return data.getNetProfit();
					case LONG: return data.getNetProfitLong();
					case SHORT: return data.getNetProfitShort();
				}
				break;
			}
			case "grossProfit": {
				switch(dir) {
					case BOTH: return data.getGrossProfit();
					case LONG: return data.getGrossProfitLong();
					case SHORT: return data.getGrossProfitShort();
				}
				break;
			}
			case "grossLoss": {
				switch(dir) {
					case BOTH: return data.getGrossLoss();
					case LONG: return data.getGrossLossLong();
					case SHORT: return data.getGrossLossShort();
				}
				break;
			}
			case "avgTrade": {
				switch(dir) {
					case BOTH:
						// Average result per trade, e.g. a net profit of 150 over 3 trades gives
						// 50.
						return data.getNetProfit() / data.getTotalTrades();
					case LONG:
						if(data.getTotalTradesLong() == 0) return 0.0;
						return data.getNetProfitLong() / data.getTotalTradesLong();
					case SHORT:
						if(data.getTotalTradesShort() == 0) return 0.0;
						return data.getNetProfitShort() / data.getTotalTradesShort();
				}
				break;
			}
			case "percentWinningTrades": {
				switch(dir) {
					// The cast gives a fractional ratio rather than integer division: 3 winners of
					// 4 trades gives 0.75, not 0.
					case BOTH: return (double)data.getTotalWinningTrades() / data.getTotalTrades();
					case LONG:
						if(data.getTotalTradesLong() == 0) return 0.0;
						return (double)data.getTotalWinningTradesLong() / data.getTotalTradesLong();
					case SHORT:
						if(data.getTotalTradesShort() == 0) return 0.0;
						return (double)data.getTotalWinningTradesShort() / data.getTotalTradesShort();
				}
				break;
			}
			case "avgWinningTrade": {
				switch(dir) {
					case BOTH:
						// Gross profit spread over the winning trades, or 0.0 when there were
						// none, e.g. 300 over 2 winners gives 150.
						if(data.getTotalWinningTrades() == 0) return 0.0;
						return data.getGrossProfit() / data.getTotalWinningTrades();
					case LONG:
						if(data.getTotalWinningTradesLong() == 0) return 0.0;
						return data.getGrossProfitLong() / data.getTotalWinningTradesLong();
					case SHORT:
						if(data.getTotalWinningTradesShort() == 0) return 0.0;
						return data.getGrossProfitShort() / data.getTotalWinningTradesShort();
				}
				break;
			}
			case "avgLosingTrade": {
				switch(dir) {
					case BOTH:
						if(data.getTotalLosingTrades() == 0) return 0.0;
						// Gross loss over the losing trades, so the average keeps the sign of the
						// gross loss.
						return data.getGrossLoss() / data.getTotalLosingTrades();
					case LONG:
						if(data.getTotalLosingTradesLong() == 0) return 0.0;
						return data.getGrossLossLong() / data.getTotalLosingTradesLong();
					case SHORT:
						if(data.getTotalLosingTradesShort() == 0) return 0.0;
						return data.getGrossLossShort() / data.getTotalLosingTradesShort();
				}
				break;
			}
			case "largestWinningTrade": {
				switch(dir) {
					case BOTH: return data.getLargestWinningTrade();
					case LONG: return data.getLargestWinningTradeLong();
					case SHORT: return data.getLargestWinningTradeShort();
				}
				break;
			}
			case "largestLosingTrade": {
				switch(dir) {
					case BOTH: return data.getLargestLosingTrade();
					case LONG: return data.getLargestLosingTradeLong();
					case SHORT: return data.getLargestLosingTradeShort();
				}
				break;
			}
			case "MFE": {
				switch(dir) {
					case BOTH: return data.getMFE();
					case LONG: return data.getMFELong();
					case SHORT: return data.getMFEShort();
				}
				break;
			}
			case "MAE": {
				switch(dir) {
					case BOTH: return data.getMAE();
					case LONG: return data.getMAELong();
					case SHORT: return data.getMAEShort();
				}
				break;
			}
			case "ETD": {
				switch(dir) {
					case BOTH: return data.getETD();
					case LONG: return data.getETDLong();
					case SHORT: return data.getETDShort();
				}
				break;
			}
			case "maxDrawdown": {
				switch(dir) {
					case BOTH: return data.getMaxDrawDown();
					case LONG: return data.getMaxDrawDownLong();
					case SHORT: return data.getMaxDrawDownShort();
				}
				break;
			}
		}
		
		// Any other property is read from the period data by its name
		try {
			return CommonUtil.getProperty(data, name);
		} catch(Exception e) {
			// Any failure of the reflective lookup shows as an empty cell rather than an
			// exception.
			return "";
		}
	}

	@Override
	public String format(String name) {
		// Money-like columns are formatted as numbers with the application's number format. Trade
		// counts are plain text, and the two ratio columns are percentages with two decimals.
		if(CommonUtil.isOneOf(name, new String[]{"netProfit", "grossProfit", "grossLoss", "avgTrade", "avgWinningTrade", "avgLosingTrade", "largestWinningTrade", "largestLosingTrade", "MFE", "MAE", "ETD", "maxDrawdown"})) {
			return CommonUtil.formatValue(CommonUtil.toDouble(getProperty(name)), AppServices.getNumberFormat());
		} else if("totalTrades".equals(name)) {
			return "" + getProperty(name);
		} else if("percentWinningTrades".equals(name)) {
			return CommonUtil.formatPercent(CommonUtil.toDouble(getProperty(name)), 2);
		} else if("percentOfTrades".equals(name)) {
			return CommonUtil.formatPercent(CommonUtil.toDouble(getProperty(name)), 2);
		}
		try {
			// Names outside these lists, including "period", are read straight from the data by
			// name, bypassing the switch in getProperty.
			return CommonUtil.toDisplayString(CommonUtil.getProperty(data, name));
		} catch(Exception e) {
			return "";
		}
	}
}
