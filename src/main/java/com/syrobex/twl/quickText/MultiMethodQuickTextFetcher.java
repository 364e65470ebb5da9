/*
 * Loads the signed-in user's quick texts from the report template service. If the data service
 * offers no template service, the fetch yields an empty list instead of failing. A
 * ServiceException from the call is also logged and turned into an empty list. Other exceptions
 * leave doFetchItems uncaught.
 */
package com.syrobex.twl.quickText;

import com.google.common.collect.Lists;
import com.syrobex.lib.desktoputilities.persistence.AbstractFetcher;
import com.syrobex.lib.logging.DebugUtilities;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.transcriptionistworklistservice.reporttemplateservice.lib.TranscriptionistReportTemplateService1;
import com.syrobex.twl.dataservice.TranscriptionistDataService;

import java.util.List;

public class MultiMethodQuickTextFetcher extends AbstractFetcher {

    private TranscriptionistDataService mTranscriptionistDataService;
    
    public MultiMethodQuickTextFetcher(TranscriptionistDataService transcriptionistDataService) {
        mTranscriptionistDataService = transcriptionistDataService;
    }
    
    /**
     * Only logs the exception. It neither rethrows nor records the failure anywhere.
     */
    @Override
    public void handleException(Exception exception) {
        DebugUtilities.printException("Error fetching multi method quicktexts", exception);
    }

    @Override
    public List doFetchItems() throws Exception {
        List quickTextList;
        try {
            DebugUtilities.printTrace("Getting quick texts for signed in user...");
            TranscriptionistReportTemplateService1 transcriptionistTemplateService = mTranscriptionistDataService.getTemplateService();
            // A null service means template features are unavailable, and an empty mutable list
            // lets callers proceed as if the user had no quick texts.
            if (transcriptionistTemplateService == null) {
                DebugUtilities.printTrace("TranscriptionistReportTemplate service not available on current PACS, returning empty quick text list");
                quickTextList = Lists.newArrayList();
            } else {
                quickTextList = transcriptionistTemplateService.getQuickTexts(mTranscriptionistDataService.getUser().getUsername());
                DebugUtilities.printTrace("Received: " + quickTextList.size() + " quick texts. ");
            }
        } catch (ServiceException e) {
            DebugUtilities.printException("Failed to load quick texts from service", e);
            quickTextList = Lists.newArrayList();
        }
        return quickTextList;
    }
}
