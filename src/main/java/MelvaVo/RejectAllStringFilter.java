package MelvaVo;

/**
 * Convenience predicate to ignore and reject all calls.
 */
public class RejectAllStringFilter implements StringPredicate {

	@Override
	public boolean test(final String str_) {
		// Every input is rejected, including null.
		return false;
	}
}
