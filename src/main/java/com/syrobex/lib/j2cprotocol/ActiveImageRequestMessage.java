/*
 * Serialises a set of image indexes as an int count followed by one int per index, written
 * big-endian by DataOutputStream, and reads the same layout back into a new set. getLength reports
 * the body size that write produces, and getCode names the message type.
 */
package com.syrobex.lib.j2cprotocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tells the server which images the client is showing, so it sends their data first. The body is
 * the number of images followed by each image index.
 */
public class ActiveImageRequestMessage extends Message {

    private ActiveImageSet mActiveImages = new ActiveImageSet();

    public ActiveImageRequestMessage() {
    }

    public ActiveImageRequestMessage(ActiveImageSet activeImages) {
        mActiveImages = activeImages;
    }

    public ActiveImageSet getActiveImages() {
        return mActiveImages;
    }

    @Override
    public void read(DataInputStream dis) throws IOException, J2cProtocolException {
        int count = dis.readInt();
        List images = new ArrayList();
        for (int i = 0; i < count; i++) {
            // Each index is boxed as an Integer; write casts every element back to Integer, so the
            // set must hold Integers.
            images.add(Integer.valueOf(dis.readInt()));
        }
        mActiveImages = new ActiveImageSet(images);
    }

    @Override
    public void write(DataOutputStream dos) throws IOException, J2cProtocolException {
        dos.writeInt(mActiveImages.size());
        for (Iterator it = mActiveImages.iterator(); it.hasNext();) {
            dos.writeInt(((Integer) it.next()).intValue());
        }
    }

    @Override
    public int getLength() {
        // Four bytes for the count plus four per index: three images give 16.
        return 4 + 4 * mActiveImages.size();
    }

    @Override
    public int getCode() {
        return MessageFactory.ACTIVE_IMAGE_REQUEST_MESSAGE_CODE;
    }
}
