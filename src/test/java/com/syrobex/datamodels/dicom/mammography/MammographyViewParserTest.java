package com.syrobex.datamodels.dicom.mammography;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syrobex.datamodels.dicom.ImageLaterality;
import com.syrobex.lib.imaging.CodeSequenceMacro;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class MammographyViewParserTest {

    /** A view text's modifier words become modifiers of its root view and are shown in place of it. */
    @Test
    void parsesModifierViewsFromText() {
        // "RT" gives right laterality, and "NP" is kept as a modifier of the MLO view.
        MammographyView view = MammographyViewParser.parse("RT MLO NP");
        assertEquals(ImageLaterality.Right, view.getLaterality());
        assertEquals(MammographyViewCode.MLO, view.getView());
        assertEquals(Collections.singleton(MammographyViewCode.NP), view.getModifiers());
        // The UI string shows the laterality initial and the modifier, not the root view "MLO".
        assertEquals("R NP", MammographyViewUtils.getUiString(view));
    }

    /** A laterality followed by a modifier word alone keeps both: axillary tail implies MLO. */
    @Test
    void keepsTheLateralityOfAModifierWithoutAView() {
        // No view word is given, so the view comes from the modifier: AT gives MLO.
        MammographyView view = MammographyViewParser.parse("R AT");
        assertEquals(ImageLaterality.Right, view.getLaterality());
        assertEquals(MammographyViewCode.MLO, view.getView());
        assertEquals(Collections.singleton(MammographyViewCode.AT), view.getModifiers());
    }

    /** Coded view modifiers (CID 4015) map to their view codes; an unknown code gives UNKNOWN. */
    @Test
    void looksUpCodedViewModifiers() {
        assertEquals(MammographyViewCode.IMF, MammographyViewCodeUtils.lookup(
                new CodeSequenceMacro("R-40ABE", "SRT", null, "Infra-mammary fold", null, null, null, null, null, null)));
        // An unmatched code gives UNKNOWN rather than null or an exception.
        assertEquals(MammographyViewCode.UNKNOWN, MammographyViewCodeUtils.lookup(
                new CodeSequenceMacro("R-99999", "SRT", null, "No such view", null, null, null, null, null, null)));
    }
}
