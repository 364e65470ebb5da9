/*
 * Holds a fixed set of controller button messages, each with a numeric command id, a raw constant
 * name and a readable name, plus a static registry that looks a message up by its id. Each
 * constant registers itself in the shared map while it is built, so the whole registry is complete
 * once the class is initialised. No other code writes to the map. Callers turn an incoming command
 * id into a message with getSpeechmikeMessage and can list every known message through
 * getSpeechmikeMessageList.
 */
package com.syrobex.lib.speechmike;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SpeechmikeMessage {
    public static final int MM_MCI_CONTROL = 0x700;
    
    /**
     * Keyed by the boxed command id. This field must stay above the constants: static fields
     * initialise top to bottom, and if the map were still null when the first constructor ran put,
     * class initialisation would fail.
     */
    private static final Map mMap = new HashMap();
    
    /**
     * Ids follow a pattern: 1 is the error code, and each button has an even id for pressed and
     * the next odd id for released (2/3 stop through 28/29 direct record, then 42/43 instruction
     * through 50/51 function 4). No message is defined for 30 to 41.
     */
    public static final SpeechmikeMessage MCICTRL_CMD_ERROR= new SpeechmikeMessage(1,"MCICTRL_CMD_ERROR","Command error");
    public static final SpeechmikeMessage MCICTRL_CMD_STOP_PRESSED= new SpeechmikeMessage(2,"MCICTRL_CMD_STOP_PRESSED","Stop pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_STOP_RELEASED= new SpeechmikeMessage(3,"MCICTRL_CMD_STOP_RELEASED","Stop released");
    public static final SpeechmikeMessage MCICTRL_CMD_PLAY_PRESSED= new SpeechmikeMessage(4,"MCICTRL_CMD_PLAY_PRESSED","Play pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_PLAY_RELEASED= new SpeechmikeMessage(5,"MCICTRL_CMD_PLAY_RELEASED","Play released");
    public static final SpeechmikeMessage MCICTRL_CMD_RECORD_PRESSED= new SpeechmikeMessage(6,"MCICTRL_CMD_RECORD_PRESSED","Record pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_RECORD_RELEASED= new SpeechmikeMessage(7,"MCICTRL_CMD_RECORD_RELEASED","Record released");
    public static final SpeechmikeMessage MCICTRL_CMD_INSERT_PRESSED= new SpeechmikeMessage(8,"MCICTRL_CMD_INSERT_PRESSED","Insert pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_INSERT_RELEASED= new SpeechmikeMessage(9,"MCICTRL_CMD_INSERT_RELEASED","Insert released");
    public static final SpeechmikeMessage MCICTRL_CMD_LETTEREND_PRESSED= new SpeechmikeMessage(10,"MCICTRL_CMD_LETTEREND_PRESSED","Letter end pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_LETTEREND_RELEASED= new SpeechmikeMessage(11,"MCICTRL_CMD_LETTEREND_RELEASED","Letter end released");
    public static final SpeechmikeMessage MCICTRL_CMD_FRWD_PRESSED= new SpeechmikeMessage(12,"MCICTRL_CMD_FRWD_PRESSED","Fast rewind pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_FRWD_RELEASED= new SpeechmikeMessage(13,"MCICTRL_CMD_FRWD_RELEASED","Fast rewind released");
    public static final SpeechmikeMessage MCICTRL_CMD_FFWD_PRESSED= new SpeechmikeMessage(14,"MCICTRL_CMD_FFWD_PRESSED","Fast forward pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_FFWD_RELEASED= new SpeechmikeMessage(15,"MCICTRL_CMD_FFWD_RELEASED","Fast forward released");
    public static final SpeechmikeMessage MCICTRL_CMD_PRIORITY_PRESSED= new SpeechmikeMessage(16,"MCICTRL_CMD_PRIORITY_PRESSED","Priority pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_PRIORITY_RELEASED= new SpeechmikeMessage(17,"MCICTRL_CMD_PRIORITY_RELEASED","Priority released");
    public static final SpeechmikeMessage MCICTRL_CMD_CCBUTTON_PRESSED= new SpeechmikeMessage(18,"MCICTRL_CMD_CCBUTTON_PRESSED","Command button pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_CCBUTTON_RELEASED= new SpeechmikeMessage(19,"MCICTRL_CMD_CCBUTTON_RELEASED","Command button released");
    public static final SpeechmikeMessage MCICTRL_CMD_PSTOGGLE_PRESSED= new SpeechmikeMessage(20,"MCICTRL_CMD_PSTOGGLE_PRESSED","Play Pause toggle pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_PSTOGGLE_RELEASED= new SpeechmikeMessage(21,"MCICTRL_CMD_PSTOGGLE_RELEASED","Play Pause toggle released");
    /**
     * The raw names from here to direct record carry a second name in parentheses, and getRawName
     * returns the whole string, parentheses included.
     */
    public static final SpeechmikeMessage MCICTRL_CMD_TRIGGER_PRESSED= new SpeechmikeMessage(22,"MCICTRL_CMD_TRIGGER_PRESSED (MCICTRL_CMD_RES1_PRESSED)","Trigger pressed (Res 1)");
    public static final SpeechmikeMessage MCICTRL_CMD_TRIGGER_RELEASED= new SpeechmikeMessage(23,"MCICTRL_CMD_TRIGGER_RELEASED (MCICTRL_CMD_RES1_RELEASED)","Trigger released (Res 1)");
    public static final SpeechmikeMessage MCICTRL_CMD_DIRECT_STOP_PRESSED= new SpeechmikeMessage(24,"MCICTRL_CMD_DIRECT_STOP_PRESSED (MCICTRL_CMD_RES2_PRESSED)","Direct stop pressed (Res 2)");
    public static final SpeechmikeMessage MCICTRL_CMD_DIRECT_STOP_RELEASED= new SpeechmikeMessage(25,"MCICTRL_CMD_DIRECT_STOP_RELEASED (MCICTRL_CMD_RES2_RELEASED)","Direct stop released (Res 2)");
    public static final SpeechmikeMessage MCICTRL_CMD_DIRECT_PLAY_PRESSED= new SpeechmikeMessage(26,"MCICTRL_CMD_DIRECT_PLAY_PRESSED (MCICTRL_CMD_RES3_PRESSED)","Direct play pressed (Res 3)");
    public static final SpeechmikeMessage MCICTRL_CMD_DIRECT_PLAY_RELEASED= new SpeechmikeMessage(27,"MCICTRL_CMD_DIRECT_PLAY_RELEASED (MCICTRL_CMD_RES3_RELEASED)","Direct play released (Res 3)");
    public static final SpeechmikeMessage MCICTRL_CMD_DIRECT_RECORD_PRESSED= new SpeechmikeMessage(28,"MCICTRL_CMD_DIRECT_RECORD_PRESSED (MCICTRL_CMD_RES4_PRESSED)","Direct record pressed (Res 4)");
    public static final SpeechmikeMessage MCICTRL_CMD_DIRECT_RECORD_RELEASED= new SpeechmikeMessage(29,"MCICTRL_CMD_DIRECT_RECORD_RELEASED (MCICTRL_CMD_RES4_RELEASED)","Direct record released (Res 4)");
    public static final SpeechmikeMessage MCICTRL_CMD_INSTRUCTION_PRESSED= new SpeechmikeMessage(42,"MCICTRL_CMD_INSTRUCTION_PRESSED","Instruction pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_INSTRUCTION_RELEASED= new SpeechmikeMessage(43,"MCICTRL_CMD_INSTRUCTION_RELEASED","Instruction released");
    public static final SpeechmikeMessage MCICTRL_CMD_FUNCTION1_PRESSED= new SpeechmikeMessage(44,"MCICTRL_CMD_FUNCTION1_PRESSED","Function 1 pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_FUNCTION1_RELEASED= new SpeechmikeMessage(45,"MCICTRL_CMD_FUNCTION1_RELEASED","Function 1 released");
    public static final SpeechmikeMessage MCICTRL_CMD_FUNCTION2_PRESSED= new SpeechmikeMessage(46,"MCICTRL_CMD_FUNCTION2_PRESSED","Function 2 pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_FUNCTION2_RELEASED= new SpeechmikeMessage(47,"MCICTRL_CMD_FUNCTION2_RELEASED","Function 2 released");
    public static final SpeechmikeMessage MCICTRL_CMD_FUNCTION3_PRESSED= new SpeechmikeMessage(48,"MCICTRL_CMD_FUNCTION3_PRESSED","Function 3 pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_FUNCTION3_RELEASED= new SpeechmikeMessage(49,"MCICTRL_CMD_FUNCTION3_RELEASED","Function 3 released");
    public static final SpeechmikeMessage MCICTRL_CMD_FUNCTION4_PRESSED= new SpeechmikeMessage(50,"MCICTRL_CMD_FUNCTION4_PRESSED","Function 4 pressed");
    public static final SpeechmikeMessage MCICTRL_CMD_FUNCTION4_RELEASED= new SpeechmikeMessage(51,"MCICTRL_CMD_FUNCTION4_RELEASED","Function 4 released");
    
    private final String mRawCommandName;
    private final String mFriendlyCommandName;
    private final int mCommandId;
    
    /**
     * Private, so the constants above are the only instances. If two constants shared an id, put
     * would keep only the later one in the map.
     */
    private SpeechmikeMessage(int commandId, String rawCommandName, String friendlyCommandName) {
        mCommandId=commandId;
        mRawCommandName = rawCommandName;
        mFriendlyCommandName=friendlyCommandName;
        mMap.put(commandId, this);
    }
    
    /**
     * Returns null for an id with no constant, for example 0, 35 or 52. The int is boxed to
     * Integer, so it matches the boxed keys stored by the constructor.
     */
    public static SpeechmikeMessage getSpeechmikeMessage(int commandId) {
        return (SpeechmikeMessage)mMap.get(commandId);
    }
    
    public String getRawName() {
        return mRawCommandName;
    }
    
    public String getFriendlyCommandName() {
        return mFriendlyCommandName;
    }
    
    public int getCommandId() {
        return mCommandId;
    }
    
    /**
     * For the play-pressed constant (id 4), this gives "ID: 4 Name: Play pressed".
     */
    public String toString() {
        return "ID: "+mCommandId+" Name: "+mFriendlyCommandName;
    }
    
    /**
     * With true, id 4 gives the text above followed by a space and "MCICTRL_CMD_PLAY_PRESSED" in
     * double quotes; with false it equals toString().
     */
    public String toString(boolean showRawName) {
        if(showRawName) {
            return toString()+" \""+mRawCommandName+"\"";
        }
        return toString();
    }
    
    /**
     * Returns the map's live values view, not a copy, so removing through it removes entries from
     * the registry. Iteration follows HashMap order, not id order.
     */
    public static Collection getSpeechmikeMessageList() {
        return mMap.values();
    }
}
