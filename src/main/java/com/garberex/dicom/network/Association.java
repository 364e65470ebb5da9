package com.garberex.dicom.network;

import com.garberex.dicom.DicomException;
import com.garberex.dicom.DicomObject;
import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.Jdt;
import com.garberex.dicom.UID;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;
import com.garberex.log.JdtLogger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

/**
 * <p>
 * The basic class of the API, based on stream operations. Its basic
 * functionality is to read and write
 * {@link com.garberex.dicom.DicomObject DicomObject}s over an association with a DICOM server.<br>
 * </p>
 *
 * <p>
 * Note: This class is NOT thread safe.
 * </p>
 */
public class Association {
    /** Flag indicating that a complete command is available */
    private static final int COMMANDSET_RECEIVED = 8;

    /** Flag indicating that a complete dataset is available. */
    private static final int DATASET_RECEIVED = 9;

    /** The values of this constant are returned by the {@link #peek()}. */
    public static final int PDATA_PDU = 10;

    /** The values of this constant are returned by the {@link #peek()}. */
    public static final int RELEASE_REQUEST = 11;

    /** The values of this constant are returned by the {@link #peek()}. */
    public static final int ABORT = 12;

    /** The values of this constant are returned by the {@link #peek()}. */
    public static final int RELEASE_RESPONSE = 13;

    /** The values of this constant are returned by the {@link #peek()}. */
    public static final int ASSOCIATE_REQUEST = 14;

    /** The values of this constant are returned by the {@link #peek()}. */
    public static final int ASSOCIATE_ACKNOWLEDGE = 15;

    /** The values of this constant are returned by the {@link #peek()}. */
    public static final int ASSOCIATE_REJECT = 16;

    /**
     * Value returned by the {@link #getImplementationClassUID()} method if
     * {@link #setImplementationClassUID(String) setImplementationClassUID} is not yet called.
     */
    static String implclassuid = "1.2.826.0.1.3680043.2.60.0.1";

    /**
     * Value returned by the {@link #getImplementationVersionName()} method if
     * {@link #setImplementationVersionName(String) setImplementationVersionName} is not yet called.
     */
    static String implversionname = Jdt.DEFAULT_IMPLEMENTATION_VERSION_NAME;

    /** Title of the called application. */
    private String calledtitle;

    /** Title of the calling application. */
    private String callingtitle;

    /** Maximum PDU size announced by the peer host. */
    private int maxpdusizepeer;

    private InputStream in;

    private OutputStream out;

    private PushbackInputStream pbin;

    private Request request;

    private Acknowledge acknowledge;

    private ByteArrayOutputStream commandout;

    private ByteArrayOutputStream dataout;

    private AssociateRequest arqpdu;

    private AssociateAcknowledgePdu ackpdu;

    private Vector pcritems;

    /**
     * Set by receive() when a PDV with the last-fragment bit arrives. It stays true until the
     * buffered command is taken, so a command completed during an earlier receive() is returned
     * without reading the stream again.
     */
    private boolean LAST_COMMAND = false;

    private boolean LAST_DATA = false;

    /**
     * Overwritten by every PDV item read, so it holds the id from the last item of the last PDU
     * read, not from the first fragment of a message.
     */
    private int pcnumber;

    private boolean sequenceUndefLen = true;

    protected JdtLogger log = Jdt.getJdtLoggerFactory().getJdtLogger(Association.class);

    /**
     * Construct an <code>Association</code> over existing streams.
     *
     * @param in contains incoming bytes of an association
     * @param out receives outgoing bytes from the same association
     */
    public Association(final InputStream in, final OutputStream out) {
        this.in = in;
        this.out = out;
        // All reads go through pbin, because peek() and receiveAssociateResponse() push one byte
        // back into it. Reading from in directly would skip that byte.
        pbin = new PushbackInputStream(in);
        commandout = new ByteArrayOutputStream();
        dataout = new ByteArrayOutputStream();
    }

