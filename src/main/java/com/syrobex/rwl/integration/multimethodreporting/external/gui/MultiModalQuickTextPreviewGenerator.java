/*
 * Turns a multi-modal quick text's CDA content into an HTML preview using CdaToHtmlTransformer
 * with the standard XSL file. If the XSL cannot be read or the transform fails, it logs the error
 * and returns the raw content instead.
 */
package com.syrobex.rwl.integration.multimethodreporting.external.gui;

import com.syrobex.datamodels.worklistcommon.mmr.MultiModalQuickText;
import com.syrobex.datamodels.worklistcommon.mmr.QuickText;
import com.syrobex.lib.desktoputilities.quicktext.QuickTextPreviewGenerator;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.multimethodreporting.lib.CdaToHtmlTransformer;
import com.syrobex.multimethodreporting.lib.CdaToHtmlTransformerException;

import java.io.IOException;

public class MultiModalQuickTextPreviewGenerator implements QuickTextPreviewGenerator {

    /**
     * A new transformer is built, and the XSL file read, on every call.
     */
    public String generatePreview(MultiModalQuickText quickText) {
        try {
            CdaToHtmlTransformer transformer = new CdaToHtmlTransformer(CdaToHtmlTransformer.readXslFromStandardFile());
            return transformer.transform(quickText.getContent());
        } catch (IOException e) {
            DebugUtilities.printException("Failed to read XSL file needed for QuickText preview transformation", e);
            return quickText.getContent();
        } catch (CdaToHtmlTransformerException e) {
            DebugUtilities.printException("Failed to generate preview for QuickText: " + quickText.getName(), e);
            return quickText.getContent();
        }
    }

    @Override
    public String generatePreview(QuickText quickText) {
        // The cast means any QuickText that is not a MultiModalQuickText ends in a
        // ClassCastException.
        return generatePreview((MultiModalQuickText) quickText);
    }

}
