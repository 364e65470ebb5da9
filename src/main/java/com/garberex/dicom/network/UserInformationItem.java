package com.garberex.dicom.network;

import com.garberex.dicom.IllegalValueException;
import com.garberex.dicom.UnknownUIDException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;
import java.util.Vector;

/**
 * implements the "User Information item Fields" (type 50h) of a DICOM
 * userInformationitem
 */
class UserInformationItem {
    
	private int itemType = 0x50;
    
	/**
	 * Holds PduItem sub items in received or added order, and write emits them in this order.
	 */
	private Vector subItems;
    
	// the unknown sub item length is counted
    private int unknownLength = 0; 
	
    public UserInformationItem() {
        subItems = new Vector();
    }
    
	public void addSubItem(PduItem item) {
        subItems.addElement(item);
    }

    public Vector getSubItems() {
        return subItems;
    }

    public int encodedLength() {
        int len = 4;
        for (int i = 0; i < subItems.size(); i++)
        	len += ((PduItem) subItems.elementAt(i)).encodedLength();
        // Skipped unknown sub items are counted, so after read the length equals the received item
        // size.
        return len + unknownLength;        
    }

    /**
     * writes the item header followed by all sub items
     */
    public void write(DataOutputStream out) throws IOException {
        out.write(itemType);
        out.write(0x00); // reserved
        // The length field excludes the 4-byte item header.
        out.writeChar(encodedLength() - 4);
        for (int i = 0; i < subItems.size(); i++)
        	((PduItem) subItems.elementAt(i)).write(out);
    }

    /**
     * reads the item and all its sub items and adds them to the list
     */
    public int read(PushbackInputStream in) throws IOException, IllegalValueException,
    		UnknownUIDException {
        
    	// Sub item reads go through dataIn, which reads from the pushback stream, so the byte
    	// unread below is seen again.
    	DataInputStream dataIn = new DataInputStream(in);
    	
        // check item type
        if (dataIn.read() != this.itemType)
            throw new IllegalValueException(
                    "itemtype field of received User Info Item  not "
                            + this.itemType);

        dataIn.read(); // read throwaway reserved byte;

        // read length of remainder of item
        char length = dataIn.readChar();
        int bytesLeft = length;

        // read sub items
        while (bytesLeft > 0) {

            int subtype = dataIn.read();
            // Each sub item's read checks its own type byte, so the peeked byte must be put back.
            in.unread(subtype); // put back in input stream

            if (subtype == 0x51) {
            	
				MaxPduLengthItem subItem = new MaxPduLengthItem();
				int read = subItem.read(dataIn);
				addSubItem(subItem);
				// bytesLeft drops by each sub item's full size, header included.
				bytesLeft -= read;
            }

            else if (subtype == 0x52) {
				ImplementationClassUid subItem = new ImplementationClassUid();
				int read = subItem.read(dataIn);
				addSubItem(subItem);
				bytesLeft -= read;
            }
				
			else if (subtype == 0x53) {
				AsyncOperations subItem = new AsyncOperations();
				int read = subItem.read(dataIn);
				addSubItem(subItem);
				bytesLeft -= read;
            }
				
            // SCP/SCU Role Selection Sub Item
            else if (subtype == 0x54) {
				RoleSelection subItem = new RoleSelection();
				int read = subItem.read(dataIn);
				addSubItem(subItem);
				bytesLeft -= read;
            }
			/** end RoleSelectionItem **/
			
            // implementation Version Name
            else if (subtype == 0x55) {
            	ImplementationVersionNameItem subItem = new ImplementationVersionNameItem();
				int read = subItem.read(dataIn);
				addSubItem(subItem);
				bytesLeft -= read;
            }
            /** end ImplementationVersionNameItem **/

            // extended negotiation sub item
            else if (subtype == 0x56) {
            	ExtendedNegotiationItem subItem = new ExtendedNegotiationItem();
				int read = subItem.read(dataIn);
				addSubItem(subItem);
				bytesLeft -= read;
            }
            /** end ExtendedNegotiationItem **/
            else { 
            	// It is an unknown sub item: read its header and skip its data
                dataIn.read(); // itemtype
                dataIn.read(); // reserved
				int itemLength = dataIn.readChar(); // itemlength
				dataIn.skipBytes(itemLength); // item data
				// Unknown sub items are skipped by their own length plus the 4-byte header and are
				// not kept.
				bytesLeft = bytesLeft - itemLength - 4;
                unknownLength += itemLength + 4; // count length of unknown
				// subitems
            }
        }
        // Includes this item's 4-byte header, which matches what the caller subtracts from its PDU
        // length.
        return 4 + length;
    }
}