    /**
     * Sets the Implementation Version Name which will be used in the Association Request Item
     * if this association is a client.
     *
     * @param s the value of Implementation Version Name.
     */
    public void setImplementationVersionName(final String s) {
        // The field is static, so the new value applies to every Association in the JVM. It is
        // only used by sendAssociateRequest().
        Association.implversionname = s;
    }

    /**
     * <p>
     * Gets an Implementation Version Name which will be used in the Association Request Item if
     * this association is a client. It defaults to
     * {@link com.garberex.dicom.Jdt#DEFAULT_IMPLEMENTATION_VERSION_NAME DEFAULT_IMPLEMENTATION_VERSION_NAME}.
     * </p>
     *
     * @return The value of Implementation Version Name
     */
    public String getImplementationVersionName() {
        return Association.implversionname;
    }

    /**
     * Sets the Implementation Class UID which will be used in the Association Request Item if
     * this association is a client.
     *
     * @param s the value of Implementation Class UID.
     */
    public void setImplementationClassUID(final String s) {
        // Static like the version name: this changes the UID sent by all instances afterwards.
        Association.implclassuid = s;
    }

    /**
     * Returns the Implementation Class UID which will be used in the Association Request Item
     * if this association is a client.
     *
     * @return the value of Implementation Class UID.
     */
    public String getImplementationClassUID() {
        return Association.implclassuid;
    }

    /**
     * Set the writing of sequences.
     *
     * @param b if <code>true</code>, sequences are written with undefined length
     */
    public void setSequenceUndefLen(final boolean b) {
        sequenceUndefLen = b;
    }

    /**
     * Returns <code>true</code> if this Association writes sequences with undefined length.
     *
     * @return <code>true</code> if this Association writes sequences with undefined length
     */
    public boolean isSequenceUndefLen() {
        return sequenceUndefLen;
    }

    /**
     * Receives an incoming command.
     *
     * @return object representing the incoming command
     * @throws IOException I/O error has occurred.
     * @throws IllegalValueException the received DicomObject is corrupted.
     * @throws DicomException the command could not be parsed.
     * @throws UnknownUIDException a UID was not found in the UID dictionary.
     */
    public DicomObject receiveCommand() throws IOException,
                                                       IllegalValueException, DicomException, UnknownUIDException {
        final byte[] receivedBytes = receiveCommandAsByteArray();
        if (receivedBytes != null) {
            final DicomObject dobj;
            dobj = new DicomObject();
            // commands are always implicit VR little endian
            dobj.read(new ByteArrayInputStream(receivedBytes),
                      8193, true);
            final Object ignoredObject = null;
            return dobj;
        }
        return null;
    }

    /**
     * Receives an incoming command as a byte array.
     *
     * @return byte array representing the incoming command if it was received. If nothing to
     * receive this method will return null.
     * @throws IOException I/O error has occurred.
     * @throws IllegalValueException the received DicomObject is corrupted.
     */
    public byte[] receiveCommandAsByteArray()
    throws IOException, IllegalValueException {
        // A command completed by an earlier receive() call is already buffered in commandout.
        // Return it without touching the stream.
        if (LAST_COMMAND) {
            final byte[] docbytes = commandout.toByteArray();
            commandout.reset();
            LAST_COMMAND = false;
            return docbytes;
        }
        // If receive() completes a dataset instead, this returns null. The data stays in dataout
        // with LAST_DATA set for the next receiveDataAsByteArray().
        if (receive() == Association.COMMANDSET_RECEIVED) {
            final byte[] docbytes = commandout.toByteArray();
            commandout.reset();
            LAST_COMMAND = false;
            return docbytes;
        }
        return null;
    }

