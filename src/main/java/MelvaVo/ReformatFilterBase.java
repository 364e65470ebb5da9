/*
 * An abstract editor that adds three inputs to ImageManipulationEditor: a view orientation
 * selection, a contrast selection and slab options. All three are built once in the constructor
 * with the same parent callback, so a change in any of them reaches that callback. The getters
 * hand out these same instances, isComplete requires each to be valid, and reformat data is taken
 * from the slab options alone.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.datasettype.ContrastPresence;

public abstract class ReformatFilterBase extends ImageManipulationEditor
{
    /**
     * Used as the label of the contrast selection built in the constructor.
     */
    public static final String CONTRAST_LABEL = "Contrast";
    public static final String SLAB_ALGORITHM_LABEL = "Slabbing Algorithm";

    /**
     * Final and set only in the constructor, so the getters always return the live fields that
     * isComplete checks.
     */
    private final SelectionField orientationFilter;
    private final SelectionField contrastFilter;
    private final SlabOptions slabOptions;

    public ReformatFilterBase(StudyContext input, ValueChangeCallback parent)
    {
        super(input, parent);
        // Orientation choices are limited to axial, sagittal and coronal, and contrast to with or
        // without.
        orientationFilter = SelectionField.create("View Orientation", true, "Any",
                CollectionUtilities.finalList(new ViewOrientation[]{ViewOrientation.AXIAL, ViewOrientation.SAGITTAL, ViewOrientation.CORONAL}), parent);
        contrastFilter = SelectionField.create(CONTRAST_LABEL, true, "Any",
                                CollectionUtilities.finalList(new ContrastPresence[]{ContrastPresence.WITH_CONTRAST, ContrastPresence.WITHOUT_CONTRAST}), parent);
        // Slab options get only the parent callback, not the study context.
        slabOptions = new SlabOptions(parent);
    }

    @Override
    public ReformatData getReformatData()
    {
        // Reformat data comes only from the slab options.
        return slabOptions.getReformatData();
    }

    public SelectionField getOrientationFilter()
    {
        return orientationFilter;
    }

    public SelectionField getContrastFilter()
    {
        return contrastFilter;
    }

    public SlabOptions getSlabOptions()
    {
        return slabOptions;
    }

    @Override
    public boolean isComplete()
    {
        // Complete only when the base criteria and all three inputs are valid.
        return super.isComplete() &&
               orientationFilter.isValid() &&
               contrastFilter.isValid() &&
               slabOptions.isValid();
    }
}
