package MelvaVo;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;

/**
 * A vertebra label. Labels form a chain through getNextLabel, per labeling order.
 */
public interface SpineLabel {
	
	/**
	 * A short string that represents this label.
	 */
	public String getName();
	
	/**
	 * An angle that represents the typical position of this label.
	 */
	public double getTypicalAngle();
	
	/**
	 * A radius that represents the typical distance of this label
	 * from the center of the spine.
	 */
	public double getTypicalRadius();
	
	/**
	 * Returns the label that follows this one in the given labeling order.
	 * @param order  The labeling order it is contained under.
	 * @return The next label.
	 */
	public SpineLabel getNextLabel(LabelingOrder order);
	
	/**
	 * Returns which vertebrae this label should be used for
	 */
	public LabelUsage getLabelUsage();
}
