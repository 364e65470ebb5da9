package com.syrobex.twl.totranscribe;

import com.syrobex.transcriptionistworklistservice.lib.Report;

/**
 * Callback that ReportRetriever gives only a non-null retrieved report.
 */
public interface ReportRetrievedCallListener {

    void reportRetrieved(Report report);

}
