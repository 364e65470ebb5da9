/*
 * Supplies a general predicate and one per key; the shared PASS_ALL instance returns the
 * always-true predicate for both and ignores the key.
 */
package MelvaVo;

import com.syrobex.tools.lib.PredicateUtils;

import org.apache.commons.collections.Predicate;

/**
 * Object designed to hold a common predicate
 *
 */
public interface PredicateSource {
	Predicate getPredicate();

	Predicate getPredicateFor(String key);

	PredicateSource PASS_ALL = new PredicateSource() {
		@Override
		public Predicate getPredicate() {
			return PredicateUtils.TRUE;
		}

		@Override
		public Predicate getPredicateFor(String key) {
			return PredicateUtils.TRUE;
		}
	};

}
