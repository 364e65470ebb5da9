package com.syrobex.rwl.integration.multimethodreporting.external.communication;

/**
 * I make sure that IVC is still running.
 */
public class KeepAlive implements ProtocolPacket {
    
}
