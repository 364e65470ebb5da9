package com.syrobex.rwl.integration.multimethodreporting.external.communication;

/**
 * Packet for nicely disconnecting from the other side.
 */
public class Disconnect implements ProtocolPacket {
}
