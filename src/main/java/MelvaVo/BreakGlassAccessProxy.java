/*
 * Implements the break-glass patient service as a thin proxy. Each call builds a fresh protocol
 * client from the stored service URL, the application name and the session ID current at that
 * moment, then forwards the request. Trace lines are written before each call and, for the two
 * searches, after it as well. The traces record the identifiers searched for and whether there was
 * a match or how many, not the patient data returned.
 */
package MelvaVo;

import DataModels.PatientModels.Patient;

import com.syrobex.datamodels.user.SessionIdProvider;
import com.syrobex.ivservice.protocol.breakglassaccess.BreakGlassAccessClient;
import com.syrobex.ivservice.protocol.breakglassaccess.BreakGlassAccessService1;
import com.syrobex.ivservice.protocol.breakglassaccess.BreakGlassAccessService2;
import com.syrobex.lib.logging.DebugManager;
import com.syrobex.lib.serialization.exception.ServiceException;
import com.syrobex.lib.serialization.exception.UnsupportedProtocolException;

import java.net.URL;
import java.util.List;

public class BreakGlassAccessProxy implements BreakGlassAccessService2 {
    private final URL serviceUrl;
    private final String applicationName;
    private final SessionIdProvider sessionIdProvider;

    public BreakGlassAccessProxy(final URL serviceUrl, final String applicationName, final SessionIdProvider sessionIdProvider) {
        this.serviceUrl = serviceUrl;
        this.applicationName = applicationName;
        this.sessionIdProvider = sessionIdProvider;
    }

    @Override
    public Patient findPatientUnrestricted(final String patientId) throws ServiceException {
        DebugManager.getDefault().printTrace("Calling into the BreakGlassAccessService to perform an unrestricted search for patientId: " + patientId);
        final Patient patient = this.getService().findPatientUnrestricted(patientId);
        DebugManager.getDefault().printTrace("the BreakGlassAccessService returned " + (patient == null ? "no matching patient" : "a matching patient") + " for patientId: " + patientId);
        return patient;
    }

    @Override
    public List findPatientsUnrestricted(final String patientName, final String patientDateOfBirth) throws ServiceException {
        DebugManager.getDefault().printTrace("Calling into the BreakGlassAccessService to perform an unrestricted search for patientName: " + patientName + ", and patientDateOfBirth: " + patientDateOfBirth);
        final List<Patient> patients = this.getCompatibleService().findPatientsUnrestricted(patientName, patientDateOfBirth);
        // Two results give "2 matching patients" and one gives "a matching patient". The list must
        // not be null, because isEmpty is called on it.
        final String patientsDescription = patients.isEmpty() ? "no matching patient" : patients.size() == 1 ? "a matching patient" : patients.size() + " matching patients";
        DebugManager.getDefault().printTrace("the BreakGlassAccessService returned " + patientsDescription + " for patientName: " + patientName + ", and patientDateOfBirth: " + patientDateOfBirth);
        return patients;
    }

    @Override
    public void selfGrantAccessToPatient(final String patientId) throws ServiceException {
        DebugManager.getDefault().printTrace("About to grant break glass access to patientId: " + patientId);
        // Nothing is traced after the grant, and a failure surfaces as the client's
        // ServiceException.
        this.getService().selfGrantAccessToPatient(patientId);
    }

    /**
     * No client is cached. The session ID is read on every call, so a renewed session is picked
     * up, at the cost of building a client each time.
     */
    private BreakGlassAccessService1 getService() throws ServiceException {
        return BreakGlassAccessClient.createBreakGlassAccessClient(serviceUrl, applicationName,
                sessionIdProvider.getSessionId());
    }

    /**
     * The protocol level is chosen from the runtime type of the newly created client.
     */
    private BreakGlassAccessService2 getCompatibleService() throws ServiceException {
        final BreakGlassAccessService1 service = this.getService();
        if (service instanceof BreakGlassAccessService2) {
            return (BreakGlassAccessService2) service;
        }
        throw new UnsupportedProtocolException("This version of the PACS does not support the requested break glass access feature.");
    }
}
