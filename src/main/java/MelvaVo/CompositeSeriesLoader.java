/*
 * The constructor indexes the requested data models by SeriesInstanceUID, and start runs the
 * locate call through the helper with CompositeSeriesLoaderSuccessHandler as its result handler.
 * That handler reaches this loader's private members through the static accessors at the end: it
 * reports failed keys, sends cached locations to loadSeries and loads online ones with the
 * listener from createTransformListener. Each loaded series or failure is matched back to its data
 * model by UID and posted to taskController, which passes it through the releasing wrapper to the
 * caller's listener. When the helper's tasks end, the result store is cleared and taskController
 * finishes.
 */
package MelvaVo;

import DataStructures.CollectionUtilities;

import com.syrobex.datamodels.DataModel;
import com.syrobex.datamodels.dicom.DicomAttribute;
import com.syrobex.tools.lib.concurrent.AccumulatingCallListener;
import com.syrobex.tools.lib.concurrent.BasicCompositeTaskController;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.tools.lib.concurrent.CompositeAsynchronousCallable;
import com.syrobex.tools.lib.concurrent.CompositeCallAdapter;
import com.syrobex.tools.lib.concurrent.CompositeCallListener;
import com.syrobex.tools.lib.concurrent.CompositeCallListenerWrapper;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;
import com.syrobex.tools.lib.concurrent.TaskControllerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Transformer;

/**
 * Loads the image data of a list of series so that it can be displayed.
 * 
 * <P>
 * The series are first located. Series found in the local cache are loaded right away, online series are loaded
 * afterwards. Every loaded {@link SessionSeries} is reported to the listener together with the data model of its series.
 */
public class CompositeSeriesLoader {
	
	/**
	 * A copy of the requested list, given to prepareSeries and to the locate call.
	 */
	private List<DataModel> seriesList;
	/**
	 * Maps each requested SeriesInstanceUID to its data model, so results that carry only a UID
	 * can be reported against the model the caller asked for.
	 */
	private Map<String, DataModel> seriesByUid;
	private ProtocolRepository context;
	/**
	 * Runs the locate task and later the online load task; its end-of-tasks listener finishes
	 * taskController.
	 */
	private TaskControllerHelper helper;
	/**
	 * Collects the partial successes and exceptions and hands them to the wrapped listener through
	 * eventInvoker.
	 */
	private BasicCompositeTaskController taskController;
	/**
	 * Filled by prepareSeries and by the success handler's storeResults, read by the online load,
	 * and cleared when all tasks end.
	 */
	private SeriesCollector resultStore;
	/**
	 * The caller's listener, wrapped so that each delivered SessionSeries is released afterwards.
	 */
	public final CompositeCallListener listener;
	
	public static final Invoker eventInvoker = Invoker.EVENT_THREAD_INVOKER;
	/**
	 * A single queue shared by every loadAsync call.
	 */
	public static final ThrottledTaskQueue sharedExecutor = new ThrottledTaskQueue(1);
	
	public static final ThrottledTaskQueue getSharedExecutor() {
		return sharedExecutor;
	}
	
	/**
	 * The loader is started before its controller is returned, so the caller always gets the
	 * controller of a load that is already running.
	 */
	public static TaskController load(ProtocolRepository ctx, List series, CompositeCallListener listener) {
		CompositeSeriesLoader loader = new CompositeSeriesLoader(ctx, series, listener);
		loader.start();
		return loader.getTaskController();
	}
	
	/**
	 * The load does not start here; the shared queue decides when compositeCall runs, and load
	 * then uses the listener that the queue passes in.
	 */
	public static void loadAsync(final ProtocolRepository ctx, final List seriesList, final CompositeCallListener listener) {
		final CompositeAsynchronousCallable aCallable = new CompositeAsynchronousCallable() {
			@Override
			public TaskController compositeCall(final CompositeCallListener callListener) {
				return CompositeSeriesLoader.load(ctx, seriesList, callListener);
			}
		};

		// A new Object is passed on each call, so no two submissions share that argument.
		getSharedExecutor().submitComposite(aCallable, listener, new Object());
	}
	
