/*
 * Base for factories that make a connection's stream sessions. Subclasses supply createSessions,
 * and this class builds each connection's event recorder.
 */
package com.syrobex.volumerendering.service.lib;

import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.lib.logging.Debug;
import com.syrobex.lib.logging.DebugEventRecorder;

import java.util.List;
import java.util.UUID;

import org.jboss.netty.channel.Channel;

public abstract class StreamSessionFactory {

	public abstract List createSessions(Channel ch, UUID connectionId);

	public EventRecorder createEventRecorder(String connectionId, String clientId) {
		Debug debug = null;

		String logFileName = VolumeRenderingService.getLogFilePath();
		// With no log path set, the recorder wraps a null Debug. Otherwise the client name is
		// appended, e.g. base vr with client a/b becomes vr.a_b.log.
		if (logFileName != null) {
			logFileName = logFileName + '.' + toFileNameComponent(clientId) + ".log";
			debug = new Debug(connectionId, logFileName, "ALL");
		}
		return new DebugEventRecorder(debug);
	}

	private static String toFileNameComponent(String name) {
		// String.valueOf turns a null name into "null". Both kinds of slash become underscores, so
		// the name cannot add directory levels.
		return String.valueOf(name).replace('/', '_').replace('\\', '_');
	}
}
