/*
 * Checks readResolve on the layout protocol's transfer objects. A preset window level comes back
 * as the same constant, and a custom width and centre come back as an unlabelled value. Reformat
 * data keeps its orientation, slabbing algorithm, thickness and MPR mode, and an MPR mode name
 * with no matching constant resolves to ReformatData.EMPTY.
 */
package com.syrobex.viewer.layout.protocol.serialization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syrobex.lib.imaging.transform.ViewOrientation;
import com.syrobex.viewer.layout.protocol.ReformatData;
import com.syrobex.viewer.layout.protocol.ReformatSlabbingAlgorithm;
import com.syrobex.viewer.layout.protocol.ViewWindowLevel;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

class LayoutProtocolSerializationTest {

    @Test
    void windowLevelComesBackAsItsPresetOrAsCustomWidthAndCentre() {
        // assertSame checks identity, so a preset must resolve to the existing constant, not to an
        // equal copy.
        assertSame(ViewWindowLevel.LUNG, new ViewWindowLevelTransferObject1(ViewWindowLevel.LUNG).readResolve());

        ViewWindowLevel custom = new ViewWindowLevelTransferObject1(ViewWindowLevel.createFromWidthCentre(350, 50)).readResolve();
        assertNull(custom.getLabel());
        assertEquals(350, custom.getWindowLevel().getWidth(), 1e-9);
        assertEquals(50, custom.getWindowLevel().getCentre(), 1e-9);
    }

    @Test
    void reformatDataRoundTripsAndAnUnknownStoredNameGivesEmpty() throws Exception {
        ReformatData data = new ReformatData(ViewOrientation.CORONAL, ReformatSlabbingAlgorithm.MIP, Double.valueOf(2.5), ReformatData.MprMode.THREE_PLUS_ONE);
        ReformatData copy = new ReformatDataTransferObject1(data).readResolve();
        assertSame(ViewOrientation.CORONAL, copy.getViewOrientation());
        assertSame(ReformatSlabbingAlgorithm.MIP, copy.getSlabbingAlgorithm());
        assertEquals(Double.valueOf(2.5), copy.getSlabThickness());
        assertSame(ReformatData.MprMode.THREE_PLUS_ONE, copy.getMprMode());
        // The THREE_PLUS_ONE mode's grid is expected to have 4 leaf cells.
        assertEquals(4, copy.getMprMode().getGrid().countLeafCells());

        ReformatDataTransferObject1 stored = new ReformatDataTransferObject1(data);
        // Reflection writes a name that no MprMode constant has. Field.set accepts the String, so
        // the stored field holds the mode by name.
        Field mode = ReformatDataTransferObject1.class.getDeclaredField("mMprMode");
        mode.setAccessible(true);
        mode.set(stored, "FIVE_BY_FIVE");
        assertSame(ReformatData.EMPTY, stored.readResolve());
    }
}
