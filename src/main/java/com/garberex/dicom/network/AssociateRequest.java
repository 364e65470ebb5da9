/*
 * Converts an association request between a Request object and its PDU form. The Request
 * constructor builds the item tree: an application context item, one presentation context item per
 * requested context, and a user information item with its sub-items. write then serialises that
 * tree, using getPduLength for the length field. read parses the wire form into the same fields
 * and finally calls buildRequest, which rebuilds a Request from them. presentationContexts and
 * userInformation are the state that both directions share.
 */
package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UIDEntry;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.util.Vector;

class AssociateRequest {

    private int pduType = 0x01;

    /**
     * read overwrites this with the received value; write emits version 1 directly.
     */
    private char protocolVersion = 0x01;

    String calledTitle;

    String callingTitle;

    ApplicationContextItem applicationContext;

    /**
     * Holds PresentationContextItem objects, in request order when built from a Request and in
     * wire order after read.
     */
    Vector presentationContexts;

    UserInformationItem userInformation;

    /**
     * Supplied to the Request constructor or rebuilt by read through buildRequest; it stays null
     * after the no-argument constructor until read completes.
     */
    Request request;

    /**
     * Used before read; only the context list is created here, and read or the setters fill in the
     * other items.
     */
    public AssociateRequest() {
        presentationContexts = new Vector();
    }

    public AssociateRequest(Request request) throws IllegalValueException {
        this.request = request;
        calledTitle = request.getCalledTitle();
        callingTitle = request.getCallingTitle();
        presentationContexts = new Vector();
        applicationContext = new ApplicationContextItem();
        // Builds one presentation context per index, keeping the transfer syntaxes in the order
        // the request lists them.
        for (int i = 0; i < request.getPresentationContexts(); i++) {
            //build the abstractSyntax
            UIDEntry abstractSyntaxName = request.getAbstractSyntax(i);
            AbstractSyntax abstractSyntax = new AbstractSyntax(abstractSyntaxName);
            //build transfersyntaxitems
            Vector transferSyntaxItems = new Vector();
            for (int j = 0; j < request.getTransferSyntaxes(i); j++)
                transferSyntaxItems.addElement(new TransferSyntaxItem(request.getTransferSyntax(i, j)));
            //build presentationcontext
            PresentationContextItem presentationContext = new PresentationContextItem(request.getID(i), abstractSyntax, transferSyntaxItems);
            //finally add the presentationcontext
            presentationContexts.addElement(presentationContext);
        }
        // Sub-items are added in a fixed order: maximum PDU length, implementation class UID,
        // version name, then role selections, extended negotiations and asynchronous operations.
        userInformation = new UserInformationItem();
        //create the useritemitems
        MaxPduLengthItem maxPduLengthItem = new MaxPduLengthItem(request.getMaxPduSize());
        ImplementationClassUid implementationClassUid = new ImplementationClassUid(request.getImplementationClassUID());
        ImplementationVersionNameItem implementationVersionNameItem = new ImplementationVersionNameItem(request.getImplementationVersionName());
        //add the useritemitems
        userInformation.addSubItem(maxPduLengthItem);
        userInformation.addSubItem(implementationClassUid);
        userInformation.addSubItem(implementationVersionNameItem);
        //handle roleselectionitem
        for (int i = 0; i < request.getRoles(); i++) {
            UIDEntry abstractSyntaxUid = request.getAbstractSyntaxForRole(i);
            int scu = request.getScuRole(abstractSyntaxUid.getConstant());
            int scp = request.getScpRole(abstractSyntaxUid.getConstant());
            //when scu or scp has the default, do not send any information for them
            if (scu != -1 && scp != -1) {
                RoleSelection roleSelection = new RoleSelection(abstractSyntaxUid, scu, scp);
                userInformation.addSubItem(roleSelection);
            }
        }
        //add extended negotiation
        for (int i = 0; i < request.getPresentationContexts(); i++) {
            byte extendedNegotiationData[] = request.getExtendedNegotiationData(i);
            if (extendedNegotiationData != null) {
                UIDEntry abstractSyntax = request.getAbstractSyntax(i);
                ExtendedNegotiationItem extendedNegotiationItem = new ExtendedNegotiationItem(abstractSyntax, extendedNegotiationData);
                userInformation.addSubItem(extendedNegotiationItem);
            }
        }
        ExtendedNegotiation extendedNegotiations[] = request.getExtendedNegotiations();
        if (extendedNegotiations != null) {
            for (int i = 0; i < extendedNegotiations.length; i++) {
                ExtendedNegotiationItem extendedNegotiationItem = new ExtendedNegotiationItem(extendedNegotiations[i].getAbstractSyntax(), extendedNegotiations[i].getData());
                userInformation.addSubItem(extendedNegotiationItem);
            }
        }
        //handle asyncoperations: only send when different from the default
        if (request.getMaxOperationsInvoked() != 1 || request.getMaxOperationsPerformed() != 1) {
            AsyncOperations asyncOperations = new AsyncOperations();
            asyncOperations.setMaxOperationsInvoked(request.getMaxOperationsInvoked());
            asyncOperations.setMaxOperationsPerformed(request.getMaxOperationsPerformed());
            userInformation.addSubItem(asyncOperations);
        }
    }

