/*
 * Identifies a remote command by its instance id, class id and name.
 */
package com.syrobex.core.eventrecording.lib;

import java.util.UUID;

public interface RemoteEntity {

   UUID getId();

   UUID getClassId();

   String getName();
}
