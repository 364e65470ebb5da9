package MelvaVo;

import com.syrobex.viewer.layout.protocol.DynamicStepId;
import com.syrobex.viewer.layout.protocol.mammography.AnatomicalOrientation;

/**
 * The identifier for a data set in a layout.
 */
public class LayoutStepKey implements IntPoint {

	private final DynamicStepId stepId;
	private final AnatomicalOrientation orientation;
	private final int position;
	private final boolean mirrored;
	private final int count;
	
	/**
	 * Create a key without a orientation field.
	 */
	public LayoutStepKey(DynamicStepId stepId, int position, boolean mirrored, int count) {
		// The orientation is left null.
		this(stepId, null, position, mirrored, count);
	}
	
	public LayoutStepKey(DynamicStepId stepId, AnatomicalOrientation orientation, int position, boolean mirrored, int count) {
		this.stepId = stepId;
		this.orientation = orientation;
		this.position = position;
		this.mirrored = mirrored;
		this.count = count;

	}

	/**
	 * The position that the data set for this key is in the layout.
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * As an IntPoint, x is the position and y is the count.
	 */
	@Override
	public int getX() {
		return position;
	}

	@Override
	public int getY() {
		return count;
	}
	
	/**
	 * The ID of the step that the data set for this key is intended for.
	 */
	public DynamicStepId getStepId() {
		return stepId;
	}
	
	public AnatomicalOrientation getOrientation() {
		return orientation;
	}
	
	/**
	 * @return true if the data set for this key has been mirrored
	 */
	public boolean isMirrored() {
		return mirrored;
	}
	
	public int getCount() {
		return count;
	}
	
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The booleans use 1231 and 1237, the values of Boolean.hashCode.
		result = prime * result + (mirrored ? 1231 : 1237);
		result = prime * result + position;
		result = prime * result + count;
		result = prime * result + ((orientation == null) ? 0 : orientation.hashCode());
		result = prime * result + ((stepId == null) ? 0 : stepId.hashCode());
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
		final LayoutStepKey other = (LayoutStepKey)obj;
		if (mirrored != other.mirrored) {
			return false;
		}
		if (position != other.position) {
			return false;
		}
		if (count != other.count) {
			return false;
		}
		if (orientation != other.orientation) {
			return false;
		}
		if (stepId != other.stepId) {
			return false;
		}
		return true;
	}	
	
}
