/*
 * Asks a remote DICOM node to move matched instances to the given move destination with C-MOVE,
 * over one association. moveStudies associates for the SOP class in mSopClass, runs exchangeMove
 * and releases, turning every failure into a false return with mErrorDetails set, and times the
 * whole call. exchangeMove sends the request and reads responses while they are pending;
 * storeMoveResponse checks each pending response against the request. No data set is read from
 * pending responses, so nothing is collected besides a response count.
 */
package ZentaLia.Services;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.DimseUtil;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;

import java.io.IOException;
import java.util.UUID;

public class MoveScu extends Scu
{
    private static final String mDebugKey= "MoveScu";

    /**
     * Defaults to 4136; setSopClass changes the association, log name, request and
     * response checks.
     */
    private int mSopClass = 4136;

    public MoveScu(String ipaddress, int port, String localAETitle, String remoteAETitle) {
        super(ipaddress, port, localAETitle, remoteAETitle);
    }

    public MoveScu(DicomConnectionParameters connection)
    {
        super(connection);
    }

    /**
     * Takes effect from the next moveStudies call, which reads mSopClass for the association, the
     * request and every response check.
     */
    public void setSopClass(int sopClass) {
        mSopClass = sopClass;
    }

    /**
     * Returns true only when association, exchange and release all succeed. retVal is set false
     * before each early return so the finally block logs the call as failed; exceptions are
     * logged, stored in mErrorDetails and end in false.
     */
    public boolean moveStudies(DicomObject data, String moveDestination)
    {
        String message = "C-MOVE operation";
        // A random suffix gives each call its own timer key, so the start and elapsed-time entries
        // pair up even when calls overlap.
        String timer = mDebugKey + "_moveStudies_" + UUID.randomUUID();
        mDebug.startTimer(timer, "Starting: " + message);
        boolean retVal = true;
        try
        {
            String sopDescription = UID.getUIDEntry(mSopClass).getName();
            if (!associate(mSopClass)) {
                retVal = false;
                return false;
            }

            mDebug.print(mDebugKey, "Association accepted for " + sopDescription);
            if (!exchangeMove(mMessageId, data, moveDestination)) {
                retVal = false;
                return false;
            }

            mDebug.print(mDebugKey, "Move accepted");
            if (!release()) {
                retVal = false;
                return false;
            }

            mDebug.print(mDebugKey, "Successful release of association.");
            mErrorDetails = "";
            return retVal;

        }
        catch(IOException e)
        {
            mDebug.printStackTrace(e);
            mErrorDetails = e.toString();
            retVal = false;
        }
        catch(IllegalValueException e)
        {
            mDebug.printStackTrace(e);
            mErrorDetails = e.toString();
            retVal = false;
        }
        catch(DicomException e)
        {
            mDebug.printStackTrace(e);
            mErrorDetails = e.toString();
            retVal = false;
        }
        catch(UnknownUIDException e)
        {
            mDebug.printStackTrace(e);
            mErrorDetails = e.toString();
            retVal = false;
        }
        finally
        {
            if(retVal) {
                mDebug.printElapsedTime(timer, "Finished: " + message);
            } else {
                mDebug.printElapsedTime(timer, "Failed: " + message);
            }
        }
        return false;
    }

    private boolean exchangeMove(int inMessageID, DicomObject data, String moveDestination)
        throws DicomException, IllegalValueException,  IOException, UnknownUIDException
    {
        // Build DICOM object for command field
        DicomObject commandMsg =  DimseUtil.createMoveRequest(inMessageID,
            mSopClass,
            1,
            moveDestination);

        // Send command and data in the Presentation Context that was established
        // during association
        mAssociation.sendInPresentationContext(mPresentationContextId, commandMsg, data);

        // Wait for response
        DicomObject response;
        Integer status = null;

        // Counts every response received, the final one included: two pending responses followed
        // by a success give 3.
        mSubOperationCounter = 0;
        do{
            response = mAssociation.receiveCommand();
            mSubOperationCounter++;
            status = response.getI(9);
            mDebug.print(mDebugKey, "Move response status = " + status.toString()
                + " [" + mStatusCodes.get(status) + "]");
            // sub operation generates partial response (store response)
            if(PENDING_SUB_OPERATIONS.equals(status)) {
                status = storeMoveResponse(inMessageID, response);
            }
        }
        while (PENDING_SUB_OPERATIONS.equals(status));
        // Any final status but success, including -1 from a failed check, aborts the association;
        // the status is shown in upper-case hex, e.g. 255 as 0xFF.
        if(!SUCCESS.equals(status)) {
            mErrorDetails = "Non successful status in C-MOVE RESPONSE: 0x"
                + Integer.toHexString(status).toUpperCase() + " [" + mStatusCodes.get(status) + "]"
                + ". Aborting association.";
            mDebug.printError(mErrorDetails);
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return false;
        }
        mErrorDetails = "";
        mDebug.print(mDebugKey, "Successful move, " + mSubOperationCounter + " sub-operations completed.");
        return true;
    }

    /**
     * Returns the response status to the loop, or -1 after an abort when a check fails; unlike the
     * find path, no data set is read after a pending response.
     */
    private int storeMoveResponse(int inMessageID, DicomObject response)
        throws IOException, IllegalValueException, DicomException, UnknownUIDException
    {
        mDebug.print(mDebugKey, "*** C-MOVE SUB-OPERATION RESPONSE ***");
        mDebug.print(mDebugKey, "Received commandtype: "
            + DimseUtil.getCommandName(DimseUtil.getCommandType(response)));
        // The response must be a C-MOVE response for SOP class mSopClass answering this message ID;
        // otherwise the association is aborted and -1 stops the loop.
        if (DimseUtil.getCommandType(response) != 32801)
        {
            mDebug.printError("No C-MOVE RESPONSE command field : " + DimseUtil.getCommandType(response)
                + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }
        if (DimseUtil.getAffectedSOPClass(response) != mSopClass)
        {
            mDebug.printError("Affected SOP Class UID in C-MOVE RESPONSE wrong: expecting ["
                + mSopClass
                + "], received ["
                + DimseUtil.getAffectedSOPClass(response) + "]"
                + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }
        if (DimseUtil.getMessageIDBeingRespondedTo(response) != inMessageID)
        {
            mDebug.printError("Message ID in C-MOVE RESPONSE wrong: expecting ["
                + inMessageID + "], received ["
                + DimseUtil.getMessageIDBeingRespondedTo(response) + "]"
                + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }
        return response.getI(9);
    }
}
