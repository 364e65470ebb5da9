/*
 * Maps raw dictation-microphone events to a fixed set of named message constants, where each event
 * is identified by a message type, a command id and a button state. Each constant's constructor
 * registers it in a static HashMap keyed by a MessageIndex value. The lookup method can then turn
 * the three integers of an incoming event back into the shared constant, or into null when no
 * constant matches. Button messages (type 0x1401) carry state 1 for pressed and 2 for released.
 * Device messages (type 0x1400) are registered with state 0 and looked up with the state ignored.
 */
package com.syrobex.lib.olympusmic;

import java.util.HashMap;
import java.util.Map;

public class OlympusMicMessage {

    private static final int OLYMPUS_MIC_DEVICE_CONNECT_MESSAGE_ID = 0x6bd;
    private static final int OLYMPUS_MIC_DEVICE_DISCONNECT_MESSAGE_ID = 0x6be;
    private static final int OLYMPUS_MIC_DEVICE_MESSAGE_ID = 0x1400;
    private static final int OLYMPUS_MIC_BUTTON_MESSAGE_ID = 0x1401;

    private static final int OLYMPUS_MIC_BUTTON_PRESSED_ID = 1;
    private static final int OLYMPUS_MIC_BUTTON_RELEASED_ID = 2;

    /**
     * Must stay declared above the constants, because static initializers run in textual order and
     * each constant's constructor puts itself into this map. Moved below them, the map would still
     * be null during those calls and class initialization would fail with an
     * ExceptionInInitializerError.
     */
    private static final Map mMap = new HashMap();

