/*
 * Holds a breast density finding. It passes the BreastDensity code sequence, with the presentation
 * code, image model and outline anchor, to the base finding, and keeps its own density code and
 * list of density values.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;

import java.util.Collections;
import java.util.List;

/**
 * Breast Density Item
 */
public class BreastDensityItem extends CadSingleImageFinding
{
    private final CodeSequence densityCode;
    private final List densityValues;
    
    public BreastDensityItem(PresentationCode presentationCode,
        ImageModel componentDescriptor, OutlineAnchor outlineAnchor,
        CodeSequence densityCode, List densityValues)
    {
        super(CodeSequences.BreastDensity, presentationCode,
            componentDescriptor, outlineAnchor);
        this.densityCode = densityCode;
        // A null list becomes the empty list, so getDensityValues never returns null; any other
        // list goes through CollectionUtilities.finalList.
        this.densityValues = densityValues != null ? CollectionUtilities
            .finalList(densityValues) : Collections.emptyList();
    }

    /**
     * @return the densityCode
     */
    public CodeSequence getDensityCode()
    {
        return densityCode;
    }

    /**
     * @return the densityValues
     */
    public List getDensityValues()
    {
        return densityValues;
    }
}
