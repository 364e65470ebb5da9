/*
 * Represents a finding that carries a default priority level and a set of labels, and picks the
 * label to show for a requested language. Findings sort by their default level, which in turn
 * sorts by exigency. The label set is filled from constructor arguments or addLabel and handed out
 * live by getLabels, so edits through that reference change the finding.
 */
package com.syrobex.datamodels.reportworkflow;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.syrobex.datamodels.reportworkflow.ResultFieldLabel.Language;

@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class ResultFinding implements Comparable, Serializable {
	private Long mFindingId;
	// Raw HashSet of labels; labels equal by text and language are stored once, and iteration
	// order is unspecified.
	private Set mLabels = new HashSet();
	private ResultPriorityLevel mDefaultLevel;

	public ResultFinding() {
	}

	public ResultFinding(ResultPriorityLevel defaultLevel, ResultFieldLabel... labels) {
		this.mDefaultLevel = defaultLevel;
		this.mLabels.addAll(Arrays.asList(labels));
	}

	public ResultFinding(Long findingId, ResultPriorityLevel defaultLevel, ResultFieldLabel... labels) {
		this(defaultLevel, labels);

		this.mFindingId = findingId;
	}

	public Long getFindingId() {
		return this.mFindingId;
	}

	public void setFindingId(Long findingId) {
		this.mFindingId = findingId;
	}

	public void addLabel(ResultFieldLabel label) {
		this.mLabels.add(label);
	}

	// Walks the set once, remembering an English label as a fallback and returning a label in the
	// requested language as soon as it is found. With labels {fr} and a request for ENGLISH
	// nothing matches and null is returned; with {en, fr} and FRENCH the French label wins
	// whichever comes first.
	public ResultFieldLabel getLabel(Language language) {
		ResultFieldLabel ret = null;
		for (Iterator i = this.mLabels.iterator(); i.hasNext();) {
			ResultFieldLabel l = (ResultFieldLabel) i.next();
			if (l.getLanguage() == Language.ENGLISH) {
				ret = l;
			}
			if (l.getLanguage() == language) {
				ret = l;
				break;
			}
		}
		return ret;
	}

	@Deprecated
	public ResultFieldLabel getLabel() {
		return getLabel(Language.ENGLISH);
	}

	public Set getLabels() {
		return this.mLabels;
	}

	// Returns the first non-null label id in set iteration order; when several labels have ids,
	// which one comes back is not fixed.
	public Long getLabelId() {
		Long labelId = null;
		for (Iterator i = this.mLabels.iterator(); i.hasNext();) {
			ResultFieldLabel l = (ResultFieldLabel) i.next();
			if (l.getLabelId() != null) {
				labelId = l.getLabelId();
				break;
			}
		}
		return labelId;
	}

	public ResultPriorityLevel getDefaultLevel() {
		return this.mDefaultLevel;
	}

	public void setDefaultLevel(ResultPriorityLevel defaultLevel) {
		this.mDefaultLevel = defaultLevel;
	}

	// Requires at least one label and a default level that already has a level id.
	public void checkConsistent() {
		if (null == this.mLabels || this.mLabels == null || this.mLabels.isEmpty()) {
			throw new IllegalStateException("Illegal result finding label");
		}
		if (null == this.mDefaultLevel || null == this.mDefaultLevel.getLevelId()) {
			throw new IllegalStateException("Illegal result finding level");
		}
	}

	// Delegates to the level's exigency ordering, so the default level must be set.
	public int compareTo(ResultFinding o) {
		return this.mDefaultLevel.compareTo(o.mDefaultLevel);
	}

	// Unlike the label, the finding's id takes part in hashing and equality, alongside the level
	// and the label set.
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + (this.mDefaultLevel == null ? 0 : this.mDefaultLevel.hashCode());
		result = prime * result + (this.mFindingId == null ? 0 : this.mFindingId.hashCode());
		result = prime * result + (this.mLabels == null ? 0 : this.mLabels.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ResultFinding other = (ResultFinding) obj;
		if (this.mDefaultLevel == null) {
			if (other.mDefaultLevel != null) {
				return false;
			}
		} else if (!this.mDefaultLevel.equals(other.mDefaultLevel)) {
			return false;
		}
		if (this.mFindingId == null) {
			if (other.mFindingId != null) {
				return false;
			}
		} else if (!this.mFindingId.equals(other.mFindingId)) {
			return false;
		}
		if (this.mLabels == null) {
			if (other.mLabels != null) {
				return false;
			}
		} else if (!this.mLabels.equals(other.mLabels)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();

		str.append("ResultFinding");
		str.append("{");
		str.append("findingId=").append(this.mFindingId).append(", ");
		str.append("defaultLevel=").append(this.mDefaultLevel).append(", ");
		str.append("labels=").append(this.mLabels);
		str.append("}");

		return str.toString();
	}

	@Override
	public int compareTo(Object o) {
		return compareTo((ResultFinding) o);
	}
}
