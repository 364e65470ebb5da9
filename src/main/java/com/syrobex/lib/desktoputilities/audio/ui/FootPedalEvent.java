/*
 * Turns a raw foot pedal value into a FootPedalAction once, in the constructor, and exposes it
 * read-only.
 */
package com.syrobex.lib.desktoputilities.audio.ui;

/**
 *
 * Foot pedal 1 = Forward
 * Foot pedal 2 = Play
 * Foot pedal 4 = Backward
 * Foot pedal 1+2 = Stop
 */
public class FootPedalEvent {

    /**
     * Never null after construction, because every path through the switch assigns it.
     */
    private FootPedalAction mFootPedalAction;

    public FootPedalEvent(int footPedalValue) {

        switch (footPedalValue) {

            case 1:
                mFootPedalAction = FootPedalAction.FORWARD;
                break;
            case 2:
                mFootPedalAction = FootPedalAction.PLAY;
                break;
            case 4:
                mFootPedalAction = FootPedalAction.REWIND;
                break;
            // Zero and any value without its own case, such as 3 or 6, become STOP.
            case 0:
                default:
                    mFootPedalAction = FootPedalAction.STOP;
                    break;
        }
    }

    public FootPedalAction getFootPedalAction() {
        return mFootPedalAction;
    }

    @Override
    public String toString() {
        return "FootPedalEvent [mFootPedalAction=" + mFootPedalAction + "]";
    }
    
    


    
}
