/*
 * Remote service interface that callers use through a proxy from MpiClient.
 */
package com.syrobex.mpiservice.lib;

import com.syrobex.lib.serialization.exception.ServiceException;

/**
 * MPI Services API.
 */
public interface MpiServices1 {
	CandidatePatientResults getCandidatePatients(String patientId, double confidence) throws ServiceException;
}
