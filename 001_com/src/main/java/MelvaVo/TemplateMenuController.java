package MelvaVo;

import com.syrobex.datamodels.user.PrivilegeSet;
import com.syrobex.twl.integration.TranscriptionistWorklistApiInvoker;

import java.util.Iterator;

/**
 * The transcriptionist worklist feature. Only one session at a time may use it; its template menu
 * (TemplateMenuCallback) goes to the session's part of the feature when that part is a
 * TemplateManagerHost.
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
    public HelpView createView(HelpSource helpSource)
    {
        HelpController host = helpSource.getContext().getHandlerFor(this);
        if (host instanceof TemplateManagerHost)
        {
            return new TemplateMenuCallback(this, helpSource.getContext(), (TemplateManagerHost) host);
        }
        return null;
    }

    /** True when the transcriptionist worklist factory's class files are present. */
    public static boolean isApiPresent()
    {
        return new TranscriptionistWorklistApiInvoker().validateApi();
    }

    /** False while another open session has the feature enabled. */
    public static boolean isAvailableForSession()
    {
        return findSession() == null;
    }

    /** True when the user of the session that has the feature may manage report templates. */
    public static boolean isTemplateManagerAllowed()
    {
        ProtocolRepository session = findSession();
        return session != null && session.hasPrivilege(PrivilegeSet.MANAGE_REPORT_TEMPLATES);
    }

    private static ProtocolRepository findSession()
    {
        for (Iterator it = WorkflowService.getInstance().iterator2(); it.hasNext();)
        {
            ProtocolRepository session = (ProtocolRepository) it.next();
            if (session.getFeatureManager() == null)
            {
                continue;
            }
            for (Object feature : session.getFeatureManager().getFeatures())
            {
                if (feature instanceof TemplateMenuController)
                {
                    return session;
                }
            }
        }
        return null;
    }
}
