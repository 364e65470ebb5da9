package MelvaVo;

/**
 * Checked exception carrying only a message, no cause.
 */
public class IntegrationException2 extends Exception {
	public IntegrationException2(String message) {
		super(message);
	}
}
