package com.syrobex.lib.j2cprotocol;

/**
 * This class provides construction methods for all message objects used by the J2C client protocol.
 */
public abstract class MessageFactory {

    public static final int CONNECT_REQUEST_MESSAGE_CODE = 0x7117;
    public static final int CONNECT_REPLY_MESSAGE_CODE = 0x7118;
    public static final int PROXY_REQUEST_MESSAGE_CODE = 0x7119;
    public static final int PROXY_REPLY_MESSAGE_CODE = 0x711a;
    /**
     * Codes in this block are the core message types; the generic ranges below start at 0x03e8.
     */
    public static final int SERIES_REQUEST_MESSAGE_CODE = 0x0001;
    public static final int SERIES_REPLY_MESSAGE_CODE = 0x0002;
    public static final int SERIES_HEADER_MESSAGE_CODE = 0x0003;
    public static final int KDU_HEADER_MESSAGE_CODE = 0x0004;
    public static final int KDU_HEADER_COMPLETE_MESSAGE_CODE = 0x0005;
    public static final int KDU_INCREMENT_MESSAGE_CODE = 0x0006;
    public static final int ROI_COMPLETE_MESSAGE_CODE = 0x0007;
    public static final int ROI_REQUEST_MESSAGE_CODE = 0x0008;
    public static final int IMAGE_COMPLETE_MESSAGE_CODE = 0x0009;
    public static final int DISCONNECT_MESSAGE_CODE = 0x000a;
    public static final int ACTIVE_IMAGE_REQUEST_MESSAGE_CODE = 0x000b;
    public static final int PAUSE_REQUEST_MESSAGE_CODE = 0x000c;
    public static final int PAUSE_REPLY_MESSAGE_CODE = 0x000d;
    public static final int RESUME_REQUEST_MESSAGE_CODE = 0x000e;
    public static final int NO_DATA_TO_SEND_MESSAGE_CODE = 0x000f;
    public static final int DICOM_REQUEST_MESSAGE_CODE = 0x0010;
    public static final int DICOM_REPLY_MESSAGE_CODE = 0x0011;
    public static final int BITMAP_OVERLAY_MESSAGE_CODE = 0x0012;
    public static final int JPEG_IMAGE_MESSAGE_CODE = 0x0013;
    /**
     * This code lies inside the generic range, but the switch matches it first, so it is never
     * treated as an unknown generic message.
     */
    public static final int SERIES_SETTINGS_MESSAGE_CODE = 0x03e9;

    /**
     * Codes 1000 to 1999 fall back to UnknownGenericMessage when no case matches.
     */
    public static final int GENERIC_MESSAGE_CODE_MINIMUM = 0x03e8;
    public static final int GENERIC_MESSAGE_CODE_MAXIMUM = 0x07cf;

    /**
     * Codes 2000 to 2999 fall back to UnknownGenericImageMessage.
     */
    public static final int GENERIC_IMAGE_MESSAGE_CODE_MINIMUM = 0x07d0;
    public static final int GENERIC_IMAGE_MESSAGE_CODE_MAXIMUM = 0x0bb7;
    /**
     * Lies inside the generic image range and is matched explicitly before the range fallback.
     */
    public static final int IMAGE_INFO_MESSAGE_CODE = 0x07D1;

    /**
     * Creates a ConnectRequestMessage object.
     */
    public abstract ConnectRequestMessage createConnectRequestMessage();

    /**
     * Creates a ConnectReplyMessage object.
     */
    public abstract ConnectReplyMessage createConnectReplyMessage();

    /**
     * Creates a SeriesRequestMessage object.
     */
    public abstract SeriesRequestMessage createSeriesRequestMessage();

    /**
     * Creates a SeriesReplyMessage object.
     */
    public abstract SeriesReplyMessage createSeriesReplyMessage();

    /**
     * Creates a SeriesHeaderMessage object.
     */
    public abstract SeriesHeaderMessage createSeriesHeaderMessage();

    /**
     * Creates a KduHeaderMessage object with the supplied buffer.
     *
     * @param buffer The image buffer.
     */
    public abstract KduHeaderMessage createKduHeaderMessage(byte[] buffer);

    /**
     * Creates a KduHeaderCompleteMessage object.
     */
    public abstract KduHeaderCompleteMessage createKduHeaderCompleteMessage();

    /**
     * Creates a KduIncrementMessage object.
     *
     * @param buffer The increment buffer.
     */
    public abstract KduIncrementMessage createKduIncrementMessage(byte[] buffer);

    /**
     * Creates a RoiCompleteMessage object.
     *
     * @param buffer The the ROI buffer.
     */
    public abstract RoiCompleteMessage createRoiCompleteMessage(byte[] buffer);

    /**
     * Creates a RoiRequestMessage object with the supplied ROI buffer.
     *
     * @param buffer The ROI buffer.
     */
    public abstract RoiRequestMessage createRoiRequestMessage(byte[] buffer);

    /**
     * Creates a ImageCompleteMessage object.
     */
    public abstract ImageCompleteMessage createImageCompleteMessage();

    /**
     * Creates a DisconnectMessage object.
     */
    public abstract DisconnectMessage createDisconnectMessage();

    /**
     * Creates an ActiveImageRequestMessage object.
     */
    public abstract ActiveImageRequestMessage createActiveImageRequestMessage();

    /**
     * Creates a PauseRequestMessage object.
     */
    public abstract PauseRequestMessage createPauseRequestMessage();

    /**
     * Creates a PauseReplyMessage object.
     */
    public abstract PauseReplyMessage createPauseReplyMessage();

    /**
     * Creates a ResumeRequestMessage object.
     */
    public abstract ResumeRequestMessage createResumeRequestMessage();

