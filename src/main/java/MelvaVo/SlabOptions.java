package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ReformatSlabbingAlgorithm;

import java.awt.FlowLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;

/**
 * The slab part of a rule's reformat output: the slabbing algorithm ("Don't modify" leaves the
 * images unslabbed) and the slab thickness in mm. The view orientation and MPR mode of a value set
 * through setValue are kept as they are.
 */
public class SlabOptions
{
    /**
     * Used on reset and whenever a value set has no slab thickness.
     */
    private static final Double DEFAULT_THICKNESS = new Double(10.0);

    private final SelectionField algorithmField;
    private final JSpinner thicknessSpinner;
    private final JPanel panel;
    private ReformatData value = ReformatData.EMPTY;

    public SlabOptions(ValueChangeCallback parent)
    {
        algorithmField = SelectionField.create(ReformatFilterBase.SLAB_ALGORITHM_LABEL, true,
                ImageManipulationEditor.NO_CHANGE_LABEL,
                CollectionUtilities.finalList(ReformatSlabbingAlgorithm.values()), parent);
        // Thickness runs from 0.1 to 1000 mm in steps of 1.0 and starts at 10.
        thicknessSpinner = SpinnerFields.createSpinner(DEFAULT_THICKNESS, new Double(0.1), new Double(1000.0),
                new Double(1.0), parent);
        JPanel thicknessRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        thicknessRow.add(new JLabel(ImageManipulationEditor.THICKNESS_LABEL + " (mm):"));
        thicknessRow.add(thicknessSpinner);
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(algorithmField.getComponent());
        panel.add(thicknessRow);
        panel.add(Box.createVerticalGlue());
        // reset sets the starting state: no algorithm ("Don't modify") and 10 mm.
        reset();
    }

    public JComponent getComponent()
    {
        return panel;
    }

    /** Back to "Don't modify" and the default thickness. */
    public void reset()
    {
        value = ReformatData.EMPTY;
        algorithmField.clearSelection();
        thicknessSpinner.setValue(DEFAULT_THICKNESS);
    }

    public void setValue(ReformatData data)
    {
        // A null value is treated as EMPTY, and its orientation and MPR mode are what
        // getReformatData will keep.
        value = data == null ? ReformatData.EMPTY : data;
        algorithmField.setValue(value.getSlabbingAlgorithm());
        thicknessSpinner.setValue(value.getSlabThickness() == null ? DEFAULT_THICKNESS : value.getSlabThickness());
    }

    /** The thickness is given only with an algorithm. */
    public ReformatData getReformatData()
    {
        ReformatSlabbingAlgorithm algorithm = (ReformatSlabbingAlgorithm) algorithmField.getSelectedValue();
        // With no algorithm the thickness is null, whatever the spinner shows; for example "Don't
        // modify" with 25 mm gives a null thickness.
        Double thickness = algorithm == null ? null : new Double(((Number) thicknessSpinner.getValue()).doubleValue());
        // Orientation and MPR mode come from the last value set, not from these controls.
        return new ReformatData(value.getViewOrientation(), algorithm, thickness, value.getMprMode());
    }

    public boolean isValid()
    {
        return algorithmField.isValid() && SpinnerFields.isTextValid(thicknessSpinner);
    }
}
