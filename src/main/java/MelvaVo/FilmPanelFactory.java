package MelvaVo;

import GuiUtilities.DataModels.DataModelComponentFactory;

import Viewer.DicomPrint.Composer.PrintComposerModel;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.datamodels.validation.Validator;

import java.awt.GridLayout;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;

/**
 * Builds the print composer's menus and its protocol settings panel. Every choice offered is one
 * of the values the printer configuration accepts for that property.
 */
public class FilmPanelFactory
{
    private final PrinterConfiguration configuration;
    /**
     * One component factory serves every menu and panel that this factory builds.
     */
    private final DataModelComponentFactory componentFactory = new DataModelComponentFactory();

    /**
     * The model is the one the menus are filled for; they take it again when filled.
     */
    public FilmPanelFactory(PrinterConfiguration configuration, PrintComposerModel model)
    {
        // Only the configuration is kept; the model argument is not stored or used here.
        this.configuration = configuration;
    }

    /**
     * One item per available printer; choosing one makes it the model's current printer.
     */
    public void populatePrinterMenu(JPopupMenu menu, PrintComposerModel printModel)
    {
        // The items come from the model's AvailablePrinters property; the cast fails if that value
        // is not a List.
        componentFactory.createPopupMenu(menu, printModel, PrintComposerModel.CurrentPrinter,
                (List) printModel.getProperty(PrintComposerModel.AvailablePrinters));
    }

    /**
     * One item per film size the configuration accepts; choosing one sets it on the protocol.
     */
    public void populateProtocolMenu(JPopupMenu menu, PrintProtocol protocol)
    {
        // With no validator for FilmSizeID, the list of values handed to the menu is empty.
        componentFactory.createPopupMenu(menu, protocol, DicomAttribute.FilmSizeID, getValidValues(DicomAttribute.FilmSizeID));
    }

    /**
     * A label and a control for each protocol property but the name: a combo box of the accepted
     * values, or a text field where the configuration accepts any value.
     */
    public JComponent createPanel(PrintProtocol protocol)
    {
        // Four columns hold two label and control pairs per row, and rows are added as needed. For
        // example, 5 properties give 10 components, which fill 3 rows.
        JPanel panel = new JPanel(new GridLayout(0, 4, 5, 5));
        panel.setBorder(new EmptyBorder(5, 5, 5, 5));
        for (Iterator i = PrintProtocol.PROPERTIES.iterator(); i.hasNext();)
        {
            ModelProperty property = (ModelProperty) i.next();
            // The name is skipped, so this panel never shows it for editing.
            if (property == PrintProtocol.Name)
            {
                continue;
            }
            List values = getValidValues(property);
            panel.add(componentFactory.createLabel(property));
            // An empty list means no validator or no listed values; in either case the property
            // gets a free-text field.
            panel.add(values.isEmpty()
                    ? (JComponent) componentFactory.createTextField(protocol, property)
                    : componentFactory.createComboBox(protocol, property, values));
        }
        return panel;
    }

    private List getValidValues(ModelProperty property)
    {
        Validator validator = configuration.getValidator(property);
        // A property without a validator accepts any value, which is returned as an empty list.
        return validator == null ? Collections.EMPTY_LIST : validator.getValidValues();
    }
}
