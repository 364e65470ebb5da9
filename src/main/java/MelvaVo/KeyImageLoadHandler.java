package MelvaVo;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.viewer.mainframe.load.LoadRequestType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands the structured report series of each load into the viewer to its mammography CAD loader,
 * which reads them per study when a study is shown. A new load replaces what an earlier one gave.
 */
public class KeyImageLoadHandler implements ViewerLoader
{
    /**
     * Compared with each series' Modality value; series of any other modality are skipped.
     */
    private static final String STRUCTURED_REPORT = "SR";

    private final MammographyCadLoader cadLoader;

    public KeyImageLoadHandler(MammographyCadLoader cadLoader)
    {
        this.cadLoader = cadLoader;
    }

    @Override
    public Cancellable load(Viewer viewer, LoadRequestType requestType, List items, List context)
    {
        // Only ADD_TO_CURRENT keeps the reports of earlier loads; any other load type starts over.
        if (requestType != LoadRequestType.ADD_TO_CURRENT)
        {
            cadLoader.clear();
        }
        return load(viewer, items, context);
    }

    @Override
    public Cancellable load(Viewer viewer, List items, List context)
    {
        List reports = new ArrayList();
        for (Iterator i = items.iterator(); i.hasNext();)
        {
            // Each item must be a DataModel series, or the cast throws.
            DataModel series = (DataModel) i.next();
            if (STRUCTURED_REPORT.equals(series.getProperty(DicomAttribute.Modality)))
            {
                reports.add(series);
            }
        }
        // Called even when no series is a report.
        cadLoader.loadStudies(reports);
        // The reports are read later, per study, on the load context of the viewer.
        return Cancellable.NULL_INSTANCE;
    }
}
