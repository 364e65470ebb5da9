package MelvaVo;

import com.syrobex.datamodels.ModelProperty;
import com.syrobex.lib.imaging.series.SeriesHeader;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The data source of a session's image server: the category labels of data sources, the
 * properties that the server's search results carry, and the data source node that searches the
 * server for a session and loads the reports of its patients (createLoader), the loader of the
 * series it locates (getSeriesLoader), or a local session's DICOMDIR (createLocalLoader).
 */
public class ConnectionType
{
    /** The category of the image server's data sources. */
    public static final DisplayLabel INTELEPACS = new DisplayLabel("IntelePACS"); //$NON-NLS-1$
    /**
     * PACS and LABEL refer to the same instance as INTELEPACS, so an identity comparison matches
     * all three.
     */
    public static final DisplayLabel PACS = INTELEPACS;
    public static final DisplayLabel LABEL = INTELEPACS;
    /** The category of the local database on this machine. */
    public static final DisplayLabel LOCAL = DataSourceRegistry.localDatabaseSource;

    /** The series of a search result row (a SeriesEntry). */
    public static final ModelProperty STUDY_SERIES = new ModelProperty(SeriesEntry.class, "StudySeries", "Study Series"); //$NON-NLS-1$ //$NON-NLS-2$
    /** The study of a search result row (a StudySet). */
    public static final ModelProperty RECORD_ROW = new ModelProperty(StudySet.class, "RecordRow", "Record Row"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The session's server as a data source: its searches go through a SearchController of the
     * session.
     */
    public static SeriesLocator createLoader(ProtocolRepository session)
    {
        SearchController search = new SearchController(session);
        ServerNode node = new ServerNode(session, search);
        // The search and the node refer to each other, so the provider can only be set once the
        // node exists.
        search.setProvider(node);
        return node;
    }

    /**
     * A local (CD viewer) session's DICOMDIR as the local database: its searches read the index
     * file (PatientSeriesLoaderFactory).
     */
    public static SeriesLocator createLocalLoader(File dicomDir)
    {
        QueryCallback search = PatientSeriesLoaderFactory.createHiddenSeriesLoader(dicomDir);
        LocalNode node = new LocalNode(dicomDir, search);
        // As in createLoader, the query node is set after the node is built from the search.
        search.setQueryNode(node);
        return node;
    }

    /** The session a node of createLoader searches; for another node, the most recent session. */
    public static ProtocolRepository getSession(SeriesLocator locator)
    {
        // Any locator that is not a ServerNode falls back to the most recent session.
        return locator instanceof ServerNode ? ((ServerNode) locator).session
                : WorkflowService.getInstance().getMostRecentSession();
    }

    /** The server URL of the session a node of createLoader searches. */
    public static URL getUrl(SeriesLocator locator)
    {
        // Only for nodes of createLoader; any other locator fails the cast with
        // ClassCastException, as in getUserName and getSeriesLoader.
        return ((ServerNode) locator).session.getServerUrl();
    }

    /** The user name of the session a node of createLoader searches for. */
    public static String getUserName(SeriesLocator locator)
    {
        return ((ServerNode) locator).session.getUsername();
    }

    /** The node of createLoader among the given items that searches the given session, or null. */
    public static SeriesLocator findItemForWorkflow(ProtocolRepository session, List items)
    {
        for (Object item : items)
        {
            // Sessions are compared by identity, as in ServerNode.equals.
            if (item instanceof ServerNode && ((ServerNode) item).session == session)
            {
                return (SeriesLocator) item;
            }
        }
        return null;
    }

    /**
     * Loads a located series of a node of createLoader from the server: its header, from the
     * DICOM objects that the wavelet server sends for its location (ImageLoader).
     */
    public static SeriesLoadProvider getSeriesLoader(SeriesLocator locator)
    {
        final ProtocolRepository session = ((ServerNode) locator).session;
        return new SeriesLoadProvider()
        {
            public TaskController loadSeries(final SeriesHeader header, CallListener callback)
            {
                return CallableUtilities.execute(new Callable()
                {
                    public Object call() throws Exception
                    {
                        // The series is acquired for the header update and released in finally, so
                        // acquire and release pair up on every path, including a failed header
                        // load.
                        SessionSeries series = session.getSeriesSet().acquireSeries(header.getSeriesInstanceUid());
                        try
                        {
                            session.getSeriesSet().updateSeriesHeader(series, ImageLoader.getSeriesHeader(session, series));
                            // Marked loaded only after its header has been updated.
                            series.markLoaded();
                            return series;
                        }
                        finally
                        {
                            series.release();
                        }
                    }
                }, callback, Invoker.EVENT_THREAD_INVOKER);
            }
        };
    }

    private static class ServerNode extends ViewerNode
    {
        private final ProtocolRepository session;

        ServerNode(ProtocolRepository session, SearchTaskFactory search)
        {
            // String.valueOf turns a null server URL into the text "null" instead of throwing.
            super(INTELEPACS, String.valueOf(session.getServerUrl()), session.getAlias(), search);
            this.session = session;
        }

        @Override
        public boolean equals(Object obj)
        {
            // Two nodes are equal only when they search the same session object; hashCode uses the
            // session's hash so the two methods agree.
            return obj instanceof ServerNode && ((ServerNode) obj).session == session;
        }

        @Override
        public int hashCode()
        {
            return session.hashCode();
        }

        /**
         * Loads the reports of a patient of the session (ReportViewerAction asks the data source
         * of a study for them).
         */
        @Override
        public SeriesLoadProvider getSeriesInfo()
        {
            return new ReportDataLoadProvider(session);
        }
    }

    private static class LocalNode extends ViewerNode
    {
        LocalNode(File dicomDir, SearchTaskFactory search)
        {
            super(LOCAL, String.valueOf(dicomDir), String.valueOf(dicomDir), search);
        }

        @Override
        public boolean equals(Object obj)
        {
            // Equal by description, and hashCode is taken from the same string so the two methods
            // agree.
            return obj instanceof LocalNode && ((LocalNode) obj).getDescription().equals(getDescription());
        }

        @Override
        public int hashCode()
        {
            return getDescription().hashCode();
        }
    }
}