    /**
     * Returns null for an instance made with the no-argument constructor until read has run.
     */
    public Request getRequest() throws IllegalValueException {
        return request;
    }

    /**
     * Reverses the constructor: it rebuilds a Request from the parsed items and assumes read has
     * set userInformation. Sub-items are dispatched by class, and any other item class is skipped.
     */
    private void buildRequest() {
        request = new Request();
        request.setCalledTitle(calledTitle);
        request.setCallingTitle(callingTitle);
        Vector subItems = userInformation.getSubItems();
        // Contexts must be added before the sub-item loop, because the extended negotiation branch
        // looks them up at 262.
        for (int i = 0; i < presentationContexts.size(); i++) {
            PresentationContextItem presentationContextItem = (PresentationContextItem) presentationContexts.elementAt(i);
            Vector transferSyntaxItems = presentationContextItem.getTransferSyntaxItems();
            UIDEntry abstractSyntax = presentationContextItem.getAbstractSyntaxItem().getAbstractSyntax();
            // Holds this context's transfer syntax UIDs, in item order.
            UIDEntry presentationContextIDs[] = new UIDEntry[transferSyntaxItems.size()];
            for (int j = 0; j < transferSyntaxItems.size(); j++) {
                TransferSyntaxItem transferSyntaxItem = (TransferSyntaxItem) transferSyntaxItems.elementAt(j);
                presentationContextIDs[j] = transferSyntaxItem.getUidEntry();
            }
            request.addPresentationContext(presentationContextItem.getContextId(), abstractSyntax, presentationContextIDs);
        }
        Vector extendedNegotiationList = new Vector();
        for (int i = 0; i < subItems.size(); i++) {
            PduItem pduItem = (PduItem) subItems.elementAt(i);
            if (pduItem instanceof ImplementationClassUid) {
                request.setImplementationClassUID(((ImplementationClassUid) pduItem).getUid());
            } else if (pduItem instanceof ImplementationVersionNameItem) {
                request.setImplementationVersionName(((ImplementationVersionNameItem) pduItem).getVersionName());
            } else if (pduItem instanceof MaxPduLengthItem) {
                request.setMaxPduSize(((MaxPduLengthItem) pduItem).getMaxPduLength());
            } else if (pduItem instanceof RoleSelection) {
                RoleSelection roleSelection = (RoleSelection) pduItem;
                try {
                    request.setScuScpRoleSelection(roleSelection.getAbstractSyntax().getConstant(), roleSelection.getScuRole(), roleSelection.getScpRole());
                } catch (IllegalValueException e) {
                    // A rejected role selection is printed and skipped, so the rest of the items
                    // are still applied.
                    e.printStackTrace(System.err);
                }
            } else if (pduItem instanceof AsyncOperations) {
                AsyncOperations asyncOperations = (AsyncOperations) pduItem;
                request.setMaxOperationsInvoked(asyncOperations.getMaxOperationsInvoked());
                request.setMaxOperationsPerformed(asyncOperations.getMaxOperationsPerformed());

            } else if (pduItem instanceof ExtendedNegotiationItem) {
                ExtendedNegotiationItem extendedNegotiationItem = (ExtendedNegotiationItem) pduItem;
                UIDEntry abstractSyntax = extendedNegotiationItem.getAbstractSyntax();
                for (int j = 0; j < request.getPresentationContexts(); j++) {
                    // Matches on the UID string rather than on the entry object, because read
                    // creates a new placeholder entry for each unknown UID.
                    if ((request.getAbstractSyntax(j)).getValue().equals(abstractSyntax.getValue())) request.setExtendedNegotiationData(j, extendedNegotiationItem.getData());
                }
                ExtendedNegotiation extendedNegotiation = new ExtendedNegotiation();
                extendedNegotiation.setAbstractSyntax(extendedNegotiationItem.getAbstractSyntax());
                extendedNegotiation.setData(extendedNegotiationItem.getData());
                extendedNegotiationList.add(extendedNegotiation);
            }
        }
        // Gives an empty array rather than null when no extended negotiation item was received.
        ExtendedNegotiation extendedNegotiations[] = new ExtendedNegotiation[extendedNegotiationList.size()];
        for (int i = 0; i < extendedNegotiationList.size(); i++)
            extendedNegotiations[i] = (ExtendedNegotiation) extendedNegotiationList.elementAt(i);
        request.setExtendedNegotiations(extendedNegotiations);
    }

    public String getCalledTitle() {
        return calledTitle;
    }

    public String getCallingTitle() {
        return callingTitle;
    }

    public ApplicationContextItem getApplicationContext() {
        return applicationContext;
    }

    public Vector getPresentationContexts() {
        return presentationContexts;
    }

