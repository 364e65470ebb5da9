/*
 * Builds a filterable catalog of protocol steps grouped by prior status, custom steps and access
 * level, and passes all list queries on to the tree that the builder produces. create reads the
 * public and private collections from the protocols map and uses collectSteps to split each one
 * into two buckets. It registers the four results under their category triples. forCategory and
 * withFilter narrow the catalog to one category.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.manager.protocollibrary.NonMammographyStepCatalogCategory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StepCatalog implements FilterableList {
	private final FilterableList catalog;

	private StepCatalog(FilterableList filterableList) {
		this.catalog = filterableList;
	}

	@Override
	public List getEntries() {
		return catalog.getEntries();
	}

	public FilterableList forCategory(NonMammographyStepCatalogCategory category) {
		return catalog.withFilter(category);
	}

	@Override
	public List getFilteredEntries() {
		return catalog.getFilteredEntries();
	}

	/**
	 * The map is only read here; the returned catalog keeps no reference to it.
	 */
	public static StepCatalog create(Map protocols) {
		OptionTreeBuilder branch = new OptionTreeBuilder();

		branch.addCollectionForTriple(
			NonMammographyStepCatalogCategory.PRIORS,
			NonMammographyStepCatalogCategory.CUSTOM_STEPS,
			NonMammographyStepCatalogCategory.PUBLIC_STEPS,
			collectSteps(protocols, true, true));
		branch.addCollectionForTriple(
			NonMammographyStepCatalogCategory.PRIORS,
			NonMammographyStepCatalogCategory.CUSTOM_STEPS,
			NonMammographyStepCatalogCategory.PRIVATE_STEPS,
			collectSteps(protocols, true, false));
		branch.addCollectionForTriple(
			NonMammographyStepCatalogCategory.NO_PRIOR,
			NonMammographyStepCatalogCategory.CUSTOM_STEPS,
			NonMammographyStepCatalogCategory.PUBLIC_STEPS,
			collectSteps(protocols, false, true));
		branch.addCollectionForTriple(
			NonMammographyStepCatalogCategory.NO_PRIOR,
			NonMammographyStepCatalogCategory.CUSTOM_STEPS,
			NonMammographyStepCatalogCategory.PRIVATE_STEPS,
			collectSteps(protocols, false, false));
		return new StepCatalog(branch.build());
	}

	/**
	 * The protocols map is keyed by LibraryAccessLevel. A missing level yields the immutable empty list.
	 */
	private static Collection collectSteps(Map protocols, boolean hasPriors, boolean isPublic) {
		Collection trialData = null;
		{
			if (isPublic) {
				trialData = (Collection)protocols.get(LibraryAccessLevel.PUBLIC);
			} else {
				trialData = (Collection)protocols.get(LibraryAccessLevel.PRIVATE);
			}
		}

		if (trialData == null) {
			return Collections.EMPTY_LIST;
		}
		// Steps keep the iteration order of the source collection.
		List steps = new ArrayList();
		for (Iterator iterator = trialData.iterator(); iterator.hasNext();) {
			KeyedSet ks = (KeyedSet)iterator.next();
			// An entry goes into the prior bucket when isEmpty() returns true and into the
			// no-prior bucket otherwise, so each entry of a level lands in exactly one of that
			// level's two lists.
			if (ks.isEmpty() == hasPriors) {
				steps.add(ks);
			}
		}
		return steps;
	}

	@Override
	public FilterableList withFilter(Labeled category) {
		// Any Labeled that is not a NonMammographyStepCatalogCategory makes this cast throw
		// ClassCastException.
		return forCategory((NonMammographyStepCatalogCategory)category);
	}
}
