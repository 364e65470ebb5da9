/*
 * Builds a PrinterRegistry on a new preferences node and drives the PrinterProperties dialog on
 * the event thread. It adds a printer with a name, a second identifier, a host and a port, removes
 * LANDSCAPE from the film orientation values, and presses OK. A second registry on the same node
 * then reads the printer back. It checks the printer's text form, that PORTRAIT is both the only
 * valid and the default orientation, and that the first protocol for the configuration equals its
 * default protocol. The private helpers walk the dialog's component tree to find widgets by class
 * or button text.
 */
package MelvaVo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.DicomPrintRepository;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.PreferenceNodeManager;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The film printer settings define a printer on a model's configuration, narrowed through the
 * attribute editor; the registry keeps it, and reads it back (DicomPrintProtocol1) with the
 * protocols its configuration accepts.
 */
class PrinterPropertiesTest {

    /**
     * Depth-first walk that adds each match before searching its children, so found lists
     * components in tree order, which the index-based lookups in the test rely on.
     */
    private static void collect(Container container, Class type, List found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(component);
            }
            if (component instanceof Container) {
                collect((Container) component, type, found);
            }
        }
    }

    /**
     * Only the content pane is searched, so components outside it are never returned.
     */
    private static List find(PrinterProperties dialog, Class type) {
        List found = new ArrayList();
        collect(dialog.getContentPane(), type, found);
        return found;
    }

    private static AbstractButton button(PrinterProperties dialog, String text) {
        for (Object button : find(dialog, AbstractButton.class)) {
            if (text.equals(((AbstractButton) button).getText())) {
                return (AbstractButton) button;
            }
        }
        // A missing button fails the test, with the wanted text as the message.
        throw new AssertionError(text);
    }

    @Test
    void aPrinterDefinedInTheSettingsIsKeptWithItsConfiguration() throws Exception {
        // A random node name keeps runs apart, and the finally block removes the node whether the
        // test passes or fails.
        final Preferences node = Preferences.userRoot().node("PrinterPropertiesTest-" + UUID.randomUUID());
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    PrinterRegistry registry = new PrinterRegistry(new PreferenceNodeManager(node, AtomicCommitter.TRIVIAL_COMMITER));
                    // A registry on an empty node lists the empty printer first, and the dialog is
                    // opened on it.
                    assertSame(DicomPrintRepository.EMPTY_PRINTER, registry.getPrinters().get(0));
                    PrinterProperties dialog = new PrinterProperties(null, registry, null, DicomPrintRepository.EMPTY_PRINTER);

                    button(dialog, "New Printer").doClick();
                    // Fields are taken in tree order: name, identifier, host, port. This matches
                    // the order in which they appear in the printer's text form checked below.
                    List fields = find(dialog, JTextField.class);
                    ((JTextField) fields.get(0)).setText("Film Room");
                    ((JTextField) fields.get(1)).setText("FILMPRN");
                    ((JTextField) fields.get(2)).setText("printhost");
                    ((JTextField) fields.get(3)).setText("10400");

                    // Film orientation: the landscape value is removed
                    JList attributes = (JList) find(dialog, JList.class).get(0);
                    attributes.setSelectedValue(DicomAttribute.FilmOrientation.getDescription(), false);
                    // The second list holds the values of the attribute chosen in the first, here
                    // film orientation.
                    JList values = (JList) find(dialog, JList.class).get(1);
                    values.setSelectedValue("LANDSCAPE", false);
                    button(dialog, "Remove").doClick();
                    button(dialog, "OK").doClick();
                    dialog.dispose();
                }
            });

            // A new registry on the same node, so the checks read what OK stored and not the
            // dialog's objects.
            PrinterRegistry reread = new PrinterRegistry(new PreferenceNodeManager(node, AtomicCommitter.TRIVIAL_COMMITER));
            Printer printer = reread.getPrinters().get(0);
            assertEquals("Film Room (FILMPRN printhost:10400)", printer.toString());
            PrinterConfiguration configuration = printer.getConfiguration();
            // With LANDSCAPE removed, PORTRAIT is the only valid orientation left, and the next
            // line expects it as the default as well.
            assertEquals(Arrays.asList("PORTRAIT"), configuration.getValidator(DicomAttribute.FilmOrientation).getValidValues());
            assertEquals("PORTRAIT", configuration.getDefaultValue(DicomAttribute.FilmOrientation));
            PrintProtocol defaults = reread.getProtocols(configuration).get(0);
            assertEquals(configuration.getDefaultProtocol(), defaults);
        } finally {
            node.removeNode();
        }
    }
}
