/*
 * Tests a privilege list for one PrivilegeSet constant per method, covering worklist management
 * and reservation of worklist items. The list must not be null.
 */
package com.syrobex.twl.integration;

import com.syrobex.datamodels.user.PrivilegeSet;

import java.util.List;

public class TranscriptionistWorklistPrivilegeUtils {
    public static boolean canManageTranscriptionistWorklist(List privileges) {
        return privileges.contains(PrivilegeSet.MANAGE_TRANSCRIPTIONIST_WORKLISTS);
    }

    public static boolean canReserveTranscriptionistWorklistItems(List privileges) {
        return privileges.contains(PrivilegeSet.RESERVE_TRANSCRIPTIONIST_WORKLIST_ITEM);
    }
}
