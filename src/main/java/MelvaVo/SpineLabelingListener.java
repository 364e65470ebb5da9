/*
 * Callback interface for changes to a spine labeling order and for resets of the labeling.
 */
package MelvaVo;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingOrder;

public interface SpineLabelingListener
{
    void onOrderChanged(LabelingOrder labelingOrder);

    void onLabelingReset();
}
