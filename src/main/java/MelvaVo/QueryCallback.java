package MelvaVo;

import DataModels.SearchFramework.Match;
import DataModels.SearchFramework.SearchFactory;

import com.garberex.dicom.DicomObject;
import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.datamodels.dicom.DicomDataModel;
import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.viewer.patientsearch.client.search.SearchScope;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The search tasks of one query node: studies come from the study search, a study's series from
 * the series search (each joined with its study, see ModelWrappingListener), and the series'
 * locations from the task factory, each one stamped with the query node as its data source (see
 * PartialSuccessListener). Found DICOM data sets are handed on as data models.
 */
public class QueryCallback implements SearchTaskFactory
{
    private final SearchFactory studySearch;
    private final SearchFactory seriesSearch;
    private final TaskFactory taskFactory;
    /**
     * Nothing in this class adds to this list; findSeries only reads it.
     */
    private final List seriesModels = new ArrayList();
    /**
     * Null until setQueryNode is called; createHeader returns it as is.
     */
    private SeriesLocator queryNode;

    public QueryCallback(SearchFactory studySearch, SearchFactory seriesSearch, TaskFactory taskFactory)
    {
        this.studySearch = studySearch;
        this.seriesSearch = seriesSearch;
        this.taskFactory = taskFactory;
    }

    public void setQueryNode(ViewerNode node)
    {
        queryNode = node;
    }

    public TaskController startSearch(Match match, int successorState, boolean allPatients,
                                      SearchScope baseScope, CallListener successorActions)
    {
        // The study search has no result limit. The listener is called through the event-thread
        // invoker.
        return CallableUtilities.execute(asModels(studySearch.create(match, SearchFactory.UNLIMITED), true), successorActions,
                Invoker.EVENT_THREAD_INVOKER);
    }

    /**
     * Finds the series of the study model.
     */
    public TaskController startLoad(DataModel model, CallListener successorActions)
    {
        // The model must hold its StudyInstanceUID as a String, or the cast throws
        // ClassCastException.
        Match match = MatchFactory.forStudyUid((String) model.getProperty(DicomAttribute.StudyInstanceUID));
        return CallableUtilities.execute(asModels(seriesSearch.create(match, SearchFactory.UNLIMITED), false),
                new ModelWrappingListener(this, model, successorActions), Invoker.EVENT_THREAD_INVOKER);
    }

    public TaskController startComposite(List callables, CompositeCallListener successorTask)
    {
        CompositeTaskCallAdapter compositeListener = new CompositeTaskCallAdapter();
        TaskController taskController = CallableUtilities.execute(createCallable(callables), compositeListener,
                Invoker.EVENT_THREAD_INVOKER);
        BasicCompositeTaskController compositeController = new BasicCompositeTaskController(taskController,
                new PartialSuccessListener(this, successorTask), Invoker.EVENT_THREAD_INVOKER);
        // The listener gets its controller only now. The composite controller wraps the task
        // controller, and that one needed the listener before it could be created.
        compositeListener.setTaskController(compositeController);
        return compositeController;
    }

    /**
     * Runs the task factory's task for the series model of each key (StudySeriesKey) in turn, as the
     * series searches found it; the result holds a [result or exception, key] pair for each.
     */
    public CancellableCallable createCallable(final List modelElements)
    {
        return new CancellableCallable()
        {
            private volatile boolean cancelled;
            private volatile CancellableCallable current;

            public Object call() throws Exception
            {
                List results = new ArrayList();
                // Cancellation is checked before each key. A key that has already started runs on
                // unless cancel reaches it through current.
                for (Iterator it = modelElements.iterator(); it.hasNext() && !cancelled;)
                {
                    StudySeriesKey key = (StudySeriesKey) it.next();
                    try
                    {
                        // current is set before call() so that cancel() can reach the task that is
                        // running.
                        current = taskFactory.createTask(findSeries(key));
                        results.add(new Object[] {current.call(), key});
                    }
                    catch (Exception e)
                    {
                        // A failure, including a series that was not found, is recorded with its
                        // key and the loop goes on. Results keep the key order.
                        results.add(new Object[] {e, key});
                    }
                }
                return results;
            }

            public void cancel()
            {
                cancelled = true;
                // Reads the volatile field once, so the null check and the cancel act on the same
                // task.
                CancellableCallable task = current;
                if (task != null)
                {
                    task.cancel();
                }
            }
        };
    }

    /** The series model that a series search found under the key. */
    private DataModel findSeries(StudySeriesKey key) throws SearchException
    {
        for (Iterator it = seriesModels.iterator(); it.hasNext();)
        {
            DataModel model = (DataModel) it.next();
            // The first model with an equal SeriesInstanceUID wins. A key with a null UID throws
            // NullPointerException.
            if (key.getSeriesInstanceUid().equals(model.getProperty(DicomAttribute.SeriesInstanceUID)))
            {
                return model;
            }
        }
        throw new SearchException("No series " + key.getSeriesInstanceUid() + " was found");
    }

    /**
     * The search's result with each DICOM data set as a data model; a study search's as a
     * ListResult, as the search panes take it.
     */
    private static CancellableCallable asModels(final CancellableCallable search, final boolean listResult)
    {
        return new CancellableCallable()
        {
            public Object call() throws Exception
            {
                List models = new ArrayList();
                // The wrapped search must return a List, or the cast throws ClassCastException.
                for (Iterator it = ((List) search.call()).iterator(); it.hasNext();)
                {
                    Object result = it.next();
                    // Results that are not DicomObjects are passed on unchanged.
                    models.add(result instanceof DicomObject ? new DicomDataModel((DicomObject) result) : result);
                }
                return listResult ? new ListResult(models, false) : models;
            }

            public void cancel()
            {
                // Cancelling forwards to the wrapped search.
                search.cancel();
            }
        };
    }

    public static SeriesLocator createHeader(QueryCallback callback)
    {
        return callback.queryNode;
    }

    public static List getSeriesModels(QueryCallback callback)
    {
        return callback.seriesModels;
    }
}
