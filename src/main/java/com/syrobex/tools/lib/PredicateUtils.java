package com.syrobex.tools.lib;

import java.util.List;

import org.apache.commons.collections.Predicate;

/**
 * Static utils for predicates.
 * 
 */
public class PredicateUtils {
	
	/**
	 * Predicate that returns true.
	 */
	public static final Predicate TRUE = new Predicate() {
		// Always true, for any input including null.
		public boolean evaluate(final Object object) {
			return true;
		}
	};
	
	/**
	 * Predicate that returns false.
	 */
	public static final Predicate FALSE = new Predicate() {
		public boolean evaluate(final Object object) {
			return false;
		}
	};
	
	/**
	 * Returns if all predicates are satisfied.
	 * 
	 * @param predicates list of predicates to be checked
	 * @param object object to be checked
	 * @return if all predicates are satisfied.
	 */
	public static boolean all(final List predicates, final Object object) {
		// Elements that are not Predicates fail with ClassCastException only when reached.
		for (Predicate predicate : (List<Predicate>) predicates) {
			if (!predicate.evaluate(object)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns if any predicates are satisfied.
	 * 
	 * @param predicates list of predicates to be checked
	 * @param object object to be checked
	 * @return if any predicates are satisfied.
	 */
	public static boolean any(final List predicates, final Object object) {
		for (Predicate predicate : (List<Predicate>) predicates) {
			if (predicate.evaluate(object)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns a predicate that checks the logical AND of the predicates
	 * passed into this static method. This method is easier to use than
	 * {@link com.syrobex.tools.lib.PredicateUtils#allPredicate(Predicate[])} which is required
	 * to be a {@link Predicate} array.
	 * 
	 * @param predicates predicates to test
	 * @return a predicate that checks a logical AND of the predicates
	 */
	public static Predicate createAndPredicate(final Predicate... predicates) {
		// The varargs array is used directly, not copied; with no predicates the result is always
		// true.
		return new Predicate() {
			public boolean evaluate(final Object object) {
				for (Predicate predicate : predicates) {
					if (!predicate.evaluate(object)) {
						return false;
					}
				}
				return true;
			}
		};
	}
}
