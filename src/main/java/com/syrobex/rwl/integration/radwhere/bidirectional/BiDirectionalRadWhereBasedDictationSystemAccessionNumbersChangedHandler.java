/*
 * Single callback that receives a RadWhereDictation when its accession numbers change.
 */
package com.syrobex.rwl.integration.radwhere.bidirectional;

import com.syrobex.rwl.integration.radwhere.bidirectional.com32server.RadWhereDictation;

public interface BiDirectionalRadWhereBasedDictationSystemAccessionNumbersChangedHandler {
    void handleAccessionNumbersChanged(RadWhereDictation dictation);
}
