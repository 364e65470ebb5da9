/*
 * Adapts a ProtocolTemplate to the KeyedSet interface by passing each query on to the template.
 * Two wrappers are equal when they are of the same concrete class and hold equal templates. When
 * the template reports itself invalid, getKeys yields an empty set and isEmpty yields false
 * without looking at any steps. createSample builds a template made only of placeholder
 * single-cell grid steps.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Wraps a {@link ProtocolTemplate}; equality is based on the wrapped template.
 */
public class CriteriaGroupWrapper implements KeyedSet {

	private final ProtocolTemplate source;

	public CriteriaGroupWrapper(final ProtocolTemplate source_) {
		super();
		this.source = source_;
	}

	@Override
	public UUID getUuid() {
		return this.getSource().getUuid();
	}

	@Override
	public boolean isActive() {
		return this.getSource().isTemplate(); 
	}

	@Override
	public Set getKeys() {
		if (!this.getSource().isValid()) {
			return Collections.EMPTY_SET;
		}
		return this.source.getSupportedOptions();
	}

	@Override
	public int getCount() {
		// The count is the template's getY value.
		return this.source.getY();
	}

	@Override
	public boolean isEmpty() {
		if (!this.getSource().isValid()) {
			return false;
		}
		// Returns true at the first dataset, in any step, whose source is not PriorKeys.CURRENT.
		// Every step must be a MonitorLayout, or the cast throws ClassCastException.
		for (Object step : this.getSource().getSteps()) {
			for (StudyContext os : (List<StudyContext>) ((MonitorLayout) step).getDatasets()) {
				if (!PriorKeys.CURRENT.equals(os.getSource())) {
					return true;
				}
			}
		}

		return false;
	}

	public ProtocolTemplate getSource() {
		return this.source;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " " + this.getSource();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.source == null) ? 0 : this.source.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj_) {
		if (this == obj_) {
			return true;
		}
		if (obj_ == null) {
			return false;
		}
		// Comparing exact classes means no subclass instance is equal to this class, which keeps
		// equals symmetric.
		if (this.getClass() != obj_.getClass()) {
			return false;
		}
		final CriteriaGroupWrapper other = (CriteriaGroupWrapper) obj_;
		if (this.source == null) {
			if (other.source != null) {
				return false;
			}
		} else if (!this.source.equals(other.source)) {
			return false;
		}
		return true;
	}

	/**
	 * For count_ 3 the template gets three steps, each a 1x1 GridSize holding only
	 * StudyContext.DEFAULT, and an empty option set.
	 */
	public static ProtocolTemplate createSample(final int count_) {
		final List template = new ArrayList();
		for (int i = 0; i < count_; ++i) {
			template.add(new GridLayoutDescriptor(new GridSize(1, 1), CollectionUtilities.finalList(new StudyContext[]{StudyContext.DEFAULT})));
		}
		return new ProtocolTemplate(template, Collections.EMPTY_SET);
	}

}
