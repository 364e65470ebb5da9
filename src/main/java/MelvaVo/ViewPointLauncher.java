package MelvaVo;

import DataStructures.GenericCache;

import Viewer.Launch3rdParty.ViewPoint.VPInterfaceExitStatus;

import com.syrobex.lib.dicomtools.Modality;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.process.CommandLauncher;
import com.syrobex.tools.lib.concurrent.BoundedExecutor;
import com.syrobex.tools.lib.concurrent.CallAdapter;
import com.syrobex.tools.lib.concurrent.CallableUtilities;
import com.syrobex.tools.lib.concurrent.CancellableCallable;
import com.syrobex.tools.lib.concurrent.CancellationException;
import com.syrobex.tools.lib.concurrent.Executor;
import com.syrobex.tools.lib.concurrent.Invoker;
import com.syrobex.tools.lib.concurrent.TaskController;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * A launcher for ViewPoint.
 * <p>
 * The first time {@link #isApplicable(FilmBox)} is called to display the
 * external viewer button, the presence of the current ISR's study in
 * ViewPoint will be checked by a ViewPoint lookup. For a period of 10 minutes,
 * all subsequent {@link #isApplicable(FilmBox)} calls will return the
 * value resulting from the initial lookup for any images belonging
 * to the same study. After 10 minutes, the check will be done
 * again at the next button update.
 */
public class ViewPointLauncher extends AbstractBdoItem {
    private static final String APP_NAME = "ViewPoint";
    private static final String LAUNCH_LABEL = "Launch ViewPoint";
    private static final String DISPLAY_ARG = "display";
    private static final String LOOKUP_ARG = "lookup";
    private static final String SUID_FLAG = "/suid";
    private static final int LOOKUP_TIMEOUT_MS = 600000; // 10 minutes

    /**
     * Static, so every launcher shares it; keyed by study instance UID, holding Boolean lookup
     * results.
     */
    private static final GenericCache lookupCache = new GenericCache(LOOKUP_TIMEOUT_MS);

    /**
     * With a bound of one, lookups run one after another rather than starting several external
     * processes at once.
     */
    private static final Executor executor = new BoundedExecutor(1, CallableUtilities.
            getDefaultThreadCache());

    // Holds the task that performs the external lookup
    private TaskController pendingTask;

    public ViewPointLauncher(ApplicationPathConfiguration context, Viewer viewer) {
        super(viewer, context);
    }

    @Override
    public ExternalTask createTask(ImageSeries series) {
        return new ViewPointDisplayTask(this, getViewer(), series);
    }

    @Override
    public Action createAction() {
        Action action = ActionBuilder.createToolAction(
                "LAUNCH-EXTERNAL-VIEWER", LAUNCH_LABEL, getIcon(), this);
        // Stays disabled until a lookup result enables it through setResult.
        action.setEnabled(false);
        return action;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public String getName() {
        return APP_NAME;
    }

    @Override
    public ImageIcon getIcon() {
        return IconLoader.getIcon("ViewPoint.png");
    }

    @Override
    public boolean isConfigured() {
        return getBdo().isAvailable();
    }

    /**
     * Returns true if <code>filmBox</code> has a study that is accessible to ViewPoint.
     */
    @Override
    public boolean isApplicable(FilmBox filmBox) {
        // Every call cancels the previous lookup, even when this film box turns out not
        // applicable. Cancelling only sets a flag checked before the process starts, so a lookup
        // already running still completes and caches its result.
        if (pendingTask != null) {
            pendingTask.cancel();
        }

        final ImageSeries series = filmBox.getSeries();
        // These checks come before the cache, so empty or non-ultrasound series never start a
        // lookup.
        if (series.isEmpty() || series.getModality() != Modality.US || !isConfigured()) {
            return false;
        }

        return isStudyLaunchable(series);
    }

    /**
     * Returns true if the study of <code>series</code> is assumed to be present
     * in ViewPoint.
     */
    private boolean isStudyLaunchable(ImageSeries series) {
        final String studyUid = series.getSeriesHeader().getStudyInstanceUid();
        // Null means the study has not been looked up yet or its entry has expired.
        Boolean result = (Boolean) lookupCache.get(studyUid);

        if (result == null) {
            // Returns false for now; the action is enabled later when the lookup result arrives on
            // the event thread.
            startLookup(studyUid);

            // Default is false while the real lookup is in progress
            return false;
        } else {
            return result.booleanValue();
        }
    }

    /**
     * Starts a background lookup of the study with <code>studyUid</code>.
     * The result is cached and passed to {@link #setResult(ViewPointLauncher, boolean)}.
     */
    private void startLookup(String studyUid) {
        /*
         * The task is cancelled and replaced whenever a new lookup is needed,
         * so it is never re-executed.
         */
        pendingTask = CallableUtilities.execute(new CancellableCallable() {
            private volatile boolean cancelled;

            @Override
            public Object call() throws Exception {
                if (cancelled) {
                    throw new CancellationException();
                }

                // Checked again here because an earlier queued lookup for the same study may have
                // filled the cache meanwhile.
                Boolean result = (Boolean) getLookupCache().get(studyUid);

                if (result != null) {
                    // We're using the same study UID as a previous task, so just return that task's result
                    return result;
                }

                final String[] command = { getContextForLookup(ViewPointLauncher.this).getCommand(),
                        LOOKUP_ARG, SUID_FLAG, studyUid };

                CommandLauncher cmd = new CommandLauncher(ViewPointLauncher.this.getName(), command);
                // Blocks this executor thread until the lookup process exits, so queued lookups
                // wait behind it.
                int status = cmd.launch().waitFor();

                DebugManager.getDefault().printTrace(ViewPointLauncher.this.getName() + " lookup for study "
                        + studyUid + ": " + VPInterfaceExitStatus.getStatusMessage(status));

                boolean operationSuccess = VPInterfaceExitStatus.isSuccessState(status);
                // Failures are cached too, so a study missing from ViewPoint is not looked up
                // again until its entry expires.
                getLookupCache().add(studyUid, operationSuccess);
                return operationSuccess;
            }

            @Override
            public void cancel() {
                cancelled = true;
            }

        }, new CallAdapter() {
            @Override
            public void handleSuccess(Object result) {
                // Delivered through the event thread invoker, so the Swing action is updated on
                // the event thread.
                boolean booleanResult = ((Boolean) result).booleanValue();
                setResult(ViewPointLauncher.this, booleanResult);
            }
        }, Invoker.EVENT_THREAD_INVOKER, executor);

    }

    /**
     * Returns the ApplicationPathConfiguration to use to get the executable for ViewPoint.
     */
    public static ApplicationPathConfiguration getContext(ViewPointLauncher that) {
        // This accessor, getContextForDisplay and getContextForLookup all return the same launch
        // context.
        return that.getBdo();
    }

    /**
     * Returns the ApplicationPathConfiguration to use to get the path to the ViewPoint executable to launch.
     */
    public static ApplicationPathConfiguration getContextForDisplay(ViewPointLauncher that) {
        return that.getBdo();
    }

    /** Returns the cache that holds the results of lookups. */
    public static GenericCache getLookupCache() {
        return lookupCache;
    }

    /**
     * Returns the ApplicationPathConfiguration to use to get the executable for the ViewPoint lookup.
     */
    public static ApplicationPathConfiguration getContextForLookup(ViewPointLauncher that) {
        return that.getBdo();
    }

    /** Sets whether the current study is present in ViewPoint. */
    public static void setResult(ViewPointLauncher that, boolean result) {
        that.setActive(result);
    }
}
