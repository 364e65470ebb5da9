/*
 * Declares the operations for creating, closing, restoring and listing sessions, each identified
 * by a UUID.
 */
package com.syrobex.core.ipc.lib;

import java.util.List;
import java.util.UUID;

public interface SessionedService
{
   UUID newSession();

   void closeSession(UUID sessionId);

   void restoreSession(UUID sessionToken);

   List<UUID> getAvailableSessions();
}
