/*
 * Gathers a view code and its view modifier codes from header elements and turns them into a
 * ViewCode. nodeEntered chooses which TagNode receives the values that follow: this node for
 * VIEWCODE, or a new TagNode(5) appended for each VIEWMODIFIERCODE. processTagValue stores each
 * value in that target, and getViewCode reads the stored values back by name.
 */
package com.syrobex.lib.j2cprotocol.seriesheaderparser;

import com.syrobex.lib.imaging.CodeSequenceMacro;
import com.syrobex.lib.imaging.ViewCode;

import java.util.ArrayList;
import java.util.List;

public class ViewCodeNode
    extends TagNode {
    public ViewCodeNode() {
        super(4);
        this.mViewModifierCodeTags = new ArrayList<TagNode>();
    }

    /**
     * Any other element name leaves the target unchanged, so nested children such as CODEVALUE
     * keep writing to the code most recently opened.
     */
    public void nodeEntered(final String[] stack, int idx) {
        if (stack[idx - 1].equals("VIEWCODE")) {
            this.mCurrentTag = this;
        }
        else if (stack[idx - 1].equals("VIEWMODIFIERCODE")) {
            this.mCurrentTag = addViewModiferCodeTagNode();
        }
    }

    public void processTagValue(final String[] stack, int idx, String value) {
        this.mCurrentTag.saveSimpleTag(stack, idx, value);
    }

    private TagNode addViewModiferCodeTagNode() {
        final TagNode viewModCode = new TagNode(5);
        this.mViewModifierCodeTags.add(viewModCode);
        return viewModCode;
    }

    public ViewCode getViewCode() {
        final CodeSequenceMacro viewCode = createCodeSequenceMacro(this);
        // Modifier codes keep the order in which their elements were entered; with none, the list
        // is empty.
        final List viewModifierCodes = new ArrayList();
        for (final TagNode viewModifierCodeNode: this.mViewModifierCodeTags) {
            viewModifierCodes.add(createCodeSequenceMacro(viewModifierCodeNode));
        }
        return new ViewCode(viewCode, viewModifierCodes);
    }

    /**
     * Each field is read by its upper-case element name, and the extension flag string is
     * converted through parseDicomValue.
     */
    public static CodeSequenceMacro createCodeSequenceMacro(final TagNode codeTagNode) {
        return new CodeSequenceMacro(codeTagNode.getSimpleTag("CODEVALUE"), codeTagNode.getSimpleTag("CODINGSCHEMEDESIGNATOR"), codeTagNode.getSimpleTag("CODINGSCHEMEVERSION"), codeTagNode.getSimpleTag("CODEMEANING"), codeTagNode.getSimpleTag("MAPPINGRESOURCE"), codeTagNode.getSimpleTag("CONTEXTGROUPVERSION"), codeTagNode.getSimpleTag("CONTEXTGROUPLOCALVERSION"), CodeSequenceMacro.ContextGroupExtensionFlag.parseDicomValue(codeTagNode.getSimpleTag("CONTEXTGROUPEXTENSIONFLAG")), codeTagNode.getSimpleTag("CONTEXTGROUPEXTENSIONCREATORUID"), codeTagNode.getSimpleTag("CONTEXTIDENTIFIER"));
    }

    private final List<TagNode> mViewModifierCodeTags;
    private TagNode mCurrentTag;
}
