/*
 * Tests whether an item carries a given StepOption among the options of its valid
 * MammographyViewSet step definitions. As a ComparableValueExtractor it yields a Boolean for each
 * LabeledItem. matchesItem also checks a StudyViewDefinition's extra steps when its main steps
 * give no match.
 */
package MelvaVo;

import com.syrobex.viewer.layout.protocol.StepOption;

import java.util.Iterator;
import java.util.List;

public class StepOptionMatcher implements ComparableValueExtractor {
	private final StepOption stepOption;

	public StepOptionMatcher(StepOption stepOption) {
		this.stepOption = stepOption;
	}

	@Override
	public Boolean extractComparable(LabeledItem item) {
		return containsStep(item.getSteps());
	}

	@Override
	public Comparable extractValue(Object obj) {
		// Any object that is not a LabeledItem throws ClassCastException here.
		return extractComparable((LabeledItem) obj);
	}

	public boolean matchesItem(StudyViewDefinition item) {
		if (containsStep(item.getSteps())) {
			return true;
		}
		return containsStep(item.getExtraSteps());
	}

	private boolean containsStep(List stepDefs) {
		// A null or empty list never matches. Only valid MammographyViewSet entries count; other
		// kinds and invalid definitions are skipped.
		if ((stepDefs == null) || (stepDefs.isEmpty())) {
			return false;
		}
		Iterator stepIter = stepDefs.iterator();
		while (stepIter.hasNext()) {
			// Every element must be a KeyedSet, or the cast throws ClassCastException.
			KeyedSet step = (KeyedSet) stepIter.next();
			if (!(step instanceof MammographyViewSet)) {
				continue;
			}
			MammographyViewSet definition = (MammographyViewSet) step;
			if (definition.isInvalid()) {
				continue;
			}
			// The option is matched by its name() string.
			if (MammographyViewSet.getOptions(definition).contains(this.stepOption.name())) {
				return true;
			}
		}
		return false;
	}
}