	/**
	 * Main constructor
	 * 
	 * @param ctx
	 *            The App bus
	 * @param series
	 *            the series data models to load
	 * @param listener
	 *            notified of each loaded series
	 */
	public CompositeSeriesLoader(ProtocolRepository ctx, List series, CompositeCallListener listener) {
		// The list is copied so the located list cannot change under the load, while the loop
		// below reads the caller's list.
		seriesList = new ArrayList(series);
		context = ctx;
		
    	seriesByUid = new HashMap();
    	Iterator iterator = series.iterator();
    	DataModel seriesDataModel;
    	String uid;
    	while (iterator.hasNext()) {
    		seriesDataModel = (DataModel) iterator.next();
    		uid = (String) seriesDataModel.getProperty(DicomAttribute.SeriesInstanceUID);
    		// Two models with the same UID make the constructor throw on the second one. This also
    		// holds for two models that both lack a UID, since HashMap accepts a null key.
    		if (seriesByUid.containsKey(uid)) {
    			throw new IllegalStateException(" Duplicate series instance uid: " + uid);
    		} else {
    			seriesByUid.put(uid, seriesDataModel);
    		}
    	}
		
        // Called when all tasks have ended: clears the stored results and finishes the task controller.
        TaskControllerHelper.TaskControllerHelperListener helperListener = new TaskControllerHelper.TaskControllerHelperListener() {
            
			@Override
			public void endOfTasks(TaskControllerHelper helper) {
                // The stored results are dropped before taskController reports the end, so nothing
                // keeps them past the load.
                resultStore.clear();
                helper.setResult(null);
                taskController.finished();
            }
        };
        
        // The release runs in finally, so each series is released even if the caller's listener
        // throws.
        this.listener = new CompositeCallListenerWrapper(listener) {
        	@Override
        	public void handlePartialSuccess(Object seriesDataModel, Object result) {
        		try {
        			super.handlePartialSuccess(seriesDataModel, result);
        		} finally {
        			((SessionSeries)seriesDataModel).release();
        		}
        	}
        };
		
        // The helper's own listener ignores results; only endOfTasks matters. The composite
        // controller is built on the helper's controller.
        helper = new TaskControllerHelper(CallListener.NULL_LISTENER, eventInvoker, helperListener);
        taskController = new BasicCompositeTaskController(helper.getTaskController(), this.listener, eventInvoker);
        resultStore = new SeriesCollector();
	}
	
	public void start() {
		// This must run before the locate call, because it fills resultStore from the session's
		// series set.
		SeriesLocatorUtilities.prepareSeries(seriesList, context.getSeriesSet(), resultStore);
		CompositeAsynchronousCallable aCallable = new CompositeAsynchronousCallable() {
            @Override
			public TaskController compositeCall(CompositeCallListener callListener) {
                return SeriesLocatorUtilities.locate(seriesList, callListener);
            }
        };
        
    	// The located series go to CompositeSeriesLoaderSuccessHandler, which splits them into cached and
    	// online series.
    	this.helper.startNewTask(aCallable, createListener());
    }
	
	/**
     * Creates the single listener that will capture the results of the locate call.
     * 
     * @return
     */
    private CompositeCallListener createListener() {
        // The accumulating listener gathers every locate result into one map and gives it to the
        // success handler's handleSuccess once.
        CompositeCallListener listener = new AccumulatingCallListener(new CompositeSeriesLoaderSuccessHandler(this));
        return listener;
    }
    
    private void loadSeries(List candidates) {
    	// The success handler passes whatever its grouping holds for cached series, which may be
    	// null when there are none; in that case no load task is started.
    	if ((candidates == null) || candidates.isEmpty()) {
    		return;
    	}
        CompositeCallListener listener = createResultAdapter();
        LoadTaskUtilities.runCompositeLoad(CollectionUtilities.collectIgnoreNull(candidates, new Transformer() {
            @Override
			public Object transform(Object seriesLocation) {
                // Each location is turned back into the requested data model by its series UID.
                return seriesByUid.get(((SeriesLocation)seriesLocation).getSeriesUid());
            }}), listener);
    }
    
    private CompositeCallListener createResultAdapter() {
    	CompositeCallListener listener = new CompositeCallAdapter() {
    		@Override
    		public void handlePartialSuccess(Object seriesDataModel, Object result){
    			// Each partial result is a list of series, which is loaded by a new loader with a
    			// null listener, so these loads are not reported to this loader's listener.
    			List prefetchSeries = (List) result;
    			CompositeSeriesLoader.load(context, prefetchSeries, CompositeCallListener.NULL_LISTENER);
    		}
    	};
    	return listener;
    }
    
