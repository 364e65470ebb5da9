/*
 * Chooses the order for placing spine labels from the Z of a remembered label's position. The
 * first call, or a call after the remembered label has left the model, stores the given key and
 * answers AUTO. Later calls compare Z values without replacing the remembered key.
 */
package MelvaVo;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;

import com.google.common.base.Preconditions;
import com.syrobex.lib.imaging.transform.Coordinate4D;

public class SpineLabelingTracker {

	private final SpineLabelingLayer source;
	private SpineLabel lastKey;
	
	public SpineLabelingTracker(SpineLabelingLayer source) {
		this.source = source;
	}
	
	public void replaceKey(SpineLabel newKey, SpineLabel oldKey) {
		if (lastKey != null && lastKey.equals(oldKey)) {
			lastKey = newKey;
		}
	}
	
	public LabelingOrder getOrder(SpineLabel key, Coordinate4D location) {
		Preconditions.checkArgument(key != SpineLabelSet.NULL_LABEL);
		
		if(lastKey == null || source.getModel().get(lastKey) == null){
			lastKey = key;
			
			return LabelingOrder.AUTO;
		}
		
		return computeOrder(location);
	}

	private LabelingOrder computeOrder(Coordinate4D location) {
		// Equal Z values fall through to DESCENDING.
		if(source.getModel().get(lastKey).getZ() < location.getZ()){
			return LabelingOrder.ASCENDING;
		} else {
			return LabelingOrder.DESCENDING;
		}
	}

	public void reset() {
		lastKey = null;
	}
	
}
