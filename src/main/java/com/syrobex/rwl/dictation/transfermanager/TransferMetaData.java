/*
 * Immutable record of one audio transfer. It combines the shared basic metadata (linked items,
 * addendum flag and creation time) with the PACS user, the user's name and RIS id, the PACS
 * identifier and the generated audio tags. Every constructor ends in the last one, which copies
 * the tags into an unmodifiable map and rejects missing required values. createInstance builds an
 * instance from a worklist order, and areEqual compares two instances field by field, with the
 * tags optional.
 */
package com.syrobex.rwl.dictation.transfermanager;

import com.syrobex.datamodels.worklist.WorkflowItemId;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.util.WorklistOrderUtils;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.rwl.orderlinking.LinkedOrders;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Holds the data persisted for a single report. <BR>
 *
 * The data is persisted with a <CODE>java.util.Properties</CODE> object.
 *
 */

public class TransferMetaData implements BasicMetaDataProvider
{

    /**
     * Source of the leading item id, the creation time in milliseconds, and the addendum and
     * linked flags.
     */
    private final BasicMetaData mBasicMetaData;
    private final String mPacsUserName;
    private final WorklistPersonName mUserPersonName;
    /**
     * The only field not checked for null; areEqual compares it null-safely.
     */
    private final String mUserRisId;
    /**
     * Unmodifiable copy of the caller's map, so later changes to the caller's map do not show
     * here.
     */
    private final Map mAudioTags;
    private final String mPacsIdentifier;

    /**
     * Single-item form: no audio tags, a LinkedOrders holding only the given item, and the
     * linked-order flag false.
     */
    public TransferMetaData( final WorkflowItemId sampleWorkflowItemId,
                             final String pacsUsername,
                             final WorklistPersonName userPersonName,
                             final String userRisId,
                             final boolean isAddendum,
                             final Date creationDateTime,
                             final String pacsIdentifier )
    {
        this( Collections.EMPTY_MAP, new LinkedOrders( sampleWorkflowItemId ), pacsUsername,
                userPersonName, userRisId, isAddendum, creationDateTime, pacsIdentifier, false );
    }

    public TransferMetaData( final Map< String, String > audioTags,
                             final LinkedOrders linkedOrders,
                             final String pacsUserName,
                             final WorklistPersonName userPersonName,
                             final String userRisId,
                             final boolean isAddendum,
                             final Date creationDate,
                             final String pacsIdentifier,
                             final boolean linkedOrder )
    {
        // Builds the shared basic metadata from the linked orders, addendum flag, creation date
        // and linked-order flag.
        this( audioTags, BasicMetaData.buildBasicMetaData( linkedOrders, isAddendum, creationDate, linkedOrder ),
                pacsUserName, userPersonName, userRisId, pacsIdentifier );
    }

    /**
     * All other constructors end here. A null audio-tags map fails with NullPointerException
     * during the copy, before validation runs.
     */
    public TransferMetaData( final Map< String, String > audioTags,
                              final BasicMetaData basicMetaData,
                              final String pacsUserName,
                              final WorklistPersonName userPersonName,
                              final String userRisId,
                              final String pacsIdentifier )
    {
        mBasicMetaData = basicMetaData;
        mPacsUserName = pacsUserName;
        mUserPersonName = userPersonName;
        mUserRisId = userRisId;
        mAudioTags = Collections.unmodifiableMap( new HashMap< String, String >( audioTags ) );
        mPacsIdentifier = pacsIdentifier;

        // Runs after every field is set; a null required value throws IllegalArgumentException
        // naming it, for example "Accession number cannot be null".
        validateMember();
    }

    private void validateMember()
    {
        // The leading id is checked first so the two following lookups on it cannot fail with
        // NullPointerException.
        assertNotNull( getBasicMetaData().getLeadingItemId(), "WorkflowItemId" );
        assertNotNull( getBasicMetaData().getLeadingItemId().getPatientId(), "Patient ID" );
        assertNotNull( getBasicMetaData().getLeadingItemId().getAccessionNumber(), "Accession number" );
        assertNotNull( mPacsUserName, "PACS user name" );
        assertNotNull( mUserPersonName, "User person name object" );
        assertNotNull( mAudioTags, "Audio tags map" );
        assertNotNull( mPacsIdentifier, "PACS identifier" );
    }

