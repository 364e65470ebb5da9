package MelvaVo;

import com.garberex.dicom.DicomObject;
import com.syrobex.lib.imaging.transform.Coordinate4D;

/**
 * Interface to help with detecting attenuation.  Certain modalities, such as NM, do not specify the slice normal in
 * the DICOM header, so we need to compute it by finding the cross product of the row and column orientation.  This
 * is done in different ways depending on the modality, so we define a strategy to find the slice normal vector.
 */

public interface SliceNormalComputation
{

    /**
     * Given a DICOM object, find the slice normal vector.  If the modality directly specifies the normal, then we will
     * simply extract it, otherwise it will be computed in a specific manner depending on the modality.
     *
     * @param dicomObject    The dicom object for which we wish to find the slice normal.
     * @return  The computed slice normal.
     */
    public Coordinate4D computeSliceNormal(DicomObject dicomObject);

}
