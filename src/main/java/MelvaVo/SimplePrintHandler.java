/*
 * Prints either the whole viewing area or the current image of the selected series view through
 * the Java Print Service dialog. executeAction checks that a printer exists and picks the target
 * from the action command. printAsync then works on the AWT event thread: it picks a starting
 * printer, builds request attributes, shows the dialog and prints. The chosen printer and the
 * dialog's attributes are cached in static fields shared by every handler, so the next print
 * starts from the last settings. Orientation follows the target's shape: portrait when it is
 * narrower than it is tall, otherwise landscape.
 */
package MelvaVo;

import GuiUtilities.Dialog.MultiMonitorOptionDialog;

import Viewer.Gui.ViewingArea.ImageView;

import com.syrobex.tools.lib.PlatformUtilities;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.print.Printable;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PrintQuality;
import javax.swing.JOptionPane;

public class SimplePrintHandler extends OsxAwareAction {

    /**
     * Margin in inches on each side of the printable area built on platforms other than Windows.
     */
    private static final float MARGIN = 0.25f;
    /**
     * Shared by all instances; written by selectPrintService and saveSettings.
     */
    private static PrintService cachedPrintService = null;
    /**
     * Guarded by its own monitor. It stays empty until a dialog has been confirmed, and from then
     * on it replaces the media settings taken from the service.
     */
    private static final PrintRequestAttributeSet cachedAttributes = new HashPrintRequestAttributeSet();

    private final ToolContext viewer;

    public SimplePrintHandler(ToolContext viewer) {
        this.viewer = viewer;
    }

    /**
     * Action commands other than the two print commands are ignored. A selected series with no
     * images shows a message instead of printing.
     */
    @Override public void executeAction(ActionEvent e) {
        if (!hasPrinters()) {
            MultiMonitorOptionDialog.showConfirmDialog(viewer, Messages.localize("SimplePrintHandler.NoPrinters.Dialog.Message"),
                                                       Messages.localize("SimplePrintHandler.PrintingError.Dialog.Title"), JOptionPane.DEFAULT_OPTION,
                                                       JOptionPane.ERROR_MESSAGE);
            return;
        }
        ViewingArea imageLayout = viewer.getImageLayout();
        if (e.getActionCommand().equals("PRINT-VIEWING-AREA")) {
            // A panel 600 wide and 800 tall prints portrait; 800 by 600, or a square, prints
            // landscape.
            printAsync(imageLayout, imageLayout.getPanel().getWidth() < imageLayout.getPanel().getHeight());
        } else if (e.getActionCommand().equals("PRINT-SELECTED-IMAGE")) {
            if (imageLayout.getSelectedSeriesView().getSeries().isEmpty()) {
                MultiMonitorOptionDialog.showConfirmDialog(viewer, Messages.localize("SimplePrintHandler.SelectNonEmptySeries.Dialog.Message"),
                                                           Messages.localize("SimplePrintHandler.PrintingError.Dialog.Title"), JOptionPane.DEFAULT_OPTION,
                                                           JOptionPane.INFORMATION_MESSAGE);
                return;
            }
            ImageView view = imageLayout.getSelectedSeriesView().getCurrentView();
            printAsync(view, view.getWidth() < view.getHeight());
        }
    }

