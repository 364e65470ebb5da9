/*
 * Interface for a spine-labeling marker that exposes its label state, label text annotation,
 * positioning mode and whether labeling is enabled.
 */
package MelvaVo;

import Viewer.Imaging.Annotation.SpineLabeling.LabelingPositionMode;

public interface SpineLabelingSource extends SpineLabelingMarker
{
    public SpineLabel getSpineLabelState();
    public void setSpineLabelState( SpineLabel spineLabelState );

    public TextAnnotation getSpineLabelInfo( );
    
    public LabelingPositionMode getLabelingPositionMode();
    
    boolean isLabelingEnabled();
}
