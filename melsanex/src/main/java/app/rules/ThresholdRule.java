/*
 * Scores a numeric value against a threshold rule and returns a weight: the full size, a fraction
 * of it, or 0. The constructors that take a center precompute bands at 3%, 6% and 9% of it.
 * weightFor tests against those bands, and weightForTolerance rebuilds them from a scale passed in
 * by the caller. The evaluate methods wrap these two and can append a formatted label to a list.
 * The size-only constructor leaves center and every band at 0.
 */
package app.rules;

import com.melsanex.common.AsyncRunner;
import com.melsanex.common.CommonUtil;
import com.melsanex.common.TextFormat;
import com.melsanex.platform.common.Enums;

import java.util.List;

public class ThresholdRule {

	/**
	 * Band half-widths as fractions of the scale value.
	 */
	static final double FRACTION_SMALL = 0.03;
	static final double FRACTION_MEDIUM = 0.06;
	static final double FRACTION_LARGE = 0.09;
	
	private Enums.RuleType ruleType;
	private double size;
	private double center;
	/**
	 * Upper bound for BETWEEN; only the BETWEEN constructor sets it, so it is 0 otherwise.
	 */
	private double upper;
	private TextFormat formatter;

	private double lowerBand1;
	private double upperBand1;
	private double lowerBand2;
	private double upperBand2;
	private double lowerBand3;
	private double upperBand3;
	
	public ThresholdRule(Enums.RuleType rt, double size, TextFormat format) {
		this.ruleType = rt;
		this.size = size;
		this.formatter = format;
	}
	
	/**
	 * A center of 0 would collapse every band onto it, so 1 is used as the scale, giving bands of
	 * plus or minus 0.03, 0.06 and 0.09. With center 100 the lower bands are 97, 94 and 91.
	 */
	public ThresholdRule(Enums.RuleType rt, double center, double size, TextFormat format) {
		this.ruleType = rt;
		this.center = center;
		this.size = size;
		this.formatter = format;
		double c = this.center;
		if(c == 0.0) c = 1.0;
		lowerBand1 = this.center - FRACTION_SMALL*c;
		upperBand1 = this.center + FRACTION_SMALL*c;
		lowerBand2 = this.center - FRACTION_MEDIUM*c;
		upperBand2 = this.center + FRACTION_MEDIUM*c;
		lowerBand3 = this.center - FRACTION_LARGE*c;
		upperBand3 = this.center + FRACTION_LARGE*c;
	}
	
	/** Used by BETWEEN */
	public ThresholdRule(double c, double u, double size, TextFormat format) {
		this(Enums.RuleType.BETWEEN, c, size, format);
		this.upper = u;
	}
	
	/**
	 * The weight is returned whether or not a label is written. A label is added only for a
	 * non-zero weight, a non-null list and AsyncRunner.enabled. Comparison rules also pass center
	 * times 100, while EQUALS and BETWEEN pass only the value and the weight.
	 */
	public double evaluate(double value, List labels) {
		double weight = weightFor(value);
		if(weight != 0.0 && labels != null) {
			if(AsyncRunner.enabled) {
				if(ruleType == Enums.RuleType.LT || ruleType == Enums.RuleType.LTE ||
					ruleType == Enums.RuleType.GT || ruleType == Enums.RuleType.GTE)
					labels.add(formatter.format(CommonUtil.round(center*100, 3), CommonUtil.round(value, 3), CommonUtil.round(weight, 2)));
				else labels.add(formatter.format(CommonUtil.round(value, 3), CommonUtil.round(weight, 2)));
			}
		}
		return weight;
	}
	
	/**
	 * Labels the same way as evaluate, but puts the caller's label first and takes band widths
	 * from c.
	 */
	public double evaluateWithLabel(double value, double c, List labels, String label) {
		double weight = weightForTolerance(value, c);
		if(weight != 0.0 && labels != null) {
			if(AsyncRunner.enabled) {
				if(ruleType == Enums.RuleType.LT || ruleType == Enums.RuleType.LTE ||
					ruleType == Enums.RuleType.GT || ruleType == Enums.RuleType.GTE)
					labels.add(formatter.format(label, CommonUtil.round(center*100, 3), CommonUtil.round(value, 3), CommonUtil.round(weight, 2)));
				else labels.add(formatter.format(label, CommonUtil.round(value, 3), CommonUtil.round(weight, 2)));
			}
		}
		return weight;
	}
	
