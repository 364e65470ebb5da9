/*
 * Loads the studies named by a launch request into a viewer. The constructor fixes the load type,
 * the source choice, the view intent and a workflow item, built either from the study UIDs or from
 * the request itself. handle runs the load on the event thread and waits for it. executeLoad picks
 * the data source and any frame already tied to the workflow, then tracks a load task. Its
 * listener sends the found instances either to that frame or to the repository, and resets frame
 * placement at the end.
 */
package MelvaVo;

import GuiUtilities.Event.EventQueueUtilities;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.tools.lib.PlatformGuiUtilities;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallListener;
import com.syrobex.viewer.mainframe.load.LoadRequestType;
import com.syrobex.worklist.workflow.WorklistLoadType;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WorklistSessionLoader implements EventHandler {

	private final List items;
	private final LoadRequestType loadRequestType;
	/**
	 * Taken from isAllowDownload. It is passed to executeLoad as resolveFrame, which makes loading
	 * use the local database source.
	 */
	private final boolean preferNewWindow;
	private final WorkflowItem workflow;
	private final boolean enabled;
	private final boolean viewIntent;

	public WorklistSessionLoader(LaunchSettings pd) {
		loadRequestType = LoadRequestConverter.requestTypeOf(pd);
		preferNewWindow = pd.isAllowDownload();
		viewIntent = pd.isWorklistLaunched();
		enabled = true;
		items = Lists.newArrayList();
		if (hasItems(pd)) {
			List primary = pd.getStudyUids();
			// With secondary bound to the empty list, the block below is skipped and items stays
			// empty. The workflow still receives the study UIDs.
			List secondary = Collections.EMPTY_LIST; // the launch names no presentation states
			if(!secondary.isEmpty()){
				items.addAll(primary);
				items.addAll(secondary);
			}			
			workflow = WorkflowFactory.createForSeries(primary, secondary);
		} else {
			workflow = WorkflowFactory.createForRequest(pd);
		}
	}

	@Override
	public void handle(final ProtocolRepository repository) {
		try {
			// Blocks the calling thread until the load is set up on the event thread. An interrupt
			// is only traced, and an exception thrown by the load is logged.
			EventQueueUtilities.invokeAndWaitFromAnyThread(new Runnable() {
				public void run() {
					LoadRequestType type = shouldCreateNewFrame(repository) ? LoadRequestType.LOAD_IN_NEW : loadRequestType;
					LoadContext loadContext = new LoadContext(type, items, "", getWorklistLoadType());
					executeLoad(repository, workflow, loadContext, preferNewWindow, enabled);
				}

				// Forces LOAD_IN_NEW only when the repository asks for a new window and the
				// request targets the current or primary frame. Other load types stay as
				// requested.
				private boolean shouldCreateNewFrame(final ProtocolRepository repository) {
					return repository.isCreateNewWindow() && (loadRequestType == LoadRequestType.LOAD_IN_CURRENT || loadRequestType == LoadRequestType.LOAD_IN_PRIMARY);					
				}
			});
		} catch (InterruptedException e) {
			Log.trace("Load session interrupted.");
		} catch (InvocationTargetException e) {
			Log.exception("Cannot load an order due to an unexpected exception.", e);
		}
	}

	private WorklistLoadType getWorklistLoadType() {
		return viewIntent ? WorklistLoadType.VIEW : WorklistLoadType.UNKNOWN_INTENTION;
	}

	public static boolean hasItems(LaunchSettings pd) {
		return !pd.getStudyUids().isEmpty();
	}

    /**
     * True when there is a patient ID with a study UID, or an accession number, and there are no
     * extra parameters. For example, an accession number alone with no extras gives true.
     */
    public static boolean hasIdentity(LaunchSettings pd) {
        final String patientId = pd.getPatientId();
        final String studyUid = pd.getStudyInstanceUid();
        final String accession = pd.getAccessionNumber();
        return ((patientId != null && studyUid != null) || accession != null) && pd.getExtraParameters().isEmpty();
        
    }
    
    /**
     * Returns without loading if no data source resolves. An existing frame is looked up only when
     * the workflow has an ID. Such a frame is brought to the front and removed from the viewer
     * registry before the load task is tracked.
     */
    public static void executeLoad(ProtocolRepository repository, WorkflowItem workflow, LoadContext loadContext, boolean resolveFrame, boolean enable) {
        SeriesLocator dataSource = resolveDataSource(repository, resolveFrame);
        if (dataSource == null) {
            return;
        }
        Viewer frame = null;
        UniversalWorkflowItemId id = workflow.getWorkflowItemId();
        if (id != null) {
            frame = GeneralSeriesLoader.resolveFrame(repository.getWorkflowRecord(), loadContext, id);
        }
        if (frame != null) {
            applyPlacement(frame, true, enable);
            PlatformGuiUtilities.moveToFrontButSkipLinuxHacks(frame);
            frame.getRegistry().getViewerRegistry().removeViewer(frame);            
        }
        CallListener callListener = createListener(dataSource, repository, workflow, frame, loadContext, enable);
        loadContext.track(MatchFactory.createLoadTask(workflow.getMatch(), Collections.singletonList(dataSource), callListener));
    }
        
    private static CallListener createListener(final SeriesLocator dataSource, final ProtocolRepository repository, final WorkflowItem workflow,
                                               final Viewer frame, final LoadContext loadContext, final boolean enable) {
        // handleSuccess casts the result and forwards it to handleLoaded. The instances are copied
        // into a mutable list that is shared by the workflow and the loader.
        return new CallAdapter() {
            public void handleLoaded(ImmutableList instances) {
            	final List list = new ArrayList(instances);
            	workflow.setItems(list);
                if (null != frame) {
                    GeneralSeriesLoader.loadWithFrame(frame, loadContext, list, Collections.singletonList(dataSource));
                } else {
                    GeneralSeriesLoader.loadSeries(repository, loadContext, list, Collections.singletonList(dataSource));
                }
                
                // With no instances, the workflow's context is set to the reused frame or else to
                // the repository's viewing frame.
                if (list.size() == 0) {
                    Viewer dest = null != frame ? frame : repository.getViewingFrame();
                    workflow.setContext(dest);
                }
            }

            public void handleFinally() {
                if (null != frame) {
                    applyPlacement(frame, false, enable);
                }
            }
            
            public void handleSuccess(Object result) {
                handleLoaded((ImmutableList) result);
            }
        };
    }

    /**
     * With fromLocal, only the local database item is used. Otherwise the repository's source is
     * used only if its data source info equals the connection type checked below. Both failures
     * log and return null.
     */
    private static SeriesLocator resolveDataSource(ProtocolRepository repository, boolean fromLocal) {
        if (fromLocal) {
            SeriesLocator local = DataSourceManager.getInstance().getDsm().getLocalDatabaseItem();
            if (local == null) {
                Log.error("There is no local DataSource in the default DataSourceManager! Ignoring prefetch request.");
                return null;
            }
            return local;
        }
        SeriesLocator dataSource = repository.getDataSource();
        if (dataSource != null && dataSource.getDataSourceInfo() == ConnectionType.INTELEPACS) {
            return dataSource;
        }
        Log.error("Unable to load from the IntelePACS data source associated with this session because it doesn't exist.");
        return null;
    }

    /**
     * The third argument gates the call, and the second is passed to setLocationByPlatform.
     * executeLoad passes true before the load, and the listener's handleFinally passes false
     * afterward.
     */
    private static void applyPlacement(Viewer frame, boolean enabled, boolean resolveFrame) {
        if (!resolveFrame) {
            return;
        }
        frame.setLocationByPlatform(enabled);
    }

}
