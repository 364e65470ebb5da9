/*
 * Catalogue of log messages for loading a series volume: receiving and cancelling a load request,
 * waiting for images and forwarding them to the local VRS, load parameters, success and failure,
 * and choosing a VRS from a list. Each constant wraps one Message built at class load, and
 * Logger.log reads it through getMessage and matches caller values to the argument names by
 * position.
 */
package com.syrobex.volumerendering.lib.logging;

public enum VolumeLoadMessage implements Message.MessageEnum {

	/* ********** LOAD REQUEST ********** */

	LOAD_REQUEST(Message.Type.INFO, "{1}] Volume load request received for the series {2} located at {3}.", "connectionId", "seriesInstanceUid",
			"seriesLocation"),

	SOURCE_TYPE(Message.Type.INFO, "{1}] Will receive images from a {2}", "connectionId", "sourceType"),

	/**
	 * Has the same name and text as a ServiceMessage constant, but the two are distinct values of
	 * different enum types.
	 */
	STOPPED_LISTENING_FOR_CONNECTIONS(Message.Type.INFO, "Stopped listening for connections on port {1}.", "port"),

	CANNOT_SEND_IMAGES(Message.Type.ERROR, "{1}] Cannot send images for series {2} to VRS {3} because {4}.", "connectionId",
			"seriesInstanceUid", "host", "reason"),

	PARAMETER_MISMATCH(Message.Type.ERROR,
			"{1}] Cannot load volume for the series {2} because the parameter {3} does not match the current connection.", "connectionId",
			"seriesInstanceUid", "parameter"),

	LOAD_FAILED(Message.Type.ERROR, "{1}] Volume for series {2} could not be loaded because {3}.", "connectionId", "seriesInstanceUid",
			"reason"),

	SUCESSFUL_LOAD(Message.Type.INFO, "{1}] Volume for series {2} was loaded successfully.", "connectionId", "seriesInstanceUid"),

	WAITING_FOR_IMAGES(Message.Type.INFO, "{1}] Waiting to receive all the images for the series {2} before sending them to the local VRS.",
			"connectionId", "seriesInstanceUid"),

	IMAGES_ARE_AVAILABLE(Message.Type.INFO, "{1}] All the images for the series {2} have been received.", "connectionId", "seriesInstanceUid"),

	START_SENDING_IMAGES(Message.Type.INFO, "{1}] Start sending the series {2} images to the local VRS.", "connectionId", "seriesInstanceUid"),

	COMPLETED_SENDING_IMAGES(Message.Type.INFO, "{1}] Completed sending the series {2} images to the local VRS.", "connectionId",
			"seriesInstanceUid"),

	/**
	 * Takes six values in order: connection id, series UID, sorting algorithm, first and last
	 * slice UIDs, and the quality value named compressionFraction. The narrative prints each of
	 * them on its own indented line.
	 */
	VOLUME_LOAD_PARAMETERS(Message.Type.INFO,
			"{1}] Volume load parameters for series {2}:\n" + "         sorting algorithm={3}\n" + "         first slice={4}\n"
					+ "         last slice={5}\n" + "         quality={6}", "connectionId", "seriesInstanceUid", "sortingAlgorithm",
			"firstSopInstanceUid", "lastSopInstanceUid", "compressionFraction"),

	/**
	 * Placeholder {4} follows the colon directly with no space, so the formatted list value
	 * supplies its own leading spacing or line break.
	 */
	VRS_LIST(Message.Type.INFO, "Session {1} will attempt to load series {2} located at {3} from one of the following VRSs:{4}", "sessionId",
			"seriesInstanceUid", "seriesLocation", "vrsList"),

	IVS_EXCEPTION(Message.Type.ERROR, "Session {1} failed to get a VRS list for series {2} located at {3} because {4}.", "sessionId",
			"seriesInstanceUid", "seriesLocation", "reason"),

	/**
	 * The only WARN entry in these three catalogues, so it is the only message that Logger routes
	 * to warn.
	 */
	RESTART_LOAD_ON_LOCAL(Message.Type.WARN, "Session {1} restarting volume load on local VRS for series {2}.", "sessionId",
			"seriesInstanceUid"),

	CANCEL_LOAD_REQUEST(Message.Type.INFO, "{1}] Volume load request cancelled for the series {2} located at {3}.", "connectionId",
			"seriesInstanceUid", "seriesLocation");

	private final Message mMessage;

	private VolumeLoadMessage(Message.Type type, String narrative, String... argNames) {
		mMessage = new Message(type, narrative, argNames);
	}

	@Override
	public Message getMessage() {
		return mMessage;
	}

}
