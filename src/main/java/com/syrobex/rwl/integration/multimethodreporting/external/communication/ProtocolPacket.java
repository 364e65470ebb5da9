package com.syrobex.rwl.integration.multimethodreporting.external.communication;

import java.io.Serializable;

/**
 * An Object that represents data used for our cute little Packet Protocol.  Communication only, not
 * something we really should be sending or storing.
 */
public interface ProtocolPacket extends Serializable {
    
}
