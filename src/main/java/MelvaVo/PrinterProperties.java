/*
 * A modal dialog that edits working copies of the registry's defined printers and writes them back
 * only on OK. The constructor copies each printer, lists the printer models, builds one row per
 * print attribute (all PrintProtocol properties except Name), then builds the controls and shows
 * the chosen printer. The field current is the printer whose values the fields show;
 * selectPrinter, addPrinter and removePrinter first call apply to write those values back into
 * current and stop when apply refuses. The models list parallels attributes index by index and is
 * rebuilt for each printer shown. OK applies and hands the list to the registry; Cancel disposes
 * without writing.
 */
package MelvaVo;

import GuiUtilities.DataModels.DataModelComponentFactory;

import Viewer.DicomPrint.PrinterEditor.AttributeEditorModel;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.datamodels.validation.CompositeValidator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The film printer settings: the printers of the PrinterRegistry, each with its name, AE title,
 * host and port and, for each print attribute, the values its configuration accepts and the default,
 * edited through an AttributeEditorModel. A new printer starts from a printer model's configuration.
 * OK writes the printers to the registry; Print Test Image sends the test pattern to the printer.
 */
public final class PrinterProperties extends JDialog
{
    /** Every configuration holds these; the composer's layout needs the last three. */
    private static final List REQUIRED = Arrays.asList(new ModelProperty[] { PrintProtocol.Collate, PrintProtocol.TrueSize,
            PrintProtocol.Margin, DicomAttribute.ImageDisplayFormat, DicomAttribute.FilmOrientation, DicomAttribute.FilmSizeID });
    /**
     * Used only to tell whether an attribute gets a range option: it does when the master
     * validator for it contains a value-in-range validator.
     */
    private static final PrinterConfiguration MASTER = PrinterConfiguration.getMasterPrinterConfiguration();

    private final PrinterRegistry registry;
    private final ProtocolRepository session;
    /**
     * Working copies, in the same order as the items of printerCombo, so one index addresses both.
     */
    private final List<Printer> printers = new ArrayList<Printer>();
    /**
     * One editor model per entry of attributes at the same index; empty while no printer is shown.
     */
    private final List<AttributeEditorModel> models = new ArrayList<AttributeEditorModel>();
    /**
     * The row order of attributeList and of models; Name is removed in the constructor.
     */
    private final List<ModelProperty> attributes = new ArrayList<ModelProperty>(PrintProtocol.PROPERTIES);
    private final DataModelComponentFactory factory = new DataModelComponentFactory();
    private final JComboBox printerCombo = new JComboBox();
    private final JComboBox modelCombo = new JComboBox();
    private final JTextField nameField = new JTextField(16);
    private final JTextField aeTitleField = new JTextField(16);
    private final JTextField hostField = new JTextField(16);
    private final JTextField portField = new JTextField(6);
    private final JList attributeList;
    private final JPanel attributePanel = new JPanel(new BorderLayout());
    /**
     * Null while no printer is shown and, on purpose, during add and remove, so that selectPrinter
     * does not apply the fields into the wrong printer.
     */
    private Printer current;

