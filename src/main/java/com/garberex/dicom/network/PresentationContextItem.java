package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Presentation context item (item type 0x20) holding an abstract syntax item and its
 * transfer syntax items.
 */
class PresentationContextItem {

    private byte itemType = 0x20;

    private int contextId;

    private Vector transferSyntaxItems;

    private AbstractSyntax abstractSyntaxItem;

    /** Construct empty <code>PresentationContextItem</code>. */
    public PresentationContextItem() {
        // do nothing
    }

    /**
     * The vector is kept by reference. addTransferSyntaxItem() adds to the caller's vector.
     */
    public PresentationContextItem(int pcid, AbstractSyntax abssyntaxit, Vector tranvector) {
        contextId = pcid;
        abstractSyntaxItem = abssyntaxit;
        transferSyntaxItems = tranvector;
    }

    /** Returns the id of this presentation context. */
    public int getContextId() {
        return contextId;
    }

    /**
     * Returns the total length of this item: the value of its length field plus the 4 bytes of
     * item type, reserved byte and length field.
     */
    public int getLength() {
        return 4 + computeLength();
    }

    public AbstractSyntax getAbstractSyntaxItem() {
        return abstractSyntaxItem;
    }

    public Vector getTransferSyntaxItems() {
        return transferSyntaxItems;
    }

    public void addTransferSyntaxItem(TransferSyntaxItem tsi) {
        // After the empty constructor, transferSyntaxItems is null until read() has run.
        transferSyntaxItems.addElement(tsi);
    }

    private int computeLength() {
        int itemlength = 0;

        itemlength += (4 + abstractSyntaxItem.getItemLength());
        for (int i = 0; i < transferSyntaxItems.size(); i++) {
            itemlength += ((TransferSyntaxItem) transferSyntaxItems.elementAt(i)).getLength();
        }
        return itemlength;
    }

    public void write(DataOutputStream o) throws IOException {
        o.write(itemType);
        o.write(0x00); // reserved
        // writeChar writes the length as two bytes, big-endian. Values above 65535 keep only the
        // low 16 bits.
        o.writeChar(computeLength());

        // write(int) emits only the low byte of the id.
        o.write(contextId);
        o.write(0x00); // reserved
        o.write(0x00); // reserved
        o.write(0x00); // reserved

        abstractSyntaxItem.write(o);
        for (int i = 0; i < transferSyntaxItems.size(); i++) {
            ((TransferSyntaxItem) transferSyntaxItems.elementAt(i)).write(o);
        }
    }

    /** Reads this item from the stream and returns the number of bytes read. */
    int read(DataInputStream in) throws IOException, IllegalValueException {
        if (in.read() != itemType) {
            throw new IllegalValueException("wrong item type of presentation context item");
        }
        in.read(); // = 0x00
        int itemlength, pdulength;
        itemlength = in.readChar();
        pdulength = itemlength;
        contextId = in.read();
        in.read(); // reserved
        in.read(); // reserved
        in.read(); // reserved
        // Removes the context id and the three reserved bytes already read. What remains are the
        // sub-items.
        itemlength -= 4;

        abstractSyntaxItem = new AbstractSyntax();
        itemlength -= abstractSyntaxItem.read(in);

        transferSyntaxItems = new Vector();
        TransferSyntaxItem tsi;
        int readlength;
        // Each sub-item read returns the bytes it consumed. The loop stops once the announced
        // length is used up.
        while (itemlength > 0) {
            tsi = new TransferSyntaxItem();
            readlength = tsi.read(in);
            itemlength -= readlength;
            transferSyntaxItems.addElement(tsi);
        }

        // The announced length plus the 4-byte header, matching getLength().
        return pdulength + 4;
    } // read
}
