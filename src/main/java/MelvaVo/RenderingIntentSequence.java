/*
 * Coded concept that also carries a list of image findings, passing concept, modifier and value to
 * its superclass.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.List;

public class RenderingIntentSequence extends CodedConcept
{
    private final List findings;

    public RenderingIntentSequence(CodeSequence concept, PresentationCode modifier, ImageModel value,
                             List findings) {
        super(concept, modifier, value);
        this.findings = CollectionUtilities.finalList(findings);
    }


    public List getFindings() {
        return findings;
    }

    @Override
    public String toString() {
        // Prints the modifier as RenderingIntent, the value as Algorithm, and only the count of
        // findings.
        return String.format("%s [RenderingIntent=%s, Algorithm=%s ImageFindings=%d]", getClass().getSimpleName(),
                getModifier(), getValue(), getFindings().size());
    }
}