    public void printAsync(final Printable component, final boolean portrait) {
        // Queued on the event queue, so the lookup, the dialog and the print call all run on the
        // AWT event thread.
        EventQueue.invokeLater(new Runnable() {
            @Override public void run() {
                DocFlavor.SERVICE_FORMATTED docFlavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
                PrintService[] services = PrintServiceLookup.lookupPrintServices(docFlavor, null);
                PrintService selectedService = selectPrintService(services);
                PrintRequestAttributeSet attributes = buildAttributes(docFlavor, selectedService, portrait);

                // The dialog opens 50 pixels right of and below the viewer's origin and updates
                // attributes in place; a null result means the dialog was cancelled.
                PrintService service = ServiceUI.printDialog(null, viewer.getX() + 50, viewer.getY() + 50,
                                                             services, selectedService, docFlavor, attributes);
                if (service == null) {
                    return;
                }

                // Saved before printing, so the choices are kept even when the job then fails.
                saveSettings(service, attributes);

                DocPrintJob job = service.createPrintJob();
                SimpleDoc doc = new SimpleDoc(component, docFlavor, new HashDocAttributeSet());

                try {
                    // Any print failure is logged and shown in an error dialog instead of being
                    // thrown.
                    job.print(doc, attributes);
                } catch (Exception ex) {
                    Log.exception("Printing Error", ex);
                    MultiMonitorOptionDialog.showConfirmDialog(viewer,
                                                               Messages.localize("SimplePrintHandler.ErrorPrintingDocument.Dialog.Message"),
                                                               Messages.localize("SimplePrintHandler.PrintingError.Dialog.Title"),
                                                               JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
                }
            }
        });
    }

    private boolean hasPrinters() {
        DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        // Counts only services that accept printable documents, the same flavour printAsync uses.
        PrintService[] printers = PrintServiceLookup.lookupPrintServices(flavor, null);
        return printers != null && printers.length > 0;
    }

    /**
     * The last printer is reused only while it is still among the offered services. Otherwise the
     * system default is cached, or the first offered service when there is no system default.
     */
    private PrintService selectPrintService(final PrintService[] services) {
        if (cachedPrintService != null) {
            for (int i = 0; i < services.length; i++) {
                if (services[i].equals(cachedPrintService)) {
                    return cachedPrintService;
                }
            }
        }
        cachedPrintService = PrintServiceLookup.lookupDefaultPrintService();
        // When there is no system default and no offered service, the cache stays null.
        if (cachedPrintService == null && services.length > 0) {
            cachedPrintService = services[0];
        }
        return cachedPrintService;
    }

    /**
     * Media settings come from the service only while nothing is cached; otherwise the saved
     * attributes are copied in. Quality and orientation are added last and replace any cached
     * values of those categories.
     */
    private PrintRequestAttributeSet buildAttributes(DocFlavor flavor, final PrintService service, final boolean portrait) {
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        synchronized (cachedAttributes) {
            if (cachedAttributes.isEmpty()) {
                applyMediaSettings(flavor, service, attributes);
            } else {
                attributes.addAll(cachedAttributes);
            }
        }
        attributes.add(PrintQuality.HIGH);
        attributes.add(portrait ? OrientationRequested.PORTRAIT : OrientationRequested.LANDSCAPE);
        return attributes;
    }

    private void saveSettings(final PrintService service, final PrintRequestAttributeSet attributes) {
        // Both caches are overwritten with what the dialog returned.
        cachedPrintService = service;
        synchronized (cachedAttributes) {
            cachedAttributes.clear();
            cachedAttributes.addAll(attributes);
        }
    }

    /**
     * Uses the service's first supported media size name. On Windows the printable area comes from
     * the service; elsewhere it is the media size less MARGIN on each side, so 8.5 by 11 inch
     * media gives an area at (0.25, 0.25) of 8.0 by 10.5 inches. An unresolved name or size adds
     * nothing, and a missing Windows area leaves only the media name added.
     */
    private void applyMediaSettings(DocFlavor flavor, final PrintService service, final PrintRequestAttributeSet attributes) {
        Object mediaSizeName = service.getSupportedAttributeValues(Media.class, flavor, null);
        MediaSizeName name = findMediaSizeName(mediaSizeName);
        if (name == null) {
            return;
        }
        MediaSize size = MediaSize.getMediaSizeForName(name);
        if (size == null) {
            return;
        }
        attributes.add(name);

        MediaPrintableArea area;
        if (PlatformUtilities.isWindows()) {
            Object printableAreaAttribute = service.getSupportedAttributeValues(MediaPrintableArea.class, flavor, attributes);
            area = (MediaPrintableArea) findSupportedValue(MediaPrintableArea.class, printableAreaAttribute);
            if (area == null) {
                return;
            }
        } else {
            area = new MediaPrintableArea(SimplePrintHandler.MARGIN, SimplePrintHandler.MARGIN,
                                          size.getX(MediaSize.INCH) - 2.0f * SimplePrintHandler.MARGIN,
                                          size.getY(MediaSize.INCH) - 2.0f * SimplePrintHandler.MARGIN, MediaPrintableArea.INCH);
        }
        attributes.add(area);
    }

    private MediaSizeName findMediaSizeName(final Object attribute) {
        return (MediaSizeName) findSupportedValue(MediaSizeName.class, attribute);
    }

    /**
     * Returns the value when it is an instance of the class, otherwise tries the first element of
     * an array, otherwise null; an array whose first item is a MediaSizeName yields that item.
     */
    private Object findSupportedValue(final Class<?> attributeClass, final Object value) {
        if (attributeClass.isInstance(value)) {
            return value;
        } else if (value instanceof Object[]) {
            return findSupportedValue(attributeClass, ((Object[]) value)[0]);
        }
        return null;
    }


}