    /**
     * Receives an incoming dataset and creates a <code>DicomObject</code> out of it.
     * The transfer syntax is taken from the acknowledged presentation context of the
     * received data; implicit VR little endian is used if it cannot be determined.
     *
     * @return object representing the incoming dataset
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the received DicomObject is corrupted.
     * @throws DicomException the dataset could not be parsed.
     * @throws UnknownUIDException a UID was not found in the UID dictionary.
     */
    public DicomObject receiveData() throws IOException,
                                                   IllegalValueException, DicomException, UnknownUIDException {
        final byte[] receivedBytes = receiveDataAsByteArray();
        // implicit VR little endian
        int transferSyntax = 8193;
        // The lookup runs even when no bytes were received. pcnumber comes from the last PDV read,
        // by this call or an earlier one.
        final int currentPresentationContext = getCurrentPresentationContext();
        log.debug("current presentation context: " + currentPresentationContext);
        try {
            // acknowledge is set only by sendAssociateResponse() or receiveAssociateResponse().
            // Before either, the implicit VR little endian default is used.
            if (acknowledge != null) {
                // There is no break, so if the Acknowledge lists an id twice, the last entry wins.
                for (int i = 0; i < acknowledge.getPresentationContexts(); i++) {
                    if (currentPresentationContext == acknowledge.getID(i)) {
                        transferSyntax = acknowledge.getTransferSyntax(i).getConstant();
                    }
                }
            }

            log.debug("current transfer syntax: " + UID.getUIDEntry(transferSyntax).getName());
        } catch (Throwable ex) {
            log.debug("could not derive transfer syntax from current pc " + currentPresentationContext +
                      ", trying with ImplicitLittleEndian");
            ex.printStackTrace();
        }
        if (receivedBytes != null) {
            final DicomObject dobj;
            dobj = new DicomObject();
            dobj.read(new ByteArrayInputStream(receivedBytes), transferSyntax, true);
            final Object ignoredObject = null;
            return dobj;
        }
        return null;
    }

    /**
     * Receives an incoming dataset as a byte array.
     *
     * @return byte array representing the incoming dataset. If nothing to receive this method will
     * return null.
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the received DicomObject is corrupted.
     */
    public byte[] receiveDataAsByteArray()
    throws IOException, IllegalValueException {
        // Data completed while waiting for a command (both last bits can come in one PDU) is
        // returned here without reading.
        if (LAST_DATA) {
            final byte[] docbytes = dataout.toByteArray();
            dataout.reset();
            LAST_DATA = false;
            return docbytes;
        }
        // If receive() completes a command set instead, this returns null. The command remains
        // buffered for receiveCommandAsByteArray().
        if (receive() == Association.DATASET_RECEIVED) {
            final byte[] docbytes = dataout.toByteArray();
            dataout.reset();
            LAST_DATA = false;
            return docbytes;
        }
        return null;
    }

    /**
     * Sends accepted or rejected response after association request.
     *
     * @param response Acknowledge, Reject or Abort message
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the value was out of a range of defined values.
     */
    public void sendAssociateResponse(final Response response)
    throws IOException, IllegalValueException {
        // Any other Response type writes nothing.
        if (response instanceof Abort) {
            final Abort a = (Abort) response;
            new AbortPdu(a.getSource(), a.getReason()).write(out);
        } else if (response instanceof Reject) {
            final Reject a = (Reject) response;
            new AssociateRejectPdu(a.getResult(), a.getSource(), a.getReason()).write(out);
        } else if (response instanceof Acknowledge) {
            // Stored so that send() and receiveData() can map presentation context ids to accepted
            // transfer syntaxes.
            acknowledge = (Acknowledge) response;
            ackpdu = new AssociateAcknowledgePdu(acknowledge);
            ackpdu.write(out);
            pcritems = ackpdu.getPresentationContexts();
        }
    }

