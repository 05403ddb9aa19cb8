/*
 * Holds a bar list together with the bounds, data series and bar type it is to be read with. Every
 * field except the direction is fixed at construction.
 */
package app.rules;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Enums;

import java.util.List;

/**
 * A span of a bar list from startIndex to endIndex (both included), read under one bar data and
 * bar type. PivotFinder looks for swings inside it; up tells which way the range runs.
 */
public class BarRange {
	private final MWInstrument instrument;
	/**
	 * A raw list, whose elements Swing casts to Bar2.
	 */
	private final List bars;
	private final int startIndex;
	private final int endIndex;
	private final Enums.BarData data;
	/**
	 * data and type come from two different Enums classes, and Swing passes both to a bar's high
	 * and low getters.
	 */
	private final com.melsanex.platform.common.Enums.BarType type;
	/**
	 * Stays false until setUp is called.
	 */
	private boolean up;

	public BarRange(MWInstrument instrument, List bars, int startIndex, int endIndex, Enums.BarData data, com.melsanex.platform.common.Enums.BarType type) {
		this.instrument = instrument;
		this.bars = bars;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.data = data;
		this.type = type;
	}

	public MWInstrument getInstrument() { return instrument; }
	public List getBars() { return bars; }
	public int getStartIndex() { return startIndex; }
	public int getEndIndex() { return endIndex; }
	public Enums.BarData getData() { return data; }
	public com.melsanex.platform.common.Enums.BarType getType() { return type; }

	public void setUp(boolean up) { this.up = up; }
}
