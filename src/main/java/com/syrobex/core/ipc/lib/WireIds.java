/*
 * Immutable key pairing a protocol wire id with a command wire id. Equality compares both ints,
 * and the hash is computed once at construction, which suits use in maps and sets.
 */
package com.syrobex.core.ipc.lib;

public final class WireIds {

    private final int mCommandWireId;
    private final int mProtocolWireId;
    private final int mHashCode;

    public WireIds(int protocolWireId, int commandWireId) {
        mProtocolWireId = protocolWireId;
        mCommandWireId = commandWireId;

        // This must follow both field assignments above; moved earlier, the hash would be computed
        // from zero fields.
        mHashCode = getHashCode();
    }

    public int getProtocolWireId() {
        return mProtocolWireId;
    }

    public int getCommandWireId() {
        return mCommandWireId;
    }

    @Override
    public int hashCode() {
        return mHashCode;
    }

    private int getHashCode() {
        final int prime = 31;
        int result = 1;
        // Example: protocol 2 and command 5 give 31*(31*1+2)+5 = 1028; any int overflow simply
        // wraps.
        result = prime * result + mProtocolWireId;
        result = prime * result + mCommandWireId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        WireIds other = (WireIds)obj;
        if (mCommandWireId != other.mCommandWireId) {
            return false;
        }
        if (mProtocolWireId != other.mProtocolWireId) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "( " + mProtocolWireId + ", " + mCommandWireId + " )";
    }
}