    /**
     * Sends release response, which should be sent in response to a release request.
     *
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the value was out of a range of defined values.
     */
    public void sendReleaseResponse() throws IOException, IllegalValueException {
        // The PDU is 10 bytes: type 0x06, a reserved byte, length 4, and four reserved zero bytes.
        // DataOutputStream adds no buffering, so the bytes reach out in this order.
        final DataOutputStream doutStr = new DataOutputStream(out);
        // send Release Response PDU
        out.write(0x06);
        out.write(0x00);
        doutStr.writeInt(4);
        doutStr.writeInt(0);
    }

    /**
     * Sends an outgoing command and dataset. The id of a presentation context with accepted status
     * is used. The abstract syntax is specified by its int constant.
     *
     * @param abstractSyntax abstract syntax
     * @param commandObject outgoing command object
     * @param dataObject outgoing data object
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the abstract syntax is not a Meta SOP Class or SOP Class, or a
     * presentation context that (1) is defined in the <code>Request</code> with the same abstract
     * syntax as the parameter given, (2) is not refused in the <code>Acknowledge</code>, could not
     * be found.
     * @throws DicomException the objects could not be written.
     */
    public void send(final int abstractSyntax, final DicomObject commandObject, final DicomObject dataObject)
    throws IOException, IllegalValueException, DicomException {
        // request and acknowledge must both be set, so the association must be negotiated before
        // calling this.
        int pcid = -1;
        final UIDEntry abs = UID.getUIDEntry(abstractSyntax);
        // check if UIDEntry is of type Meta SOP Class or SOP Class
        if ((abs.getType() != 4) && (abs.getType() != 1)) {
            throw new IllegalValueException("first argument should be Meta SOP Class or SOP Class");
        }
        // find a requested presentation context with this abstract syntax that was accepted
        l1:
        for (int i = 0; i < request.getPresentationContexts(); i++) {
            if (request.getAbstractSyntax(i).getConstant() == abstractSyntax) {
                pcid = request.getID(i);
                for (int j = 0; j < acknowledge.getPresentationContexts(); j++) {
                    if (acknowledge.getID(j) == pcid) {
                        if (acknowledge.getResult(j) == 0) {
                            break l1;
                        }
                    }
                }
            }
        }
        if (pcid == -1) { // no presentation context found
            throw new IllegalValueException(
                                            "no accepted presentation context with specified abstract syntax");
        }
        sendInPresentationContext(pcid, commandObject, dataObject);
    }

    /**
     * Sends an outgoing command and dataset in the presentation context with the given id.
     *
     * @param pcid presentation context id
     * @param commandObject outgoing command object
     * @param dataObject outgoing data object
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the presentation context with specified id not present in
     * Acknowledge or the presentation context was not accepted.
     * @throws DicomException the objects could not be written.
     */
    public void send(final byte pcid, final DicomObject commandObject, final DicomObject dataObject)
    throws IOException, IllegalValueException, DicomException {
        sendInPresentationContext((int) pcid, commandObject, dataObject);
    }

    /**
     * Sends an outgoing command and dataset.
     *
     * @param pcid presentation context id
     * @param commandObject outgoing command object
     * @param dataObject outgoing data object
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the presentation context with specified id not present in
     * Acknowledge or the presentation context was not accepted.
     * @throws DicomException the objects could not be written.
     */
    public void sendInPresentationContext(final byte pcid, final DicomObject commandObject, final DicomObject dataObject)
    throws IOException, IllegalValueException, DicomException {
        sendInPresentationContext((int) pcid, commandObject, dataObject);
    }

