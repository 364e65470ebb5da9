/*
 * Opens a DICOM association as a service class user over one TCP socket and keeps the negotiated
 * state for subclasses to send commands on. associate connects the socket made in the constructor
 * and offers one presentation context for the given abstract syntax with a single transfer syntax.
 * It then reads the reply and, on acceptance, picks the presentation context ID; on any other
 * reply it stores a message in mErrorDetails. release sends a release request and then closes the
 * socket. Once close or cancel has run, the socket is null and associate returns false, so each
 * instance connects at most once.
 */
package ZentaLia.Services;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.Acknowledge;
import com.garberex.dicom.network.Association;
import com.garberex.dicom.network.Reject;
import com.garberex.dicom.network.Request;
import com.garberex.dicom.network.Response;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;
import com.syrobex.lib.logging.Debug;
import com.syrobex.tools.lib.concurrent.Cancellable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Hashtable;
import java.util.List;

public class Scu implements Cancellable {
	private static final String mDebugKey = "Scu";
	public Debug mDebug = new Debug();
	public Association mAssociation;
	public String mHost;
	public int mPort;
	public String mCalledAe;
	public String mCallingAe;
	public int mPresentationContextId;
	public Request mRequest;
	public int mSubOperationCounter = 0;
	/**
	 * volatile so that a close made through cancel on another thread is seen by associate, which
	 * reads the field once into a local.
	 */
	private volatile Socket mSocket = null;
	/**
	 * Passed to Socket.connect in milliseconds; the default 0 makes connect wait with no time
	 * limit.
	 */
	private int mConnectionTimeout = 0;

	/**
	 * DIMSE status codes. Only some are put in mStatusCodes, so a lookup of DATASET_TYPE_NO_DATA
	 * or PENDING_SUB_OPERATIONS_WITH_WARNING yields null.
	 */
	public static final Integer DATASET_TYPE_NO_DATA = new Integer(0x101), OUT_OF_RESOURCES_SYSTEM_FAILURE = new Integer(0xa701), OUT_OF_RESOURCES_SUB_OPERATION = new Integer(0xa702), SEARCH_IDENTIFIER_NOT_MATCH = new Integer(0xa900), UNABLE_TO_PROCESS_REQUEST_0 = new Integer(0xc000), UNABLE_TO_REQUEST_REQUEST_1 = new Integer(0xc001), CANCEL_REQUEST = new Integer(0xfe00), SUB_OPERATIONS_COMPLETE_WITH_FAIL = new Integer(0xb000), SUCCESS = new Integer(0x0), PENDING_SUB_OPERATIONS = new Integer(0xff00), PENDING_SUB_OPERATIONS_WITH_WARNING = new Integer(0xff01);
	public static int mMessageId = 0x58;
	public static int mMaxPdu = 0;
	public static int mPreferredTransferSyntax = 0x2001;
	/**
	 * The array is filled once at class initialisation, so a later change to
	 * mPreferredTransferSyntax does not change what associate offers.
	 */
	public static int[] mTransferSyntaxArray = { mPreferredTransferSyntax };
	public String mErrorDetails = "";
	public static Hashtable mStatusCodes = new Hashtable();
	static {
		mStatusCodes.put(OUT_OF_RESOURCES_SYSTEM_FAILURE, "Out Of Resources - System failure");
		mStatusCodes.put(OUT_OF_RESOURCES_SUB_OPERATION, "Out Of Resources - Sub-operation Cannot be performed");

		mStatusCodes.put(SEARCH_IDENTIFIER_NOT_MATCH, "Search Identifier does not match SOP class");

		mStatusCodes.put(UNABLE_TO_PROCESS_REQUEST_0, "Unable to process request - Data set cannot be parsed into elements");
		mStatusCodes.put(UNABLE_TO_REQUEST_REQUEST_1, "Unable to process request");

		mStatusCodes.put(CANCEL_REQUEST, "Matching terminated due to Cancel Request");

		mStatusCodes.put(SUB_OPERATIONS_COMPLETE_WITH_FAIL, "Sub-operations complete with one or more failures");

		mStatusCodes.put(SUCCESS, "Success");

		mStatusCodes.put(PENDING_SUB_OPERATIONS, "Pending sub-operations");
	}

