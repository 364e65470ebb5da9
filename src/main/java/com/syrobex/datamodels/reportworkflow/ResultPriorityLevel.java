/*
 * Describes a priority level: a numeric exigency used for ordering, a color, a due-in amount with
 * the unit it is displayed in, and a set of per-language labels. Labels are chosen per language
 * with an English fallback and a built-in placeholder when nothing fits. The consistency check and
 * the ordering both lean on exigency, and equality compares the content fields while leaving out
 * the level id and display unit.
 */
package com.syrobex.datamodels.reportworkflow;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.syrobex.datamodels.reportworkflow.ResultFieldLabel.Language;

@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public class ResultPriorityLevel implements Comparable, Serializable {
	private Long mLevelId;
	// Live set of labels exposed by getLabels; adding a label equal by text and language to one
	// already present has no effect.
	private Set mLabels = new HashSet();
	private Integer mDueInTime;
	private TimeUnit mDisplayTimeUnit;
	private Integer mExigency;
	private PriorityLevelColor mColor;

	public ResultPriorityLevel() {
	}

	public ResultPriorityLevel(Integer exigency, PriorityLevelColor color, Integer dueInTime, TimeUnit displayTimeUnit,
			ResultFieldLabel... labels) {
		this.mExigency = exigency;
		this.mColor = color;
		this.mDueInTime = dueInTime;
		this.mDisplayTimeUnit = displayTimeUnit;
		this.mLabels.addAll(Arrays.asList(labels));
	}

	public ResultPriorityLevel(Long levelId, Integer exigency, PriorityLevelColor color, Integer dueInTime,
			TimeUnit displayTimeUnit, ResultFieldLabel... labels) {
		this(exigency, color, dueInTime, displayTimeUnit, labels);

		this.mLevelId = levelId;
	}

	public Long getLevelId() {
		return this.mLevelId;
	}

	public void setLevelId(Long levelId) {
		this.mLevelId = levelId;
	}

	public void addLabel(ResultFieldLabel label) {
		this.mLabels.add(label);
	}

	// Runs the same search as the finding's lookup, but starts from a fresh English label with
	// text "default", so the result is never null; with only a French label and a request for
	// ENGLISH, that placeholder comes back.
	public ResultFieldLabel getLabel(Language language) {
		ResultFieldLabel ret = new ResultFieldLabel("default", Language.ENGLISH);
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

	// First non-null label id in set iteration order, or null when no label has one.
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

	public Integer getDueInTime() {
		return this.mDueInTime;
	}

	public void setDueInTime(Integer dueInTime) {
		this.mDueInTime = dueInTime;
	}

	public TimeUnit getDisplayTimeUnit() {
		return this.mDisplayTimeUnit;
	}

	public void setDisplayTimeUnit(TimeUnit displayTimeUnit) {
		this.mDisplayTimeUnit = displayTimeUnit;
	}

	public Integer getExigency() {
		return this.mExigency;
	}

	public void setExigency(Integer exigency) {
		this.mExigency = exigency;

	}

	public PriorityLevelColor getColor() {
		return this.mColor;
	}

	public void setColor(PriorityLevelColor color) {
		this.mColor = color;
	}

	public void setColor(String color) {
		this.mColor = PriorityLevelColor.parseColor(color);
	}

	// Requires a non-empty label set plus due-in time, exigency and color; the level id and
	// display unit are not checked.
	public void checkConsistent() {
		if (null == this.mLabels || this.mLabels == null || this.mLabels.isEmpty()) {
			throw new IllegalStateException("Illegal priority level label");
		}
		if (null == this.mDueInTime) {
			throw new IllegalStateException("Illegal priority level due-in time");
		}
		if (null == this.mExigency) {
			throw new IllegalStateException("Illegal priority level exigency");
		}
		if (null == this.mColor) {
			throw new IllegalStateException("Illegal priority level color");
		}

	}

	// A level without exigency sorts after any other, and a null or exigency-less argument sorts
	// after this one. For exigency 2 against 5 the result is negative, so lower exigency values
	// come first in ascending sorts.
	public int compareTo(ResultPriorityLevel o) {
		if (this.mExigency == null) {
			return 1;
		}
		if (o == null || o.getExigency() == null) {
			return -1;
		}
		return this.mExigency.compareTo(o.mExigency);
	}

	// Hash covers color, due-in time, exigency and labels, the same fields that equals compares.
	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + (this.mColor == null ? 0 : this.mColor.hashCode());
		result = prime * result + (this.mDueInTime == null ? 0 : this.mDueInTime.hashCode());
		result = prime * result + (this.mExigency == null ? 0 : this.mExigency.hashCode());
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
		ResultPriorityLevel other = (ResultPriorityLevel) obj;
		if (this.mColor != other.mColor) {
			return false;
		}
		if (this.mDueInTime == null) {
			if (other.mDueInTime != null) {
				return false;
			}
		} else if (!this.mDueInTime.equals(other.mDueInTime)) {
			return false;
		}
		if (this.mExigency == null) {
			if (other.mExigency != null) {
				return false;
			}
		} else if (!this.mExigency.equals(other.mExigency)) {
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
		return "ResultPriorityLevel{" +
				"levelId=" + this.mLevelId +
				", labels=" + this.mLabels +
				", dueInTime=" + this.mDueInTime +
				", exigency=" + this.mExigency +
				", color='" + this.mColor + '\'' +
				'}';
	}

	// Raw Comparable entry point; an argument that is not a level fails the cast with
	// ClassCastException.
	@Override
	public int compareTo(Object o) {
		return compareTo((ResultPriorityLevel) o);
	}

}
