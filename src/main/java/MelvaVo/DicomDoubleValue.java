/*
 * Wraps one optional numeric element read from an image accessor so that threshold tests need no
 * null checks: when the element is absent the value is null and every comparison returns false.
 * The static helpers only forward to the private instance methods, which lets MrSequenceMatcher
 * import them statically and write atLeast(flipAngle, 90).
 */
package MelvaVo;

import com.syrobex.lib.dicomtools.DicomValueAccessor;

public class DicomDoubleValue
{
	private final Double value;

	/**
	 * Only the first value (index 0) of a multi-valued element is kept.
	 */
	DicomDoubleValue(DicomValueAccessor imageAccessor, int el) {
		this.value = imageAccessor.hasElement(el)
			? imageAccessor.getElementValueDouble(el, 0)
			: null;
	}

	private boolean lessThan(double target) {
		if (value == null) {
			return false;
		}
		else {
			return value < target;
		}
	}

	private boolean greaterThan(double target) {
		if (value == null) {
			return false;
		}
		else {
			return value > target;
		}
	}

	/**
	 * Because a missing value gives false here too, !atLeast(v, 90) is not the same as lessThan(v,
	 * 90): a null value passes the first and fails the second.
	 */
	private boolean atLeast(double target) {
		if (value == null) {
			return false;
		}
		else {
			return value >= target;
		}
	}

	/**
	 * Zero is tested with the 0.001 tolerance, so a stored 0.0005 counts as zero.
	 */
	private boolean isMissingOrZero() {
		return (value == null) || equalsApprox(0);
	}

	private boolean equalsApprox(double target) {
		if (value == null) {
			return false;
		}
		else {
			return Math.abs(value - target) < 0.001;
		}
	}

	private boolean between(double target1, double target2) {
		if (value == null) {
			return false;
		}
		else {
			// Both bounds are exclusive, so between(0, 250) is false for exactly 250.
			return (target1 < value) && (value < target2);
		}
	}

	public static boolean lessThan(DicomDoubleValue dicomValue, double target) {
		return dicomValue.lessThan(target);
	}

	public static boolean greaterThan(DicomDoubleValue dicomValue, double target) {
		return dicomValue.greaterThan(target);
	}

	public static boolean atLeast(DicomDoubleValue dicomValue, double target) {
		return dicomValue.atLeast(target);
	}
}
