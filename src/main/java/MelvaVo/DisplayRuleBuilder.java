/*
 * Collects a code sequence, a view filter, a reformat model and an ordered list of findings
 * through setters, then passes all four to a new RenderingIntentSequence in build. Setters may be
 * called in any order, and any field left unset is passed as null.
 */
package MelvaVo;

import com.syrobex.datamodels.dicom.CodeSequence;

import java.util.ArrayList;
import java.util.List;

public class DisplayRuleBuilder
{
    private CodeSequence codeSequence;
    private PresentationCode viewFilter;
    private ImageModel reformat;
    /**
     * Findings keep the order in which addAction was called.
     */
    private final List actions = new ArrayList();

    public void setCodeSequence(CodeSequence codeSequence)
    {
        this.codeSequence = codeSequence;
    }

    public void setViewFilter(PresentationCode topFilter)
    {
        this.viewFilter = topFilter;
    }

    public void setReformat(ImageModel reformatData)
    {
        this.reformat = reformatData;
    }

    public void addAction(CadSingleImageFinding action)
    {
        actions.add(action);
    }

    public RenderingIntentSequence build()
    {
        return new RenderingIntentSequence(codeSequence, viewFilter, reformat, actions);
    }
}