	public Scu(DicomConnectionParameters parameters) {
		this(parameters.getHost(), parameters.getPort(), parameters.getCalledAe(), parameters.getCallingAe());
	}

	public Scu(String host, int aPort, String aCalledAe, String aCallingAe) {
		mHost = host;
		mPort = aPort;
		mCalledAe = aCalledAe;
		mCallingAe = aCallingAe;
		// The socket is created unconnected here and connected only in associate.
		mSocket = new Socket();
	}

	public void setDebug(Debug aDebug) {
		mDebug = aDebug;
		mDebug.print(mDebugKey, "Scu initialized with Host = " + mHost + ", Port = " + mPort + ", CalledAe = " + mCalledAe + ", CallingAe = " + mCallingAe);
	}

	public String getErrorDetails() {
		return mErrorDetails;
	}

	public int getNumberOfSubOperations() {
		return mSubOperationCounter;
	}

	public boolean associate(int aAffectedSopUID) throws java.io.IOException, IllegalValueException, UnknownUIDException {
		// An unknown host throws UnknownHostException, which VerifyScu catches apart from other
		// IOExceptions.
		InetAddress address = InetAddress.getByName(mHost);
		InetSocketAddress socketAddress = new InetSocketAddress(address, mPort);

		java.net.Socket socket = mSocket;
		if (socket == null) {
			return false;
		}
		// Blocks for at most mConnectionTimeout milliseconds, or with no limit when it is 0.
		socket.connect(socketAddress, mConnectionTimeout);

		mAssociation = new Association(socket.getInputStream(), socket.getOutputStream());

		mAssociation.setImplementationVersionName("IMS4-7-1-P159");
		mAssociation.setImplementationClassUID("1.2.840.114202.5.3.1");

		mRequest = new Request();
		mRequest.setCalledTitle(mCalledAe);
		mRequest.setCallingTitle(mCallingAe);

		mRequest.setMaxPduSize(mMaxPdu);

		// Exactly one presentation context is offered, pairing aAffectedSopUID with every entry of
		// mTransferSyntaxArray.
		mRequest.addPresentationContext(aAffectedSopUID, mTransferSyntaxArray);

		mDebug.print(mDebugKey, mRequest.toString());
		mAssociation.sendAssociateRequest(mRequest);

		Response response = null;
		try {
			response = mAssociation.receiveAssociateResponse();

			if (response instanceof Acknowledge) {
				Acknowledge acknowledge = (Acknowledge) response;
				mDebug.print(mDebugKey, "Association accepted: " + acknowledge.toString());

				List usablePContexts = getUsablePresentationContextIndices(acknowledge, aAffectedSopUID);
				if (usablePContexts.isEmpty()) {
					mErrorDetails = "No presentation context accepted: " + acknowledge.toString();
					mDebug.printError(mErrorDetails);
					return false;
				}
				// The list is non-empty here, as getPresentationContextId requires.
				mPresentationContextId = getPresentationContextId(usablePContexts, acknowledge);

				mDebug.print(mDebugKey, "Using mPresentationContextId = " + mPresentationContextId);
				mErrorDetails = "";
				return true;
			} else if (response instanceof Reject) {
				mErrorDetails = "Association rejected: " + response.toString();
				mDebug.printError(mErrorDetails);
			} else if (response instanceof Abort) {
				mErrorDetails = "Association aborted: " + response.toString();
				mDebug.printError(mErrorDetails);
			} else {
				mErrorDetails = "Unknown association type: " + response.toString();
				mDebug.printError(mErrorDetails);
			}
			// Reject, abort and unknown replies all return false with the socket still open, so
			// the caller still has to release or close.
			return false;
		} finally {
			// mRequest is cleared on every exit, so getPresentationContextId and
			// getUsablePresentationContextIndices, which read it, work only while associate is
			// running.
			response = null;
			mRequest = null;
		}
	}

