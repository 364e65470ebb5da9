/*
 * Sends DICOM print management requests (get, create, set, action and delete) over the association
 * held by Scu and turns each reply into a DimseMessage. Each request method builds a command with
 * DimseUtil and goes through sendRequest, which sends it, reads the reply command, checks its
 * status and then reads a data set unless the reply says there is none. Statuses listed in the
 * constructor's warning codes are stored as DimseException warnings and the call goes on; any
 * other status except success throws. A film session is created first, its UID is passed to
 * createFilmBox, and the film box reply data is passed to setImageBox.
 */
package ZentaLia.Print;

import ZentaLia.Services.DimseException;
import ZentaLia.Services.DimseMessage;
import ZentaLia.Services.Scu;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UID;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.dicom.network.DimseUtil;
import com.garberex.dicom.tools.Sequences;
import com.syrobex.datamodels.dicom.DicomConnectionParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrintManagementScu extends Scu {
    /**
     * Grows with each warning status over all calls on this instance and is not cleared here;
     * getWarnings hands out copies.
     */
    private List mWarnings = new ArrayList();

    /**
     * A private copy of the caller's list, so later changes to that list do not change which
     * statuses count as warnings. Entries are matched with equals against an Integer status, so
     * they must be Integer objects.
     */
    private final List mWarningStatusCodes = new ArrayList();

    /**
     * @param warningStatusCodes List of allowed Integer warning status codes that will not abort print job
     */
    public PrintManagementScu(final DicomConnectionParameters params, final List warningStatusCodes) {
        super(params);
        // A null list fails here with a NullPointerException from addAll.
        mWarningStatusCodes.addAll(warningStatusCodes);
    }

    public boolean associate() throws IOException, IllegalValueException, UnknownUIDException {
        return associate(12292);
    }

    @Override
    public boolean release() throws IOException, IllegalValueException {
        return super.release();
    }

    // ****************** Printer methods **************************

    /**
     * @return DimseMessage with printer status information
     */
    public DimseMessage getPrinter() throws DicomException, IllegalValueException, IOException,
            UnknownUIDException, DimseException {
        Integer sopClassId = new Integer(4115);
        Integer messageId = new Integer(mMessageId);
        // The printer is addressed by a fixed instance UID from the library's UID table, so no
        // earlier request is needed before calling getPrinter.
        final String sopInstanceUid = UID.getUIDEntry(16387).getValue();
        DicomObject command = DimseUtil.createNGetRequest(messageId, sopClassId, sopInstanceUid, null);

        mDebug.printTrace("Getting Printer Status:");
        return sendRequest(new DimseMessage(command, null));
    }

    // ****************** Film Session methods **************************

    public DimseMessage createFilmSession(Map sessionAttributes) throws DicomException,
            IllegalValueException, IOException, UnknownUIDException, DimseException {
        Integer filmSessionModuleId = new Integer(4108);
        // Passes null where an instance UID would go; DicomPrintJobController then uses the
        // reply's affected instance UID as the session UID.
        DicomObject command = DimseUtil.createCreateRequest(new Integer(mMessageId), filmSessionModuleId,
                null, true);
        DicomObject attributes = new DicomObject();
        // Entries from the configuration map become the data set sent with the command.
        copyAttributeValues(attributes, sessionAttributes);

        mDebug.printTrace("Create Film Session:");
        return sendRequest(new DimseMessage(command, attributes));
    }

    public DimseMessage createFilmBox(String sessionInstance, Map filmBoxAttributes) throws DicomException,
            IllegalValueException, IOException, UnknownUIDException, DimseException {
        Integer filmBoxModuleId = new Integer(4109);
        DicomObject command = DimseUtil.createCreateRequest(new Integer(mMessageId), filmBoxModuleId,
                null, true);
        DicomObject attributes = new DicomObject();
        copyAttributeValues(attributes, filmBoxAttributes);
        // Reference the owning film session
        Sequences seqTool = new Sequences(attributes);
        // Item 0 of sequence 725 holds the class UID under element 115 and the session instance
        // UID under element 116. The class UID comes from entry 4108, the same number used as the
        // film session class id.
        seqTool.set(725, 0, 115, UID.getUIDEntry(4108).getValue());
        seqTool.set(725, 0, 116, sessionInstance);

        DimseMessage sendingMessage = new DimseMessage(command, attributes);
        mDebug.printTrace("Create Film Box:");
        return sendRequest(sendingMessage);
    }

    public DimseMessage setImageBox(DicomObject filmBox, int imageNum, DicomObject imageAttributes)
            throws DicomException, IllegalValueException, IOException, UnknownUIDException,
            DimseException {
        Sequences seqTool = new Sequences(filmBox);
        // The image box UID is element 116 of item imageNum in sequence 726, so filmBox must be
        // the film box reply data and imageNum a zero-based index into it.
        String imageBoxUid = seqTool.getS(726, imageNum, 116);

        Integer setModuleId = new Integer(4110);
        DicomObject command = DimseUtil.createSetRequest(new Integer(mMessageId), setModuleId, imageBoxUid);

        // Image box positions are 1-based
        imageAttributes.set(729, new Integer(imageNum + 1));

        mDebug.printTrace("Set image data into image box " + imageNum + ":");
        return sendRequest(new DimseMessage(command, imageAttributes));
    }

    /**
     * @param filmBoxUid The instance uid of the item to print
     */
    public DimseMessage printFilmBox(String filmBoxUid) throws DicomException, IllegalValueException,
            IOException, UnknownUIDException, DimseException {
        mDebug.printTrace("Printing Film Box " + filmBoxUid);
        // Film box and film session prints share one action and differ only in the class id, 4109
        // or 4108, which is also used to create them.
        return print(4109, filmBoxUid);
    }

    /**
     * @param sessionUid The instance uid of the item to print
     */
    public DimseMessage printFilmSession(String sessionUid) throws DicomException,
            IllegalValueException, IOException, UnknownUIDException, DimseException {
        mDebug.printTrace("Printing Film Session " + sessionUid);
        return print(4108, sessionUid);
    }

    /**
     * @param boxOrSessionCommand The class id indicating box or session
     * @param instanceUid The instance uid of the item to print
     */
    private DimseMessage print(final int boxOrSessionCommand, final String instanceUid)
            throws DicomException, IllegalValueException,
            IOException, UnknownUIDException, DimseException {
        // Action id 1 is sent with no data set, for both box and session.
        Integer printActionId = new Integer(1);
        DicomObject command = DimseUtil.createActionRequest(new Integer(mMessageId),
                new Integer(boxOrSessionCommand), instanceUid, false, printActionId);

        return sendRequest(new DimseMessage(command, null));
    }

    public DimseMessage deleteFilmSession(String filmSessionUid) throws DicomException,
            IllegalValueException, IOException, UnknownUIDException, DimseException {
        Integer filmSessionClassId = new Integer(4108);
        DicomObject command = DimseUtil.createDeleteRequest(new Integer(mMessageId), filmSessionClassId,
                filmSessionUid);

        mDebug.printTrace("Closing session:");
        return sendRequest(new DimseMessage(command, null));
    }

    public void deleteFilmBox(String filmBox) throws DicomException, IllegalValueException, IOException,
            UnknownUIDException, DimseException {

        // The reply is read and its status is checked like any other request, but the resulting
        // DimseMessage is dropped.
        Integer filmBoxClassId = new Integer(4109);
        DicomObject command = DimseUtil.createDeleteRequest(new Integer(mMessageId), filmBoxClassId,
                filmBox);

        mDebug.printTrace("Deleting the film box:");
        sendRequest(new DimseMessage(command, null));
    }

    public List getWarnings() {
        // Returns a copy, so callers cannot add to or clear the recorded warnings.
        return new ArrayList(mWarnings);
    }

    private DimseMessage sendRequest(DimseMessage messageToSend) throws DicomException, IOException,
            IllegalValueException, UnknownUIDException, DimseException {
        mDebug.printTrace(messageToSend.toString());
        // Each call waits for its own reply before it returns, so replies are matched to requests
        // only by their order on the association.
        mAssociation.sendInPresentationContext(mPresentationContextId, messageToSend.getHeader(),
                messageToSend.getData());
        DicomObject receivedResponse = mAssociation.receiveCommand();
        // The status is element 9 of the reply command, cast to Integer; any other type there ends
        // in a ClassCastException.
        Integer status = (Integer) receivedResponse.get(9);
        mDebug.printTrace("Response status: " + status);
        // The status is checked before the data set is read, so a failing status throws while any
        // reply data set is still unread.
        handleUnsuccessfulStatus(messageToSend, status);

        DimseMessage response = constructResponse(receivedResponse);

        mDebug.printTrace(response.toString());
        return response;
    }

    private DimseMessage constructResponse(DicomObject receivedResponse) throws IOException,
            IllegalValueException, DicomException, UnknownUIDException {
        DicomObject response = receivedResponse;

        DicomObject data;
        Integer datasetType = (Integer) response.get(8);
        // Only an explicit no-data marker skips receiveData; a missing element 8 (null) is treated
        // as data present.
        boolean noData = datasetType != null && DATASET_TYPE_NO_DATA.equals(datasetType);
        if (noData) {
            data = null;
        } else {
            data = mAssociation.receiveData();
        }

        return new DimseMessage(response, data);
    }

    /**
     * Records configured warning statuses as warnings and throws a DimseException for any other
     * status that is not success.
     */
    private void handleUnsuccessfulStatus(final DimseMessage message, final Integer status)
            throws DimseException {
        // The warning list is checked first, so a listed status is recorded even if it equals
        // SUCCESS. A null status matches neither SUCCESS nor, unless the list holds null, a
        // warning code, and so throws.
        if (mWarningStatusCodes.contains(status)) {
            mWarnings.add(new DimseException(message, status));
        } else if (!SUCCESS.equals(status)) {
            throw new DimseException(message, status);
        }
    }

    /**
     * Copies all of the values in <code>source</code> into <code>dest</code>.
     *
     * @param dest The dicom object to copy the values into
     * @param source The attributes to copy
     * @throws DicomException
     */
    private void copyAttributeValues(DicomObject dest, Map source) throws DicomException {
        for (Iterator i = source.keySet().iterator(); i.hasNext();) {
            // Keys must be Integer tag numbers, or the cast throws a ClassCastException; each
            // value is passed to set unchanged.
            final Integer attrTagNum = (Integer) i.next();
            final Object value = source.get(attrTagNum);
            dest.set(attrTagNum.intValue(), value);
        }
    }
}
