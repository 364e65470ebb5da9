/*
 * Makes a new traceable entity of the given class id.
 */
package com.syrobex.common.eventrecording.lib;

import java.util.UUID;

public interface TraceableEntityFactory {

    TraceableEntity create(UUID classId);
}