	/**
	 * Falls back to the request ID of the first usable index, then looks for an accepted context
	 * with a matching ID that uses the preferred transfer syntax. Example: usable [0], request ID
	 * 1 at index 0, and an acknowledge entry with ID 1 and syntax 0x2001 gives 1. If no entry uses
	 * that syntax, the fallback is still 1.
	 */
	public int getPresentationContextId(List aUsablePContexts, Acknowledge aAcknowledge) {
		int result = mRequest.getID((Integer) aUsablePContexts.get(0));
		for (int i = 0; i < aUsablePContexts.size(); i++) {
			for (int j = 0; j < aAcknowledge.getPresentationContexts(); j++) {
				if (aAcknowledge.getID(j) == mRequest.getID(((Integer) aUsablePContexts.get(i)).intValue()) && aAcknowledge.getTransferSyntax(j).getConstant() == mPreferredTransferSyntax) {
					result = aAcknowledge.getID(j);
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Returns request-side indices, not IDs, for contexts whose abstract syntax equals
	 * aAffectedSopUID and whose ID the acknowledge reports with result 0. An index is added once
	 * for each matching acknowledge entry.
	 */
	public List getUsablePresentationContextIndices(Acknowledge aAcknowledge, int aAffectedSopUID) {
		java.util.List result = new java.util.ArrayList();

		for (int indxReq = 0; indxReq < mRequest.getPresentationContexts(); indxReq++) {
			if (mRequest.getAbstractSyntax(indxReq).getConstant() == aAffectedSopUID) {
				for (int indxResp = 0; indxResp < aAcknowledge.getPresentationContexts(); indxResp++) {
					// a result of 0 means the presentation context was accepted
					if (mRequest.getID(indxReq) == aAcknowledge.getID(indxResp) && aAcknowledge.getResult(indxResp) == 0) {
						result.add(new Integer(indxReq));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Errors from closing are ignored, and the field is nulled either way, so any later associate
	 * returns false.
	 */
	public void close() {
		try {
			Socket socket = mSocket;
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
		mSocket = null;
	}

	/**
	 * With no association this only closes the socket. The socket is closed even when the release
	 * exchange throws, but mErrorDetails is cleared only when no exception occurs.
	 */
	public boolean release() throws IOException, IllegalValueException {
		try {
			if (mAssociation != null) {
				mDebug.print(mDebugKey, "Sending release request");
				mAssociation.sendReleaseRequest();
				mAssociation.receiveReleaseResponse();
				mDebug.print(mDebugKey, "Received release response");
				mAssociation = null;
			}
		} finally {
			close();
		}
		mErrorDetails = "";
		return true;
	}

	/**
	 * Always throws: a DicomException is rethrown as it is, and anything else is wrapped with the
	 * same message and kept as the cause.
	 */
	public static void throwDicomException(Exception e) throws DicomException {
		if (e instanceof DicomException) {
			throw (DicomException) e;
		} else {
			DicomException de = new DicomException(e.getMessage());
			de.initCause(e);
			throw de;
		}
	}

	@Override
	public void cancel() {
		close();
	}

	public String toString() {
		return getClass().getSimpleName() + ": Host = " + mHost + ", Port = " + mPort + ", CalledAe = " + mCalledAe + ", CallingAe = " + mCallingAe;
	}

	public int getConnectionTimeout() {
		return mConnectionTimeout;
	}

	public void setConnectionTimeout(int aConnectionTimeout) {
		mConnectionTimeout = aConnectionTimeout;
	}
}
