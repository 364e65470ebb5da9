/*
 * Builds predicates that hold only when the predicate of every wrapped PredicateSource holds. Both
 * public methods map each filter to its own predicate, either for one element or in general. They
 * pass that list to CompositePredicate.all, so the filters keep their list order.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.tools.lib.CompositePredicate;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.Transformer;

/**
 * Combines a list of filters into predicates that require all of them to match
 */
public class CompositeFilter implements PredicateSource {
	private final List filters=new ArrayList();

	/**
	 * The entries are copied into this object's own list, so later changes to filterList do not
	 * reach this filter.
	 */
	public CompositeFilter(List filterList)
	{	filters.addAll(filterList);
	}
	
	public Predicate getPredicateFor(final String element) {
		return combine(new Transformer() {
			public Object transform(Object object) {
				PredicateSource nextFilter=(PredicateSource) object;
				return nextFilter.getPredicateFor(element);
			}
		});
	}

	public Predicate getPredicate() {
		return combine(new Transformer() {
			public Object transform(Object object) {
				PredicateSource nextFilter=(PredicateSource) object;
				return nextFilter.getPredicate();
			}
		});
	}
	
	/**
	 * The factory turns each PredicateSource into one predicate. Only the way that predicate is
	 * obtained differs between the two public methods.
	 */
	private Predicate combine(Transformer factory)
	{	List predicates=CollectionUtilities.collect(filters, factory);
		return CompositePredicate.all(predicates);
	}
	
}
