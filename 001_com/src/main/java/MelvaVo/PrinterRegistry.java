package MelvaVo;

import com.syrobex.datamodels.dicom.print.DicomPrintRepository;
import com.syrobex.datamodels.dicom.print.PrintProtocol;
import com.syrobex.datamodels.dicom.print.Printer;
import com.syrobex.datamodels.dicom.print.PrinterConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The DICOM printers, printer configurations and saved print protocols the viewer knows, kept in
 * one DicomPrintRepository for the whole program.
 */
public final class PrinterRegistry
{
    private static final PrinterRegistry instance = new PrinterRegistry();

    private final DicomPrintRepository repository =
            DicomPrintRepository.createInstance(new ArrayList(), new ArrayList(), new ArrayList());

    private PrinterRegistry()
    {
    }

    public static PrinterRegistry getInstance()
    {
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
     * The configuration's default protocol first, then the saved protocols it accepts.
     */
    public List<PrintProtocol> getProtocols(PrinterConfiguration configuration)
    {
        return repository.getProtocols(configuration);
    }

    public void addProtocol(PrintProtocol protocol)
    {
        repository.addPrintProtocol(protocol);
    }

    public void removeProtocol(PrintProtocol protocol)
    {
        repository.removePrintProtocol(protocol);
    }
}