    /**
     * Works on copies of the registry's printers, so Cancel leaves them as they were.
     */
    public PrinterProperties(Window owner, PrinterRegistry registry, ProtocolRepository session, Printer printer)
    {
        super(owner, "Film Printer Settings", ModalityType.APPLICATION_MODAL);
        this.registry = registry;
        this.session = session;
        // Removed before the names array is built, so Name gets no row in the attribute list.
        attributes.remove(PrintProtocol.Name);
        // Matching is by identity with the given printer; if none matches, the combo keeps the
        // item it selected itself when the first one was added, or -1 when there are none.
        for (Printer each : registry.getDefinedPrinters())
        {
            Printer copy = new Printer();
            copy.setName(each.getName());
            copy.setAeTitle(each.getAeTitle());
            copy.setHost(each.getHost());
            copy.setPort(each.getPort());
            copy.setConfiguration(new PrinterConfiguration(each.getConfiguration()));
            printers.add(copy);
            printerCombo.addItem(copy);
            if (each == printer)
            {
                printerCombo.setSelectedIndex(printers.size() - 1);
            }
        }
        for (PrinterConfiguration configuration : registry.getPrinterConfigurations())
        {
            modelCombo.addItem(configuration.getDefaultProtocol().getName());
        }
        String[] names = new String[attributes.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = attributes.get(i).getDescription();
        }
        attributeList = new JList(names);
        buildContent();
        // current is still null here, so selectPrinter skips apply and just loads the selected
        // copy, or blank fields for -1.
        selectPrinter(printerCombo.getSelectedIndex());
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Opens the settings on the printer; a session's frame can also print the test image.
     */
    public static void show(Component parent, Printer printer)
    {
        ProtocolRepository session = parent instanceof ToolContext ? ((ToolContext) parent).getContext() : null;
        Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        new PrinterProperties(owner, PrinterRegistry.getInstance(), session, printer).setVisible(true);
    }

    private void buildContent()
    {
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Printer:"));
        top.add(printerCombo);
        top.add(button("Remove Printer", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                removePrinter();
            }
        }));
        top.add(new JLabel("Model:"));
        top.add(modelCombo);
        top.add(button("New Printer", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The model combo's index may be -1 when nothing is selected; addPrinter clamps it
                // to 0.
                addPrinter(modelCombo.getSelectedIndex());
            }
        }));
        printerCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Setting the combo back to current's index, as selectPrinter does after a refused
                // apply, fires this listener again; the equal index makes that a no-op instead of
                // a second apply and message.
                if (printerCombo.getSelectedIndex() != printers.indexOf(current))
                {
                    selectPrinter(printerCombo.getSelectedIndex());
                }
            }
        });

        JPanel connection = new JPanel(new GridLayout(0, 4, 5, 5));
        connection.add(factory.createLabel(Printer.Name));
        connection.add(nameField);
        connection.add(factory.createLabel(Printer.AeTitle));
        connection.add(aeTitleField);
        connection.add(factory.createLabel(Printer.Host));
        connection.add(hostField);
        connection.add(factory.createLabel(Printer.Port));
        connection.add(portField);

        attributeList.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                showAttribute(attributeList.getSelectedIndex());
            }
        });
        attributePanel.setPreferredSize(new Dimension(480, 260));
        JPanel center = new JPanel(new BorderLayout(5, 5));
        center.setBorder(BorderFactory.createTitledBorder("Accepted Values"));
        center.add(new JScrollPane(attributeList), BorderLayout.WEST);
        center.add(attributePanel, BorderLayout.CENTER);

        JPanel north = new JPanel(new BorderLayout());
        north.add(top, BorderLayout.NORTH);
        north.add(connection, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton test = button("Print Test Image", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Applies first so the test image goes to the printer with the values now in the
                // fields; a refused apply prints nothing.
                if (apply())
                {
                    PrintTester.printTestImage(current, PrinterProperties.this, session);
                }
            }
        });
        // Without a session from a ToolContext parent there is nothing to print the test image
        // with, so the button stays disabled.
        test.setEnabled(session != null);
        buttons.add(test);
        buttons.add(button("OK", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The dialog stays open when ok refuses; apply has already shown the reason.
                if (ok())
                {
                    dispose();
                }
            }
        }));
        buttons.add(button("Cancel", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                dispose();
            }
        }));

        getContentPane().add(north, BorderLayout.NORTH);
        getContentPane().add(center, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private static JButton button(String text, ActionListener listener)
    {
        JButton button = new JButton(text);
        button.addActionListener(listener);
        return button;
    }

    /**
     * The printer's fields and one editor model an attribute, from its configuration; -1 shows no
     * printer.
     */
    void selectPrinter(int index)
    {
        // A refused apply keeps the old printer: the combo is turned back to it and nothing is
        // reloaded.
        if (current != null && !apply())
        {
            printerCombo.setSelectedIndex(printers.indexOf(current));
            return;
        }
        // An index of -1 gives blank fields and no editor models.
        current = index < 0 ? null : printers.get(index);
        models.clear();
        nameField.setText(current == null ? "" : current.getName());
        aeTitleField.setText(current == null ? "" : current.getAeTitle());
        hostField.setText(current == null ? "" : current.getHost());
        portField.setText(current == null ? "" : String.valueOf(current.getPort()));
        if (current != null)
        {
            PrinterConfiguration configuration = current.getConfiguration();
            for (ModelProperty property : attributes)
            {
                // Each model starts from the configuration's default value and validator, is
                // marked required when listed in REQUIRED, and offers a range only when the master
                // configuration has a range for it.
                models.add(new AttributeEditorModel(property, configuration.getDefaultValue(property),
                        configuration.getValidator(property), REQUIRED.contains(property),
                        CompositeValidator.getValueInRangeValidator(MASTER.getValidator(property)) != null));
            }
        }
        // If the row index does not change, the list fires no selection event, so showAttribute is
        // also called directly to show the new models.
        attributeList.setSelectedIndex(current == null ? -1 : 0);
        showAttribute(attributeList.getSelectedIndex());
    }

    /**
     * The editor of one attribute: whether it is used, its list of values, a range and the default.
     */
    private void showAttribute(int index)
    {
        // Rebuilt from scratch each time; an index outside models, as -1 with no printer, leaves
        // the panel empty.
        attributePanel.removeAll();
        if (index >= 0 && index < models.size())
        {
            final AttributeEditorModel model = models.get(index);
            JPanel values = new JPanel(new BorderLayout(5, 5));
            values.add(factory.createCheckBox(model, AttributeEditorModel.Used, Boolean.FALSE, Boolean.TRUE), BorderLayout.NORTH);
            values.add(new JScrollPane(factory.createList(model, AttributeEditorModel.SelectedListIndex, AttributeEditorModel.ValidValues)), BorderLayout.CENTER);
            JPanel edit = new JPanel(new GridLayout(0, 1, 5, 5));
            // Up, Down and Remove are enabled only while a value is selected in the list.
            edit.add(modelButton("Up", model, AttributeEditorModel.ValueSelected, new Runnable() { public void run() { model.moveSelection(true); } }));
            edit.add(modelButton("Down", model, AttributeEditorModel.ValueSelected, new Runnable() { public void run() { model.moveSelection(false); } }));
            edit.add(modelButton("Remove", model, AttributeEditorModel.ValueSelected, new Runnable() { public void run() { model.removeValue(); } }));
            values.add(edit, BorderLayout.EAST);

            JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
            fields.add(factory.createTextField(model, AttributeEditorModel.NewValue));
            JPanel add = new JPanel(new GridLayout(1, 2, 5, 5));
            add.add(modelButton("Add", model, AttributeEditorModel.AddButtonEnabled, new Runnable() { public void run() { model.addValue(); } }));
            add.add(modelButton("Update", model, AttributeEditorModel.UpdateButtonEnabled, new Runnable() { public void run() { model.updateValue(); } }));
            fields.add(add);
            JComponent range = factory.createCheckBox(model, AttributeEditorModel.RangeUsed, Boolean.TRUE, Boolean.FALSE);
            // The range check box follows RangeEnabled, and the bounds below follow
            // RangeSubComponentsEnabled.
            factory.bindComponentEnabled(range, model, AttributeEditorModel.RangeEnabled);
            fields.add(range);
            JPanel bounds = new JPanel(new GridLayout(1, 2, 5, 5));
            JComponent first = factory.createTextField(model, AttributeEditorModel.RangeFirst);
            JComponent last = factory.createTextField(model, AttributeEditorModel.RangeLast);
            factory.bindComponentEnabled(new JComponent[] { first, last }, model, AttributeEditorModel.RangeSubComponentsEnabled);
            bounds.add(first);
            bounds.add(last);
            fields.add(bounds);
            fields.add(factory.createLabel(AttributeEditorModel.DefaultValue));
            // The default is chosen among the model's AllValues.
            fields.add(factory.createComboBox(model, AttributeEditorModel.DefaultValue, model, AttributeEditorModel.AllValues));
            values.add(fields, BorderLayout.SOUTH);
            attributePanel.add(values, BorderLayout.CENTER);
        }
        // Components were removed and added on a shown container, so it must lay out and redraw
        // again.
        attributePanel.revalidate();
        attributePanel.repaint();
    }

    private JButton modelButton(String text, AttributeEditorModel model, ModelProperty enabled, final Runnable action)
    {
        JButton button = new JButton(new AbstractAction(text)
        {
            public void actionPerformed(ActionEvent e)
            {
                action.run();
            }
        });
        // The button's enabled state follows the given model property; the action runs the given
        // runnable.
        factory.bindComponentEnabled(button, model, enabled);
        return button;
    }

    /**
     * A new printer with a copy of the model's configuration, shown for editing.
     */
    void addPrinter(int modelIndex)
    {
        // Unsaved values that apply refuses stop the addition, so no printer is added while the
        // shown one is invalid.
        if (current != null && !apply())
        {
            return;
        }
        Printer printer = new Printer();
        printer.setName("New Printer");
        // A copy of the model's configuration, so editing the new printer leaves the model's own
        // configuration unchanged.
        printer.setConfiguration(new PrinterConfiguration(registry.getPrinterConfigurations().get(Math.max(modelIndex, 0))));
        printers.add(printer);
        // Already applied above; clearing current makes the listener see -1 against the new index
        // and load the new printer without applying again.
        current = null;
        printerCombo.addItem(printer);
        printerCombo.setSelectedIndex(printers.size() - 1);
    }

    void removePrinter()
    {
        if (current == null)
        {
            return;
        }
        // The same index is removed from printers and the combo to keep them aligned.
        int index = printers.indexOf(current);
        printers.remove(index);
        // Cleared before removeItemAt, whose selection change fires the listener, so the removed
        // printer's fields are not applied anywhere; the combo's new selection, or -1 when empty,
        // is then shown.
        current = null;
        printerCombo.removeItemAt(index);
        selectPrinter(printerCombo.getSelectedIndex());
    }

    /**
     * Writes the fields and the attribute editors into the printer shown; false, with a message,
     * when the port is no number or an attribute accepts no value.
     */
    boolean apply()
    {
        // No printer shown means nothing to write, so switching and OK go ahead.
        if (current == null)
        {
            return true;
        }
        int port;
        try
        {
            // The text is trimmed first; an empty field or one like "9a" is refused.
            port = Integer.parseInt(portField.getText().trim());
        }
        catch (NumberFormatException e)
        {
            JOptionPane.showMessageDialog(this, "The port must be a number.", getTitle(), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Built on a copy, so a refusal part way, e.g. at the third attribute, leaves current's
        // configuration as it was.
        PrinterConfiguration configuration = new PrinterConfiguration(current.getConfiguration());
        for (int i = 0; i < models.size(); i++)
        {
            AttributeEditorModel model = models.get(i);
            // An attribute whose model enables no OK blocks only when it is used or required;
            // otherwise its validator and default are written as they are.
            if (!model.isOkButtonEnabled() && (model.isUsed() || model.isRequired()))
            {
                JOptionPane.showMessageDialog(this, attributes.get(i).getDescription() + " accepts no value.", getTitle(),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            configuration.setValidator(attributes.get(i), model.createValidator());
            configuration.getDefaultProtocol().setProperty(attributes.get(i), model.getDefaultValue());
        }
        // The printer itself changes only after the port and every attribute have passed.
        current.setName(nameField.getText());
        current.setAeTitle(aeTitleField.getText());
        current.setHost(hostField.getText());
        current.setPort(port);
        current.setConfiguration(configuration);
        // Redraws the combo so it shows the printer as just edited.
        printerCombo.repaint();
        return true;
    }

    /**
     * The printers, as edited, become the registry's.
     */
    boolean ok()
    {
        if (!apply())
        {
            return false;
        }
        // The registry takes the whole working list, replacing its printers, and saves it.
        registry.setPrinters(printers);
        return true;
    }
}
