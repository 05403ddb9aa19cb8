/*
 * Builds BarRange windows over a chart's bar list and finds swing highs and lows inside them.
 * Ranges come from timestamps, from a pair of Swing objects, or as a sub-range that reuses a
 * parent range's bars and bar settings. createRange turns timestamps into bar indices for the
 * time-based and sub-range builders. findSwing measures the single most extreme bar of a range,
 * while findSwings builds a candidate Swing at each eligible index and marks the most extreme one
 * selected.
 */
package app.rules;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Enums;
import com.melsanex.platform.ui.draw.ChartPanel;
import bars.Bar2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class PivotFinder {

	/**
	 * Returns null for no bars or when start is after the last bar's start time. Otherwise start
	 * maps to the bar containing it or the first one after it. End maps to a bar containing it,
	 * else to the first bar ending after it, else to the last bar.
	 */
	public static BarRange createRange(MWInstrument ins, List bars, long start, long end, Enums.BarData input, com.melsanex.platform.common.Enums.BarType type) {
		int startIndex, endIndex;
		startIndex = endIndex = 0;

		if(CommonUtil.isEmpty((Collection)bars)) return null;
		// If start is after end of our current bars, don't create range
		if(start > ((Bar2)bars.get(bars.size()-1)).getStartTime()) return null;
		
		for(int i = 0; i < bars.size(); i++) {
			Bar2 bar = (Bar2)bars.get(i);
			if(bar.getStartTime() < start) startIndex = i;
			else if(bar.containsTime(start)) startIndex = i;
			
			if(endIndex == 0 && bar.getEndTime() > end) endIndex = i;
			if(bar.containsTime(end)) endIndex = i;
		}
		// When start falls between bars, the loop leaves startIndex on the bar before the gap, so
		// one step forward reaches the first bar after start; the last bar is never stepped past.
		if(startIndex < bars.size()-1 && !((Bar2)bars.get(startIndex)).containsTime(start)) startIndex++;
		if(endIndex == 0) endIndex = bars.size()-1;
		
		return new BarRange(ins, bars, startIndex, endIndex, input, type);
	}
	
	/**
	 * Unlike createRange, this never returns null and never steps startIndex forward, so the range
	 * can begin on the bar before the start swing's time. A null end swing extends the range to
	 * the last bar.
	 */
	public static BarRange createRangeFromSwings(ChartPanel panel, Swing start, Swing end) {
		List bars = panel.getBars();
		int startIndex, endIndex;
		startIndex = endIndex = 0;
		long startTime = start.getTime();
		for(int i = 0; i < bars.size(); i++) {
			Bar2 bar = (Bar2)bars.get(i);
			if(bar.getStartTime() < startTime || bar.containsTime(startTime)) startIndex = i;
		}
		if(end != null) {
			long endTime = end.getTime();
			for(int i = 0; i < bars.size(); i++) {
				Bar2 bar = (Bar2)bars.get(i);
				if(endIndex == 0 && bar.getEndTime() > endTime) endIndex = i;
				if(bar.containsTime(endTime)) endIndex = i;
			}
		}
		else endIndex = bars.size()-1;
		BarRange range = new BarRange(panel.getInstrument(), bars, 
					startIndex, endIndex, panel.getBarSettings().getBarData(), panel.getBarSettings().getBarType());
		range.setUp(start.isUp());
		return range;
	}
	
	public static BarRange createRangeForTimes(ChartPanel panel, long start, long end) {
		List bars = panel.getBars();
		return createRange(panel.getInstrument(), bars, start, end, panel.getBarSettings().getBarData(), panel.getBarSettings().getBarType());
	}
	
	/**
	 * Direction is up when the end swing's price is above the start swing's; a null from
	 * createRange is passed through.
	 */
	public static BarRange createSubRange(BarRange parent, Swing start, Swing end) {
		BarRange subRange = createRange(parent.getInstrument(), parent.getBars(), start.getTime(), end.getTime(), parent.getData(), parent.getType());
		if(subRange == null) return null;
		subRange.setUp(end.getPrice() > start.getPrice());
		return subRange;
	}
	
	/**
	 * Looks only at bars after startIndex and before endIndex for a high (or low) strictly beyond
	 * the start bar's, and returns null if none is found; on ties the earlier bar wins. It then
	 * counts, over the whole bar list rather than just the range, how many neighbours on each side
	 * stay within that extreme before one passes it.
	 */
	public static Swing findSwing(BarRange range, boolean up) {
		List bars = range.getBars();
		Enums.BarData data = range.getData();
		com.melsanex.platform.common.Enums.BarType type = range.getType();
		double maxEx = 0.0;
		double minEx = 0.0;
		int minIndex = -1;
		int maxIndex = -1;
		if(up) {
			maxEx = ((Bar2)bars.get(range.getStartIndex())).getDataHigh(data, type);
			// Find the maximum value of highest swing
			for(int i = range.getStartIndex()+1; i < range.getEndIndex(); i++) {
				Bar2 bar = (Bar2)bars.get(i);
				if(bar.getDataHigh(data, type) > maxEx) {
					maxEx = bar.getDataHigh(data, type);
					maxIndex = i;
				}
			}
			if(maxIndex == -1) return null;
			
			// Find the left value of the swing
			int dbar = 0;
			for(int i = maxIndex-1; i >= 0; i--) {
				if(((Bar2)bars.get(i)).getDataHigh(data, type) > maxEx) break;
				dbar++;
			}
			
			// Find the right value of the swing
			int dbaR = 0;
			for(int i = maxIndex+1; i < bars.size(); i++) {
				if(((Bar2)bars.get(i)).getDataHigh(data, type) > maxEx) break;
				dbaR++;
			}
			Swing swing = new Swing(range, dbar, dbaR, maxIndex, true);
			swing.setSelected(true);
			return swing;
		} else {
			minEx = ((Bar2)bars.get(range.getStartIndex())).getDataLow(data, type);
			// Find the minimum value of lowest swing
			for(int i = range.getStartIndex()+1; i < range.getEndIndex(); i++) {
				Bar2 bar = (Bar2)bars.get(i);
				if(bar.getDataLow(data, type) < minEx) {
					minEx = bar.getDataLow(data, type);
					minIndex = i;
				}
			}
			if(minIndex == -1) return null;
			
			// Find the left value of the swing
			int dbar = 0;
			for(int i = minIndex-1; i >= 0; i--) {
				if(((Bar2)bars.get(i)).getDataLow(data, type) < minEx) break;
				dbar++;
			}
			
			// Find the right value of the swing
			int dbaR = 0;
			for(int i = minIndex+1; i < bars.size(); i++) {
				if(((Bar2)bars.get(i)).getDataLow(data, type) < minEx) break;
				dbaR++;
			}
			
			Swing swing = new Swing(range, dbar, dbaR, minIndex, false);
			swing.setSelected(true);
			return swing;
		}
	}
	
	/**
	 * Returns an empty list for a null range or when no candidate qualifies. Candidates run from
	 * startIndex+1 (at least strength) to endIndex-1, capped so strength bars remain after the
	 * last one; a 10-bar list with range 2 to 9 gives indices 3 to 8. Each computed Swing with
	 * strength at least 1 is kept, and the highest-priced (up) or lowest-priced (down) one is
	 * selected, with the first winning on ties.
	 */
	@SuppressWarnings("unchecked")
	public static List findSwings(BarRange range, boolean up) {
		ArrayList list = new ArrayList();
		if(range == null) return list;

		List bars = range.getBars();
		
		// Find strength for peaks
		int strength = 1;
		// Set end to last bar in range, taking care to insure we have strength bars at end
		int end = range.getEndIndex() - 1;
		if((end + strength) >= bars.size()) end = bars.size() - strength - 1;
		if(end == bars.size()-1) end--;
		
		// Set start to first bar in range, taking care to insure we have strength bars at beginning
		int start = range.getStartIndex() + 1;
		if(start < strength) start = strength;
		
		for(int j = start; j <= end; j++) {
			Swing swing = new Swing(range, j, up);
			swing.compute();
			if(swing.getStrength() >= strength) list.add(swing);
		}
		if(CommonUtil.isEmpty((Collection)list)) return list;

		// Select a leg
		if(up) {
			Swing maxSwing = (Swing)list.get(0);
			for(Iterator i = list.iterator(); i.hasNext(); ) {
				Swing swing = (Swing)i.next();
				if(swing.getPrice() > maxSwing.getPrice()) maxSwing = swing;
			}
			maxSwing.setSelected(true);
		} else {
			Swing minSwing = (Swing)list.get(0);
			for(Iterator i = list.iterator(); i.hasNext(); ) {
				Swing swing = (Swing)i.next();
				if(swing.getPrice() < minSwing.getPrice()) minSwing = swing;
			}
			minSwing.setSelected(true);
		}
		
		return list;
	}
}
