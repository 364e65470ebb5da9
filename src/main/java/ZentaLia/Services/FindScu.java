/*
 * Runs a C-FIND query over one association and gathers every matching data set the remote node
 * returns. findPatients opens the association, exchangeFind sends the request and loops over
 * pending responses, and storeFindResponse checks each response and appends its data set to
 * mFoundDicomObjectList, the list the caller gets back. That list and mMaxNumberReached are
 * instance state shared by these methods and reset at the start of each search. A result limit
 * makes the query end early with an abort instead of a normal release.
 */
package ZentaLia.Services;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.Abort;
import com.garberex.dicom.network.DimseUtil;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SCU (Service Class User) that runs C-FIND queries against a remote
 * DICOM node.
 */
public class FindScu extends Scu
{
    private static final String mDebugKey= "FindScu";

    /**
     * Results of the last search: null before any search, after clearSearchResults and after an
     * exception; a new list is made per search, and it still holds partial results when
     * findPatients returns null.
     */
    public ArrayList mFoundDicomObjectList;

    private boolean mMaxNumberReached = false;

    // Constructor
    public FindScu(String ipaddress, int port, String localAETitle,
            String remoteAETitle) {
        super(ipaddress, port, localAETitle, remoteAETitle);
        mFoundDicomObjectList = null;
    }

    public FindScu(DicomConnectionParameters connection)
    {
        super(connection);
        mFoundDicomObjectList = null;
    }

    public void clearSearchResults()
    {
        mFoundDicomObjectList = null;
    }

    public List findPatients(DicomObject data) {
        return findPatients(data, -1);
    }

    /**
     * A max of -1 means no limit. The limit is checked only after a response arrives, so max 0 or
     * any other negative value aborts after the first response; e.g. max 3 with five pending
     * matches stores three, aborts and returns those three.
     */
    public List findPatients(DicomObject data, int max) {

        if (max == -1)
            max = Integer.MAX_VALUE;

        try
        {
            //Instantiate objects
            mFoundDicomObjectList = new ArrayList();
            mMaxNumberReached = false;

            if (!associate(4135)) return null;
            if (!exchangeFind(mMessageId, data, max)) return null;
            // The association was already aborted and closed when the limit was hit
            if (mMaxNumberReached) return mFoundDicomObjectList;
            if (!release()) return null;
        }
        catch(IOException e)
        {
            // Each checked failure resets the results and is rethrown unchecked, keeping the
            // original stack trace so the log points to where it failed.
            mFoundDicomObjectList = null;
            RuntimeException unchecked = new RuntimeException(e.toString());
            unchecked.setStackTrace(e.getStackTrace());
            throw unchecked;
        }
        catch(IllegalValueException e)
        {
            mFoundDicomObjectList = null;
            RuntimeException unchecked = new RuntimeException(e.toString());
            unchecked.setStackTrace(e.getStackTrace());
            throw unchecked;
        }
        catch(DicomException e)
        {
            mFoundDicomObjectList = null;
            RuntimeException unchecked = new RuntimeException(e.toString());
            unchecked.setStackTrace(e.getStackTrace());
            throw unchecked;
        }
        catch (UnknownUIDException e)
        {
            mFoundDicomObjectList = null;
            RuntimeException unchecked = new RuntimeException(e.toString());
            unchecked.setStackTrace(e.getStackTrace());
            throw unchecked;
        }
        return mFoundDicomObjectList; //everything went ok
    }

    private boolean exchangeFind(final int inMessageID,
        DicomObject data, int max)
        throws DicomException, IllegalValueException,  IOException, UnknownUIDException
    {
        // Build DICOM object for command field
        DicomObject commandMsg =  DimseUtil.createFindRequest(
            new Integer (inMessageID),
            new Integer (4135),
            new Integer (1));

        // Send command and data in the Presentation Context that was established
        // during association
        mAssociation.sendInPresentationContext(mPresentationContextId, commandMsg, data);
        // Responses are read until the status is neither pending variant; each pending one carries
        // a data set, and storeFindResponse's return replaces status, so -1 from a failed check
        // ends the loop.
        Integer status = null;
        do{
            DicomObject response = mAssociation.receiveCommand();
            status = new Integer(response.getI(9));
            mDebug.print(mDebugKey, "Find response status = " + status.toString()
                + " [" + mStatusCodes.get(status) + "]");
            if(hasPendingSubOperations(status)) {
                status = new Integer(storeFindResponse(inMessageID, response));
            }
            // Checked after every response, including the final one, so reaching the limit wins
            // over the normal end; the abort plus close here is why findPatients skips release.
            if(mFoundDicomObjectList.size() >= max) {
                mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
                mMaxNumberReached = true;
                mDebug.print(mDebugKey, "Max number of search results " + max + " has been reached. Aborting prematurely.");
                close();
                return true;
            }
        }
        while(hasPendingSubOperations(status));

        // Any final status other than success, including -1 from a failed check, aborts the
        // association and reports false with mErrorDetails set.
        if(!SUCCESS.equals(status))
        {
            mErrorDetails = "Non succesful status in C-FIND RESPONSE: " + status.toString()
                + " [" + mStatusCodes.get(status) + "]"
                + ". Aborting association.";
            mDebug.printError(mErrorDetails);
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return false;
        }
        mErrorDetails = "";
        return true;
    }

    private boolean hasPendingSubOperations(Integer status)
    {
        return PENDING_SUB_OPERATIONS.equals(status)
            || PENDING_SUB_OPERATIONS_WITH_WARNING.equals(status);
    }


    /**
     * Validates one pending response against the request: command type 32800, affected SOP class
     * 4135 and the message ID that was sent. Only when all three match is the following data set
     * read and stored; a mismatch aborts and returns -1, which is not a pending status, so the
     * receive loop stops.
     */
    private int storeFindResponse(int inMessageID, DicomObject response)
        throws IOException, IllegalValueException, DicomException, UnknownUIDException
    {
        mDebug.print(mDebugKey, "*************** C-FIND COMMAND RESPONSE ****************");
        mDebug.print(mDebugKey, "Received commandtype: "
            + DimseUtil.getCommandName(DimseUtil.getCommandType(response)));
        if (DimseUtil.getCommandType(response) != 32800)
        {
            mDebug.printError("No C-FIND RESPONSE command field : " + DimseUtil.getCommandType(response)
                    + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }
        if (DimseUtil.getAffectedSOPClass(response) != 4135)
        {
            mDebug.printError("Affected SOP Class UID in C-FIND RESPONSE wrong: expecting ["
                    + 4135 + "], received ["
                    + DimseUtil.getAffectedSOPClass(response) + "]"
                    + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }
        if (DimseUtil.getMessageIDBeingRespondedTo(response) != inMessageID)
        {
            mDebug.printError("Message ID in C-FIND RESPONSE wrong: expecting ["
                    + inMessageID + "], received ["
                    + DimseUtil.getMessageIDBeingRespondedTo(response) + "]"
                    + ". Aborting association");
            mAssociation.sendAbort(Abort.DICOM_UL_SERVICE_USER, Abort.REASON_NOT_SPECIFIED);
            return -1;
        }
        DicomObject found = mAssociation.receiveData();
        mDebug.print(mDebugKey, "**************** RECEIVED FIND DATA ********************\n"
                + found.toString());

        mFoundDicomObjectList.add(found);

        // The status is read again from the response, which keeps exchangeFind's loop going while
        // it is pending.
        return response.getI(9);
    }

}
