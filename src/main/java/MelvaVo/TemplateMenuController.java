package MelvaVo;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.lib.desktoputilities.session.SessionInfoProvider;
import com.syrobex.twl.integration.TranscriptionistDataServiceContainer;
import com.syrobex.twl.integration.TranscriptionistDataServiceUser;
import com.syrobex.twl.integration.TranscriptionistWorklistApiInvoker;
import com.syrobex.twl.integration.TranscriptionistWorklistFeatureAdapter;
import com.syrobex.twl.integration.TranscriptionistWorklistPrivilegeUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.JTabbedPane;

/**
 * The transcriptionist worklist feature: the transcriptionist worklist tab of the session's search
 * window, built by the factory that TranscriptionistWorklistApiInvoker reaches by name, and its
 * template menu (TemplateMenuCallback). Only one session at a time may use it.
 */
public class TemplateMenuController extends ToolPlugin
{
    @Override
    public String getDisplayName()
    {
        return "Transcriptionist Worklist";
    }

    @Override
    public boolean isEnabled()
    {
        return true;
    }

    @Override
    public HelpController createCommand(ProtocolRepository session) throws ProtocolRepositoryException
    {
        return new TranscriptionistWorklistSession(session);
    }

    /** The session's transcriptionist worklist tab in the search window, and the template menu. */
    @Override
    public HelpView createView(HelpSource helpSource)
    {
        // A session whose handler for this feature is not a TranscriptionistWorklistSession gets
        // no view.
        HelpController host = helpSource.getContext().getHandlerFor(this);
        if (!(host instanceof TranscriptionistWorklistSession))
        {
            return null;
        }
        final TranscriptionistWorklistSession worklist = (TranscriptionistWorklistSession) host;
        return new TemplateMenuCallback(this, helpSource.getContext(), worklist)
        {
            @Override
            public void addTabs(DialogType type, JTabbedPane tabs)
            {
                // Only the search frame gets the worklist tab. Other dialogs get nothing from
                // here.
                if (type == DialogType.SEARCH_FRAME)
                {
                    worklist.createWorklist(tabs);
                }
            }
        };
    }

    /** True when the transcriptionist worklist factory's class files are present. */
    public static boolean isApiPresent()
    {
        return new TranscriptionistWorklistApiInvoker().validateApi();
    }

    /** False while another open session has the feature enabled. */
    public static boolean isAvailableForSession()
    {
        // Every open session counts, this one included, so this turns false as soon as any session
        // has the feature.
        return findSession() == null;
    }

    /** True when the user of the session that has the feature may manage report templates. */
    public static boolean isTemplateManagerAllowed()
    {
        ProtocolRepository session = findSession();
        // False when no open session has the feature.
        return session != null && session.hasPrivilege(PrivilegeSet.MANAGE_REPORT_TEMPLATES);
    }

    private static ProtocolRepository findSession()
    {
        for (Iterator it = WorkflowService.getInstance().iterator(); it.hasNext();)
        {
            ProtocolRepository session = (ProtocolRepository) it.next();
            // A session without a feature manager is skipped rather than failing the search.
            if (session.getFeatureManager() == null)
            {
                continue;
            }
            for (Object feature : session.getFeatureManager().getFeatures())
            {
                // The first matching session in WorkflowService's order is returned.
                if (feature instanceof TemplateMenuController)
                {
                    return session;
                }
            }
        }
        return null;
    }

    /**
     * The session's part: the transcriptionist worklist data service (made at login) and the
     * worklist once its tab is made; closing the session closes the worklist.
     */
    private static class TranscriptionistWorklistSession extends HelpController implements TemplateManagerHost
    {
        private final TranscriptionistWorklistApiInvoker invoker = new TranscriptionistWorklistApiInvoker();
        private final SessionInfoProvider sessionInfo;
        private final TranscriptionistDataServiceContainer dataService;
        private TranscriptionistWorklistFeatureAdapter worklist;

        TranscriptionistWorklistSession(final ProtocolRepository session) throws ProtocolRepositoryException
        {
            super(session);
            sessionInfo = WorklistFeature.createSessionInfo(session);
            // The user's name and organizations reach the data service through this adapter.
            final WorklistUserAdapter user = new WorklistUserAdapter(session.getUser(), session.getPassword());
            try
            {
                // Made at login. A failure aborts with ProtocolRepositoryException, keeping the
                // cause.
                dataService = (TranscriptionistDataServiceContainer) invoker.invoke(
                    TranscriptionistWorklistApiInvoker.CREATE_TRANSCRIPTIONIST_WORKLIST_DATA_SERVICE,
                    new TranscriptionistDataServiceUser()
                    {
                        public String getUsername()
                        {
                            return user.getUsername();
                        }

                        public Set getOrganizations()
                        {
                            return user.getOrganizations();
                        }
                    }, session.getServerName(), sessionInfo,
                    Boolean.valueOf(TranscriptionistWorklistPrivilegeUtils.canManageTranscriptionistWorklist(WorklistFeature.privileges(session))));
            }
            catch (ExecutionException e)
            {
                throw new ProtocolRepositoryException("The transcriptionist worklist data service could not be created", e);
            }
        }

        /** Inserts the worklist tab; once per session, a failure is logged and leaves no tab. */
        void createWorklist(JTabbedPane tabs)
        {
            // Once the worklist exists, a later call adds no second tab.
            if (worklist != null)
            {
                return;
            }
            try
            {
                worklist = (TranscriptionistWorklistFeatureAdapter) invoker.invoke(
                    TranscriptionistWorklistApiInvoker.CREATE_TRANSCRIPTIONIST_WORKLIST, tabs, dataService,
                    getContext().getPreferenceRoot(), sessionInfo, WorklistFeature.privileges(getContext()));
            }
            catch (ExecutionException e)
            {
                // worklist stays null here, so a later call tries again.
                Log.exception("The transcriptionist worklist could not be created", e);
            }
        }

        public TranscriptionistDataServiceContainer getTemplateService()
        {
            return dataService;
        }

        public TranscriptionistWorklistFeatureAdapter getManager()
        {
            return worklist;
        }

        /** The transcriptions still being edited, to confirm before closing. */
        @Override
        public List getClosingMetadata()
        {
            // Before the tab exists, there is nothing to confirm.
            return worklist == null ? Collections.EMPTY_LIST : worklist.confirmClosing();
        }

        @Override
        public void release()
        {
            if (worklist != null)
            {
                worklist.handleSessionClosed();
                // Cleared so that a second release does nothing.
                worklist = null;
            }
        }
    }
}
