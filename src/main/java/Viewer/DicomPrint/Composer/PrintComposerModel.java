package Viewer.DicomPrint.Composer;

import MelvaVo.PrinterRegistry;

import com.syrobex.datamodels.DataModelBuilder;
import com.syrobex.datamodels.MapDataModel;
import com.syrobex.datamodels.ModelProperty;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The print composer's choices: the printer, its configuration and protocols, and the working
 * protocol that the composer's controls edit. Choosing a protocol copies it into the working
 * protocol; editing the working protocol so that it matches no compatible protocol makes the
 * current protocol a custom one (a copy of the working protocol), while the last chosen protocol
 * is kept.
 */
public class PrintComposerModel extends MapDataModel
{
	public static final ModelProperty CurrentPrinter = new ModelProperty(Printer.class, "CurrentPrinter", "Printer");
	public static final ModelProperty CurrentPrinterConfiguration = new ModelProperty(PrinterConfiguration.class, "CurrentPrinterConfiguration", "Printer Configuration");
	public static final ModelProperty CurrentProtocol = new ModelProperty(PrintProtocol.class, "CurrentProtocol", "Protocol");
	public static final ModelProperty LastNonCustomProtocol = new ModelProperty(PrintProtocol.class, "LastNonCustomProtocol", "Last Protocol");
	public static final ModelProperty AvailablePrinters = new ModelProperty(List.class, "AvailablePrinters", "Printers");
	public static final ModelProperty CompatibleProtocols = new ModelProperty(List.class, "CompatibleProtocols", "Protocols");
	public static final ModelProperty AllowTrueSizePrinting = new ModelProperty(Boolean.class, "AllowTrueSizePrinting", "Allow True Size Printing");
	public static final ModelProperty OverwriteProtocolButtonEnabled = new ModelProperty(Boolean.class, "OverwriteProtocolButtonEnabled", "Update Protocol");
	public static final ModelProperty RemoveProtocolButtonEnabled = new ModelProperty(Boolean.class, "RemoveProtocolButtonEnabled", "Remove Protocol");

	private static final List PROPERTIES = Collections.unmodifiableList(Arrays.asList(new ModelProperty[] {
			CurrentPrinter, CurrentPrinterConfiguration, CurrentProtocol, LastNonCustomProtocol, AvailablePrinters,
			CompatibleProtocols, AllowTrueSizePrinting, OverwriteProtocolButtonEnabled, RemoveProtocolButtonEnabled
	}));

	/**
	 * One working protocol per model; chosen protocols are copied into it, never swapped for it.
	 */
	private final PrintProtocol workingProtocol = new PrintProtocol();
	/** True while a chosen protocol is copied into the working protocol. */
	private boolean applyingProtocol;