    /**
     * Creates a NoDataToSendMessage object.
     */
    public abstract NoDataToSendMessage createNoDataToSendMessage();

    /**
     * Creates a DicomRequestMessage object.
     */
    public abstract DicomRequestMessage createDicomRequestMessage();

    /**
     * Creates a DicomReplyMessage object.
     */
    public abstract DicomReplyMessage createDicomReplyMessage();

    /**
     * Creates a SeriesSettingsMessage object.
     */
    public abstract SeriesSettingsMessage createSeriesSettingsMessage();

    /**
     * Creates an ImageInfoMessage object.
     */
    public abstract ImageInfoMessage createImageInfoMessage();

    /**
     * Creates a BitmapOverlayMessage object
     */
    public abstract BitmapOverlayMessage createBitmapOverlayMessage();

    /**
     * Creates a JpegImageMessage object.
     */
    public abstract JpegImageMessage createJpegImageMessage();

    /**
     * Creates a new UnknownGenericMessage with the given message code.
     *
     * @param code the code of the new message to be created. Must be within the appropriate range for such a message
     * @return the newly created message that has the same code.
     */
    public abstract UnknownGenericMessage createUnknownGenericMessage(int code);

    /**
     * Creates a new UnknownGenericImageMessage with the given message code.
     *
     * @param code the code of the new message to be created. Must be within the appropriate range for such a message
     * @return the newly created message that has the same code.
     */
    public abstract UnknownGenericImageMessage createUnknownGenericImageMessage(int code);

    /**
     * Creates a message given the message code.  If the message code is not recognized and it falls in one of the 2
     * generic message ranges, a generic message is created which provides some processing support in addition to
     * making it possible for the user of the library to create the message class (subclass of GenericMessage) and
     * perform additional processing on its own.
     *
     * @param code   The message code, which identifies the message type.
     * @param buffer A buffer object which has been created by the caller as part of a pool. Only special messages may
     *               need it, such as Kdu* and Roi* messages. Other messages can ignore it or pass null for it.
     * @return The requested message.
     * @throws J2cProtocolException Thrown if the message code is not recognized.
     */
    public Message createMessage(int code, byte[] buffer) throws J2cProtocolException {
        // The switch is tried first, and the generic ranges are checked only when it leaves this
        // null.
        Message message = null;

        switch (code) {
            case CONNECT_REQUEST_MESSAGE_CODE:
                message = createConnectRequestMessage();
                break;
            case CONNECT_REPLY_MESSAGE_CODE:
                message = createConnectReplyMessage();
                break;
            case SERIES_HEADER_MESSAGE_CODE:
                message = createSeriesHeaderMessage();
                break;
            case SERIES_REQUEST_MESSAGE_CODE:
                message = createSeriesRequestMessage();
                break;
            case SERIES_REPLY_MESSAGE_CODE:
                message = createSeriesReplyMessage();
                break;
            case DISCONNECT_MESSAGE_CODE:
                message = createDisconnectMessage();
                break;
            case ROI_REQUEST_MESSAGE_CODE:
                // Only the Roi and Kdu buffer messages receive the caller's pooled buffer; every
                // other message ignores it.
                message = createRoiRequestMessage(buffer);
                break;
            case ROI_COMPLETE_MESSAGE_CODE:
                message = createRoiCompleteMessage(buffer);
                break;
            case KDU_HEADER_MESSAGE_CODE:
                message = createKduHeaderMessage(buffer);
                break;
            case KDU_HEADER_COMPLETE_MESSAGE_CODE:
                message = createKduHeaderCompleteMessage();
                break;
            case KDU_INCREMENT_MESSAGE_CODE:
                message = createKduIncrementMessage(buffer);
                break;
            case JPEG_IMAGE_MESSAGE_CODE:
                message = createJpegImageMessage();
                break;
            case IMAGE_COMPLETE_MESSAGE_CODE:
                message = createImageCompleteMessage();
                break;
            case ACTIVE_IMAGE_REQUEST_MESSAGE_CODE:
                message = createActiveImageRequestMessage();
                break;
            case PAUSE_REQUEST_MESSAGE_CODE:
                message = createPauseRequestMessage();
                break;
            case PAUSE_REPLY_MESSAGE_CODE:
                message = createPauseReplyMessage();
                break;
            case RESUME_REQUEST_MESSAGE_CODE:
                message = createResumeRequestMessage();
                break;
            case NO_DATA_TO_SEND_MESSAGE_CODE:
                message = createNoDataToSendMessage();
                break;
            case DICOM_REQUEST_MESSAGE_CODE:
                message = createDicomRequestMessage();
                break;
            case DICOM_REPLY_MESSAGE_CODE:
                message = createDicomReplyMessage();
                break;
            case SERIES_SETTINGS_MESSAGE_CODE:
                message = createSeriesSettingsMessage();
                break;
            case IMAGE_INFO_MESSAGE_CODE:
                message = createImageInfoMessage();
                break;
            case BITMAP_OVERLAY_MESSAGE_CODE:
                message = createBitmapOverlayMessage();
                break;
        }

        // Didn't match any of the known message types;
        // check the generic ranges.
        if (null == message) {
            // Ranges are inclusive at both ends.
            if (GENERIC_MESSAGE_CODE_MINIMUM <= code && code <= GENERIC_MESSAGE_CODE_MAXIMUM) {
                message = createUnknownGenericMessage(code);
            }
            else if (GENERIC_IMAGE_MESSAGE_CODE_MINIMUM <= code && code <= GENERIC_IMAGE_MESSAGE_CODE_MAXIMUM) {
                message = createUnknownGenericImageMessage(code);
            }
            else {
                // Codes outside both generic ranges with no case are a protocol error.
                throw new J2cProtocolException("Unknown message code: [" + code + "]");
            }
        }

        return message;
    }
}
