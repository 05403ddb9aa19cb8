/*
 * Decides whether something shows at a given bar size by comparing the current bar size against
 * one or two stored bar sizes with an operation. It is built directly or from JSON and writes its
 * three values back as name/value pairs under op, bs and bs2.
 */
package com.melsanex.platform.databean;

import com.melsanex.common.CommonUtil;
import com.melsanex.platform.common.Enums.Visibility;
import com.melsanex.platform.common.SettingsProvider;
import com.melsanex.platform.sdk.common.BarSize;

import java.util.List;

import org.json.JSONObject;

public class VisibilityExpression implements SettingsProvider {
	public VisibilityExpression(Visibility op, BarSize bs, BarSize bs2) {
		this.operation = op;
		this.barSize = bs;
		this.barSize2 = bs2;
	}

	public VisibilityExpression(JSONObject json) {
		fromJSON(json);
	}

	/** Returns true if the specified operation and barSize are equal to the settings of this object. */
	public boolean isVisibilityEqual(Visibility op, BarSize bs) {
		if (op != getOperation()) return false;
		// ALL matches whatever bar size is passed.
		if (op == Visibility.ALL) return true;
		return CommonUtil.isEqual(bs, getBarSize());
	}

	public Visibility getOperation() { return operation; }

	public BarSize getBarSize() { return barSize; }

	public BarSize getBarSize2() { return barSize2; }

	public boolean isVisible(BarSize currentBarSize) {
		Visibility op = getOperation();
		BarSize bs = getBarSize();
		// A missing bar size or operation, or ALL, shows at every size.
		if (bs == null || op == null || op == Visibility.ALL) return true;
		// Bar sizes of different types never match, whatever the operation.
		if (currentBarSize.getType() != bs.getType()) return false;

		// cbs comes from the stored size and bs1 from the current one. Fixed-size types compare in
		// milliseconds and reversal types by reverse interval.
		long cbs = bs.getInterval();
		long bs1 = currentBarSize.getInterval();
		if (bs.isFixedSize()) {
			cbs = bs.getSizeMillis();
			bs1 = currentBarSize.getSizeMillis();
		}
		else if (bs.isReversal()) {
			cbs = bs.getReverseInterval();
			bs1 = currentBarSize.getReverseInterval();
		}
		BarSize bs2 = getBarSize2();
		long cbs2 = 0;
		if (op == Visibility.RANGE) {
			// A RANGE without a second size acts as GTE.
			if (bs2 == null) op = Visibility.GTE;
			else {
				cbs2 = bs2.getInterval();
				if (bs2.isFixedSize()) cbs2 = bs2.getSizeMillis();
				else if (bs2.isReversal()) cbs2 = bs2.getReverseInterval();
			}
		}

		switch (op) {
			case GT: return bs1 > cbs ? true : false;
			case GTE: return bs1 >= cbs ? true : false;
			case LT: return bs1 < cbs ? true : false;
			case LTE: return bs1 <= cbs ? true : false;
			case RANGE: {
				// When the upper bound is below the lower, the range wraps. With cbs 60 and cbs2
				// 10, values up to 10 or from 60 show, and 30 does not.
				if (cbs2 < cbs) return bs1 <= cbs2 || bs1 >= cbs;
				else return bs1 >= cbs && bs1 <= cbs2;
			}
			case EQUALS: {
				// Reversal and point-and-figure sizes must match both interval and reverse
				// interval.
				if (bs.isReversal() || bs.isPointAndFigure()) {
					return bs.getInterval() == currentBarSize.getInterval() &&
							bs.getReverseInterval() == currentBarSize.getReverseInterval();
				}
				else {
					return cbs == bs1 ? true : false;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		Visibility op = getOperation();
		BarSize bs = getBarSize();
		// The text follows isVisible's defaults: ALL for missing values and GTE for a range
		// without a second size.
		if (bs == null || op == null || op == Visibility.ALL) return Visibility.ALL.toString();
		if (op == Visibility.RANGE) {
			BarSize bs2 = getBarSize2();
			if (bs2 != null) return bs + " >=< " + bs2;
			else op = Visibility.GTE;
		}
		return op + " " + bs;
	}

	@Override
	public void fromJSON(JSONObject json) {
		// An unknown or missing op leaves the operation as it was, which is null when built from
		// JSON.
		try { operation = Visibility.valueOf(json.optString("op")); }
		catch (Exception e) {}
		barSize = readBarSize(json, "bs");
		barSize2 = readBarSize(json, "bs2");
	}

	@Override
	public List getNVPs() {
		return CommonUtil.toList(nvp("op", operation), nvp("bs", barSize),
				nvp("bs2", barSize2));
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj == this) return true;
		try {
			VisibilityExpression e = (VisibilityExpression) obj;
			// Compares all three values, including the second bar size.
			return operation == e.operation && CommonUtil.isEqual(barSize, e.barSize) &&
					CommonUtil.isEqual(barSize2, e.barSize2);
		}
		catch (Exception e) {
			return false;
		}
	}

	private Visibility operation;
	private BarSize barSize, barSize2;
}