	public PrintComposerModel()
	{
		// The parent's setter stores the flag without the printer and protocol handling of this
		// class's override.
		super.setProperty(AllowTrueSizePrinting, Boolean.TRUE);
		// Registered before the first printer is chosen, so the flag below keeps the first
		// protocol copy from counting as an edit.
		workingProtocol.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (!applyingProtocol)
				{
					onWorkingProtocolEdited();
				}
			}
		});
		List printers = PrinterRegistry.getInstance().getPrinters();
		super.setProperty(AvailablePrinters, printers);
		// The registry must list at least one printer; with an empty list get(0) throws. This also
		// sets the configuration, the protocols and the default protocol.
		setProperty(CurrentPrinter, printers.get(0));
		PrinterRegistry.getInstance().addPrintersListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				refreshPrinters();
			}
		});
	}

	/**
	 * After the printer settings: the printers as now defined; the current printer stays chosen
	 * if it still is one (by name), else the first is.
	 */
	private void refreshPrinters()
	{
		List printers = PrinterRegistry.getInstance().getPrinters();
		// The first printer is the fallback; if several share the current name, the last of them
		// wins.
		Printer current = (Printer) printers.get(0);
		for (int i = 0; i < printers.size(); i++)
		{
			if (((Printer) printers.get(i)).getName().equals(getCurrentPrinter().getName()))
			{
				current = (Printer) printers.get(i);
			}
		}
		super.setProperty(AvailablePrinters, printers);
		// Going through the override resets the protocol to the configuration's default, even when
		// the same printer stays chosen.
		setProperty(CurrentPrinter, current);
	}

	public Collection getProperties()
	{
		return PROPERTIES;
	}

	/**
	 * A new printer brings its configuration, its compatible protocols and its default protocol;
	 * a new protocol is copied into the working protocol.
	 */
	@Override
	public void setProperty(ModelProperty property, Object value) throws IllegalArgumentException
	{
		// The chosen value is stored first, so the steps below read it back.
		super.setProperty(property, value);
		if (property == CurrentPrinter && value != null)
		{
			PrinterConfiguration configuration = ((Printer) value).getConfiguration();
			// The configuration must be in place before refreshCompatibleProtocols, which reads
			// it.
			super.setProperty(CurrentPrinterConfiguration, configuration);
			refreshCompatibleProtocols();
			// Re-enters this method on the CurrentProtocol branch; a null default protocol leaves
			// the working protocol as it was.
			setProperty(CurrentProtocol, configuration.getDefaultProtocol());
		}
		else if (property == CurrentProtocol && value != null)
		{
			// Without the flag each value copied into the working protocol would count as an edit
			// and make a custom protocol; finally clears it even if the copy throws.
			applyingProtocol = true;
			try
			{
				DataModelBuilder.copyValues(workingProtocol, (PrintProtocol) value);
			}
			finally
			{
				applyingProtocol = false;
			}
			// Only a compatible protocol becomes the last chosen one, so choosing a custom
			// protocol keeps the previous one.
			if (getCompatibleProtocols().contains(value))
			{
				super.setProperty(LastNonCustomProtocol, value);
			}
			updateButtonStates();
		}
	}

	public Printer getCurrentPrinter()
	{
		return (Printer) getProperty(CurrentPrinter);
	}

	public PrintProtocol getCurrentProtocol()
	{
		return (PrintProtocol) getProperty(CurrentProtocol);
	}

	public PrintProtocol getLastNonCustomProtocol()
	{
		return (PrintProtocol) getProperty(LastNonCustomProtocol);
	}

	/**
	 * The protocol the composer's controls edit; it stays the same object for the model's life.
	 */
	public PrintProtocol getWorkingProtocol()
	{
		return workingProtocol;
	}

	public List getCompatibleProtocols()
	{
		List protocols = (List) getProperty(CompatibleProtocols);
		// An empty list before any printer is chosen, so contains and indexOf need no null check.
		return protocols == null ? Collections.EMPTY_LIST : protocols;
	}

	public boolean isCustomProtocolSelected()
	{
		return !getCompatibleProtocols().contains(getCurrentProtocol());
	}

	/**
	 * Saves the working protocol under the name and selects it.
	 */
	public void saveCustomProtocol(String name)
	{
		// A copy, so later edits to the working protocol leave the saved protocol unchanged.
		PrintProtocol protocol = new PrintProtocol(workingProtocol);
		protocol.setName(name);
		PrinterRegistry.getInstance().addProtocol(protocol);
		// The list is refreshed first so the new protocol counts as compatible and becomes the
		// last chosen one.
		refreshCompatibleProtocols();
		setProperty(CurrentProtocol, protocol);
	}

	/**
	 * Writes the working protocol's values into the last chosen protocol, which keeps its name.
	 */
	public void overwriteCustomizedProtocol()
	{
		// Needs a last chosen protocol; with none this throws. The overwrite button is enabled
		// only when there is one.
		PrintProtocol protocol = getLastNonCustomProtocol();
		String name = protocol.getName();
		DataModelBuilder.copyValues(protocol, workingProtocol);
		// copyValues also copies the working protocol's name, so the protocol's own name is put
		// back.
		protocol.setName(name);
		PrinterRegistry.getInstance().save();
		refreshCompatibleProtocols();
		setProperty(CurrentProtocol, protocol);
	}

	/**
	 * A custom protocol is dropped and the last chosen protocol comes back; a saved protocol is
	 * removed from the registry and the configuration's default protocol is chosen.
	 */
	public void removeSelectedProtocol()
	{
		if (isCustomProtocolSelected())
		{
			setProperty(CurrentProtocol, getLastNonCustomProtocol());
			return;
		}
		PrinterRegistry.getInstance().removeProtocol(getCurrentProtocol());
		refreshCompatibleProtocols();
		setProperty(CurrentProtocol, getPrinterConfiguration().getDefaultProtocol());
	}

	private PrinterConfiguration getPrinterConfiguration()
	{
		return (PrinterConfiguration) getProperty(CurrentPrinterConfiguration);
	}

	private void refreshCompatibleProtocols()
	{
		super.setProperty(CompatibleProtocols, PrinterRegistry.getInstance().getProtocols(getPrinterConfiguration()));
	}

	/**
	 * An edit that matches a compatible protocol selects it; any other makes a custom protocol.
	 */
	private void onWorkingProtocolEdited()
	{
		// A copy, so the working protocol's later edits do not change the stored custom protocol.
		PrintProtocol edited = new PrintProtocol(workingProtocol);
		int index = getCompatibleProtocols().indexOf(edited);
		// A match selects the listed instance, not the copy, so the identity checks in
		// updateButtonStates hold. The parent's setter skips copying back into the working
		// protocol and leaves the last chosen protocol alone.
		super.setProperty(CurrentProtocol, index >= 0 ? getCompatibleProtocols().get(index) : edited);
		updateButtonStates();
	}

	/**
	 * A saved protocol (not the configuration's default) can be updated from a custom one or
	 * removed; a custom protocol can always be dropped.
	 */
	private void updateButtonStates()
	{
		boolean custom = isCustomProtocolSelected();
		PrintProtocol defaultProtocol = getPrinterConfiguration().getDefaultProtocol();
		PrintProtocol last = getLastNonCustomProtocol();
		// These are identity comparisons with the configuration's default protocol object.
		super.setProperty(OverwriteProtocolButtonEnabled, Boolean.valueOf(custom && last != null && last != defaultProtocol));
		super.setProperty(RemoveProtocolButtonEnabled, Boolean.valueOf(custom || getCurrentProtocol() != defaultProtocol));
	}
}
