package MelvaVo;

import com.syrobex.twl.integration.TranscriptionistDataServiceContainer;
import com.syrobex.twl.integration.TranscriptionistWorklistFeatureAdapter;

/**
 * The session's part of the transcriptionist worklist that the template menu uses: the data
 * service (which tells the server's template service version) and the worklist's hooks (the
 * template manager).
 */
public interface TemplateManagerHost
{
    TranscriptionistDataServiceContainer getTemplateService();

    /**
     * May be null: the worklist exists only once its tab is made, and is dropped when the session
     * closes.
     */
    TranscriptionistWorklistFeatureAdapter getManager();
}
