package com.syrobex.ivservice.protocol.breakglassaccess;

import com.syrobex.lib.serialization.exception.ServiceException;

import java.util.List;

/**
 * Adds a lookup by both patient id and study UID; it returns a raw List rather than a single
 * Patient.
 */
public interface BreakGlassAccessService2
        extends BreakGlassAccessService1
{
    /**
     * Gets a Patient List corresponding to <code>patientId</code> and
     * <code>studyUid</code>, ignoring access rights.
     * @param patientId The identifier of the patient to get data for
     * @param studyUid The UID of the study to get access to
     * @throws ServiceException If an error occurs
     * @return a Patient list
     */
    List findPatientsUnrestricted(String patientId, String studyUid) throws ServiceException;
}
