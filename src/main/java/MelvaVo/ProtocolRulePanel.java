/*
 * An editor for a protocol rule: what a dataset must match and which image adjustments apply on a
 * match. It extends ReformatFilterBase, which supplies the orientation, contrast and slab
 * controls. The input section adds a thickness choice (Any, thinnest, thickest) and a window level
 * to match. The output section adds a window level to apply, whose unset choice is labelled as the
 * DICOM default. buildDatasetType combines the selected Match with the input selections into a
 * SeriesMatchResult. applyConfiguration loads a StudyContext back into the controls, or clears
 * them when it is null.
 */
package MelvaVo;

import DataModels.SearchFramework.Match;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;
import com.syrobex.viewer.layout.protocol.datasettype.ContrastPresence;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetType;
import com.syrobex.viewer.layout.protocol.datasettype.DatasetTypeSliceThickness;

import javax.swing.JComponent;

public class ProtocolRulePanel extends ReformatFilterBase {
    private static final String DEFAULT_LABEL = "DICOM (default)";

    private final SelectionField thicknessGroup;
    private final SelectionField windowLevelGroup;
    /**
     * Output window level. Its unset choice reads DEFAULT_LABEL where windowLevelGroup's reads
     * "Any", and getWindowLevel returns it separately from the dataset type.
     */
    private final SelectionField dicomWindowLevelGroup;

    public ProtocolRulePanel(StudyContext context, ValueChangeCallback callback) {
        super(context, callback);
        // Only the thickness group and the output window level group get an editor object;
        // windowLevelGroup uses the overload without one.
        this.thicknessGroup = SelectionField.create("Thickness", true, "Any",
                CollectionUtilities.finalList(DatasetTypeSliceThickness.THINNEST, DatasetTypeSliceThickness.THICKEST), new ThicknessSelector(callback),
                callback);
        this.windowLevelGroup = SelectionField.create("Window Level", true, "Any", ViewWindowLevel.ALL, callback);
        this.dicomWindowLevelGroup = SelectionField.create("Window Level", true, DEFAULT_LABEL, ViewWindowLevel.ALL, new WindowLevelEditor(callback), callback);
    }

    @Override
    public boolean isComplete() {
        // All three fields added here must be valid on top of the base class checks.
        return super.isComplete() && this.thicknessGroup.isValid() && this.windowLevelGroup.isValid() && this.dicomWindowLevelGroup.isValid();
    }

    @Override
    public DatasetType buildDatasetType(Match selectedItem) {
        // Only input criteria go into the SeriesMatchResult. The output window level and slab
        // options are not part of it.
        return new SeriesMatchResult(selectedItem, (ViewOrientation) this.getOrientationFilter().getSelectedValue(),
                (ContrastPresence) this.getContrastFilter().getSelectedValue(), (DatasetTypeSliceThickness) this.thicknessGroup.getSelectedValue(),
                (ViewWindowLevel) this.windowLevelGroup.getSelectedValue());
    }

    @Override
    public ViewWindowLevel getWindowLevel() {
        return (ViewWindowLevel) this.dicomWindowLevelGroup.getSelectedValue();
    }

    @Override
    public void applyConfiguration(StudyContext studyContext) {
        if (studyContext == null) {
            // A null context clears every control, including the slab options.
            this.getOrientationFilter().clearSelection();
            this.getContrastFilter().clearSelection();
            this.windowLevelGroup.clearSelection();
            this.thicknessGroup.clearSelection();
            this.dicomWindowLevelGroup.clearSelection();
            this.getSlabOptions().reset();
        } else {
            // The cast requires the context's dataset type to be a SeriesMatchResult, such as one
            // built by buildDatasetType; any other DatasetType throws ClassCastException.
            SeriesMatchResult criteria = (SeriesMatchResult) studyContext.getDatasetType();
            this.getOrientationFilter().setValue(criteria.getOrientation());
            this.getContrastFilter().setValue(criteria.getContrast());
            this.windowLevelGroup.setValue(criteria.getWindowLevel());
            this.thicknessGroup.setValue(criteria.getThickness());
            // The output window level and reformat data come from the context itself, not from the
            // matching criteria.
            this.dicomWindowLevelGroup.setValue(studyContext.getWindowLevel());
            this.getSlabOptions().setValue(studyContext.getReformatData());
        }
    }

    @Override
    public JComponent createInputPanel() {
        // Components appear in this order: orientation, thickness, contrast, window level.
        return this.createSection("Matching Criteria (Input)",
                CollectionUtilities.finalList(this.getOrientationFilter().getComponent(), this.thicknessGroup.getComponent(), this.getContrastFilter().getComponent(),
                        this.windowLevelGroup.getComponent()));
    }

    @Override
    public JComponent createOutputPanel() {
        return this.createSection("Automatic Image Manipulation (Output)",
                CollectionUtilities.finalList(this.getSlabOptions().getComponent(), this.dicomWindowLevelGroup.getComponent()));
    }

}
