/*
 * Callback contract for upload events keyed by raw lists of order ids: ensuring dictation state
 * exists, and an upload starting, completing or being cancelled.
 */
package com.syrobex.rwl.dictation.transfermanager;

import com.google.common.collect.ImmutableList;

public interface UploadListener {

    void ensureDictationStateExists(ImmutableList orderIds, boolean createInitialDictation,
            boolean createAdditionalDictation, boolean forceOverrideExisting);

    void uploadCancelled(String reason, ImmutableList orderIdList, String physicianName,
            boolean alreadyPlayed);

    void uploadStarted(ImmutableList orderIds);

    void uploadCompleted(ImmutableList orderIdList);

}