    public UserInformationItem getUserInformation() {
        return userInformation;
    }

    public void setApplicationContext(ApplicationContextItem item) {
        applicationContext = item;
    }

    public void setUserInformation(UserInformationItem item) {
        userInformation = item;
    }

    public void addPresentationContext(PresentationContextItem item) {
        presentationContexts.addElement(item);
    }

    /**
     * Returns the full PDU size, header included. The fixed part is 2 (type and reserved) + 4
     * (length) + 2 (version) + 2 (reserved) + 16 + 16 (titles) + 32 (reserved) = 74 bytes, and the
     * item lengths are added to it.
     */
    public int getPduLength() {
        int length = 0;
        //calculate common pdu contents length
        length = length + 2 + 4 + 2 + 2 + 16 + 16 + 32;
        //calculate application context item length
        length += applicationContext.getLength();
        //calculate all presentation context item lengths
        for (int i = 0; i < presentationContexts.size(); i++)
            length += ((PresentationContextItem) presentationContexts.elementAt(i)).getLength();
        //calculate user information item length
        length += userInformation.encodedLength();
        return length;
    }

    public void write(OutputStream out) throws IOException {
        // out and dout write straight through to the same stream, so the bytes keep the order of
        // the calls.
        DataOutputStream dout = new DataOutputStream(out);

        out.write(pduType);
        out.write(0x00);
        // The length field leaves out the six-byte header; a PDU of only the 74 fixed bytes would
        // give 68.
        dout.writeInt(getPduLength() - 6);
        dout.writeChar(0x01);
        dout.writeChar(0x00);

        //write calledTitle
        out.write(calledTitle.getBytes());
        //pad with spaces up to 16 bytes
        for (int i = 0; i < 16 - calledTitle.length(); i++)
            out.write(0x20);

        //write callingtitle
        out.write(callingTitle.getBytes());
        //pad with spaces up to 16 bytes
        for (int i = 0; i < 16 - callingTitle.length(); i++)
            out.write(0x20);

        //write reserved3
        out.write(new byte[32]);
        //write application context
        applicationContext.write(dout);
        //write presentation context items
        for (int i = 0; i < presentationContexts.size(); i++)
            ((PresentationContextItem) presentationContexts.elementAt(i)).write(dout);
        // The user information item is written last, after every presentation context.
        userInformation.write(dout);
    }

    public void read(InputStream in) throws IOException, IllegalValueException, UnknownUIDException {
        // The pushback wrapper lets the item-type byte read at 382 be returned, so each item's own
        // read sees and checks its type byte.
        PushbackInputStream pin = new PushbackInputStream(in);
        DataInputStream din = new DataInputStream(pin);
        int pduLength;
        if (din.read() != pduType) throw new IllegalValueException("PDU-type field of Associate Request PDU not " + pduType);
        din.read();
        pduLength = din.readInt();
        protocolVersion = din.readChar();
        // The declared length counts the bytes after the length field, so each field read is
        // subtracted until only item bytes remain.
        pduLength = pduLength - 2;
        din.readChar();
        byte title[] = new byte[16];
        //read calledTitle
        din.readFully(title);
        calledTitle = new String(title);
        // trim removes the space padding that write adds to the 16-byte titles.
        calledTitle = calledTitle.trim();
        //read callingTitle
        din.readFully(title);
        callingTitle = new String(title);
        callingTitle = callingTitle.trim();
        //read reserved3
        din.readFully(new byte[32]);
        // Subtracts the 2 reserved bytes, the two 16-byte titles and the 32 reserved bytes: 66
        // bytes, or 68 with the version.
        pduLength = pduLength - 32 - 16 - 16 - 2;
        // The parsed item is kept in the applicationContext field and its byte count is subtracted.
        applicationContext = new ApplicationContextItem();
        int charsRead = applicationContext.read(din);
        pduLength = pduLength - charsRead;
        // Items may come in any order; each item's read returns its byte count including its
        // header, which ends the loop once the total is used up.
        while (pduLength > 0) {
            //determine if presentation context item or user information item
            int itemType = din.read();
            if (itemType == 0x20) {
                pin.unread(0x20);
                PresentationContextItem presentationContextItem = new PresentationContextItem();
                charsRead = presentationContextItem.read(din);
                presentationContexts.addElement(presentationContextItem);
                pduLength = pduLength - charsRead;
            } else if (itemType == 0x50) {
                pin.unread(0x50);
                // A second user information item replaces the first.
                userInformation = new UserInformationItem();
                // Reads from pin, because the byte pushed back at 390 is held there.
                charsRead = userInformation.read(pin);
                pduLength = pduLength - charsRead;
            } else if (itemType == -1) {
                // The stream ended before the declared length was used up.
                throw new EOFException();
            } else {
                throw new IllegalValueException("Unexpected item type " + itemType + " in Associate Request PDU");
            }
        }
        // Runs only after every item is parsed, so the Request reflects the received values.
        buildRequest();
    }
}
