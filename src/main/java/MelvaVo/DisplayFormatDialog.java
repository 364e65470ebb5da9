package MelvaVo;

import GuiUtilities.DataModels.DataModelComponentFactory;

import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrintProtocol;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Lets the user choose the image display format (the film's rows and columns) of a print
 * protocol among the formats its printer accepts.
 */
public class DisplayFormatDialog extends JDialog
{
    private final PrintProtocol protocol;
    private final JPanel formatPanel = new JPanel(new BorderLayout());

    public DisplayFormatDialog(ToolContext owner, PrintProtocol protocol)
    {
        // The dialog is modeless, so the owner stays usable while a format is chosen.
        super(owner, "Image Layout", false);
        this.protocol = protocol;
        getContentPane().add(formatPanel);
    }

    /**
     * Offers the given formats; choosing one sets it on the protocol.
     */
    public void setDisplayFormats(List displayFormats)
    {
        // Clearing the panel first means repeated calls replace the combo box instead of adding
        // another one.
        formatPanel.removeAll();
        formatPanel.add(new DataModelComponentFactory().createComboBox(protocol, DicomAttribute.ImageDisplayFormat, displayFormats),
                BorderLayout.CENTER);
        // The dialog is resized to fit the new combo box.
        pack();
    }
}
