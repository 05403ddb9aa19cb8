/*
 * Measures how strong a high or low pivot is. On each side of one bar in a BarRange's list, it
 * counts the run of bars whose high, or low, does not pass the pivot's own value. Both
 * constructors tie the swing to a range and an index. The short form needs compute before
 * getStrength means anything, while the long form takes counts already known. The price and time
 * are read from the range's bars each time they are asked for.
 */
package app.rules;

import bars.Bar2;

import java.util.List;

/**
 * A high (up) or low (down) pivot at one bar of a range. leftBars and rightBars count the bars on
 * each side, walking outwards, until a bar goes beyond the pivot's price; the strength is the
 * smaller of the two.
 */
public class Swing {
	private final BarRange range;
	private final int index;
	private final boolean up;
	private int leftBars;
	private int rightBars;
	private boolean selected;

	public Swing(BarRange range, int leftBars, int rightBars, int index, boolean up) {
		// Here the counts come before the index, unlike the three-argument form, which takes the
		// index first.
		this(range, index, up);
		this.leftBars = leftBars;
		this.rightBars = rightBars;
	}

	/** A candidate whose side counts compute() works out. */
	public Swing(BarRange range, int index, boolean up) {
		this.range = range;
		this.index = index;
		this.up = up;
	}

	/**
	 * Counts the bars on each side of the pivot that do not go beyond its price. With highs
	 * 5,3,7,4,6,8 and an up pivot at 7 (index 2), left is 2 and right is 2.
	 */
	public void compute() {
		List bars = range.getBars();
		double price = getPrice();
		leftBars = 0;
		// Counting stops at the first bar beyond the price or at the start of the list, so a pivot
		// at index 0 has leftBars 0 and a strength of 0.
		for (int i = index - 1; i >= 0 && !beyond((Bar2) bars.get(i), price); i--) leftBars++;
		rightBars = 0;
		// A bar equal to the pivot price does not stop the count. Only a strictly higher high, or
		// a strictly lower low, does.
		for (int i = index + 1; i < bars.size() && !beyond((Bar2) bars.get(i), price); i++) rightBars++;
	}

	private boolean beyond(Bar2 bar, double price) {
		return up ? valueOf(bar) > price : valueOf(bar) < price;
	}

	private double valueOf(Bar2 bar) {
		return up ? bar.getDataHigh(range.getData(), range.getType()) : bar.getDataLow(range.getData(), range.getType());
	}

	/**
	 * With 2 bars on the left and 4 on the right, the strength is 2.
	 */
	public int getStrength() { return Math.min(leftBars, rightBars); }

	/** The high of the pivot bar for an up swing, its low for a down swing. */
	public double getPrice() { return valueOf((Bar2) range.getBars().get(index)); }

	/** The start time of the pivot bar. */
	public long getTime() { return ((Bar2) range.getBars().get(index)).getStartTime(); }

	public boolean isUp() { return up; }

	public void setSelected(boolean selected) { this.selected = selected; }
}