    private static void assertNotNull( final Object o, final String name )
    {
        if ( o == null )
        {
            throw new IllegalArgumentException( name + " cannot be null" );
        }
    }

    public Map getAudioTags()
    {
        return mAudioTags;
    }

    public String getPacsIdentifier()
    {
        return mPacsIdentifier;
    }

    public Date getCreationDate()
    {
        // Returns a new Date built from the stored milliseconds on each call, so callers cannot
        // change the stored time.
        return new Date( mBasicMetaData.getCreationDate() );
    }

    public boolean isAddendum()
    {
        return mBasicMetaData.isAddendum();
    }

    public String getPacsUserName()
    {
        return mPacsUserName;
    }

    public WorklistPersonName getUserPersonName()
    {
        return mUserPersonName;
    }

    public String getUserRisId()
    {
        return mUserRisId;
    }

    @Override
    public BasicMetaData getBasicMetaData()
    {
        return mBasicMetaData;
    }

    public boolean isLinked()
    {
        return mBasicMetaData.isLinked();
    }

    public static TransferMetaData createInstance( final WorklistOrder userSelectedWorkflowOrder, final String pacsUserName,
            final WorklistPersonName userPersonName, final String userRisId, final String pacsIdentifier, final Date creationDateTime,
            final boolean isAddendum, final boolean linkedOrder )
    {
        // Tags come from the selected order together with the user and time, and the order's item
        // id becomes the leading and only linked item.
        Map audioTags = SyrobexTagGenerator.generateTags( userSelectedWorkflowOrder, pacsUserName, userPersonName, userRisId,
                creationDateTime, isAddendum );

        WorkflowItemId userSelectedWorkflowItemId = WorklistOrderUtils.extractWorfklowItemId( userSelectedWorkflowOrder );

        LinkedOrders orders = new LinkedOrders( userSelectedWorkflowItemId );

        return new TransferMetaData( audioTags, orders, pacsUserName, userPersonName, userRisId, isAddendum,
                creationDateTime, pacsIdentifier, linkedOrder );
    }

    /**
     * Only the leading item's accession number and patient id are compared, not other linked items
     * or the linked flag; the creation times are compared with ==. With compareAudioTags false,
     * two instances differing only in their tags are equal.
     */
    public static boolean areEqual( final TransferMetaData one, final TransferMetaData other, final boolean compareAudioTags )
    {
        if ( compareAudioTags && !one.mAudioTags.equals( other.mAudioTags ) )
        {
            return false;
        }

        return ( one.mBasicMetaData.getCreationDate() == other.mBasicMetaData.getCreationDate() )
                && ( one.getBasicMetaData().getLeadingItemId().getAccessionNumber().equals( other.getBasicMetaData().getLeadingItemId()
                        .getAccessionNumber() ) )
                && ( one.getBasicMetaData().getLeadingItemId().getPatientId().equals( other.getBasicMetaData().getLeadingItemId()
                        .getPatientId() ) ) && ( one.isAddendum() == other.isAddendum() )
                && ( one.mPacsIdentifier.equals( other.mPacsIdentifier ) ) && ( one.mPacsUserName.equals( other.mPacsUserName ) )
                && ( one.mUserPersonName.equals( other.mUserPersonName ) ) && ( areUserRisIdEquals( one, other ) );
    }

    /*
     * Null-safe comparison of the user RIS ids.
     */
    private static boolean areUserRisIdEquals( final TransferMetaData one, final TransferMetaData other )
    {
        // Both null gives true, exactly one null gives false, and otherwise the ids are compared
        // with equals.
        if ( ( one.mUserRisId == null ) || ( other.mUserRisId == null ) )
        {
            return ( one.mUserRisId == other.mUserRisId );
        }
        else
        {
            return ( one.mUserRisId.equals( other.mUserRisId ) );
        }
    }
}
