/*
 * Creates the Request message for one order. It looks up the order by accession number through the
 * worklist data service, takes the patient ID from that order and the user name from the service's
 * current user, and encodes the XML built by buildRequestMessage as bytes.
 */
package com.syrobex.rwl.integration.crescendo;

import com.syrobex.datamodels.worklist.UniversalWorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.integration.ThirdPartyMessageException;

public class CrescendoRequestMessageFactory extends CrescendoMessageFactory {

    private final WorklistDataService mWorklistDataService;

    private final UniversalWorkflowItemId mUwii;

    public CrescendoRequestMessageFactory(WorklistDataService worklistDataService, UniversalWorkflowItemId uwii) {
        mWorklistDataService = worklistDataService;
        mUwii = uwii;
    }

    /**
     * All lookups happen at each createMessage call, not at construction, so the message reflects
     * the order and user as they are at that moment.
     */
    @Override
    public byte[] createMessage() throws Exception {
        String accessionNumber = mUwii.getAccessionNumber();
        if (accessionNumber == null) {
            throw new ThirdPartyMessageException("Accession number is missing.");
        }

        WorklistOrder worklistOrder = WorklistDataServiceUtils.queryWorklistOrderWithoutReports(mWorklistDataService,
                accessionNumber);
        // A null result is reported as having no unique order for the accession number, and no
        // message is produced.
        if (worklistOrder == null) {
            throw new ThirdPartyMessageException("No unique order for accession number " + accessionNumber);
        }

        String patientId = worklistOrder.getPatient().getPatientId();

        String xml = buildRequestMessage(mWorklistDataService.getUser().getUsername(), patientId, accessionNumber);
        // The XML header names Windows-1252, but getBytes encodes with the platform default
        // charset.
        return xml.getBytes();
    }

}
