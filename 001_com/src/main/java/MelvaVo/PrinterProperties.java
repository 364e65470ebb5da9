package MelvaVo;

import com.syrobex.datamodels.dicom.print.Printer;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows the settings of a DICOM printer: its name, AE title, host and port.
 */
public final class PrinterProperties
{
    private PrinterProperties()
    {
    }

    public static void show(Component parent, Printer printer)
    {
        String text = "Printer Name: " + printer.getName()
                + "\nAE Title: " + printer.getAeTitle()
                + "\nHost: " + printer.getHost()
                + "\nPort: " + printer.getPort();
        JOptionPane.showMessageDialog(parent, text, "Film Printer Settings", JOptionPane.INFORMATION_MESSAGE);
    }
}
