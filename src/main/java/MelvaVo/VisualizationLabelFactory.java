/*
 * Builds read-only labels that describe search criteria: view orientation, contrast presence and
 * advanced visualization reformatting. An unset orientation, contrast or slabbing criterion reads
 * Any, while unset reformat orientation or thickness reads Don't modify. reformatLabel combines
 * three reformat labels through the inherited createListPanel, or returns a single message when
 * the study has no reformat data.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ReformatSlabbingAlgorithm;
import com.syrobex.viewer.layout.protocol.datasettype.ContrastPresence;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class VisualizationLabelFactory extends SearchPanelFactory {
    public JComponent orientationLabel(ViewOrientation orientation) {
        return new JLabel(
            "View Orientation" + ": " + (orientation == null ? "Any" : orientation.getUiLabel()));
    }

    public JComponent contrastLabel(ContrastPresence contrastStatus) {
        return new JLabel("Contrast" + ": " + (contrastStatus == null ? "Any" : contrastStatus.getUiLabel()));
    }

    /**
     * The reformat labels are listed in a fixed order: orientation, then thickness, then slabbing.
     */
    public JComponent reformatLabel(StudyContext studyContext) {
        ReformatData reformatData = studyContext.getReformatData();
        if (reformatData == null) {
            return new JLabel("No Advanced Visualization Reformatting");
        }
        return createListPanel(CollectionUtilities.finalList(new JComponent[] {
            reformatOrientationLabel(reformatData),
            thicknessLabel(reformatData),
            slabbingLabel(reformatData)}));
    }

    private JComponent reformatOrientationLabel(ReformatData reformatData) {
        // The orientation is found by matching the reformat data to a preset; when nothing
        // matches, the label reads Don't modify.
        ReformatPreset preset = ReformatPreset.lookup(reformatData);
        return new JLabel("View Orientation" + ": " + (preset == null ? "Don't modify" : preset.getUiLabel()));
    }

    private JComponent slabbingLabel(ReformatData reformatData) {
        ReformatSlabbingAlgorithm slabbingAlgorithm = reformatData.getSlabbingAlgorithm();
        return new JLabel("Slabbing Algorithm" + ": " +
                (slabbingAlgorithm == null ? "Any" : slabbingAlgorithm.getUiLabel()));
    }

    private JComponent thicknessLabel(ReformatData reformatData) {
        Double slabThickness = reformatData.getSlabThickness();
        // The thickness uses Double's default text followed by mm, e.g. 2.5 gives Thickness: 2.5
        // mm.
        return new JLabel("Thickness" + ": " + (slabThickness == null ? "Don't modify" : slabThickness + " mm"));
    }

}
