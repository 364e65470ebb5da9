/*
 * Adds series and study items to a popup menu, labelled "Import" with a local icon when the bus's
 * data source is the local database and "Retrieve" otherwise. Each time the popup opens, the item
 * is disabled, then enabled only if at least one of the event's models has a data source other
 * than the local database item. Choosing the series item drops models that are already local,
 * hands the rest to the search pane and loads them through CompositeSeriesLoader.loadAsync. Each
 * series that finishes or fails is then removed from DicomStorageService. The studies item
 * delegates to RetrieveStudiesListener.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.commons.collections.Transformer;

public class RetrieveMenus
{
    public static void addSeriesItems(final JPopupMenu pm, final ProtocolRepository bus)
    {
        ActionListener al = new ActionListener()
        {
            @Override // ActionListener
            public void actionPerformed(final ActionEvent e)
            {
                DetailPanelData src = SearchUtilities.findSearchPane(e);
                // A click that cannot be traced to a search pane does nothing.
                if (src == null)
                    return;
                final List series = getSeries(e);
                retrieveSeries(src, series, bus);
            }
        };

        final DisplayLabel target = getTarget(bus);
        final JMenuItem item = new JMenuItem(buildLabel(target, "series"), buildIcon(target));
        item.addActionListener(al);
        pm.add(item);
        // The popup is found as the item's parent, so this works only because pm.add has already
        // made pm that parent; otherwise getPopupMenu returns null.
        JPopupMenu menu = getPopupMenu(item);
        menu.addPopupMenuListener(createPopupListener(item, false, bus));
    }

    public static void addStudyItems(final JPopupMenu pm, final ProtocolRepository bus)
    {
        final ActionListener al = new RetrieveStudiesListener(bus);
        final DisplayLabel target = getTarget(bus);
        JMenuItem item = new JMenuItem(buildLabel(target, "studies"), buildIcon(target));
        item.addActionListener(al);
        pm.add(item);
        JPopupMenu menu = getPopupMenu(item);
        menu.addPopupMenuListener(createPopupListener(item, true, bus));
    }

    private static DisplayLabel getTarget(final ProtocolRepository bus)
    {
        SeriesLocator sl = bus.getDataSource();
        // Null when the bus has no data source; buildLabel and buildIcon compare the result by
        // identity with DataSourceRegistry.localDatabaseSource.
        return ((sl != null) ? sl.getDataSourceInfo() : null);
    }

    /**
     * Example: type "series" with the local database as target gives "Import series"; any other
     * target gives "Retrieve series".
     */
    private static String buildLabel(final DisplayLabel target, final String type)
    {
        if (target == DataSourceRegistry.localDatabaseSource)
            return "Import " + type;
        return "Retrieve " + type;
    }

    private static ImageIcon buildIcon(final DisplayLabel target)
    {
        if (target == DataSourceRegistry.localDatabaseSource)
            return IconLoader.getIcon("status_local.png");
        return IconLoader.getIcon(TransferStatus.RECEIVING.getIconName());
    }

    /**
     * With no local database item, every model counts as needing retrieval. Otherwise equality
     * with the model's DATA_SOURCE property decides, so a model without that property also counts,
     * because equals(null) is false.
     */
    private static boolean differsFromCurrent(final DataModel dm)
    {
        SeriesLocator sl = (SeriesLocator) dm.getProperty(SeriesLocator.DATA_SOURCE);
        SeriesLocator currentLocator = DataSourceManager.getInstance().getDsm().getLocalDatabaseItem();
        if (currentLocator == null)
            return true;
        return !currentLocator.equals(sl);
    }

    /**
     * Always false when the bus has no data source or the list is empty. It is true as soon
     * as one model comes from another source.
     */
    private static boolean checkAnyNeedsRetrieval(final List studyOrSeries, final ProtocolRepository bus)
    {
        if (bus.getDataSource() == null)
            return false;

        // Stops at the first model that differs; an element that is not a DataModel throws
        // ClassCastException.
        for (final Iterator it = studyOrSeries.iterator(); it.hasNext();)
        {
           DataModel dm = (DataModel) it.next();
           if (differsFromCurrent(dm))
               return true;
        }
        
        return false;
    }

    private static PopupMenuListener createPopupListener(final JMenuItem item, final boolean isStudy, final ProtocolRepository bus)
    {
        return new PopupMenuListener()
        {
            public void popupMenuCanceled(final PopupMenuEvent e)
            {
            }

            public void popupMenuWillBecomeInvisible(final PopupMenuEvent e)
            {
            }

            public void popupMenuWillBecomeVisible(final PopupMenuEvent e)
            {
                final List studyOrSeries = isStudy ? getStudies(e) : getSeries(e);
                // The item is disabled before the check, so a null list leaves it off; an empty
                // list also ends disabled through anyNeedsRetrieval.
                item.setEnabled(false);
                if (studyOrSeries == null)
                    return;
                boolean anyNeedsRetrieval = anyNeedsRetrieval(studyOrSeries, bus);
                item.setEnabled(anyNeedsRetrieval);
            }
        };
    }

    private static void doRetrieveSeries(final DetailPanelData src, final List series, final ProtocolRepository bus)
    {
        //only load models that are not from the current data source
        List modelsToLoad = CollectionUtilities.collectIgnoreNull(series, new Transformer()
        {
            public Object transform(final Object model)
            {
                // Keeps only the models that needsRetrieval accepts and maps all others to null.
                return needsRetrieval((DataModel)model)? model: null;
            }
        });
        
        // The pane receives the filtered list before the load is started.
        src.setModels(modelsToLoad);
        
        CompositeSeriesLoader.loadAsync(bus, modelsToLoad, new CompositeCallAdapter()
        {
            // Set by any partial failure and read in handleFinally, so failures are reported as
            // one combined message instead of one per series.
            public boolean failed = false;

            public void handlePartialSuccess(final Object argument, final Object result)
            {
                // On success the loaded result, not the request argument, goes to applySeries.
                applySeries((DataModel) result); 
            }
            
            @Override
            public void handlePartialException(Exception e, Object argument)
            {
                // A failed series still goes to applySeries, using the argument because there is
                // no result.
                applySeries((DataModel) argument);
                failed = true;
            }
            
            public void handleFinally()
            {
                if (failed)
                    ErrorLogger.getInstance().reportMessage(bus, "An error occurred while retrieving series, "
                            + "some series might not have been retrieved.");
            }
        });
        
        // Repaints as soon as the load has been started.
        src.repaint();
    }

    private static void applySeriesUid(DataModel dm)
    {
       DicomStorageService store = DicomStorageService.getInstance();
       // Uses the model's SeriesInstanceUID property as the key; a value that is not a String
       // throws ClassCastException.
       store.removeSeries((String) dm.getProperty(DicomAttribute.SeriesInstanceUID));
    }
    
    private static List findSeries(final EventObject event)
    {
        final DetailPanelData src = SearchUtilities.findSearchPane(event);
        if (src == null)
            return Collections.EMPTY_LIST;

        return src.getSeriesResults().getAllModels();
    }

    private static List findStudies(final EventObject event)
    {
        final DetailPanelData src = SearchUtilities.findSearchPane(event);
        if (src == null)
            return Collections.EMPTY_LIST;
        // Studies are the master rows of the pane's master-detail panel, while series come from
        // the pane's series results.
        return src.getMasterDetailPanel().getMasterRows();
    }

    private static JPopupMenu getPopupMenu(final JMenuItem item)
    {
        Container parent = item.getParent();
        if (parent instanceof JPopupMenu)
            return (JPopupMenu)parent;
        return null;
    }
    
    /**
     * The public methods below only delegate to the private helpers above; RetrieveStudiesListener
     * uses getStudies.
     */
    public static List getSeries(final EventObject event)
    {
        return findSeries(event);
    }

    public static void retrieveSeries(final DetailPanelData src, final List series, final ProtocolRepository bus)
    {
        doRetrieveSeries(src, series, bus);
    }

    public static List getStudies(final EventObject event)
    {
        return findStudies(event);
    }

    public static boolean anyNeedsRetrieval(final List studyOrSeries, final ProtocolRepository bus)
    {
        return checkAnyNeedsRetrieval(studyOrSeries, bus);
    }

    public static boolean needsRetrieval(final DataModel dm)
    {
        return differsFromCurrent(dm);
    }

    public static void applySeries(DataModel result)
    {
        applySeriesUid(result);        
    }
}
