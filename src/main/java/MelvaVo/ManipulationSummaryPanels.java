/*
 * Builds the two summary panels for an MR dataset type. The header lists the matching inputs:
 * orientation, contrast, sequence, options and match. The footer shows the reformat output. Both
 * are titled list panels from the inherited factory. Each method casts the context's dataset type
 * to MRDatasetType, so a context of any other type raises ClassCastException.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.datasettype.MRViewModifier;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;

/**
 * Creates the visualization panels for MR dataset types.
 */
public class ManipulationSummaryPanels extends VisualizationLabelFactory {

    @Override
    public JComponent createHeaderPanel(StudyContext os) {
        MRDatasetType info = (MRDatasetType) os.getDatasetType();
        // The array order is the display order from top to bottom.
        List<JComponent> children = CollectionUtilities.finalList(new JComponent[]{
                orientationLabel(info.getOrientation()),
                contrastLabel(info.getContrastPresence()),
                createSequenceLabel(os),
                createOptionsArea(os),
                createMatchLabel(os)});
        return createTitledListPanel("Matching Criteria (Input)", children);
    }

    @Override
    public JComponent createFooterPanel(StudyContext os) {
        List<JComponent> children = CollectionUtilities.finalList(new JComponent[]{reformatLabel(os)});
        return createTitledListPanel("Automatic Image Manipulation (Output)", children);
    }

    private JComponent createSequenceLabel(StudyContext os) {
        MRViewModifier seq = CurveViewEditor.findSequenceModifier((MRDatasetType) os.getDatasetType());
        // Shows "-" when no sequence modifier is found.
        return new JLabel("Sequence: " + (seq == null ? "-" : seq.getUiLabel()));
    }

    /**
     * Joins the option modifiers' UI labels with commas. For example, two modifiers labelled A and
     * B give "Options: A, B", and none gives "Options: -".
     */
    private JComponent createOptionsArea(StudyContext os) {
        List<MRViewModifier> modifiers = CurveViewEditor.getOptionModifiers((MRDatasetType) os.getDatasetType());
        String displayText = "Options: ";

        if (modifiers.isEmpty()) {
            displayText += "-";
        } else {
            StringBuilder builder = new StringBuilder();
            for (MRViewModifier modifier : modifiers) {
                builder.append(modifier.getUiLabel()).append(", ");
            }
            // Trims the final ", " left by the loop. This runs only in the non-empty branch, so
            // those two characters always exist.
            builder.setLength(builder.length() - 2);
            displayText += builder.toString();
        }

        // A non-opaque, word-wrapping text area is used, so a long option list wraps across lines,
        // which a JLabel would not do.
        JTextArea area = new JTextArea(displayText);
        area.setOpaque(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        return area;
    }
}
