/*
 * Contract for a serialization protocol supplying its content type and a client and server object;
 * the string constants are shared key names and values, with "gzip" as the only content-encoding
 * value defined.
 */
package com.syrobex.lib.serialization.protocol;

import com.syrobex.lib.serialization.client.SerializationClient;
import com.syrobex.lib.serialization.server.SerializationServer;

public interface SerializationProtocol extends Protocol {

    public static final String IMS_SERIALIZATION_PROTOCOL = "syrobex-serialization-protocol";
    public static final String IMS_APPLICATION_PROTOCOL = "syrobex-application-protocol";
    public static final String CONTENT_ENCODING = "content-encoding";
    public static final String CONTENT_ENCODING_GZIP = "gzip";
    public static final String CONTENT_TYPE = "content-type";

    public String getContentType();

    public SerializationClient getClient();

    public SerializationServer getServer();

}
