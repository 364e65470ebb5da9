/*
 * Builds a referring-doctor label from the item's first order metadata: a title-cased name with
 * middle initial, followed by " - " and the doctor id when one is present.
 */
package com.syrobex.twl.util.extractors;

import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistOrderMetadata;
import com.syrobex.datamodels.transcriptionistworklist.TranscriptionistWorklistItem;
import com.syrobex.datamodels.transcriptionistworklist.util.TranscriptionistWorklistItemUtils;
import com.syrobex.datamodels.worklistcommon.WorklistPersonName;
import com.syrobex.lib.desktoputilities.util.extractors.ExtractorUtilities;

public class ReferringDoctorExtractor implements TranscriptionistWorklistItemComparableExtractor {

    public ReferringDoctorExtractor() {
        super();
    }

    @Override
    public Comparable extractValue(TranscriptionistWorklistItem item) {
        TranscriptionistOrderMetadata orderData = TranscriptionistWorklistItemUtils.getFirstOrderMetadata(item);
        WorklistPersonName referringDoctor
            = (WorklistPersonName)orderData.getProperty(TranscriptionistOrderMetadata.ReferringDoctor);
        String id = (String)orderData.getProperty(TranscriptionistOrderMetadata.ReferringDoctorId);

        // The result is null only when both name and id are absent; a lone id of 42 gives " - 42",
        // because the name part becomes an empty string.
        if (referringDoctor == null && id == null) {
            return null;
        }
        String nameString = referringDoctor == null ? "" : ExtractorUtilities.toTitleCaseWithMiddleInitial(referringDoctor);
        if (id != null) {
            nameString += " - " + id;
        }
        return nameString;
    }
}
