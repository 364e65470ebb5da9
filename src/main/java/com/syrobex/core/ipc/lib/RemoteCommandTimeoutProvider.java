/*
 * Maps a command to a timeout in milliseconds; the Guava Optional lets an implementation give no
 * value.
 */
package com.syrobex.core.ipc.lib;

import com.google.common.base.Optional;
import com.syrobex.common.utilities.lib.ProtobufAndMetadata;

public interface RemoteCommandTimeoutProvider {

    Optional<Long> getTimeoutMillis(ProtobufAndMetadata command);

}
