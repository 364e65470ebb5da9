/*
 * Checks that QuickTextCdaCleaner.clean flattens a titled section with a nested subsection into
 * one text element. The title becomes an upper-cased bold paragraph ahead of the subsection's own
 * paragraph, and the section and component wrappers are dropped.
 */
package com.syrobex.rwl.integration.multimethodreporting.multimodal.cda;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QuickTextCdaCleanerTest {

    @Test
    void aSectionTitleGoesIntoTheTextOfItsSubsection() throws Exception {
        String quickText = QuickTextCdaCleaner.clean("<normal><section><title>Findings</title>"
                + "<component><section><text><paragraph>Liver normal.</paragraph></text></section></component>"
                + "</section></normal>");

        assertEquals("<normal><text><paragraph><content styleCode=\"bold\">FINDINGS</content></paragraph>"
                + "<paragraph>Liver normal.</paragraph></text></normal>", quickText);
    }
}