    /**
     * Sends an outgoing command and dataset.
     *
     * @param pcid presentation context id
     * @param commandObject outgoing command object
     * @param dataObject outgoing data object
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the presentation context with specified id not present in
     * Acknowledge or the presentation context was not accepted.
     * @throws DicomException the objects could not be written.
     */
    public void sendInPresentationContext(final int pcid, final DicomObject commandObject, final DicomObject dataObject)
    throws IOException, IllegalValueException, DicomException {
        // There is no break, so the last Acknowledge entry with this id is the one checked.
        int i = -1;
        for (int j = 0; j < acknowledge.getPresentationContexts(); j++) {
            if (pcid == acknowledge.getID(j)) {
                i = j;
            }
        }

        if (i == -1) {
            throw new IllegalValueException("presentation context with specified id not present in " + "Acknowledge");
        }
        if (acknowledge.getResult(i) != 0) {
            throw new IllegalValueException("not an accepted presentation context");
        }
        final UIDEntry uidentry = acknowledge.getTransferSyntax(i);
        // A null transfer syntax is only logged and the command is still written. Writing a data
        // object calls getConstant() on it.
        if (uidentry == null) {
            log.debug("transfer syntax null");
        }
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final ByteArrayOutputStream bComm = new ByteArrayOutputStream();
        // write the command object as implicit VR Little endian
        PDataOutputStream pdout = new PDataOutputStream(out, maxpdusizepeer, pcid,
                                                        (byte) 1);
        commandObject.write(pdout, false, 8193, sequenceUndefLen);
        pdout.close();
        if (dataObject != null) {
            // if necessary, write the data object as specified
            pdout = new PDataOutputStream(out, maxpdusizepeer, pcid, (byte) 0);
            dataObject.write(pdout, false, uidentry.getConstant(), true); // store data always with undef.length
            pdout.close();
        }
    }

    /**
     * Sends outgoing bytes, for instance those obtained by
     * {@link com.garberex.dicom.DicomObject#getBytes() DicomObject.getBytes()}).
     *
     * @param bytes outgoing bytes from any message
     * @param offset offset in the bytes to be written
     * @param length length of the bytes to be written
     * @param pcid presentation context id
     * @param mch message control header value
     * @throws IOException I/O exception has occurred.
     */
    private void send(final byte[] bytes, int offset, int length, final byte pcid, byte mch)
    throws IOException {
        // A new buffer wraps out on each call and is flushed at the end, so no bytes are left
        // behind in it.
        final BufferedOutputStream bufout = new BufferedOutputStream(out, 8192);
        final DataOutputStream doutstr = new DataOutputStream(bufout);
        int maxlen;
        // Each PDU holds a 4-byte item length, the context id, the control byte and the fragment.
        // The PDU length is therefore fragment + 6. Example: maxpdusizepeer 16384 and length 40000
        // give two full PDUs with 16378-byte fragments, then a last PDU of length 7250 carrying
        // 7244 bytes.
        if (maxpdusizepeer != 0) {
            maxlen = maxpdusizepeer - 6; // 6 bytes used for PDV header
        } else {
            // With no peer limit known, everything goes into a single PDU.
            maxlen = length;
        }
        // write all pdu but not the last one
        while (length > maxlen) {
            doutstr.writeByte(0x04);
            doutstr.writeByte(0x00);
            // PDU length
            doutstr.writeInt(maxpdusizepeer);
            // PDV item length: fragment plus presentation context id and message control header
            doutstr.writeInt(maxpdusizepeer - 4);
            doutstr.writeByte(pcid);
            doutstr.writeByte(mch);
            doutstr.write(bytes, offset, maxlen);
            offset += maxlen;
            length -= maxlen;
        }
        doutstr.writeByte(0x04);
        doutstr.writeByte(0x00);
        // PDU length: 4 bytes item length field + 2 bytes PDV header + fragment
        doutstr.writeInt(length + 6);
        // PDV item length: fragment plus presentation context id and message control header
        doutstr.writeInt(length + 2);
        doutstr.writeByte(pcid);
        // Only the final PDV carries the last-fragment bit. mch is expected to be 0 (data) or 1
        // (command).
        mch += 0x02; // set last fragment bit
        doutstr.writeByte(mch);
        doutstr.write(bytes, offset, length);
        bufout.flush();
    }

