package MelvaVo;

import Viewer.DicomPrint.DicomPrintProtocol1;

import com.syrobex.datamodels.dicom.print.DicomPrintRepository;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;
import com.syrobex.lib.preferences.AtomicCommitter;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.lib.preferences.PreferenceNodeManager;
import com.syrobex.preferences.persistence.DefaultPreferenceDataSerializer;
import com.syrobex.preferences.persistence.PersistentPreferenceItemId;
import com.syrobex.preferences.persistence.PreferenceItemSerializer;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * The DICOM printers, printer configurations and saved print protocols of this workstation, kept in
 * one DicomPrintRepository for the whole program. The repository is stored with DicomPrintProtocol1
 * as one preference item of the DicomPrint node of the workstation's system preferences (beside
 * ApplicationHub's storage and PACS settings), read when the program first asks for printers and
 * written at each change. Until printers are saved there, the configurations are those of the
 * printer models the program knows.
 */
public final class PrinterRegistry
{
    /**
     * The path is resolved under the user preference root (see getInstance).
     */
    private static final String NODE_PATH = "Syrobex Medical Systems/Clinical Viewer/System/DicomPrint";
    private static final PersistentPreferenceItemId REPOSITORY_ID = new PersistentPreferenceItemId("Printers");

    /**
     * Created on first request; getInstance is synchronized so only one instance is built.
     */
    private static PrinterRegistry instance;

    private final PreferenceItemSerializer store;
    private final DicomPrintRepository repository;

    /**
     * Reads the repository saved under the node, if any.
     */
    public PrinterRegistry(PreferenceNodeInterface node)
    {
        store = new PreferenceItemSerializer(new DefaultPreferenceDataSerializer(DicomPrintProtocol1.getInstance()), node);
        // Returns null when nothing has been saved under the "Printers" item yet.
        DicomPrintRepository saved = (DicomPrintRepository) store.getPreferenceItem(REPOSITORY_ID);
        // The first-run state uses the sample repository's printer configurations, with empty
        // lists of printers and protocols.
        repository = saved != null ? saved : DicomPrintRepository.createInstance(
                DicomPrintRepository.createSampleRepository().getPrinterConfigurations(), new ArrayList(), new ArrayList());
    }

    public static synchronized PrinterRegistry getInstance()
    {
        if (instance == null)
        {
            instance = new PrinterRegistry(new PreferenceNodeManager(Preferences.userRoot().node(NODE_PATH),
                    AtomicCommitter.TRIVIAL_COMMITER));
        }
        return instance;
    }

    /**
     * Never empty: with no printers the repository's placeholder printer is the one entry.
     */
    public List<Printer> getPrinters()
    {
        return repository.getPrinters();
    }

    /**
     * The printers as defined, without the placeholder.
     */
    public List<Printer> getDefinedPrinters()
    {
        // Works on a copy, so removing the placeholder does not change the repository's list.
        List<Printer> printers = new ArrayList(repository.getPrinters());
        printers.remove(DicomPrintRepository.EMPTY_PRINTER);
        return printers;
    }

    /**
     * The printer models whose configuration a new printer can start from.
     */
    public List<PrinterConfiguration> getPrinterConfigurations()
    {
        return repository.getPrinterConfigurations();
    }

    /**
     * The configuration's default protocol first, then the saved protocols it accepts.
     */
    public List<PrintProtocol> getProtocols(PrinterConfiguration configuration)
    {
        return repository.getProtocols(configuration);
    }

    /**
     * Told when the printers are set, as after the printer settings.
     */
    public void addPrintersListener(PropertyChangeListener listener)
    {
        // Listens only to the repository's Printers property.
        repository.addPropertyChangeListener(DicomPrintRepository.Printers, listener);
    }

    /**
     * Each change is written to preferences as soon as it is made.
     */
    public void setPrinters(List<Printer> printers)
    {
        repository.setPrinters(printers);
        save();
    }

    public void addProtocol(PrintProtocol protocol)
    {
        repository.addPrintProtocol(protocol);
        save();
    }

    public void removeProtocol(PrintProtocol protocol)
    {
        repository.removePrintProtocol(protocol);
        save();
    }

    /**
     * Writes the repository, as after a saved protocol was changed in place.
     */
    public void save()
    {
        // The whole repository is written as one item, replacing the one saved before.
        store.setPreferenceItemContent(REPOSITORY_ID, repository);
    }
}