	/**
	 * Tests run from the widest band inward, so the first match gives the largest weight. With
	 * center 100 and size 10, LT gives 10 for 90, 8 for 92, 6 for 96 and 5 for 99. EQUALS gives 10
	 * strictly between 97 and 103. A value beyond every band scores 0.
	 */
	public double weightFor(double value) {
		switch(ruleType) {
			case LT: // Add weight for smaller values
				if(value < lowerBand3) return size;
				if(value < lowerBand2) return size*0.8;
				if(value < lowerBand1) return size*0.6;
				if(value < center) return size*0.5;
				break;
			case LTE:
				if(value <= lowerBand3) return size;
				if(value <= lowerBand2) return size*0.8;
				if(value <= lowerBand1) return size*0.6;
				if(value <= center) return size*0.5;
				break;
			case GT: // Add weight for larger values
				if(value > upperBand3) return size;
				if(value > upperBand2) return size*0.8;
				if(value > upperBand1) return size*0.6;
				if(value > center) return size*0.5;
				break;
			case GTE:
				if(value >= upperBand3) return size;
				if(value >= upperBand2) return size*0.8;
				if(value >= upperBand1) return size*0.6;
				if(value >= center) return size*0.5;
				break;
			case EQUALS:
				if(value > lowerBand1 && value < upperBand1) return size;
				if(value > lowerBand2 && value < upperBand2) return size*0.8;
				if(value > lowerBand3 && value < upperBand3) return size*0.6;
				break;
			// Full size inside center to upper. The outer tiers extend below by the center bands
			// and above by 3% and 6% of upper. With center 100, upper 110 and size 10, 108 gives
			// 10, 95 gives 6, and 117 gives 0.
			case BETWEEN:
				if(value >= center && value <= upper) return size;
				if(value >= lowerBand1 && value <= (upper + FRACTION_SMALL*upper)) return size*0.8;
				if(value >= lowerBand2 && value <= (upper + FRACTION_MEDIUM*upper)) return size*0.6;
				break;
		}
		return 0.0;
	}
	
	/**
	 * Bands stay centered on center, but their widths scale with c (or 1 if c is 0), and the
	 * innermost test compares against c rather than center. BETWEEN has no case here and always
	 * scores 0. With center 50 and c 200, the lower bands are 44, 38 and 32.
	 */
	public double weightForTolerance(double value, double c) {
		double cc = c;
		if(cc == 0.0) cc = 1.0;
		double lowerBandOne = center - FRACTION_SMALL*cc;
		double upperBandOne = center + FRACTION_SMALL*cc;
		double lowerBandTwo = center - FRACTION_MEDIUM*cc;
		double upperBandTwo = center + FRACTION_MEDIUM*cc;
		double lowerBandThree = center - FRACTION_LARGE*cc;
		double upperBandThree = center + FRACTION_LARGE*cc;
		switch(ruleType) {
			case LT: // Add weight for smaller values
				if(value < lowerBandThree) return size;
				if(value < lowerBandTwo) return size*0.8;
				if(value < lowerBandOne) return size*0.6;
				if(value < c) return size*0.5;
				break;
			case LTE:
				if(value <= lowerBandThree) return size;
				if(value <= lowerBandTwo) return size*0.8;
				if(value <= lowerBandOne) return size*0.6;
				if(value <= c) return size*0.5;
				break;
			case GT:
				if(value > upperBandThree) return size;
				if(value > upperBandTwo) return size*0.8;
				if(value > upperBandOne) return size*0.6;
				if(value > c) return size*0.5;
				break;
			case GTE:
				if(value >= upperBandThree) return size;
				if(value >= upperBandTwo) return size*0.8;
				if(value >= upperBandOne) return size*0.6;
				if(value >= c) return size*0.5;
				break;
			case EQUALS:
				if(value > lowerBandOne && value < upperBandOne) return size;
				if(value > lowerBandTwo && value < upperBandTwo) return size*0.8;
				if(value > lowerBandThree && value < upperBandThree) return size*0.6;
				break;
		}
		return 0.0;
	}
	
	public double getSize() { return size; }
	/** Returns the size of this rule, or 0 if the size is not positive */
	public double getPositiveSize() { return size > 0 ? size : 0; }
	public double getCenter() { return center; }
	public Enums.RuleType getRuleType() { return ruleType; }
	public TextFormat getFormatter() { return formatter; }
}
