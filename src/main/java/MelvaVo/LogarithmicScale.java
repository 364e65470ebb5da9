/*
 * Maps indexes to values on a geometric scale. Each sampleCount steps multiply the value by ratio,
 * and index 0 maps to base.
 */
package MelvaVo;

public class LogarithmicScale implements IndexValueMapper {
	private final int sampleCount;
	private final double base;
	private final double ratio;

	public LogarithmicScale(int sampleCount, double base, double ratio) {
		this.sampleCount = sampleCount;
		this.base = base;
		this.ratio = ratio;
	}

	@Override
	public double indexToValue(int index) {
		// With base 1, ratio 100 and sampleCount 10, index 5 gives 100^0.5 = 10.
		return Math.pow(ratio, (double) index / sampleCount) * base;
	}

	@Override
	public int valueToIndex(double value) {
		// Inverts indexToValue, and the int cast truncates toward zero.
		return (int) (sampleCount * Math.log(value / base) / Math.log(ratio));
	}
}
