package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.datamodels.userprofile.Category;
import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.lib.desktoputilities.session.SessionIdListener;
import com.syrobex.lib.desktoputilities.session.SessionIdTracker;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.lib.preferences.PreferenceNodeInterface;
import com.syrobex.worklist.integration.WorklistApiInvoker;
import com.syrobex.worklist.integration.WorklistAuditSender;
import com.syrobex.worklist.integration.WorklistDataServiceContainer;
import com.syrobex.worklist.integration.WorklistErrorList;
import com.syrobex.worklist.integration.WorklistFeatureAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JTabbedPane;

/**
 * The worklist feature: the worklist tab of the session's search window, built by the worklist
 * factory that WorklistApiInvoker reaches by name. Only one session at a time may use it. The
 * session's part holds the worklist data service (made at login) and the worklist once its tab
 * is made; closing the session closes the worklist.
 */
public class WorklistFeature extends ToolPlugin
{
    @Override
    public String getDisplayName()
    {
        return "Worklist";
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public HelpController createCommand(ProtocolRepository session) throws ProtocolRepositoryException
    {
        return new WorklistSession(session);
    }

    @Override
    public HelpView createView(HelpSource helpSource)
    {
        // Only a part made by createCommand gives a view; any other handler gets none.
        HelpController part = helpSource.getContext().getHandlerFor(this);
        if (!(part instanceof WorklistSession))
        {
            return null;
        }
        final WorklistSession worklist = (WorklistSession) part;
        return new HelpView(helpSource.getContext())
        {
            @Override
            public void addTabs(DialogType type, JTabbedPane tabs)
            {
                // The tab is added only to the search frame; other dialog types get nothing.
                if (type == DialogType.SEARCH_FRAME)
                {
                    worklist.createWorklist(tabs);
                }
            }

            /** The worklist's panes in User Preferences: the dictation system's and the features'. */
            @Override
            public ImmutableList getMenuItems()
            {
                // Empty until the worklist tab has been made, and again after release.
                return worklist.worklist == null ? ImmutableList.of() : worklist.worklist.getPreferencePanes();
            }

            /** The worklist's panes in the template editor. */
            @Override
            public ImmutableList getPreferencePages(Category category, PreferenceNodeInterface node)
            {
                return worklist.worklist == null ? ImmutableList.of() : worklist.worklist.getTemplateEditorPanes(category, node);
            }
        };
    }

    /** True when the worklist factory's class files are present and offer its methods. */
    public static boolean isApiPresent()
    {
        WorklistApiInvoker invoker = new WorklistApiInvoker();
        // validateApi is asked only when the factory is present.
        return invoker.isFactoryPresent() && invoker.validateApi();
    }

    /** False while another open session has the feature enabled. */
    public static boolean isAvailableForSession()
    {
        for (Iterator it = WorkflowService.getInstance().iterator(); it.hasNext();)
        {
            ProtocolRepository session = (ProtocolRepository) it.next();
            // A session without a feature manager counts as not using the worklist. The session
            // asking is counted too if it is open and already enabled.
            if (session.getFeatureManager() != null && session.getFeatureManager().isWorklistEnabled())
            {
                return false;
            }
        }
        return true;
    }

    /** The session's server, user and id for a worklist; the id is read from the session on each call. */
    static SessionInfoProvider createSessionInfo(final ProtocolRepository session)
    {
        // A viewer session keeps the id it logged in with, so no renewal is ever announced.
        return new SessionInfoProvider(session.getServerUrl(), session.getUsername(), new SessionIdTracker()
        {
            @Override
            public String getSessionId()
            {
                // Read on every call, so a changed id on the session is picked up without any
                // listener.
                return session.getSessionId();
            }

            @Override
            public void addWeakSessionIdListener(SessionIdListener listener)
            {
            }

            @Override
            public void removeSessionIdListener(SessionIdListener listener)
            {
            }
        });
    }

    /** The privileges of the session's user. */
    static List privileges(ProtocolRepository session)
    {
        // A user with no privilege set gets an empty list rather than null.
        return session.getUser().getPrivileges() == null ? Collections.EMPTY_LIST
            : session.getUser().getPrivileges().getPrivilegeList();
    }

    private static class WorklistSession extends HelpController
    {
        private final WorklistApiInvoker invoker = new WorklistApiInvoker();
        private final SessionInfoProvider sessionInfo;
        private final WorklistDataServiceContainer dataService;
        private WorklistFeatureAdapter worklist;
        private WorkflowViewerSystem viewerSystem;

        WorklistSession(final ProtocolRepository session) throws ProtocolRepositoryException
        {
            super(session);
            sessionInfo = createSessionInfo(session);
            try
            {
                // The arguments go to the factory method by position, so their order must match
                // it. A failure becomes ProtocolRepositoryException, so no session part is made.
                dataService = (WorklistDataServiceContainer) invoker.invoke(WorklistApiInvoker.CREATE_WORKLIST_DATA_SERVICE,
                    new WorklistUserAdapter(session.getUser(), session.getPassword()), session.getServerName(), sessionInfo,
                    Boolean.valueOf(session.isSecure()), session.getNotifier(), Boolean.TRUE);
            }
            catch (ExecutionException e)
            {
                throw new ProtocolRepositoryException("The worklist data service could not be created", e);
            }
        }

        /**
         * Inserts the worklist tab; once per session, a failure is logged and leaves no tab. The tab
         * is the reporting worklist's: a user without its privilege, whom the worklist service alone
         * gave the feature (FeatureManager.configureWorklist), gets none.
         */
        void createWorklist(JTabbedPane tabs)
        {
            if (worklist != null || !privileges(getContext()).contains(PrivilegeSet.REPORTING_WORKLIST))
            {
                return;
            }
            final ProtocolRepository session = getContext();
            List privileges = privileges(session);
            // Made before the worklist and kept even if creation fails. getClosingMetadata uses it
            // only while a worklist exists.
            viewerSystem = new WorkflowViewerSystem(session);
            try
            {
                // The arguments go to the factory method by position, so their order must match
                // it. The Booleans are boxed because invoke takes objects.
                worklist = (WorklistFeatureAdapter) invoker.invoke(WorklistApiInvoker.CREATE_WORKLIST, tabs, dataService,
                    session.getPreferenceRoot(), viewerSystem, new WorklistErrorList()
                    {
                        @Override
                        public void add(String message)
                        {
                            // add logs like addSilently and also shows the message to the user
                            // under the server's title.
                            addSilently(message);
                            session.getViewingFrame().showConfirmDialogLater(message, errorTitle(session));
                        }

                        @Override
                        public void addSilently(String message)
                        {
                            Log.error(message);
                        }
                    }, sessionInfo, session.getPriorService(), privileges, WorklistAuditSender.NULL_INSTANCE,
                    Boolean.valueOf(session.getControlFile().getBoolean("MelvaVo", "requiresPools")),
                    PreferenceProviderFactory.create(session, session.getUsername()), AppPaths.getUserDirectory());
            }
            catch (ExecutionException e)
            {
                Log.exception("The worklist could not be created", e);
                return;
            }
            // Only a created worklist gets the barcode scanner; release disables it again.
            BarcodeScanner.enable(worklist, session, session.getViewingFrame());
        }

        /**
         * What the worklist still holds (dictations, notes, open patient records), to confirm before
         * closing: the patient records' and features' questions, and those of each order open in a
         * viewer of the session, as closing the order asks them (WorkflowViewerSystem.confirmClosingItems).
         */
        @Override
        public List getClosingMetadata()
        {
            if (worklist == null)
            {
                return Collections.EMPTY_LIST;
            }
            // Copied into a new list because each viewer's questions are appended to it.
            List closingMetadata = new ArrayList(worklist.confirmSessionClosing());
            for (Viewer viewer : getContext().getViewers())
            {
                UniversalWorkflowItemId order = viewer.getLoadManager().getWorkflowItemId();
                // Only viewers holding a relevant order add questions.
                if (IdValidator.hasRelevantOrder(order))
                {
                    closingMetadata.addAll(viewerSystem.confirmClosingItems(order));
                }
            }
            return closingMetadata;
        }

        @Override
        public void release()
        {
            if (worklist != null)
            {
                // The scanner is turned off before the worklist hears the session closed. Nulling
                // worklist makes a second release do nothing and empties the preference panes.
                BarcodeScanner.disable();
                worklist.handleSessionClosed();
                worklist = null;
            }
        }

        private static String errorTitle(ProtocolRepository session)
        {
            return "Worklist - " + session.getServerName();
        }
    }
}
