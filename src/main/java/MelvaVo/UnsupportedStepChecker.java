/*
 * Answers, for a table row index, whether that protocol holds unsupported steps.
 */
package MelvaVo;

public interface UnsupportedStepChecker {
	public boolean isUnsupported(int i);
}
