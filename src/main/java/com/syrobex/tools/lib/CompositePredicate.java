/*
 * Combines a list of commons-collections Predicates into one predicate. It passes when all of them
 * pass or when any one passes, and PredicateUtils.all or PredicateUtils.any does the loop.
 */
package com.syrobex.tools.lib;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.Predicate;

/**
 * A Predicate implementation that combines Predicates.
 * 
 */
public class CompositePredicate implements Predicate {
	
	private final boolean mSatisfyAll;
	private final List mPredicates;
	
	private CompositePredicate(final boolean satisfyAll, final List predicates) {
		mSatisfyAll = satisfyAll;
		// The ArrayList constructor copies the list, so later changes to the caller's list do not
		// alter this predicate.
		mPredicates = new ArrayList(predicates);
	}
	
	@Override
	public boolean evaluate(final Object object) {
		return mSatisfyAll ? PredicateUtils.all(mPredicates, object) : PredicateUtils.any(mPredicates, object);
	}

	public static Predicate all(final List predicates) {
		return new CompositePredicate(true, predicates);
	}
	
	public static Predicate any(final List predicates) {
		return new CompositePredicate(false, predicates);
	}
}
