/*
 * P-DATA-TF message (type 4) holding a list of PDV descriptions; encodedLength reports 0.
 */
package com.garberex.dicom.network;

import java.util.List;

class PDataTFPdu implements PduMessage {
	
    public PDataTFPdu(List pdvs) {
        this.pdvs = pdvs;
    }
    
	@Override
	public int getType() {
        return 4;
    }

    public int encodedLength() {
        return 0;
    }
    
    public List getPdvs() {
        return pdvs;
    }
    
    private List pdvs;

    /**
     * One presentation data value: offset, length, context ID, and command and last-fragment
     * flags.
     */
    static class PDV {
        int length;
        int contextId;
        int offset;
        boolean isCommand;
        boolean isLast;
    }
}
