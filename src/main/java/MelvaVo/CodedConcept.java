/*
 * Immutable holder pairing a CodeSequence with a PresentationCode modifier and an ImageModel
 * value; all three are set once by the constructor and read back through getters.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.CodeSequence;

public abstract class CodedConcept
{
    private final CodeSequence codeSequence;
    private final PresentationCode modifier;
    private final ImageModel value;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public CodedConcept(CodeSequence codeSequence, PresentationCode modifier, ImageModel value)
    {
        this.codeSequence = codeSequence;
        this.modifier = modifier;
        this.value = value;
    }

    public PresentationCode getModifier()
    {
        return modifier;
    }

    public ImageModel getValue()
    {
        return value;
    }

    public CodeSequence getCodeSequence()
    {
        return codeSequence;
    }
}
