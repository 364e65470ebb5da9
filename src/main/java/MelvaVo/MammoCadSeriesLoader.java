/*
 * Loads mammography CAD structured reports for a list of series and reports each parsed result to
 * a caller's listener. load first locates the series; once locating finishes, the found locations
 * are handed to a cancellable background pass that loads each series' DICOM objects, keeps only
 * the CAD SR ones and parses them. Both stages share currentTask, which always holds the stage now
 * running, so the cancel task built into the task controller stops whichever stage is active.
 * Results and per-series errors reach the controller as partial outcomes, and the controller is
 * marked finished when locating finds nothing or when parsing ends.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.syrobex.lib.dicomtools.DicomObjectSupplierListProducerFactory;
import com.syrobex.lib.dicomtools.DicomObjectSuppliers;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.Cancellable;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.Invoker;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Predicate;

public class MammoCadSeriesLoader
{
    // Mammography CAD SR storage SOP class
    private static final Predicate mammoCadSrFilter = createSopClassFilter("1.2.840.10008.5.1.4.1.1.88.50");

    private final ProtocolRepository context;

    private final List seriesList;

    private final BasicCompositeTaskController taskController;

    private final DicomObjectLoader reportParser = new MammoCadParser();

    /**
     * Starts as Cancellable.NULL_INSTANCE rather than null, so a cancel that arrives before
     * locating begins has an object to call.
     */
    private Cancellable currentTask = Cancellable.NULL_INSTANCE;

    public static Cancellable load(ProtocolRepository context, List seriesList, CompositeCallListener listener)
    {
        MammoCadSeriesLoader loader = new MammoCadSeriesLoader(context, seriesList, listener);
        // Loading starts before the controller is returned, so the caller receives a controller
        // for work that is already running.
        loader.startLoading();
        return loader.taskController;
    }

    private MammoCadSeriesLoader(ProtocolRepository context, List seriesList, CompositeCallListener listener)
    {
        this.context = context;
        this.seriesList = seriesList;
        // The cancel task is created here but reads currentTask only when cancel is called, so it
        // follows the stage that is running at that moment.
        this.taskController = new BasicCompositeTaskController(createCancelTask(), listener, Invoker.EVENT_THREAD_INVOKER);
    }

    private void startLoading()
    {
        currentTask = SeriesLocatorUtilities.locate(seriesList, createSeriesListener());
    }

    private CompositeCallListener createSeriesListener()
    {
        return new AccumulatingCallListener(new CallAdapter()
        {
            @Override
            public void handleSuccess(Object response)
            {
                Map responses = (Map) response;
                // Series whose location lookup failed are only logged; the remaining located
                // series still go on to parsing.
                AccumulatingCallListener.logErrors("Error finding series location for ", responses);
                List datasetLocations = AccumulatingCallListener.extractResults(responses);
                if (datasetLocations.isEmpty())
                {
                    // With nothing to parse, the controller is finished here, because no parsing
                    // task would run and call finished later.
                    taskController.finished();
                }
                else
                {
                    // Replacing currentTask with the parsing task moves cancellation from the
                    // finished locator to the parser.
                    setCurrentTask(MammoCadSeriesLoader.this, parseSeries(MammoCadSeriesLoader.this, datasetLocations));
                }
            }
        });
    }

    private Cancellable parseReports(List list)
    {
        CallAdapter callback = new CallAdapter()
        {
            @Override
            public void handleFinally()
            {
                // handleFinally calls finished after parsing ends, whether it completed, threw or
                // was cancelled.
                taskController.finished();
            }

            @Override
            public void handleException(Exception e)
            {
                Log.exception("Unexpected exception while loading/parsing Mammo CAD report", e);
            }
        };

        return CallableUtilities.execute(new CancellableCallable()
        {
            private final List series = list;

            // volatile so that a cancel() call from another thread is seen by the loop running
            // call().
            private volatile boolean cancelled = false;

            @Override
            public Object call() throws Exception
            {
                // One token object is shared by every partial success and partial exception of
                // this run.
                Object token = new Object();
                for (Object aSeries : series)
                {
                    SeriesLocation dc = (SeriesLocation) aSeries;

                    // Cancellation is checked before each series, between loading and parsing, and
                    // before each result is reported, so a cancel takes effect at the next check
                    // rather than mid-parse.
                    checkCancelled();
                    try
                    {
                        for (Object o : loadObjects(dc))
                        {
                            DicomObject object = (DicomObject) o;

                            checkCancelled();
                            CadResult result = reportParser.load(object);
                            checkCancelled();
                            taskController.addPartialSuccess(result, token);
                        }
                    }
                    catch (DicomException e)
                    {
                        // A failure is recorded against the series where it happened and the loop
                        // continues with the next series, so one bad series does not stop the
                        // others.
                        taskController.addPartialException(e, token);
                    }
                    catch (IOException e)
                    {
                        taskController.addPartialException(e, token);
                    }
                    catch (WrappedException wrapped)
                    {
                        taskController.addPartialException(wrapped, token);
                    }
                }
                checkCancelled();
                return null;
            }

            private List loadObjects(SeriesLocation dc) throws IOException, DicomException
            {
                // Loads the objects for one location and keeps only those that pass the CAD SR
                // filter; the null argument is passed through to ImageLoader unchanged.
                return CollectionUtilities.filter(DicomObjectSuppliers.transform(ImageLoader.getSuppliersForLocation(context, dc, null,
                        DicomObjectSupplierListProducerFactory.create())), getMammoCadFilter());
            }

            @Override
            public void cancel()
            {
                cancelled = true;
            }

            private void checkCancelled()
            {
                // Throwing CancellationException ends call() at once; no catch clause in call()
                // handles it.
                if (cancelled) throw new CancellationException();
            }
        }, callback, Invoker.EVENT_THREAD_INVOKER);
    }

    private Cancellable createCancelTask()
    {
        return new Cancellable()
        {
            @Override
            public void cancel()
            {
                getCurrentTask(MammoCadSeriesLoader.this).cancel();
            }
        };
    }

    /**
     * The predicate compares the SOP class UID read from the object with the given string; an
     * object whose value cannot be read is rejected rather than failing the filter.
     */
    private static Predicate createSopClassFilter(final String sopClassUid)
    {
        return new Predicate()
        {
            @Override
            public boolean evaluate(Object item)
            {
                DicomObject object = (DicomObject) item;
                try
                {
                    // 62: SOP class UID
                    return object.getS(62).equals(sopClassUid);
                }
                catch (DicomException e)
                {
                    return false;
                }
            }
        };
    }

    public static BasicCompositeTaskController getTaskController(MammoCadSeriesLoader loader)
    {
        return loader.taskController;
    }

    /**
     * The anonymous listener uses these static helpers to reach the loader's fields, with
     * MammoCadSeriesLoader.this as the loader argument.
     */
    public static Cancellable setCurrentTask(MammoCadSeriesLoader loader, Cancellable task)
    {
        loader.currentTask = task;
        return task;
    }

    public static Cancellable parseSeries(MammoCadSeriesLoader loader, List list)
    {
        return loader.parseReports(list);
    }

    public static Cancellable getCurrentTask(MammoCadSeriesLoader loader)
    {
        return loader.currentTask;
    }

    public static DicomObjectLoader getReportParser(MammoCadSeriesLoader loader)
    {
        return loader.reportParser;
    }

    public static ProtocolRepository getContext(MammoCadSeriesLoader loader)
    {
        return loader.context;
    }

    public static Predicate getMammoCadFilter()
    {
        return mammoCadSrFilter;
    }
}