    /**
     * Returns the type of the next incoming PDU without consuming it: one of ASSOCIATE_REQUEST,
     * ASSOCIATE_ACKNOWLEDGE, ASSOCIATE_REJECT, PDATA_PDU, RELEASE_REQUEST, RELEASE_RESPONSE or
     * ABORT. This method blocks until a byte can be read. If the end of the stream is reached an
     * IOException is thrown.
     *
     * @return integer specifying the type of the incoming PDU.
     * @throws IllegalValueException PDU type could not be determined.
     * @throws IOException end of stream was reached and no byte could be read.
     */
    public int peek() throws IOException, IllegalValueException {
        // Blocks until one byte arrives. The byte is pushed back before classification, so it
        // stays in the stream even when the type is unknown and an exception is thrown.
        final int b = pbin.read();
        if (b == -1) {
            throw new IOException("end of stream reached");
        }
        pbin.unread(b);
        if (b == 0x01) {
            return Association.ASSOCIATE_REQUEST;
        } else if (b == 0x02) {
            return Association.ASSOCIATE_ACKNOWLEDGE;
        } else if (b == 0x03) {
            return Association.ASSOCIATE_REJECT;
        } else if (b == 0x04) {
            return Association.PDATA_PDU;
        } else if (b == 0x05) {
            return Association.RELEASE_REQUEST;
        } else if (b == 0x06) {
            return Association.RELEASE_RESPONSE;
        } else if (b == 0x07) {
            return Association.ABORT;
        } else {
            throw new IllegalValueException("Unexpected byte read: " + b);
        }
    }

    /**
     * Reads P-DATA-TF PDUs until a complete command set or data set has been received.
     *
     * @return COMMANDSET_RECEIVED or DATASET_RECEIVED
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException a received PDU is not a P-DATA-TF PDU or a PDV header is invalid.
     */
    private int receive() throws IOException, IllegalValueException {
        // Only P-DATA-TF PDUs are accepted here. A release or abort PDU arriving instead causes an
        // exception, so callers use peek() first to handle those.
        final DataInputStream dinstr = new DataInputStream(pbin);
        final DataOutputStream doutstr = new DataOutputStream(out);
        int i;
        int pdutype = 0x04;
        do {
            // read PDV variable list
            i = pbin.read();
            log.debug("incoming PDU");
            log.debug("PDU type: " + i);
            if (i != pdutype) {
                throw new IllegalValueException("first byte of PDATA-PDU not 0x04 but '" + i + "'");
            }
            // The reserved byte is skipped without checking its value.
            dinstr.read(); // = 0x00
            int pdulength = dinstr.readInt();
            log.debug("PDU length: " + pdulength);
            int itemlen;
            byte header_value;
            while (pdulength > 0) {
                itemlen = dinstr.readInt();
                log.debug("item length: " + itemlen);
                // An item needs at least 2 bytes (context id and control byte). It also has to fit
                // in what is left of the PDU after its own 4-byte length field. Example: with
                // pdulength 16384, the largest allowed itemlen is 16380.
                if ((itemlen < 2) || (itemlen > pdulength - 4)) {
                    throw new IllegalValueException("invalid length of PDV item: " + itemlen);
                }
                final int fragmentlen = itemlen - 2;
                // Counts the item plus its length field, so a PDU carrying several PDVs is
                // consumed exactly to 0.
                pdulength -= itemlen + 4;
                pcnumber = dinstr.readUnsignedByte();
                log.debug("presentation context id: " + pcnumber);
                header_value = dinstr.readByte();
                log.debug("header value: " + header_value);

                // Bit 0 of the control byte selects command (1) or data (0), and bit 1 marks the
                // last fragment. Values above 3 are rejected.
                if (header_value == 0x00) {
                    // DATA
                    copyFragment(dinstr, dataout, fragmentlen);
                } else if (header_value == 0x01) {
                    // COMMAND
                    copyFragment(dinstr, commandout, fragmentlen);
                } else if (header_value == 0x02) {
                    // DATA LAST
                    copyFragment(dinstr, dataout, fragmentlen);
                    LAST_DATA = true;
                } else if (header_value == 0x03) {
                    // COMMAND LAST
                    copyFragment(dinstr, commandout, fragmentlen);
                    LAST_COMMAND = true;
                } else {
                    throw new IllegalValueException("illegal value for header " + "of PDV item");
                }
            } // while(pdulength > 0)
            // Checked only after the whole PDU is consumed, so later PDVs in the same PDU are
            // still buffered. If a completed command was already pending when this was called, it
            // returns after the first PDU.
            if (LAST_COMMAND) {
                return Association.COMMANDSET_RECEIVED;
            }
        } while (!LAST_DATA);
        return Association.DATASET_RECEIVED;
    }