    /**
     * A pressed constant and its released partner share the message type, the command id and the
     * raw name, so the state value is the only key part that tells them apart in the registry.
     */
    public static final OlympusMicMessage OLYMPUS_FUNCTION_A_F1_PRESSED = new OlympusMicMessage(
            0x1401, 0x606, OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_FUNC_A", "Function A/F1 pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_A_F1_RELEASED = new OlympusMicMessage(
            0x1401, 0x606, OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_FUNC_A",
            "Function A/F1 released");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_NEW_PRESSED = new OlympusMicMessage(
            0x1401, 0x602, OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_NEW", "Function New pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_NEW_RELEASED = new OlympusMicMessage(
            0x1401, 0x602, OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_NEW", "Function New Released");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_B_F1_PRESSED = new OlympusMicMessage(
            0x1401, 0x607, OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_FUNC_B",
            "Function B/F1 pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_B_F1_RELEASED = new OlympusMicMessage(
            0x1401, 0x607, OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_FUNC_B",
            "Function B/F1 released");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_REWIND_PRESSED = new OlympusMicMessage(
            0x1401, 0x5fa, OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_REW", "Rewind pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_REWIND_RELEASED = new OlympusMicMessage(
            0x1401, 0x5fa, OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_REW", "Rewind released");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_FFORWARD_PRESSED = new OlympusMicMessage(
            0x1401, 0x5fb, OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_FF", "Fast forward pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_FFORWARD_RELEASED = new OlympusMicMessage(
            0x1401, 0x5fb, OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_FF",
            "Fast forward released");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_STOP_PRESSED = new OlympusMicMessage(
            0x1401, 0x5f8, OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_STOP", "Stop pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_STOP_RELEASED = new OlympusMicMessage(
            0x1401, 0x5f8, OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_STOP", "Stop released");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_RECORD_PRESSED = new OlympusMicMessage(
            0x1401, 0x5fc, OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_REC", "Record pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_RECORD_RELEASED = new OlympusMicMessage(
            0x1401, 0x5fc, OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_REC", "Record released");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_PLAY_PRESSED = new OlympusMicMessage(
            0x1401, 0x5f9, OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_PLAY", "Play pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_PLAY_RELEASED = new OlympusMicMessage(
            0x1401, 0x5f9, OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_PLAY", "Play released");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_REVERSE_PRESSED 
            = new OlympusMicMessage(0x1401, 0x603,
  OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_REV", "Reverse pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_REVERSE_RELEASED 
            = new OlympusMicMessage(0x1401, 0x603,
  OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_REV", "Reverse released");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_C_F3_PRESSED = new OlympusMicMessage(
            0x1401, 0x60b, OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_FUNC_C",
            "Function C/F3 pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_C_F3_RELEASED = new OlympusMicMessage(
            0x1401,0x60b, OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_FUNC_C",
            "Function C/F3 released");
    /**
     * These two reuse the button message type 0x1401 with command 0x5f4, so the state 1 or 2 here
     * selects connection versus disconnection rather than press versus release. They are not what
     * isMicrophoneConnectedMessage or isMicrophoneDisconnectedMessage test.
     */
    public static final OlympusMicMessage OLYMPUS_MIC_DRIVER_CONNECTION = new OlympusMicMessage(
            0x1401,0x5f4, 0x01, "WM_DVR_STATUS_NOTIFY",
            "Driver connection notification");
    public static final OlympusMicMessage OLYMPUS_MIC_DRIVER_DISCONNECTION = 
        new OlympusMicMessage(0x1401,0x5f4,
                          0x02, "WM_DVR_STATUS_NOTIFY",
                          "Driver disconnection notification");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_F4_PRESSED = new OlympusMicMessage(0x1401,0x612, OLYMPUS_MIC_BUTTON_PRESSED_ID, "WM_DVR_BUTTON_FUNC_F4", "Function F4 pressed");
    public static final OlympusMicMessage OLYMPUS_FUNCTION_F4_RELEASED = new OlympusMicMessage(0x1401,0x612, OLYMPUS_MIC_BUTTON_RELEASED_ID, "WM_DVR_BUTTON_FUNC_F4", "Function F4 released");
    /**
     * Built with the four-argument constructor, so registered with state 0, which is exactly the
     * state the lookup substitutes for type 0x1400.
     */
    public static final OlympusMicMessage OLYMPUS_MIC_DISCONNECT = new OlympusMicMessage(0x1400,
OLYMPUS_MIC_DEVICE_DISCONNECT_MESSAGE_ID, 
                                             "WM_DVR_DEVICE_DISCONNECT", "Device is disconnected");
    public static final OlympusMicMessage OLYMPUS_MIC_CONNECT = new OlympusMicMessage(0x1400,
OLYMPUS_MIC_DEVICE_CONNECT_MESSAGE_ID, 
                                             "WM_DVR_DEVICE_CONNECT", "Device is connected");
    
    private final String mRawCommandName;
    private final String mFriendlyCommandName;
    private final int mMessageType;
    private final int mCommandId;
    /**
     * 1 for pressed, 2 for released, and 0 for the device messages built without a state.
     */
    private final int mState;
    
    private OlympusMicMessage(int messageType, int messageId, int state, String rawCommandName,
            String friendlyCommandName) {
        mMessageType = messageType;
        mCommandId = messageId;
        mState = state;
        mRawCommandName = rawCommandName;
        mFriendlyCommandName = friendlyCommandName;
        // Registration is a side effect of construction; a later constant with the same type, id
        // and state would replace the earlier one in the map.
        mMap.put(new MessageIndex(mMessageType, mCommandId, mState) , this);
    }
    
    private OlympusMicMessage(int messageType, int messageId, String rawCommandName,
            String friendlyCommandName) {
        this(messageType, messageId, 0, rawCommandName, friendlyCommandName);
    }
    
    /**
     * Returns the registered constant, or null when nothing matches. For example, (0x1400, 0x6bd,
     * 7) is looked up as (0x1400, 0x6bd, 0) and yields OLYMPUS_MIC_CONNECT. (0x1401, 0x606, 3)
     * finds nothing, because only states 1 and 2 are registered for that command.
     */
    public static OlympusMicMessage getOlympusMicMessage(int messageType, int commandId, int state) {
        if(messageType == OLYMPUS_MIC_DEVICE_MESSAGE_ID) {
            return (OlympusMicMessage) mMap.get(new MessageIndex(messageType, commandId, 0));
        } else {
            return (OlympusMicMessage) mMap.get(new MessageIndex(messageType, commandId, state));
        }
    }
    
    public String getRawName() {
        return mRawCommandName;
    }

    public String getFriendlyCommandName() {
        return mFriendlyCommandName;
    }

    @Override
    public String toString() {
        // The id prints in decimal, so command 0x606 appears as ID: 1542.
        return "ID: " + mCommandId + " Name: " + mFriendlyCommandName;
    }

    /**
     * With true, the raw name is appended in quotes, e.g. ID: 1542 Name: Function A/F1 pressed
     * "WM_DVR_BUTTON_FUNC_A".
     */
    public String toString(boolean includeRawName) {
        if (includeRawName) {
            return this.toString() + " \"" + mRawCommandName + "\"";
        } else {
            return this.toString();
        }
    }
    
    /**
     * Requires type 0x1400 as well as the id, so among the constants only OLYMPUS_MIC_CONNECT
     * passes; the driver connection constant of type 0x1401 does not.
     */
    public boolean isMicrophoneConnectedMessage() {
        return mMessageType == OlympusMicMessage.OLYMPUS_MIC_DEVICE_MESSAGE_ID &&
            mCommandId == OlympusMicMessage.OLYMPUS_MIC_DEVICE_CONNECT_MESSAGE_ID;
    }
    
    /**
     * Among the constants, true only for OLYMPUS_MIC_DISCONNECT, for the same type-and-id reason
     * as the connected check.
     */
    public boolean isMicrophoneDisconnectedMessage() {
        return mMessageType == OlympusMicMessage.OLYMPUS_MIC_DEVICE_MESSAGE_ID &&
            mCommandId == OlympusMicMessage.OLYMPUS_MIC_DEVICE_DISCONNECT_MESSAGE_ID;
    }

    /**
     * Value key for the registry. Lookups build a fresh instance, so equals and hashCode must
     * cover the same three fields for HashMap.get to find the instance the constructor stored.
     */
    public static class MessageIndex {
        
        private final int mMessageType;
        private final int mCommandId;
        private final int mState;
        
        public MessageIndex(int messageType, int commandId, int state) {
            mMessageType = messageType;
            mCommandId = commandId;
            mState = state;
        }
        
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + mCommandId;
            result = prime * result + mMessageType;
            result = prime * result + mState;
            return result;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            MessageIndex other = (MessageIndex) obj;
            if (mCommandId != other.mCommandId)
                return false;
            if (mMessageType != other.mMessageType)
                return false;
            if (mState != other.mState)
                return false;
            return true;
        }
    }
}
