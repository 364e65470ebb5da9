/*
 * Snapshots a TranscriptionistWorklistItem's ten single-valued properties plus its order metadata
 * list into fields, and readResolve rebuilds an equivalent item. The constructor reads each value
 * with getProperty, and readResolve writes it back with setProperty under the same key. The order
 * metadata is the exception: it is read through getOrderMetadatas and written under
 * OrderMetadataList.
 */
package com.syrobex.datamodels.transcriptionistworklist.transferobject;

import com.google.common.collect.Lists;
import com.syrobex.datamodels.transcriptionistworklist.DictationType;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionState;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistItemId;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;

import java.util.Date;
import java.util.List;

public class TranscriptionistWorklistItemTransferObject1 {

    /**
     * Nested values such as the state, item id and dictation type are held as domain objects here,
     * not converted to their own transfer objects.
     */
    private TranscriptionState mTranscriptionState;
    private String mTranscriptionOwnerUserName;
    private WorklistPersonName mTranscriptionOwnerPersonName;
    private String mDictationAuthorUserName;
    private Date mDictationDate;
    private TranscriptionistItemId mTranscriptionItemId;
    private DictationType mDictationType;
    /**
     * Boxed Long and Boolean let an unset audio length or addendum flag stay null instead of
     * defaulting to 0 or false.
     */
    private Long mAudioLength;
    private Boolean mIsAddendum;
    private List mOrderMetadataList;
    private WorklistPersonName mDictationAuthorPersonName;

    public TranscriptionistWorklistItemTransferObject1() {
    }

    public TranscriptionistWorklistItemTransferObject1(TranscriptionistWorklistItem transcriptionistWorklistItem) {
        // These assignments compile without casts, so getProperty returns a type that fits each
        // field for the key passed.
        mTranscriptionState = transcriptionistWorklistItem.getProperty(TranscriptionistWorklistItem.TranscriptionState);
        mTranscriptionOwnerUserName = transcriptionistWorklistItem.getProperty(TranscriptionistWorklistItem.TranscriptionOwnerUserName);
        mTranscriptionOwnerPersonName = transcriptionistWorklistItem.getProperty(TranscriptionistWorklistItem.TranscriptionOwnerPersonName);
        mDictationAuthorUserName = transcriptionistWorklistItem.getProperty(TranscriptionistWorklistItem.DictationAuthorUserName);
        mDictationAuthorPersonName = transcriptionistWorklistItem.getProperty(TranscriptionistWorklistItem.DictationAuthorPersonName);
        mDictationDate = transcriptionistWorklistItem.getProperty(TranscriptionistWorklistItem.DictationDate);
        mTranscriptionItemId = transcriptionistWorklistItem.getProperty(TranscriptionistWorklistItem.TranscriptionItemId);
        mDictationType = transcriptionistWorklistItem.getProperty(TranscriptionistWorklistItem.DictationType);
        mAudioLength = transcriptionistWorklistItem.getProperty(TranscriptionistWorklistItem.AudioLength);
        mIsAddendum = transcriptionistWorklistItem.getProperty(TranscriptionistWorklistItem.IsAddendum);
        // Copies the order metadata into a new ArrayList, so this snapshot keeps its own
        // membership. Guava throws NullPointerException if getOrderMetadatas returns null.
        mOrderMetadataList = Lists.newArrayList(transcriptionistWorklistItem.getOrderMetadatas());
    }

    public TranscriptionistWorklistItem readResolve() {
        // All ten single values are written onto the new item, nulls included, followed by the
        // copied list under OrderMetadataList. That key must match what getOrderMetadatas reads
        // for a round trip to keep the list.
        TranscriptionistWorklistItem item = new TranscriptionistWorklistItem();
        item.setProperty(TranscriptionistWorklistItem.TranscriptionState, mTranscriptionState);
        item.setProperty(TranscriptionistWorklistItem.TranscriptionOwnerUserName, mTranscriptionOwnerUserName);
        item.setProperty(TranscriptionistWorklistItem.TranscriptionOwnerPersonName, mTranscriptionOwnerPersonName);
        item.setProperty(TranscriptionistWorklistItem.DictationAuthorUserName, mDictationAuthorUserName);
        item.setProperty(TranscriptionistWorklistItem.DictationAuthorPersonName, mDictationAuthorPersonName);
        item.setProperty(TranscriptionistWorklistItem.DictationDate, mDictationDate);
        item.setProperty(TranscriptionistWorklistItem.TranscriptionItemId, mTranscriptionItemId);
        item.setProperty(TranscriptionistWorklistItem.DictationType, mDictationType);
        item.setProperty(TranscriptionistWorklistItem.AudioLength, mAudioLength);
        item.setProperty(TranscriptionistWorklistItem.IsAddendum, mIsAddendum);
        item.setProperty(TranscriptionistWorklistItem.OrderMetadataList, mOrderMetadataList);
        return item;
    }

}
