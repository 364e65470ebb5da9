/*
 * Checks how PrintComposerModel tracks its protocols. A new model takes the current printer's
 * default protocol as both its current and its last non-custom protocol, and the working protocol
 * holds content equal to it. An edit to the working protocol alone turns the selection into a
 * custom protocol that carries the edit, while the last non-custom protocol stays the default.
 * Removing the selected custom protocol returns to that default and resets the working protocol,
 * and RemoveProtocolButtonEnabled follows whether a custom protocol is selected.
 */
package Viewer.DicomPrint.Composer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrintProtocol;

import org.junit.jupiter.api.Test;

class PrintComposerModelTest {

    @Test
    void choosingThePrinterAppliesItsDefaultProtocol() {
        PrintComposerModel model = new PrintComposerModel();
        PrintProtocol defaultProtocol = model.getCurrentPrinter().getConfiguration().getDefaultProtocol();

        assertSame(defaultProtocol, model.getCurrentProtocol());
        assertSame(defaultProtocol, model.getLastNonCustomProtocol());
        // The working protocol is compared by content, not identity, by wrapping it in a new
        // PrintProtocol for the equality check.
        assertEquals(defaultProtocol, new PrintProtocol(model.getWorkingProtocol()));
        assertFalse(model.isCustomProtocolSelected());
        assertEquals(Boolean.FALSE, model.getProperty(PrintComposerModel.RemoveProtocolButtonEnabled));
    }

    @Test
    void editingMakesACustomProtocolThatRemovingDrops() {
        PrintComposerModel model = new PrintComposerModel();
        PrintProtocol defaultProtocol = model.getCurrentProtocol();

        model.getWorkingProtocol().setProperty(DicomAttribute.NumberOfCopies, Integer.valueOf(3));

        assertTrue(model.isCustomProtocolSelected());
        assertEquals(Integer.valueOf(3), model.getCurrentProtocol().getProperty(DicomAttribute.NumberOfCopies));
        assertSame(defaultProtocol, model.getLastNonCustomProtocol());
        assertEquals(Boolean.TRUE, model.getProperty(PrintComposerModel.RemoveProtocolButtonEnabled));

        model.removeSelectedProtocol();

        assertSame(defaultProtocol, model.getCurrentProtocol());
        assertEquals(defaultProtocol.getProperty(DicomAttribute.NumberOfCopies),
                model.getWorkingProtocol().getProperty(DicomAttribute.NumberOfCopies));
        assertFalse(model.isCustomProtocolSelected());
    }
}
