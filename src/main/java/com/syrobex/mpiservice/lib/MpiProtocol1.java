/*
 * Singleton application protocol that maps the candidate patient domain classes to their transfer
 * objects. It also registers the MPI exception type and names the service interface and minor
 * version for the serialization layer.
 */
package com.syrobex.mpiservice.lib;

import com.syrobex.lib.serialization.protocol.AbstractApplicationProtocol;
import com.syrobex.mpiservice.lib.exception.MpiServiceException;
import com.syrobex.mpiservice.lib.transferobject.CandidatePatientInfoTransferObject1;
import com.syrobex.mpiservice.lib.transferobject.CandidatePatientResultsTransferObject1;

/**
 * MPI AbstractApplicationProtocol.
 */
public class MpiProtocol1 extends AbstractApplicationProtocol {
	private static final String MINOR_VERSION = "0";

	private static final MpiProtocol1 mInstance = new MpiProtocol1();

	/**
	 * Private so that only the static mInstance exists; the mappings are registered once, during
	 * class initialization.
	 */
	private MpiProtocol1() {
		addTransferClass(CandidatePatientResults.class, CandidatePatientResultsTransferObject1.class);
		addTransferClass(CandidatePatientInfo.class, CandidatePatientInfoTransferObject1.class);
		addException(MpiServiceException.class);
	}

	@Override
	public Class getServiceApi() {
		return MpiServices1.class;
	}

	@Override
	public String getMinorVersion() {
		return MINOR_VERSION;
	}

	public static MpiProtocol1 getInstance() {
		return mInstance;
	}
}
