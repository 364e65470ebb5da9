package com.syrobex.worklist.integration;

/**
 * An interface for the OrderManager to request a RelevantPriorManager. {@link #getRelevantPriorManager} may return a
 * {@link RelevantPriorManager#NULL_RELEVANT_PRIOR_MANAGER NULL_RELEVANT_PRIOR_MANAGER} constant.
 *
 */
public interface RelevantPriorManagerProvider {

	/**
	 * A NULL constant that should be used to avoid returning null.
	 */
	RelevantPriorManagerProvider NULL_RELEVANT_PRIOR_MANAGER_PROVIDER = new RelevantPriorManagerProvider() {

		// Null object for callers that have no provider; it keeps no state, so both methods are
		// safe to call for any order id.
		@Override
		public RelevantPriorManager getRelevantPriorManager(OrderId orderId) {
			// Hands back the shared null manager rather than null, so callers never need a null
			// check.
			return RelevantPriorManager.NULL_RELEVANT_PRIOR_MANAGER;
		}

		@Override
		public void removeRelevantPriorManager(OrderId orderId) {}
	};

	/**
	 * Implementations should not return null; the null manager constant is the empty answer.
	 */
	RelevantPriorManager getRelevantPriorManager(OrderId orderId);

	/**
	 * When the order is disposed the OrderManager must notify the RelevantPriorManagerProvider to remove any internal
	 * references to the given {@code orderId} in order to avoid a memory leak.
	 */
	void removeRelevantPriorManager(OrderId orderId);
}
