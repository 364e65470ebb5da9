package Auditing;

import com.syrobex.datamodels.audit.AuditAction;

/**
 * Sends audit records to the server: one record per user, series and action.
 */
public interface RemoteAuditSender {

    /**
     * Takes the series by its instance UID, not as a Series object.
     */
    void sendByUsernameAndSeries(String username, String seriesUid, AuditAction action);
}