    /**
     * Copies a PDV fragment of the given length from the input to the target stream.
     */
    private static void copyFragment(final DataInputStream din, final OutputStream target, int length)
    throws IOException {
        // Reads in chunks of at most 8192 bytes, so a large announced fragment does not allocate a
        // buffer of that size. A length of 0 copies nothing. readFully throws EOFException if the
        // stream ends early.
        final byte[] buf = new byte[Math.min(length, 8192)];
        while (length > 0) {
            final int n = Math.min(length, buf.length);
            din.readFully(buf, 0, n);
            target.write(buf, 0, n);
            length -= n;
        }
    }

    /**
     * Returns the id of the presentation context item of the command or data object that has been
     * read last.
     *
     * @return id of the presentation context item of the command or data object that has been read
     * last.
     */
    public int getCurrentPresentationContext() {
        return pcnumber;
    }

    /**
     * Returns the <code>UIDEntry</code> corresponding to the abstract syntax of the most recently
     * received command set or data set.
     *
     * @return abstract syntax
     * @throws IllegalValueException no abstract syntax found for the most recently received command
     * set or data set.
     */
    public UIDEntry getCurrentAbstractSyntax()
    throws IllegalValueException {
        // request is set by receiveAssociateRequest() or sendAssociateRequest(). Without it this
        // lookup cannot run.
        for (int i = 0; i < request.getPresentationContexts(); i++) {
            if (pcnumber == request.getID(i)) {
                return request.getAbstractSyntax(i);
            }
        }
        throw new IllegalValueException("no abstract syntax in request found for received " +
                                        "presentation context id: " +
                                        pcnumber);
    }

    /**
     * Receives an A-ASSOCIATE-RQ PDU ('Association Request Pdu').
     *
     * @return associate request message
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the PDU the peer sent is not a valid Associate Request Pdu.
     * @throws UnknownUIDException UID was not found in the UID dictionary.
     */
    public Request receiveAssociateRequest()
    throws IOException, UnknownUIDException, IllegalValueException {
        arqpdu = new AssociateRequest();
        arqpdu.read(pbin);
        // The peer's maximum PDU size limits the fragments written by later sends.
        maxpdusizepeer = arqpdu.getRequest().getMaxPduSize();
        request = arqpdu.getRequest();
        return request;
    }

    /**
     * Receives the response to an association request: an A-ASSOCIATE-AC, A-ASSOCIATE-RJ or
     * A-ABORT PDU.
     *
     * @return associate response message
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the type of PDU the peer sent is not an Acknowledge, Reject or
     * Abort Pdu.
     * @throws UnknownUIDException UID was not found in the UID dictionary.
     */
    public Response receiveAssociateResponse()
    throws IOException, UnknownUIDException, IllegalValueException {
        final int i = pbin.read();
        pbin.unread(i);
        if (i == 0x02) {
            ackpdu = new AssociateAcknowledgePdu();
            ackpdu.read(pbin);
            // Only an Acknowledge updates the peer PDU size and the accepted contexts. After a
            // Reject or Abort, the previous values remain.
            maxpdusizepeer = ackpdu.getAcknowledge().getMaxPduSize();
            pcritems = ackpdu.getPresentationContexts();
            acknowledge = ackpdu.getAcknowledge();
            return ackpdu.getAcknowledge();
        } else if (i == 0x03) {
            final AssociateRejectPdu ardjpdu = new AssociateRejectPdu();
            ardjpdu.read(pbin);
            return ardjpdu.toReject();
        } else if (i == 0x07) {
            final AbortPdu abrtpdu = new AbortPdu();
            abrtpdu.read(pbin);
            return abrtpdu.getAbort();
        } else {
            throw new IllegalValueException("first byte of PDATA-PDU not 0x04 but '" + i + "'");
        }
    }