    /**
     * Creates the listener that records each loaded series or failure.
     * 
     * @return
     */
    private LoadListener createTransformListener() {
        return new LoadListener() {
			@Override
			public void onError(SeriesLocation seriesLocation, Throwable fault) {
                // Failures are reported against the data model of the location's UID.
                recordFailure(fault, seriesLocation.getSeriesUid());
            }

            @Override
            public void onEvent(SessionSeries series) {
                recordSuccess(series);
            }
        };
    }
    
    private CallListener createErrorListener() {
        return new CallAdapter() {
            @Override
			public void handleException(Exception exception) {
                // Exceptions of the online load task are only logged and recorded as no partial
                // failure.
                Log.exception("An unexpected exception while transferring image data! Some series might not have been transfered.", exception);
            }
        };
    }

    private void recordFailure(Throwable fault, DataModel seriesDataModel) {
    	if (seriesDataModel == null) {
    		// A null model means the UID was never requested; this throws instead of posting a
    		// failure with no model.
    		throw new IllegalStateException("seriesDataModel cannot be null!");
    	}
        // The partial exception is keyed by the data model the caller passed in.
        taskController.addPartialException(toException(fault), seriesDataModel);
    }
    
    private void recordFailure(Throwable fault, StudySeriesKey key) {
        // Only the key's series UID is used to find the model.
        recordFailure(fault, key.getSeriesInstanceUid());
    }

    private void recordFailure(Throwable fault, String seriesInstanceUid) {
        final DataModel seriesDataModel = seriesByUid.get(seriesInstanceUid);
    	recordFailure(fault, seriesDataModel);
    }

    /**
     * For example, an IOException is returned unchanged, while an Error such as OutOfMemoryError
     * is wrapped in a RuntimeException with the Error as its cause.
     */
    private static Exception toException(Throwable fault) {
        if (fault instanceof Exception) {
            return (Exception) fault;
        } else {
            return new RuntimeException("Unexpected throwable", fault);
        }
    }

    private void recordSuccess(SessionSeries newImageSeries) {
    	DataModel seriesDataModel = seriesByUid.get(newImageSeries.getSeriesUid());
    	// This throws for a series whose UID is not in seriesByUid, which means it was never
    	// requested.
    	if (seriesDataModel == null) {
    		throw new IllegalStateException(
    				"Error, we tried to process a viewer Series with a series instance UID that we never requested: " 
    						+ newImageSeries.getSeriesUid());
    	}
    	// The series is marked loaded before it is posted, so the listener only ever sees loaded
    	// series.
    	newImageSeries.markLoaded();
        // The series goes first and its data model second; the wrapped listener casts the first
        // argument to SessionSeries to release it.
        taskController.addPartialSuccess(newImageSeries, seriesDataModel);
    }
    
    public TaskController getTaskController() {
    	return taskController;
    }

    // Accessors used by CompositeSeriesLoaderSuccessHandler.

    public static void recordKeyFailure(CompositeSeriesLoader loader, Throwable fault, StudySeriesKey key) {
        // Failures for keys come from the success handler's locate results whose value is a
        // Throwable.
        loader.recordFailure(fault, key);
    }

    public static void loadCachedSeries(CompositeSeriesLoader loader, List candidates) {
        loader.loadSeries(candidates);
    }

    /**
     * This always returns the same store, which the success handler writes online locations into
     * and the online load reads back.
     */
    public static SeriesCollector getResultStore(CompositeSeriesLoader loader) {
        return loader.resultStore;
    }

    public static ProtocolRepository getContext(CompositeSeriesLoader loader) {
        return loader.context;
    }

    public static LoadListener getTransformListener(CompositeSeriesLoader loader) {
        // Each call builds a new listener bound to this loader.
        return loader.createTransformListener();
    }

    public static CallListener getErrorListener(CompositeSeriesLoader loader) {
        return loader.createErrorListener();
    }

    public static TaskControllerHelper getHelper(CompositeSeriesLoader loader) {
        return loader.helper;
    }

}
