package com.syrobex.ivservice.protocol.breakglassaccess;

import DataModels.PatientModels.Patient;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * Break-glass calls that bypass normal patient access rights.
 */
public interface BreakGlassAccessService1
{
    /**
     * Gets a Patient object corresponding to the 
     * patient identifier <code>patientId</code>, ignoring access rights.
     * @param patientId The id of the patient to get data for
     * @throws ServiceException If an error occurs
     * @return a Patient object
     */
    public Patient findPatientUnrestricted(String patientId)
            throws ServiceException;

    /**
     * Grants the calling user access rights to a restricted patient.
     * @param patientId The id of the patient to grant access to
     * @throws ServiceException If an error occurs
     * @throws BreakGlassAccessException If access cannot be granted
     */
    public void selfGrantAccessToPatient(String patientId)
            throws ServiceException, BreakGlassAccessException;
}
