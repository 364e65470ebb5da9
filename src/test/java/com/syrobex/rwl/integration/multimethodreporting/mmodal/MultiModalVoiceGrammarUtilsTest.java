/*
 * Checks that buildReportTemplateGrammarString writes a JSGF grammar in which a template name is
 * both the spoken alternative and the quoted text tag, with an apostrophe escaped only inside the
 * single-quoted tag.
 */
package com.syrobex.rwl.integration.multimethodreporting.mmodal;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.rwl.integration.multimethodreporting.template.MultiModalTemplatePreview;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class MultiModalVoiceGrammarUtilsTest {

    @Test
    void aQuoteInATemplateNameStaysInsideItsTextLiteral() {
        String grammar = MultiModalVoiceGrammarUtils.buildReportTemplateGrammarString(
                Arrays.asList(new MultiModalTemplatePreview("t1", "Baker's cyst", "<normal/>", true)));

        // In the Java literal, \\' becomes backslash plus quote, so the tag reads 'Baker\'s cyst'
        // while the spoken part keeps the bare apostrophe.
        assertEquals("#JSGF V1.0 ASCII en;grammar reportTemplateGrammar;public <reportTemplate> = template "
                + "(Baker's cyst {this.commandId = 'selectReportTemplate'; this.text='Baker\\'s cyst'})", grammar);
    }
}
