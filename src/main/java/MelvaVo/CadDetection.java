/*
 * Holds one CAD detection: its code, the algorithm, the operating point and the images it refers
 * to.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.List;

public class CadDetection {
    private final CodeSequence code;
    private final ImageModel algorithm;
    private final OperatingPoint operatingPoint;
    private final List referencedImages;

    public CadDetection(final CodeSequence code, final ImageModel algorithm, final OperatingPoint operatingPoint, final List list) {
        this.code = code;
        this.algorithm = algorithm;
        this.operatingPoint = operatingPoint;
        // The image list goes through CollectionUtilities.finalList rather than being stored as
        // passed.
        this.referencedImages = CollectionUtilities.finalList(list);
    }

    public CodeSequence getCode() {
        return this.code;
    }

    public ImageModel getAlgorithm() {
        return this.algorithm;
    }

    public OperatingPoint getOperatingPoint() {
        return this.operatingPoint;
    }

    public List getReferencedImages() {
        return this.referencedImages;
    }

    @Override
    public String toString() {
        // Only the number of referenced images is printed, not the images.
        return String.format("%s [Code=%s, Algorithm=%s OperatingPointSummary=%s ReferencedImages=%d]", this.getClass().getSimpleName(), this.getCode(), this.getAlgorithm(), this.getOperatingPoint(), this.getReferencedImages().size());
    }
}