    /**
     * Sends an A-ASSOCIATE-RQ ('Association Request')
     *
     * @param req association request message
     * @throws IOException I/O error has ocurred.
     * @throws IllegalValueException the request could not be encoded.
     */
    public void sendAssociateRequest(final Request req) throws IOException, IllegalValueException {
        request = req;
        // The shared implementation values are written into the caller's Request object before
        // encoding.
        request.setImplementationClassUID(implclassuid);
        request.setImplementationVersionName(implversionname);
        arqpdu = new AssociateRequest(request);
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        final DataOutputStream doutstr = new DataOutputStream(bout);
        // The PDU is encoded in memory first so that it reaches out in a single write call.
        arqpdu.write(doutstr);
        // send bytes but do not use buffered output stream
        out.write(bout.toByteArray());
    }

    /**
     * Sends release request pdu.
     *
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the value was out of a range of defined values.
     */
    public void sendReleaseRequest() throws IOException, IllegalValueException {
        final DataOutputStream doutstr = new DataOutputStream(out);
        // send Release Request PDU
        out.write(0x05);
        out.write(0x00);
        doutstr.writeInt(4);
        doutstr.writeInt(0);
    }

    /**
     * Receives release request pdu.
     *
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the type of PDU the peer sent is not a Release Request.
     */
    public void receiveReleaseRequest() throws IOException, IllegalValueException {
        final DataInputStream dinstr = new DataInputStream(pbin);
        final int i = pbin.read();
        // Only the type byte is validated. The reserved byte, the length and the reserved field
        // are read and discarded.
        if (i != 0x05) {
            throw new IllegalValueException("wrong first byte for expected Release Request: " + i);
        }
        pbin.read(); // = 0x00
        dinstr.readInt(); // = 4
        dinstr.readInt(); // = 0
    }

    /**
     * Receives release response pdu.
     *
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the type of PDU the peer sent is not a Release Response.
     */
    public void receiveReleaseResponse() throws IOException, IllegalValueException {
        final DataInputStream dinstr = new DataInputStream(pbin);
        final int i = pbin.read();
        // Only the type byte is validated. The remaining nine bytes are consumed without checks.
        if (i != 0x06) {
            throw new IllegalValueException("wrong first byte for expected Release Response: " + i);
        }
        pbin.read(); // = 0x00
        dinstr.readInt(); // = 4
        dinstr.readInt(); // = 0
    }

    /**
     * Sends an abort to the peer host. The exact meaning of the parameters
     * <code>source</code> and <code>reason</code> are specified in the DICOM standard.
     *
     * @param source source of abort
     * @param reason abort reason
     * @throws IOException I/O exception has occurred.
     */
    public void sendAbort(final int source, final int reason) throws IOException {
        new AbortPdu(source, reason).write(out);
    }

    /**
     * Receives an A-ABORT PDU ('Abort Pdu'). This method should be used after a previous peek
     * operation on the input stream said that the first byte is 0x07.
     *
     * @return abort message
     * @throws IOException I/O exception has occurred.
     * @throws IllegalValueException the PDU the peer sent is not a valid Abort Pdu.
     */
    public Abort receiveAbort() throws IllegalValueException, IOException {
        final AbortPdu abortpdu = new AbortPdu();
        // Reads from pbin so that a byte pushed back by peek() is part of the PDU read.
        abortpdu.read(pbin);
        return abortpdu.getAbort();
    }
}
