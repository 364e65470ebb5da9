/*
 * Immutable value pairing a referenced image identifier with a label and a type string. toString
 * shows the simple class name and only the identifier's SOP instance UID, not the label or type.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.ReferencedImageIdentifier;

public class ImageReference
{
    private final ReferencedImageIdentifier imageIdentifier;
    private final String referenceLabel;
    private final String referenceType;

    public ImageReference(ReferencedImageIdentifier imageIdentifier, String label, String type)
    {
        this.imageIdentifier = imageIdentifier;
        referenceLabel = label;
        referenceType = type;
    }

    public ReferencedImageIdentifier getImageIdentifier()
    {
        return imageIdentifier;
    }

    public String getReferenceLabel()
    {
        return referenceLabel;
    }

    public String getReferenceType()
    {
        return referenceType;
    }

    @Override
    public String toString()
    {
        return String.format("%s [ImageIdentifier=%s]", getClass().getSimpleName(), getImageIdentifier().getSopInstanceUid());
    }
}
