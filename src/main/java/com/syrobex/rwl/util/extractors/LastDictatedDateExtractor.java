/*
 * Finds the latest recording date among an order's audio entries that were recorded by the user
 * named at construction. It returns null when no entry matches.
 */
package com.syrobex.rwl.util.extractors;

import com.syrobex.datamodels.worklist.WorklistAudioInfo;
import com.syrobex.datamodels.worklist.WorklistOrder;
import com.syrobex.datamodels.worklist.WorklistUser;
import com.syrobex.rwl.util.WorklistOrderUtils;

import java.util.Date;
import java.util.List;

public class LastDictatedDateExtractor implements WorklistOrderComparableExtractor {

    private final String mUsername;

    public LastDictatedDateExtractor(String username) {
        mUsername = username;
    }

    @Override
    public Date extractValue(WorklistOrder worklistOrder) {
        Date lastDictationDate = null;
        // isEmpty is called on this result with no null check, so the list from WorklistOrderUtils
        // is relied on to be non-null.
        List<WorklistAudioInfo> audioInfos = WorklistOrderUtils.extractWorklistAudioInfo(worklistOrder, false);
        if (audioInfos.isEmpty()) {
            return null;
        }

        for (WorklistAudioInfo audioInfo : audioInfos) {
            WorklistUser recordedBy = (WorklistUser)audioInfo.getProperty(WorklistAudioInfo.RecordedBy);
            if (recordedBy == null) {
                continue;
            }
            Date recordingDate = audioInfo.getRecordingDate();

            // Entries with no date, or with another user's name, are skipped. The name match is
            // exact and case-sensitive, and it calls getUsername on the recorder, so that name
            // must not be null.
            if (recordingDate == null || !recordedBy.getUsername().equals(mUsername)) {
                continue;
            }

            // The later date is kept, so recordings at 09:00 and 11:00 give 11:00 whatever their
            // order in the list.
            if (lastDictationDate == null || lastDictationDate.before(recordingDate)) {
                lastDictationDate = recordingDate;
            }

        }
        return lastDictationDate;
    }
}
