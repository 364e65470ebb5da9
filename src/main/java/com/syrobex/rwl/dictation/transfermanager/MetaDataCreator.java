/*
 * Rebuilds a dictation's transfer metadata from the current worklist order. It looks up the order
 * by the accession number of the metadata's leading item, then creates new TransferMetaData from
 * that order. The user, PACS, creation date, addendum and linked values are copied over from the
 * original. A missing order surfaces to the caller as a TransferException wrapping
 * OrderNotFoundException.
 */
package com.syrobex.rwl.dictation.transfermanager;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.rwl.dataservice.WorklistDataService;
import com.syrobex.rwl.dataservice.WorklistDataServiceUtils;
import com.syrobex.rwl.util.OrderNotFoundException;

public class MetaDataCreator
{
    private final WorklistDataService mWorklistDataService;

    public MetaDataCreator( final WorklistDataService worklistDataService )
    {
        mWorklistDataService = worklistDataService;
    }

    /**
     * Only the order-derived part is refreshed; every other argument to createInstance is taken
     * unchanged from rwMetaData.
     */
    public TransferMetaData createAudioMetaData( final TransferMetaData rwMetaData ) throws TransferException
    {
        try
        {
            final WorklistOrder worklistOrder = retrieveAssociatedOrder( rwMetaData.getBasicMetaData().getLeadingItemId() );

            return TransferMetaData.createInstance( worklistOrder, rwMetaData.getPacsUserName(),
                                                    rwMetaData.getUserPersonName(), rwMetaData.getUserRisId(),
                                                    rwMetaData.getPacsIdentifier(), rwMetaData.getCreationDate(),
                                                    rwMetaData.isAddendum(), rwMetaData.isLinked() );
        }
        catch ( OrderNotFoundException e )
        {
                    throw new TransferException( "Unable to retrieve the order information", e );
        }
    }

    private WorklistOrder retrieveAssociatedOrder( final WorkflowItemId leadingItemId ) throws OrderNotFoundException
    {
        // The query is keyed only by the leading item's accession number and fetches the order
        // without reports.
        final WorklistOrder worklistOrder = WorklistDataServiceUtils.queryWorklistOrderWithoutReports(
                                                                                                      mWorklistDataService,
                                                                                                      leadingItemId.getAccessionNumber() );
        // A null result is turned into OrderNotFoundException so that createAudioMetaData can
        // convert it into a TransferException with its own message.
        if ( worklistOrder == null )
        {
            throw new OrderNotFoundException( leadingItemId.getAccessionNumber(), "No order found for " + leadingItemId );
        }

        return worklistOrder;
    }
}
