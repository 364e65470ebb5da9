/*
 * Holds a single-image CAD finding of the calcification-cluster kind, keeping its own
 * calcification code and member list next to what the superclass stores; both are set once at
 * construction and read through getters.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;
import com.syrobex.datamodels.dicom.CodeSequences;

import java.util.List;

public class CalcificationClusterFinding extends CadSingleImageFinding
{
    private final CodeSequence calcificationCode;
    private final List members;

    public CalcificationClusterFinding(PresentationCode owner, ImageModel imageModel, OutlineAnchor tool, CodeSequence calcificationClusterCode,
            List members)
    {
        // The finding kind passed up is always CodeSequences.CalcificationCluster, while the
        // caller's code is stored separately in calcificationCode.
        super(CodeSequences.CalcificationCluster, owner, imageModel, tool);
        calcificationCode = calcificationClusterCode;
        this.members = CollectionUtilities.finalList(members);
    }

    public CodeSequence getCalcificationCode()
    {
        return calcificationCode;
    }

    public List getMembers()
    {
        return members;
    }
}
