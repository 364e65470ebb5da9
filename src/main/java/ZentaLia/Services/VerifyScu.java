/*
 * Tests whether a DICOM peer answers by forming an association for the abstract syntax constant
 * 4097, sending one echo request and reading the status from the reply. pingWithMessage returns
 * null on success, or readable text for the first failure, after logging any exception. ping
 * reduces that to a boolean. Neither method releases or closes the association, so callers call
 * close afterwards.
 */
package ZentaLia.Services;

import StringUtilities.StringCheck;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.DimseUtil;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;
import com.syrobex.lib.logging.DebugManager;

import java.io.IOException;
import java.net.UnknownHostException;

public class VerifyScu extends Scu {

	public VerifyScu(DicomConnectionParameters parameters) {
		this(parameters.getHost(), parameters.getPort(), parameters.getCalledAe(), parameters.getCallingAe());
	}

	public VerifyScu(String aHost, int aPort, String aCalledAe, String aCallingAe) {
		super(aHost, aPort, aCalledAe, aCallingAe);
		// Replaces the plain Debug made by the superclass, so trace output goes through the shared
		// default manager.
		mDebug = DebugManager.getDefault();
	}

	public boolean ping() {
		// Success is signalled by a blank message, so any non-blank text from pingWithMessage
		// makes this false.
		return StringCheck.isStringBlank(pingWithMessage());
	}

	public String pingWithMessage() {
		int status;
		String message;

		try {
			message = associate();
		} catch (UnknownHostException e) {
			return logException("Invalid hostname: " + mHost + ".", e);
		} catch (IOException e) {
			return logException("Could not connect to: " + mHost + ":" + mPort + ".", e);
		} catch (IllegalValueException e) {
			String s = e.getMessage();
			// Compared with the exact exception text; any other wording falls through to the
			// generic association message.
			if (s.equals("first byte of PDATA-PDU not 0x04 but '-1'")) {
				return logException("Workstation AE title not recognized by the server. Verify the AE Title configurations above, and on the server.", e);
			}
			return logException("Could not form an association.", e);
		} catch (UnknownUIDException e) {
			return logException("Could not form an association.", e);
		}

		// Non-blank text here is the rejection message from associate(); the echo is not
		// attempted.
		if (!StringCheck.isStringBlank(message)) {
			return message;
		}

		mDebug.printTrace("Sending echo request..");

		try {
			// Uses the shared static message ID and the same constant 4097 that associate offered
			// as its abstract syntax.
			DicomObject request = DimseUtil.createEchoRequest(new Integer(mMessageId), new Integer(4097));
			// Sent on the presentation context ID that Scu.associate negotiated.
			mAssociation.sendInPresentationContext(mPresentationContextId, request, null);

			DicomObject command = mAssociation.receiveCommand();
			status = command.getI(9);
		} catch (IllegalValueException e) {
			return logException("Communications error.", e);
		} catch (DicomException e) {
			return logException("Communications error.", e);
		} catch (UnknownUIDException e) {
			return logException("Communications error.", e);
		} catch (IOException e) {
			return logException("Communications error.", e);
		}
		mDebug.printTrace("Received echo response, status: " + status);

		// Any status other than SUCCESS (0), including pending codes, is reported as text rather
		// than success.
		if (status != SUCCESS.intValue()) {
			return "Received unknown status: " + status;
		}

		return null;
	}

	public void close() {
		super.close();
	}

	/**
	 * Logs through the default manager and returns the text, so each catch can return it directly.
	 */
	private String logException(String messageText, Exception exception) {
		DebugManager.getDefault().printException(messageText, exception);
		return messageText;
	}

	/**
	 * Rejection, abort and no accepted context all become the same message; the specific reason
	 * stays in getErrorDetails().
	 */
	private String associate() throws IOException, IllegalValueException, UnknownUIDException {
		if (associate(4097)) {
			return null;
		} else {
			return "Association rejected by " + mCalledAe;
		}
	}
}
