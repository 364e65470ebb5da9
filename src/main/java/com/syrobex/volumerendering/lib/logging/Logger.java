/*
 * Turns a catalogue message plus string values into an event on the wrapped EventRecorder. log
 * gets the Message from the enum constant, pairs each value with the argument name at the same
 * position, and lets the message's type pick one of five level methods. ALWAYS and DEBUG call info
 * on a recorder obtained from tag; INFO, WARN and ERROR call the matching recorder method
 * directly.
 */
package com.syrobex.volumerendering.lib.logging;

import com.syrobex.core.eventrecording.lib.EmitterArgument;
import com.syrobex.common.eventrecording.lib.EventRecorder;
import com.syrobex.lib.logging.DebugEventRecorder;
import com.syrobex.lib.logging.DebugEventRecorderPrintType;

public class Logger {

	/**
	 * Shared instance for the whole process; getGlobalLogger returns null until setGlobalLogger is
	 * called, and each later call replaces it.
	 */
	private static Logger mGlobalLogger;

	private final EventRecorder mEventRecorder;

	public static Logger getGlobalLogger() {
		return mGlobalLogger;
	}

	public static void setGlobalLogger(Logger logger) {
		mGlobalLogger = logger;
	}

	public Logger(EventRecorder eventRecorder) {
		mEventRecorder = eventRecorder;
	}

	public EventRecorder getEventRecorder() {
		return mEventRecorder;
	}

	/**
	 * Convenience method to log data with optional exception logging.
	 */
	public void log(String source, Message.MessageEnum messageEnum, Throwable t, String... arguments) {

		Message message = messageEnum.getMessage();
		EmitterArgument[] emitterArguments = new EmitterArgument[arguments.length];
		for (int index = 0; index < arguments.length; index++) {
			// Value i gets argument name i. If the caller passes more values than the message has
			// names, the extras get an empty name from getArgName rather than failing; for
			// example, LISTENING_FOR_CONNECTIONS with "8080" and "x" names the second value "".
			emitterArguments[index] = mEventRecorder.newArgument(message.getArgName(index), arguments[index]);
		}

		switch (message.getType()) {
		case ALWAYS:
			always(source, message, t, emitterArguments);
			break;
		case DEBUG:
			debug(source, message, t, emitterArguments);
			break;
		case INFO:
			info(source, message, t, emitterArguments);
			break;
		case WARN:
			warn(source, message, t, emitterArguments);
			break;
		case ERROR:
			error(source, message, t, emitterArguments);
			break;
		}
	}

	/**
	 * Convenience method to log data (with no exception).
	 */
	public void log(String source, Message.MessageEnum messageEnum, String... arguments) {
		// A null throwable makes every level method take its branch without an exception.
		log(source, messageEnum, null, arguments);
	}

	public void always(String source, Message message, Throwable t, EmitterArgument... arguments) {
		// ALWAYS has no call of its own on the recorder, so it uses info on the recorder returned
		// by tag with the ALWAYS print type; debug does the same with DEBUG.
		EventRecorder recorder = mEventRecorder.tag(DebugEventRecorderPrintType.ALWAYS);
		if (t != null) {
			recorder.info(source, t, message.getNarrative(), arguments);
 		} else {
			recorder.info(source, message.getNarrative(), arguments);
		}
	}

	public void debug(String source, Message message, Throwable t, EmitterArgument... arguments) {
		EventRecorder recorder = mEventRecorder.tag(DebugEventRecorderPrintType.DEBUG);
		if (t != null) {
			recorder.info(source, t, message.getNarrative(), arguments);
 		} else {
			recorder.info(source, message.getNarrative(), arguments);
		}
	}

	/**
	 * Untagged, so an INFO message goes straight to the wrapped recorder's info.
	 */
	public void info(String source, Message message, Throwable t, EmitterArgument... arguments) {
		if (t != null) {
			mEventRecorder.info(source, t, message.getNarrative(), arguments);
 		} else {
			mEventRecorder.info(source, message.getNarrative(), arguments);
		}
	}

	public void warn(String source, Message message, Throwable t, EmitterArgument... arguments) {
		if (t != null) {
			mEventRecorder.warn(source, t, message.getNarrative(), arguments);
 		} else {
			mEventRecorder.warn(source, message.getNarrative(), arguments);
		}
	}

	public void error(String source, Message message, Throwable t, EmitterArgument... arguments) {
		if (t != null) {
			mEventRecorder.error(source, t, message.getNarrative(), arguments);
 		} else {
			mEventRecorder.error(source, message.getNarrative(), arguments);
		}
	}

}
