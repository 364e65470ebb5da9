/*
 * Drives an external COM server through late-bound calls. Each public method sends one named
 * method call through the inherited invokeMethod, or one property write through putProperty, with
 * its argument wrapped in a JComVariant. This class keeps no fields of its own; the object it
 * talks to comes from the two identifiers given to the superclass constructor. Callers see a
 * failed call only as a GeOneViewComException, which keeps the JComException as its cause.
 */
package MelvaVo;

import com.syrobex.lib.com32bridge.AbstractCom32ServerObject;
import com.syrobex.lib.logging.DebugManager;

import ezjcom.JComException;
import ezjcom.JComVariant;

/**
 * Wraps a COM object found by CLASS_ID and INTERFACE_ID. Each call logs a trace and wraps
 * JComException in GeOneViewComException. Method and property names must match those the interface
 * exposes.
 */
public class GeOneViewComServer extends AbstractCom32ServerObject {
	public static final String CLASS_ID = "{734F0ACB-CB01-4426-A8AB-A496C2583A40}";
	public static final String INTERFACE_ID = "{935A780E-C58B-4FBF-AFB6-1131371F9881}";

	/**
	 * Module number used by openImagecast() when none is given (0x0E is 14).
	 */
	public static final int IMAGECAST_MODULE_NUMBER = 0x0E;

	/**
	 * Passes both identifiers to the superclass constructor and does nothing else, so all setup of
	 * the COM object happens there.
	 */
	public GeOneViewComServer() {
		super(CLASS_ID, INTERFACE_ID);
	}

	/**
	 * Delegates with 0x0E, so openImagecast() and openImagecast(14) send the same call.
	 */
	public void openImagecast() throws GeOneViewComException {
		openImagecast(IMAGECAST_MODULE_NUMBER);
	}

	/**
	 * The number is passed as a COM variant argument to "OpenImagecast".
	 */
	public void openImagecast(int moduleNumber) throws GeOneViewComException {
		try {
			DebugManager.getDefault().printTrace("Invoking GE OneView OpenImagecast with module number: " + moduleNumber);
			invokeMethod("OpenImagecast", new JComVariant(moduleNumber));
		} catch (JComException ex) {
			// Only JComException is converted here; any unchecked exception thrown by invokeMethod
			// passes through unwrapped.
			throw new GeOneViewComException("Error invoking 'OpenImagecast'", ex);
		}
	}

	public void logout() throws GeOneViewComException {
		try {
			DebugManager.getDefault().printTrace("Invoking GE OneView Logout.");
			// Sends the method name with no arguments, unlike OpenImagecast, which sends one
			// variant.
			invokeMethod("Logout");
		} catch (JComException ex) {
			throw new GeOneViewComException("Error invoking 'Logout'", ex);
		}
	}

	public void closeAll() throws GeOneViewComException {
		try {
			DebugManager.getDefault().printTrace("Invoking GE OneView CloseAll.");
			invokeMethod("CloseAll");
		} catch (JComException ex) {
			throw new GeOneViewComException("Error invoking 'CloseAll'.", ex);
		}
	}

	public void setUserId(String userid) throws GeOneViewComException {
		try {
			// The id appears in plain text in the trace. Because this is string concatenation, a
			// null id prints as "null" instead of failing.
			DebugManager.getDefault().printTrace("Invoking GE OneView 'Userid' property setting with " + userid + ".");
			putProperty("Userid", new JComVariant(userid));
		} catch (JComException ex) {
			throw new GeOneViewComException("Error invoking setting of 'Userid' properties", ex);
		}
	}

	public void setUserPassword(String userPassword) throws GeOneViewComException {

		try {
			// This trace leaves out the value, unlike the other setters. Keep it that way so the
			// password is not written to the debug log.
			DebugManager.getDefault().printTrace("Invoking GE OneView 'UserPassword' property setting.");
			// The password is still passed unchanged to the COM property; only the trace omits it.
			putProperty("UserPassword", new JComVariant(userPassword));
		} catch (JComException ex) {
			throw new GeOneViewComException("Error invoking setting of 'UserPassword' property", ex);
		}
	}

	public void setDsn(String dsnName) throws GeOneViewComException {

		try {
			DebugManager.getDefault().printTrace("Invoking GE OneView 'DSN' property setting with " + dsnName + ".");
			// Nothing is read back after the write, so a putProperty that returns without throwing
			// is the only sign that it succeeded.
			putProperty("DSN", new JComVariant(dsnName));
		} catch (JComException ex) {
			throw new GeOneViewComException("Error invoking setting of 'DSN' property", ex);
		}
	}

	public void setWebRoot(String webRoot) throws GeOneViewComException {

		try {
			DebugManager.getDefault().printTrace("Invoking GE OneView 'WebRoot' property setting with " + webRoot + ".");
			putProperty("WebRoot", new JComVariant(webRoot));
		} catch (JComException ex) {
			throw new GeOneViewComException("Error invoking setting of 'WebRoot' property", ex);
		}
	}

	public void setImageViewer(String imageViewer) throws GeOneViewComException {

		try {
			DebugManager.getDefault().printTrace("Invoking GE OneView 'ImageViewer' property setting with " + imageViewer + ".");
			putProperty("ImageViewer", new JComVariant(imageViewer));
		} catch (JComException ex) {
			throw new GeOneViewComException("Error invoking setting of 'ImageViewer' property", ex);
		}
	}

	public void setPatientId(String patientId) throws GeOneViewComException {
		try {
			// The patient id is included in the trace, so it reaches the debug log like the other
			// non-password values.
			DebugManager.getDefault().printTrace("Invoking GE OneView 'PatientID' property setting with " + patientId + ".");
			putProperty("PatientID", new JComVariant(patientId));
		} catch (JComException ex) {
			throw new GeOneViewComException("Error invoking setting of 'PatientID' property", ex);
		}
	}

	public void setAccession(String accession) throws GeOneViewComException {

		try {
			// The same pattern as the other setters: one trace, one property write, and any
			// JComException rethrown as GeOneViewComException.
			DebugManager.getDefault().printTrace("Invoking GE OneView 'Accession' property setting with " + accession + ".");
			putProperty("Accession", new JComVariant(accession));
		} catch (JComException ex) {
			throw new GeOneViewComException("Error invoking setting of 'Accession' property", ex);
		}
	}
}
