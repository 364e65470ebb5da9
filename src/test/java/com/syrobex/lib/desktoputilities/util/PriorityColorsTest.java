/*
 * Checks that priority colours are read per theme section from a control file and looked up for
 * the current Metal theme. It also checks that post fixes are stripped from accession numbers and
 * added back to them.
 */
package com.syrobex.lib.desktoputilities.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syrobex.lib.controlfile.ControlFile;
import com.syrobex.lib.guiutilities.color.HighlightColor;

import java.awt.Color;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;

import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.jupiter.api.Test;

/** The site's priority colours: read per theme from the control file, looked up for the current theme. */
class PriorityColorsTest {

    @Test
    void colorsPrioritiesOfTheCurrentTheme() throws Exception {
        String theme = MetalLookAndFeel.getCurrentTheme().getName();
        // Each value gives foreground and background as red,green,blue triples split by a bar,
        // while "R = bad" cannot be parsed.
        ControlFile controlFile = new ControlFile(new StringReader("[WorklistPriorityTheme-" + theme + "]\n"
            + "S = 255,255,255 | 200,0,0\nR = bad\n[WorklistPriorityTheme-Other]\nS = 0,0,0|1,1,1\n"), "site.cfg");
        controlFile.Read();

        Map colorMaps = ControlFileUtils.extractPriorityColorMaps(controlFile, "WorklistPriorityTheme-");
        WorklistPropertyKey stat = new WorklistPropertyKey("S", "STAT", Integer.valueOf(1));
        WorklistPropertyKey routine = new WorklistPropertyKey("R", "Routine", Integer.valueOf(2));
        PriorityColorStrategy strategy = new PriorityColorStrategy(Arrays.asList(stat, routine),
            new DefaultPriorityHighlightColorProvider(colorMaps));

        // There is one map per section starting with the prefix: the current theme and Other.
        assertEquals(2, colorMaps.size());
        HighlightColor statColor = strategy.getPriorityColor(stat);
        assertEquals(Color.WHITE, statColor.getForegroundColor());
        assertEquals(new Color(200, 0, 0), statColor.getBackgroundColor());
        // The unparseable R entry still yields a colour, but one without a background.
        assertNull(strategy.getPriorityColor(routine).getBackgroundColor());
        assertEquals(2, strategy.createHighlighters(3).size());
    }

    /** Dictation systems know orders by accession numbers without the site's post fix. */
    @Test
    void stripsAndAppliesPostFixes() {
        PostFixStripper stripper = new PostFixStripper("_A, _B");

        // _B is listed, so it is cut off, while below, the unlisted _C stays and the bare "_A" is
        // kept whole.
        assertEquals("1234", stripper.stripPostFix("1234_B"));
        assertEquals("1234_C", stripper.stripPostFix("1234_C"));
        assertEquals("_A", stripper.stripPostFix("_A"));
        assertEquals("1234", stripper.stripPostFix("1234_A", "_A"));
        // With a post fix given, only that one is stripped, so _Z leaves 1234_A as it is.
        assertEquals("1234_A", stripper.stripPostFix("1234_A", "_Z"));
        assertEquals(Arrays.asList("1234_A", "1234_B"), stripper.applyPostFixes("1234"));
        assertEquals(false, new PostFixStripper(" ").hasPostFixIds());
    }
}
