/*
 * Runs a small CDA structured body through the standard stylesheet and compares the resulting
 * markup. Each section title becomes a bold line and each paragraph a line of its text. A nested
 * section follows its parent's text, and a paragraph with empty content yields no line at all.
 */
package com.syrobex.multimethodreporting.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CdaToHtmlTransformerTest {

    @Test
    void aReportBecomesTheBodyMarkupOfItsSections() throws Exception {
        CdaToHtmlTransformer transformer = new CdaToHtmlTransformer(CdaToHtmlTransformer.readXslFromStandardFile());

        String html = transformer.transform("<StructuredBody xmlns=\"urn:hl7-org:v3\">"
                + "<component><section><title>Findings</title><text><paragraph><content>No fracture.</content></paragraph>"
                + "<paragraph><content></content></paragraph></text>"
                + "<component><section><title>Ankle</title><text><paragraph>Normal.</paragraph></text></section></component>"
                + "</section></component></StructuredBody>");

        assertEquals("<b>Findings</b><br>\nNo fracture.<br>\n<b>Ankle</b><br>\nNormal.<br>", html);
    }
}
